/*
 * Receives the image URL picked for the wallpaper.
 */
package com.obralix.weather.livepro.data.remote;

public interface WallpaperCallback {
    void onWallpaperResult(String imageUrl);
}

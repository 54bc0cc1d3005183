/*
 * Top-level wrapper holding a single Photos page, null until assigned.
 */
package com.obralix.weather.livepro.data.models.wallpaper;

public class FlickrWallpaper {

    public Photos photos;
}

/*
 * One photo entry: its identifying fields and title, all public plain values.
 */
package com.obralix.weather.livepro.data.models.wallpaper;

public class Photo {

    public String id;
    public String owner;
    public String secret;
    public String server;
    public int farm;
    public String title;
}

/*
 * One page of Photo entries, together with its page counters and a stat string.
 */
package com.obralix.weather.livepro.data.models.wallpaper;

import java.util.ArrayList;

public class Photos {
    public int page;
    public int pages;
    public int perpage;
    public int total;
    public ArrayList<Photo> photo;
    public String stat;
}

package com.callavex.video.vo;

import android.graphics.drawable.Drawable;

/**
 * 配乐: a background music choice of the edit screen, shown with its picture and name.
 */
public class Music {

    private Drawable localDra;
    private String name;
    private String artist;
    private String url;
    private String path;

    /**
     * @param localDra the picture shown for it
     * @param name     its name
     * @param artist   singer, "" for none
     * @param url      download address, "" for none
     * @param path     local file, "" for none
     */
    public Music(Drawable localDra, String name, String artist, String url, String path) {
        this.localDra = localDra;
        this.name = name;
        this.artist = artist;
        this.url = url;
        this.path = path;
    }

    public Drawable getLocalDra() {
        return localDra;
    }

    public String getName() {
        return name;
    }
}

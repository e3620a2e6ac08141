package com.callavex.video.vo;

/**
 * 音乐库条目: a song of the music store list, by name and singer ("" when unknown).
 */
public class MusicVo {

    private String name;
    private String artist;

    public MusicVo(String name, String artist) {
        this.name = name;
        this.artist = artist;
    }

    public String getName() {
        return name;
    }

    public String getArtist() {
        return artist;
    }
}

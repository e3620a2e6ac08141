package com.callavex.video.local;

import android.graphics.Bitmap;

/**
 * 本地视频条目: a video of the picker (name = its file path, folder = its folder's name, bitmap =
 * its thumbnail once made) or a folder (name = folder name, id = the media store's bucket id).
 */
public class VideoSelectObj {

    private final Bitmap bitmap;
    private final String name;
    private final String id;
    private final String folder;

    public VideoSelectObj(Bitmap bitmap, String name, String id, String folder) {
        this.bitmap = bitmap;
        this.name = name;
        this.id = id;
        this.folder = folder;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }
}

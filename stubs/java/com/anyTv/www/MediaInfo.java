package com.anyTv.www;

/**
 * Stand-in for the anyTv media library's MediaInfo: the video track of a source (all 0 when the
 * source has none or can't be read).
 */
public class MediaInfo {
    public int framecount;
    public int width;
    public int height;
}

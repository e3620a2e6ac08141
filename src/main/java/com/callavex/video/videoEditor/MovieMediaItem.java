/*
 * Represents one video clip in the editor as a serializable value holder: an id, the source file
 * path, a duration, a start and end time within the video, and a float scale. Constructors and
 * setters store values with no checks, and VideoEditorProject keeps a list of these and adds up
 * their durations.
 */
package com.callavex.video.videoEditor;

import java.io.IOException;
import java.io.Serializable;

/**
 * 视频片段
 *
 */
public  class MovieMediaItem implements Serializable{
    private String id;   //标记片段Id
    private long strTime;
    private long endTime;  //片段在视频中的开始截取显示位置到结束显示位置
    private String mFilename;
    /**
     * computeDuration in VideoEditorProject adds this up across all items to get the total it
     * writes to the metadata file.
     */
    private long duration;
    private  float perPixel;

    /**
     * Leaves the strings null and the numbers zero until the setters run.
     */
    public MovieMediaItem() {
    }

    /**
     * Instantiates a new media item.
     *
     * @param fileName the id
     * @param filePath the filename
     * @param duration the duration
     *
     * @throws IOException         Signals that an I/O exception has occurred.
     */
    public MovieMediaItem(String fileName, String filePath, long duration) throws IOException {
        // The first argument becomes the id and the second the file path, whatever the Javadoc
        // says; IOException is declared but the body only assigns fields.
        this.id = fileName;
        mFilename = filePath;
        this.duration = duration;
    }

    /**
     * Duration stays 0 here, so this item adds nothing to computeDuration until setDuration is
     * called.
     */
    public MovieMediaItem(String id,String filename) {
        this.id = id;
        mFilename = filename;
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getStrTime() {
        return strTime;
    }

    public void setStrTime(long strTime) {
        this.strTime = strTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getmFilename() {
        return mFilename;
    }

    public void setmFilename(String mFilename) {
        this.mFilename = mFilename;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public float getPerPixel() {
        return perPixel;
    }

    public void setPerPixel(float perPixel) {
        this.perPixel = perPixel;
    }
}

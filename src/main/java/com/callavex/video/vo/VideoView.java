/*
 * Carries one media store video through a Bundle as a Parcelable. writeToParcel writes the
 * thumbnail, path and duration, and the private Parcel constructor, reached through CREATOR, reads
 * them back in the same order.
 */
package com.callavex.video.vo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 本地视频: one video of the media store with its thumbnail, handed from the query thread to the
 * gallery in a Bundle.
 */
public class VideoView implements Parcelable {

    private Bitmap thumbitMap;
    private String filePath;
    private String duration;

    public VideoView() {
    }

    private VideoView(Parcel in) {
        // Reads must follow the order in writeToParcel exactly: bitmap, then path, then duration.
        // Reordering either side mixes up the fields.
        thumbitMap = in.readParcelable(Bitmap.class.getClassLoader());
        filePath = in.readString();
        duration = in.readString();
    }

    public Bitmap getThumbitMap() {
        return thumbitMap;
    }

    public void setThumbitMap(Bitmap thumbitMap) {
        this.thumbitMap = thumbitMap;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable writes a null marker for a missing bitmap, so a video without a
        // thumbnail comes back with a null thumbnail.
        dest.writeParcelable(thumbitMap, flags);
        dest.writeString(filePath);
        dest.writeString(duration);
    }

    public static final Creator<VideoView> CREATOR = new Creator<VideoView>() {
        @Override
        public VideoView createFromParcel(Parcel in) {
            return new VideoView(in);
        }

        @Override
        public VideoView[] newArray(int size) {
            return new VideoView[size];
        }
    };
}

/*
 * Holds the values for one upload: the file name, the vid, and the tokens for the video and for
 * the cover. The fields are public and can also be read and written through their getter and
 * setter pairs.
 */
package com.callavex.view.mine.fragment.draft.bean;

public class UploadInfo {


    public String fileName;
    public String videoUploadToken;
    public String coverToken;
    public String vid;

    public String getVideoUploadToken() {
		return videoUploadToken;
	}
	public void setVideoUploadToken(String videoUploadToken) {
		this.videoUploadToken = videoUploadToken;
	}
	public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getCoverToken() {
        return coverToken;
    }

    public void setCoverToken(String coverToken) {
        this.coverToken = coverToken;
    }
}

/*
 * Reads upload credentials from top-level keys of a JSON reply: vid, filename and token into an
 * UploadInfo for a video, or just token for a cover. Missing keys become empty strings; text that
 * is not a JSON object throws JSONException to the caller.
 */
package com.callavex.view.mine.jsonProvider;

import com.callavex.view.mine.fragment.draft.bean.UploadInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：解析上传所需token和filename
 */
public class UploadJsonAnalysis {

    /**
     * 获取视频上传所需vid、token和filename
     */
    public static UploadInfo analysisVideoToken(String jsonStr) throws JSONException {
        UploadInfo uploadInfo = new UploadInfo();

        JSONObject jsonObject = new JSONObject(jsonStr);

        uploadInfo.setVid(jsonObject.optString("vid"));
        uploadInfo.setFileName(jsonObject.optString("filename"));
        uploadInfo.setVideoUploadToken(jsonObject.optString("token"));

        return uploadInfo;
    }

    /**
     * 获取封面上传所需token
     */
    public static String analysisCoverToken(String jsonStr) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonStr);

        String coverToken = jsonObject.optString("token");

        return coverToken;
    }
}

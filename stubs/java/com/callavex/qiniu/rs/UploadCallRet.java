package com.callavex.qiniu.rs;

import org.json.JSONObject;

/**
 * Stand-in for the upload SDK's UploadCallRet: the server's reply to a finished upload, a JSON
 * object such as {"key":..,"hash":..} (a video upload also carries cover, url, vid, uid).
 */
public class UploadCallRet extends CallRet {
    private String key = "";
    private String hash = "";

    public UploadCallRet(int statusCode, String response) {
        super(statusCode, response);
        try {
            JSONObject json = new JSONObject(response);
            key = json.optString("key");
            hash = json.optString("hash");
        } catch (Exception e) {
            // not JSON: key and hash stay empty, toString still gives the reply
        }
    }

    public String getKey() {
        return key;
    }

    public String getHash() {
        return hash;
    }

    /** The server's JSON reply text. */
    @Override
    public String toString() {
        return getResponse();
    }
}

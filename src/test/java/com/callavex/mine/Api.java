package com.callavex.mine;

import com.callavex.AppHost;

/** Another user's app at the stand-in server: a video published as the app uploads it. */
final class Api {
    private Api() {
    }

    /**
     * A published video of uid, uploaded as its app does: video_upload (with more fields as key,
     * value, ...), then the file.
     */
    static String video(String uid, String title, String... more) throws Exception {
        String[] fields = new String[4 + more.length];
        fields[0] = "uid";
        fields[1] = uid;
        fields[2] = "title";
        fields[3] = title;
        System.arraycopy(more, 0, fields, 4, more.length);
        org.json.JSONObject r = new org.json.JSONObject(AppHost.post("video_upload", fields));
        AppHost.upload(r.getString("token"), r.getString("filename"), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        return r.getString("vid");
    }
}

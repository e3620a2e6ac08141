package com.callavex.mine;

import com.callavex.AppHost;
import com.callavex.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** Posts a request to the stand-in server as another user's app would (form fields, UTF-8). */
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
        org.json.JSONObject r = new org.json.JSONObject(post("video_upload", fields));
        String up = AppHost.app().getString(R.string.app_host).replace("/api/", "/up/put?token=")
                + r.getString("token") + "&key=" + r.getString("filename");
        HttpURLConnection c = (HttpURLConnection) new URL(up).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        }
        c.getInputStream().close();
        return r.getString("vid");
    }

    static String post(String name, String... keysAndValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.append(i > 0 ? "&" : "").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.app().getString(R.string.app_host) + name).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes("UTF-8"));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }
}

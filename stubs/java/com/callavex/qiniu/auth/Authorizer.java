package com.callavex.qiniu.auth;

/**
 * Stand-in for the upload SDK's Authorizer: holds the upload token that the app's server handed
 * out, sent with every upload request.
 */
public class Authorizer {
    private String uploadToken;

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public String getUploadToken() {
        return uploadToken;
    }
}

package com.callavex.qiniu.rs;

/**
 * Stand-in for the upload SDK's CallRet: the outcome of an upload request, the HTTP status code
 * (-1 when no reply came) and the server's reply text or the error.
 */
public class CallRet {
    private final int statusCode;
    private final String response;

    public CallRet(int statusCode, String response) {
        this.statusCode = statusCode;
        this.response = response;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return "CallRet{statusCode=" + statusCode + ", response=" + response + "}";
    }
}

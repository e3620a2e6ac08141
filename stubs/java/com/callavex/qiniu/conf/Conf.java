package com.callavex.qiniu.conf;

/**
 * Stand-in for the upload SDK's settings: where uploads go. It points at the stand-in server on
 * this machine; a test may set another host before it uploads.
 */
public class Conf {
    /** Base of the upload requests: {UP_HOST}/put, {UP_HOST}/mkblk, {UP_HOST}/mkfile. */
    public static String UP_HOST = "http://127.0.0.1:8765/up";
}

package com.callavex.qiniu.rs;

/**
 * Stand-in for the upload SDK's PutExtra: the extra settings of one upload. The app sets none, so
 * it holds none; the stand-in server stores the bytes as they come.
 */
public class PutExtra {
}

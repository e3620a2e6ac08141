package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseReq (not served by any registry): a request from WeChat to
 * the app. The WeChat app is not here, so none arrives.
 */
public abstract class BaseReq {
}

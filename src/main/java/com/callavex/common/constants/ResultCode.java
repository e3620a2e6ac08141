package com.callavex.common.constants;

/**
 * 1 means success and 0 means failure. 30021 is a success code even though 30001, in the same
 * range, is an error.
 */
public interface ResultCode {

    /**
     * success
     */
    int SUCCESS = 1;

    /**
     * Null predicate
     */
    int NULL = -1;

    /**
     * server error
     */
    int SERVER_ERR = 88888;

    /**
     * fail
     */
    int FAIL = 0;
    /**
     * 10003 转换json异常
     */
    int ERROR_10003 = 10003;
    /**
     * 10000 请求头协议错误
     */
    int ERROR_10000 = 10000;
    /**
     * Same value as ERROR_10000, so either name matches the same code.
     */
    int HEADER_ERR = 10000;
    /*Post请求返回的数据有误！*/
    int ERROR_10001 = 10001;

    /**
     * 其他端上登录
     */
    int OTHERLOGIN = 10006;

    /**
     * 验证码：发送验证码
     */
    int SUCCESS_30021= 30021;//短信发送成功

    /**
     * 手机号已经使用过
     */
    int PHONE_USEDED = 20001;
    /**
     * Same value as PHONE_USEDED, so either name matches the same code.
     */
    int ERROR_20001 = 20001;

    /**
     * 账户已经存在
     */
    int ERROR_20002 = 20002;

    /**
     * 第三方认证已存在
     */
    int ERROR_20003 = 20003;

    /**
     * 第三方认证已存在
     */
    int ERROR_20004 = 20004;
    /**
     * 请填写手机号!
     */
    int ERROR_20005 = 20005;
    /**
     * 用户名或密码错误!
     */
    int ERROR_20006 = 20006;


    /**
     * 短信发送通道异常!
     */
    int ERROR_30001 = 30001;

    /**
     * 不存在被关注用户
     */
    int ERROR_40001 = 40001;

    /**
     * sdk package name 应用未开通sdkpackagename
     */
    int ERROR_99999 = 99999;
}

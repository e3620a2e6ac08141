/*
 * Carries one network result: result code (0 by default), message, request code and payload.
 */
package com.callavex.view.mine.fragment.draft.bean;

public class Event 
{
    /** 网络通信的结果码 */
	public int errCode = 0;
    /** 网络错误提示信息 */
    public String errMsg;
    /** 网络请求的代号 */
    public int requestCode;
    /** 数据 */
    public Object data;
}

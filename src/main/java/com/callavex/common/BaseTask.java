/*
 * A Runnable that performs one BasePaser request and reports the outcome as a Message. run checks
 * connectivity and, when filter is set, skips the request if NetWorkManager already holds it. It
 * then sends the request through NetUtil in task and picks a result path from statusCode and
 * getResult. Messages go to the handler of the BaseActivity that is the paser's context, or to a
 * handler set with setHandler. On success, what keeps the value from Message.obtain unless
 * setMessage supplied another message.
 */
package com.callavex.common;

import android.os.Handler;
import android.os.Message;

import com.callavex.common.app.MainApplication;
import com.callavex.common.util.MLog;
import com.callavex.common.util.NetUtil;
import com.callavex.common.util.NetWorkManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 作为网络请求的基类 如有特殊情况需求请重写
 */
public class BaseTask implements Runnable {

    /**
     * task replaces this field with the object that NetUtil returns.
     */
    protected BasePaser paser;
    protected Handler handler;
    protected List<NameValuePair> nameValuePair;
    /**
     * Obtained once in the constructor. setMessage can swap it before run, for example to carry a
     * caller-chosen what.
     */
    protected Message message;
    protected String TAG;

    /**
     * 请返回到context中寻找
     *
     * @param paser
     */
    public BaseTask(BasePaser paser) {
        // paser.context must be non-null. If it is not a BaseActivity, no handler is set and
        // results are dropped unless setHandler is called.
        this.paser = paser;
        TAG = paser.context.getClass().getSimpleName();
        if (paser.context instanceof BaseActivity) {
            handler = ((BaseActivity) paser.context).getNetWorkHandler();
        } else {
            MLog.e(TAG, "类型错误:" + paser.context.getClass().getSimpleName());
        }
        message = Message.obtain();
    }

    /**
     * With a pair list, only a post request sends the pairs, through NetUtil.post(list, paser).
     * get and upload ignore the list.
     */
    public BaseTask(BasePaser paser, List<NameValuePair> nameValuePair) {
        this.paser = paser;
        this.nameValuePair = nameValuePair;
        TAG = paser.context.getClass().getSimpleName();
        if (paser.context instanceof BaseActivity) {
            handler = ((BaseActivity) paser.context).getNetWorkHandler();
        }
        message = Message.obtain();
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    /**
     * Returns this, so calls can be chained, for example new BaseTask(p).setHandler(h).
     */
    public BaseTask setHandler(Handler handler) {
        this.handler = handler;
        return this;
    }

    /**
     * 只需将paser封装好,如需请求某项功能需重写该方法
     */
    @Override
    public void run() {
        // Without a network, statusCode becomes -1 and onErr sends what -200, and NetWorkManager
        // is never touched.
        if (NetUtil.hasNetwork(paser.context)) {
            if (paser.filter) {
                if (NetWorkManager.getNetWorkManager().contain(paser)) {
                    return;
                } else {
                    NetWorkManager.getNetWorkManager().addNetWork(paser);
                }
            }
            task();
            // This runs after every sent request, whether or not filter was set.
            NetWorkManager.getNetWorkManager().removeNetWork(paser);
            // The checks run in this order: -4 only logs, -5 restarts the client and reruns, any
            // other non-200 code goes to onErr, and then a 200 reply is split by getResult.
            // getResult parses back again at each comparison.
            if (paser.statusCode == -4) {
                onShutdown(paser);
            } else if (paser.statusCode == -5) {
                onPoolShutdown(paser);
            }
            // 统一的错误码不是正常返回的情况下的错误处理
            else {
                if (paser.statusCode != 200) {
                    onErr(paser);
                }
                // 正常连接出错,服务器返回的失败信息
                else if (paser.getResult() == 10000) {
                    onErrHead();
                } else if (paser.getResult() == 88888) {
                    onErrServer();
                } else {
                    if (paser.getResult() == 0) {
                    }
                    // The success path sends the paser itself as obj.
                    message.obj = paser;
                    if (handler != null) {
                        handler.sendMessage(message);
                    } else {
                        MLog.e(TAG, "没有handler的请求");
                    }
                }
            }
        } else {
            paser.statusCode = -1;
            onErr(paser);
        }
    }

    /**
     * Sent when getResult is 10000, with what -101.
     */
    public void onErrHead() {
        message.obj = paser;
        message.what = -101;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    public void onErrServer() {
        message.obj = paser;
        message.what = 88888;
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    /**
     * After reStartClient on the application, the whole run is repeated with the current paser,
     * including the network check and the filter step.
     */
    public <T extends BasePaser> void onPoolShutdown(T paser) {
        MLog.e(TAG, "连接池关闭,并从新开启:" + paser.action);
        ((MainApplication) paser.context.getApplicationContext()).reStartClient();
        run();
    }

    /**
     * BaseActivity's handler reacts to what -200 by dismissing its progress dialog and clearing
     * obj.
     */
    public <T extends BasePaser> void onErr(T paser) {
        message.what = -200;
        message.obj = paser;
        MLog.e(TAG, "请求错误" + paser.action + "\n错误码:" + paser.statusCode);
        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    /**
     * Only logs. No message is sent, so the screen's handler is not told about the interruption.
     */
    public <T extends BasePaser> void onShutdown(T paser) {
        MLog.w(TAG, "请求:" + paser.action + "被中断");
    }

    /**
     * 拼装哪种网络请求
     */
    private void task() {
        // When request matches none of the three strings, nothing is sent and statusCode keeps its
        // old value. For a fresh paser that value is 0, so run then calls onErr.
        if (nameValuePair == null) {
            if (paser.request.equalsIgnoreCase("post")) {
                paser = NetUtil.post(paser);
            } else if (paser.request.equalsIgnoreCase("get")) {
                paser = NetUtil.get(paser);
            } else if (paser.request.equalsIgnoreCase("upload")) {
                paser = NetUtil.upload(paser);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                formatter.format(curDate);
                Long tid = 0L;
                // paser.map must be non-null for an upload. A Long tid is used as is, non-empty
                // text is parsed, and anything else leaves tid at 0.
                Object tmpTid = paser.map.get("tid");
                if (tmpTid instanceof Long) {
                    tid = (Long) tmpTid;
                } else if (tmpTid instanceof String && !tmpTid.equals("")) {
                    // Non-numeric text makes parseLong throw NumberFormatException, which run does
                    // not catch.
                    tid = Long.parseLong(tmpTid.toString());
                }
                JSONObject object = paser.retBackJson();
                if (tid != null && tid != 0 && object != null) {
                }
            }
        } else {
            if (paser.request.equalsIgnoreCase("post")) {
                paser = NetUtil.post(nameValuePair, paser);
            } else if (paser.request.equalsIgnoreCase("get")) {
                paser = NetUtil.get(paser);
            } else if (paser.request.equalsIgnoreCase("upload")) {
                paser = NetUtil.upload(paser);
            }
        }
    }
}

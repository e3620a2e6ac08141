/*
 * Logs the mobile, Wi-Fi and active network states each time a broadcast arrives. Then, if a
 * listener was registered through setNetWorkListener, it tells that listener whether
 * NetUtil.hasNetwork reports a connection; without a listener the receiver only logs.
 */
package com.callavex.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.callavex.common.util.MLog;
import com.callavex.common.util.NetUtil;

/**
 * @ClassName: NetWorkReceiver
 * @Description: 网络状态广播接收者
 */
public class NetWorkReceiver extends BroadcastReceiver {
    String TAG = "NetWorkReceiver";
    private NetWorkListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // 3g网络
        NetworkInfo mobNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // wifi网络
        NetworkInfo wifiNetInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        //获取当前正在使用的网络
        NetworkInfo activeInfo = manager.getActiveNetworkInfo();
        // The full log line needs all three infos. With no active network only the two connection
        // flags are logged, and if either typed info is null nothing is logged.
        if(activeInfo != null && wifiNetInfo != null && mobNetInfo != null){
            MLog.i(TAG, "mobile:" + mobNetInfo.isConnected() + "\nwifi:" + wifiNetInfo.isConnected() + "\nactive:" + activeInfo.getTypeName());
        }else if(activeInfo == null && wifiNetInfo != null && mobNetInfo != null){
            MLog.i(TAG, "mobile:" + mobNetInfo.isConnected() + "\nwifi:" + wifiNetInfo.isConnected() + "\n");
        }

        // The callback is chosen by NetUtil.hasNetwork, not by the infos logged above.
        if (listener != null) {
            if (NetUtil.hasNetwork(context)) {
                listener.hasNetwork();
            } else {
                listener.noNetwork();
            }
        }
    }


    public interface NetWorkListener {
        void hasNetwork();

        void noNetwork();
    }


    public void setNetWorkListener(NetWorkListener listener) {
        this.listener = listener;
    }
}

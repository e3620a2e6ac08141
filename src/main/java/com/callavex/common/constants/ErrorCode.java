/*
 * Holds negative error codes for network and HTTP failures. ERROR is derived from ERROR_HEADER, so
 * it works out to -101 minus 99, which is -200.
 */
package com.callavex.common.constants;

public interface ErrorCode {


    /**
     * HTTP ERR
     */
    int ERROR_HEADER = -101; // 提交内容格式有误

    /**
     * api error  未知错误直接填充提示信息
     */
    int ERROR = ERROR_HEADER - 99;


    int ERR_NO_NETWORK = -1; // 网络链接有问题

    int ERR_CLIENTPROTOCOL = -2; // org.apache.http.client.ClientProtocolException

    int ERR_TIMEOUT = -3; // java.net.SocketTimeoutException\java.lang.InterruptedException

    int SHUTDOWN = -4; // java.util.concurrent.BlockingQueue\java.lang.IllegalStateException

    int POOL_SHUT_DOWN = -5;// org.apache.http.impl.conn.tsccm.ConnPoolByRoute

    int ERR_SOCKET = -6;// org.apache.http.conn.ConnectTimeoutException

    /**
     * The lowest fixed code after ERROR and ERROR_HEADER.
     */
    int ERR_UNKNOWN = -100;// 错误码

}

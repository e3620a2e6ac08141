/*
 * Sends HTTP GET, form POST and multipart upload requests for BasePaser objects through the
 * application's shared HttpClient. Each request writes the HTTP status, or a negative error code,
 * into paser.statusCode, and the UTF-8 body of a 200 response into paser.back. Each request method
 * registers its request in save_map, keyed by the paser, before executing it and removes it in a
 * finally block, so shutdown on the singleton can abort a request that is still running. The
 * methods without a url argument build it from the app_host string resource plus paser.action; the
 * overloads that take a url use it as given. The negative codes are the same in every method: -2
 * protocol error, -3 connect timeout, -4 other socket error, -5 IllegalStateException, -6
 * connection reset, -100 anything else.
 */
package com.callavex.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.callavex.R;
import com.callavex.common.BasePaser;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.app.MainApplication;
import com.callavex.common.constants.GloablParams;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetUtil {

    private static final String TAG = "NetUtil";

    /**
     * Overwritten at the start of every request method with the HttpClient held by
     * MainApplication, so all requests go through that one client; it is null until the first
     * request runs.
     */
    private static HttpClient client;

    /**
     * Eagerly created single instance; every field the requests use is static, and the instance
     * exists so callers can reach shutdown through getNetUtil.
     */
    private static NetUtil netUtil = new NetUtil();

    /**
     * Maps each in-flight BasePaser to its request object. The request methods insert an entry
     * before execute and remove it in finally, while shutdown removes and aborts; whichever
     * removes first gets the entry.
     */
    private static HashMap<Object, Object> save_map = new HashMap<Object, Object>() {
        // 累加键的哈希值，累加结果出现重复时打印提醒。
        @Override
        public int hashCode() {
            // Values are ignored and the sum wraps on overflow. Example: key hashes 5, -5 and 5
            // give running sums 5, 0, 5, so the third key hits the earlier 5 and the message is
            // logged; the returned value is 5.
            List<Integer> results = new ArrayList<Integer>();
            int result = 0;
            for (Object key : keySet()) {
                result += key.hashCode();
                if (results.contains(result)) {
                    MLog.e(TAG, "哈西值重复");
                } else {
                    results.add(result);
                }
            }
            return result;
        }

        ;

        // Synchronized so removals from finally blocks and from shutdown on different threads do
        // not interleave; reads through other HashMap methods take no lock.
        @Override
        public synchronized Object remove(Object key) {
            return super.remove(key);
        }

        ;

        // Synchronized like remove; a second put for the same paser replaces the earlier request,
        // so only the latest one can be aborted.
        @Override
        public synchronized Object put(Object k, Object v) {
            return super.put(k, v);
        }
    };
    private ArrayList<String> filter = new ArrayList<String>();

    /**
     * Private, so the static netUtil is the only instance.
     */
    private NetUtil() {
    }

    public static NetUtil getNetUtil() {
        return netUtil;
    }

    /**
     * GET请求，参数经URL编码后拼接在请求地址后。
     */
    public static <T extends BasePaser> T get(T paser) {
        // The paser supplies parameters, context and relative action, and is also the save_map key
        // and the object returned with the results filled in.
        HashMap<String, Object> map = paser.map;
        Context context = paser.context;
        String action = paser.action;
        client = ((MainApplication) context.getApplicationContext())
                .getHttpClient();
        String str = "";
        Set<String> key = map.keySet();
        StringBuffer sb = new StringBuffer();
        // Builds key=value pairs joined by &, encoding values as UTF-8 with URLEncoder, which
        // turns spaces into +. Entries with a null key or value are skipped. Example: {a=1, b=x y}
        // gives a=1&b=x+y&, which is trimmed below to a=1&b=x+y; pair order follows HashMap
        // iteration.
        for (String s : key) {
            if (s != null && map.get(s) != null) {
                try {
                    // sb only collects readable key:value text for the log line; it is not sent.
                    sb.append(s + ":");
                    sb.append(map.get(s) + "\t");
                    str += s + "=" + URLEncoder.encode(map.get(s).toString(), "utf-8") + "&";

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Drops the trailing &; an empty or fully skipped map leaves str empty.
        if (str.length() > 0) {
            str = str.substring(0, str.length() - 1);
        }

        MLog.i(TAG, "GET:参数====" + sb.toString());

        try {
            String url = context.getString(R.string.app_host) + action;
            // The encoded pairs are appended directly to app_host + action; this method inserts
            // nothing between them.
            String uriget = url + str;
            MLog.i(TAG, "GET:请求的连接=====: " + uriget);
            HttpGet get = new HttpGet(uriget);
            // Registered before execute, so shutdown(paser) can abort the request while
            // client.execute is blocked.
            save_map.put(paser, get);
            // This inner try covers execute and reading the status and body. Only protocol
            // failures are caught here; the rest fall through to the outer catches.
            try {
                HttpResponse response = client.execute(get);
                paser.statusCode = response.getStatusLine().getStatusCode();
                // Only a 200 fills paser.back. Any other status leaves back as it was and consumes
                // the entity, which releases the connection for reuse.
                if (paser.statusCode == HttpStatus.SC_OK) {
                    paser.back = EntityUtils.toString(response.getEntity(),
                            HTTP.UTF_8);// 返回没经过加密的数据
                    MLog.i(TAG, "返回的数据===" + paser.back);
                } else {
                    EntityUtils.consume(response.getEntity());
                }
            } catch (ClientProtocolException e) {
                paser.statusCode = -2;
                MLog.e(TAG, "不符合协议格式", e);
            }
        } catch (ConnectTimeoutException e) {
            paser.statusCode = -3;
            MLog.e(TAG, "网络连接超时", e);
        } catch (IllegalStateException e) {
            paser.statusCode = -5;
            MLog.e(TAG, "连接池关闭了", e);
        } catch (SocketException e) {
            MLog.i(TAG, e.getMessage());
            if (e.getMessage().contains("ECONNRESET")) {
                paser.statusCode = -6;
                MLog.e(TAG, "错误的链接", e);
            } else {
                paser.statusCode = -4;
                MLog.e(TAG, "端口中断，被中断了", e);
            }

        } catch (Exception e) {
            // 如果有一个其他异常，都归为网络异常处理，这可能导致问题被隐藏
            paser.statusCode = -100;
            MLog.e(TAG, "网络错误", e);
        } finally {
            // Runs on success and after every caught failure, so a finished request can no longer
            // be aborted and a later shutdown returns false.
            save_map.remove(paser);
        }
        return paser;
    }

    /**
     * 带参数的post，表单提交
     *
     * @return
     */
    public static <T extends BasePaser> T post(T paser) {
        HashMap<String, Object> map = paser.map;
        Context context = paser.context;
        String action = paser.action;
        client = ((MainApplication) context.getApplicationContext())
                .getHttpClient();
        List<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
        String url = context.getString(R.string.app_host) + action;

        try {
            // Puts the app version from resources into the caller's own map under ver, so it stays
            // there if the same paser is sent again.
            map.put("ver", context.getString(R.string.apk_version));
            // ifFilter decides whether null or empty entries are dropped; see packageParam.
            packageParam(map, nameValuePair, paser.ifFilter);
            MLog.i(TAG, "--POST:提交到 服务器的url==" + url);
            MLog.i(TAG, "--POST:提交到 服务器的json数据==" + nameValuePair.toString());
            HttpPost post = new HttpPost(url);
            save_map.put(paser, post);
            post.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
            // UrlEncodedFormEntity holds its content as a string, so reading getContent for this
            // log does not use up the body that execute sends.
            MLog.i(TAG,
                    "POST编码后的参数是::"
                            + StringUtils.inputStreamToString(post.getEntity()
                            .getContent()));
            // post 响应
            HttpResponse response = client.execute(post);
            paser.statusCode = response.getStatusLine().getStatusCode();
            if (paser.statusCode == HttpStatus.SC_OK) {
                paser.back = EntityUtils
                        .toString(response.getEntity(), HTTP.UTF_8);// 返回没经过加密的数据
            } else {
                EntityUtils.consume(response.getEntity());
            }
            // Logged after both branches, so on a non-200 response it shows whatever back held
            // before the call.
            MLog.i(TAG,
                    "返回的数据===" + StringUtils.unicodeToUtf8(paser.back));

        } catch (ClientProtocolException e) {
            paser.statusCode = -2;
            MLog.e(TAG, "不符合协议格式", e);
        } catch (ConnectTimeoutException e) {
            paser.statusCode = -3;
            MLog.e(TAG, "网络连接超时");
        } catch (IllegalStateException e) {
            paser.statusCode = -5;
            MLog.e(TAG, "连接池关闭了", e);
        } catch (SocketException e) {
            if (e.getMessage().contains("ECONNRESET")) {
                paser.statusCode = -6;
                MLog.e(TAG, "错误的链接", e);
            } else {
                paser.statusCode = -4;
                MLog.e(TAG, "端口中断，被中断了", e);
            }

        } catch (Exception e) {
            // 如果有一个其他异常，都归为网络异常处理，这可能导致问题被隐藏
            paser.statusCode = -100;
            MLog.e(TAG, "网络错误", e);
        } finally {
            save_map.remove(paser);
        }
        return paser;
    }


    /**
     * Sends a prebuilt form list to an absolute url. No app_host prefix and no ver parameter are
     * added.
     */
    public static <T extends BasePaser> T post(List<NameValuePair> nameValuePair, String url, T paser) {
        Context context = paser.context;
        client = ((MainApplication) context.getApplicationContext())
                .getHttpClient();
        MLog.d(TAG, "--POST:提交到 服务器的 url---" + url);
        MLog.d(TAG, "--POST:提交到 服务器的json数据--" + nameValuePair.toString());
        // Built before the try, so a url that is not a valid URI throws IllegalArgumentException
        // straight to the caller instead of setting a status code.
        HttpPost post = new HttpPost(url);
        save_map.put(paser, post);
        try {
            post.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
            // post 响应
            HttpResponse response = client.execute(post);
            paser.statusCode = response.getStatusLine().getStatusCode();
            if (paser.statusCode == HttpStatus.SC_OK) {
                paser.back = EntityUtils
                        .toString(response.getEntity(), HTTP.UTF_8);//返回没经过加密的数据
                MLog.i(TAG, "返回的数据===" + paser.back);
            } else {
                EntityUtils.consume(response.getEntity());
            }
        } catch (ClientProtocolException e) {
            paser.statusCode = -2;
            MLog.e(TAG, "不符合协议格式", e);
        } catch (ConnectTimeoutException e) {
            paser.statusCode = -3;
            MLog.e(TAG, "网络连接超时");
        } catch (IllegalStateException e) {
            paser.statusCode = -5;
            MLog.e(TAG, "连接池关闭了", e);
        } catch (SocketException e) {
            if (e.getMessage().contains("ECONNRESET")) {
                paser.statusCode = -6;
                MLog.e(TAG, "错误的链接", e);
            } else {
                paser.statusCode = -4;
                MLog.e(TAG, "端口中断，被中断了", e);
            }

        } catch (Exception e) {
            // 如果有一个其他异常，都归为网络异常处理，这可能导致问题被隐藏
            paser.statusCode = -100;
            MLog.e(TAG, "网络错误", e);
        } finally {
            save_map.remove(paser);
        }
        return paser;
    }

    public static <T extends BasePaser> T get(JSONObject json, String url, T paser) {
        Context context = paser.context;
        client = ((MainApplication) context.getApplicationContext())
                .getHttpClient();
        MLog.d(TAG, "--get json 提交到 服务器的 url---" + url);
        MLog.d(TAG, "--get json提交到 服务器的json数据--" + json.toString());
        String jsonStr = json.toString();
        // 去掉json字符串首尾的大括号后拼接到url上
        jsonStr = Uri.encode(jsonStr.substring(1, jsonStr.length() - 1));
        // Like the url overload of post, an invalid url fails here, before the try, and reaches
        // the caller as an exception.
        HttpGet httpget = new HttpGet(url + jsonStr);
        save_map.put(paser, httpget);
        try {
            // get 响应
            HttpResponse response = client.execute(httpget);
            paser.statusCode = response.getStatusLine().getStatusCode();
            if (paser.statusCode == HttpStatus.SC_OK) {
                paser.back = EntityUtils
                        .toString(response.getEntity(), HTTP.UTF_8);//返回没经过加密的数据
                MLog.i(TAG, "返回的数据===" + paser.back);
            } else {
                EntityUtils.consume(response.getEntity());
            }
        } catch (ClientProtocolException e) {
            paser.statusCode = -2;
            MLog.e(TAG, "不符合协议格式", e);
        } catch (ConnectTimeoutException e) {
            paser.statusCode = -3;
            MLog.e(TAG, "网络连接超时");
        } catch (IllegalStateException e) {
            paser.statusCode = -5;
            MLog.e(TAG, "连接池关闭了", e);
        } catch (SocketException e) {
            if (e.getMessage().contains("ECONNRESET")) {
                paser.statusCode = -6;
                MLog.e(TAG, "错误的链接", e);
            } else {
                paser.statusCode = -4;
                MLog.e(TAG, "端口中断，被中断了", e);
            }

        } catch (Exception e) {
            // 如果有一个其他异常，都归为网络异常处理，这可能导致问题被隐藏
            paser.statusCode = -100;
            MLog.e(TAG, "网络错误", e);
        } finally {
            save_map.remove(paser);
        }
        return paser;
    }


    /**
	 * 带参数的post，表单提交
	 *
	 * @return
	 */
    public static <T extends BasePaser> T post(T paser,
											   UrlEncodedFormEntity entity) {
		// Sends a caller-built entity to app_host + action; paser.map is not read and no ver is
		// added.
		Context context = paser.context;
		String action = paser.action;
		client = ((MainApplication) context.getApplicationContext())
				.getHttpClient();


		try {
			String url = context.getString(R.string.app_host) + action;
			HttpPost post = new HttpPost(url);
			save_map.put(paser, post);
			MLog.d(TAG, "--POST:提交到 服务器的url--" + url);
			// The log shows paser.nameValuePair, not the content of entity, so it matches what is
			// sent only if the caller built the entity from that list.
			MLog.d(TAG, "--POST:提交到 服务器的json数据--"
					+ paser.nameValuePair.toString());
			post.setEntity(entity);
			// post 响应
			HttpResponse response = client.execute(post);
			paser.statusCode = response.getStatusLine().getStatusCode();
			if (paser.statusCode == HttpStatus.SC_OK) {
				paser.back = EntityUtils
						.toString(response.getEntity(), HTTP.UTF_8);// 返回没经过加密的数据
			} else {
				EntityUtils.consume(response.getEntity());
			}
			MLog.i(TAG, "返回的数据===" + paser.back);
		} catch (ClientProtocolException e) {
			paser.statusCode = -2;
            MLog.e(TAG, "不符合协议格式", e);
		} catch (ConnectTimeoutException e) {
			paser.statusCode = -3;
            MLog.e(TAG, "网络连接超时");
		} catch (IllegalStateException e) {
			paser.statusCode = -5;
            MLog.e(TAG, "连接池关闭了", e);
		} catch (SocketException e) {
			if (e.getMessage().contains("ECONNRESET")) {
				paser.statusCode = -6;
                MLog.e(TAG, "错误的链接", e);
			} else {
				paser.statusCode = -4;
                MLog.e(TAG, "端口中断，被中断了", e);
			}

		} catch (Exception e) {
			// 如果有一个其他异常，都归为网络异常处理，这可能导致问题被隐藏
			paser.statusCode = -100;
            MLog.e(TAG, "网络错误", e);
		} finally {
			save_map.remove(paser);
		}
		return paser;
	}

	/**
	 * Like post(T), but takes the form pairs from the argument instead of paser.map. They are sent
	 * without filtering and without ver.
	 */
	public static <T extends BasePaser> T post(List<NameValuePair> nameValuePair, T paser) {
		Context context = paser.context;
		String action = paser.action;
		client = ((MainApplication) context.getApplicationContext())
				.getHttpClient();

		try {
			String url = context.getString(R.string.app_host) + action;
			HttpPost post = new HttpPost(url);
			save_map.put(paser, post);
			MLog.d(TAG, "--POST:提交到 服务器的url--" + url);
			MLog.d(TAG, "--POST:提交到 服务器的json数据--"
					+ nameValuePair.toString());
			post.setEntity(new UrlEncodedFormEntity(nameValuePair, HTTP.UTF_8));
			MLog.i(TAG,
					"POST编码后的参数是::"
							+ StringUtils.inputStreamToString(post.getEntity()
							.getContent()));
			// post 响应
			HttpResponse response = client.execute(post);
			paser.statusCode = response.getStatusLine().getStatusCode();
			if (paser.statusCode == HttpStatus.SC_OK) {
				paser.back = EntityUtils
						.toString(response.getEntity(), HTTP.UTF_8);// 返回没经过加密的数据
			} else {
				EntityUtils.consume(response.getEntity());
			}
			MLog.i(TAG, "返回的数据===" + paser.back);
		} catch (ClientProtocolException e) {
			paser.statusCode = -2;
            MLog.e(TAG, "不符合协议格式", e);
		} catch (ConnectTimeoutException e) {
			paser.statusCode = -3;
            MLog.e(TAG, "网络连接超时");
		} catch (IllegalStateException e) {
			paser.statusCode = -5;
            MLog.e(TAG, "连接池关闭了", e);
		} catch (SocketException e) {
			if (e.getMessage().contains("ECONNRESET")) {
				paser.statusCode = -6;
                MLog.e(TAG, "错误的链接", e);
			} else {
				paser.statusCode = -4;
                MLog.e(TAG, "端口中断，被中断了", e);
			}

		} catch (Exception e) {
			// 如果有一个其他异常，都归为网络异常处理，这可能导致问题被隐藏
			paser.statusCode = -100;
            MLog.e(TAG, "网络错误", e);
		} finally {
			save_map.remove(paser);
		}
		return paser;
	}

    /**
     * 文件上传用upload方法，multipart表单提交
     *
     * @param
     * @return
     */
    public static <T extends BasePaser> T upload(T paser) {
        // Used only for the elapsed-time log after the finally block, which is written for failed
        // uploads too.
        long start = System.currentTimeMillis();
        HashMap<String, Object> map = paser.map;
        Context context = paser.context;
        String action = paser.action;
        String url = "";
        // Without a context, the client comes from GloablParams.CONTEXT and the absolute paser.url
        // replaces app_host + action.
        if (context != null) {
            client = ((MainApplication) context.getApplicationContext())
                    .getHttpClient();
            url = context.getString(R.string.app_host) + action;
        } else {
            client = ((MainApplication) GloablParams.CONTEXT).getHttpClient();
            url = paser.url;
        }
        try {

            MLog.i(TAG, "--UPLOAD:提交到 服务器的url--" + url);
            HttpPost post = new HttpPost(url);// 创建httppost
            save_map.put(paser, post);
            MultipartEntityBuilder mEntity = MultipartEntityBuilder.create();
            Set<Entry<String, Object>> entrys = map.entrySet();
            StringBuffer debugStr = new StringBuffer();
            for (Entry<String, Object> entry : entrys) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // The entry whose key is file, in any letter case, must be a JSONObject that maps
                // form field names to either one path string or a JSONArray of paths. Any other
                // type throws ClassCastException, which ends as -100.
                if (key.equalsIgnoreCase("file")) {
                    JSONObject obj = (JSONObject) value;
                    Iterator it = obj.keys();
                    while (it.hasNext()) {
                        String next = it.next().toString();
                        Object content = obj.get(next);
                        // With an array, each existing path becomes its own MyFileBody part under
                        // the same field name, so the server receives that field repeatedly.
                        // Missing files are logged and skipped without failing the upload.
                        if (content instanceof JSONArray) {
                            JSONArray jcontent = (JSONArray) content;
                            int count = jcontent.length();
                            for (int i = 0; i < count; i++) {
                                String filePath = jcontent.getString(i);
                                File file = new File(filePath);
                                if (!file.exists()) {
                                    MLog.e(TAG, "文件不存在" + filePath);
                                    continue;
                                }
                                MLog.d(TAG, "文件path：" + filePath);
                                mEntity.addPart(next, new MyFileBody(file));
                            }

                        } else {// 单个文件路径
                            // A single path becomes a plain FileBody part; a missing file is
                            // likewise logged and skipped.
                            String path = obj.getString(next);
                            MLog.d(TAG, "文件key：" + next + "=====文件path：" + path);
                            File file = new File(path);
                            if (!file.exists()) {
                                MLog.e(TAG, "文件不存在" + path);
                                continue;
                            }
                            MLog.d(TAG, "文件path：" + path);
                            mEntity.addPart(next, new FileBody(file));
                        }
                    }

                } else {
                    // Every other entry becomes a text/plain UTF-8 part built from
                    // value.toString(); debugStr collects only these text fields for the log.
                    mEntity.addPart(
                            key,
                            new StringBody(value.toString(), ContentType.create("text/plain", Consts.UTF_8)));
                    MLog.i(TAG, "upload文本添加:" + key + "=====" + value);
                    debugStr.append(key + ":" + value.toString() + "\t");
                }
            }
            // A device_token part is added from DeviceInfo.UUID only when the caller did not
            // supply one. If the UUID is null or empty, it is first loaded from the config
            // preferences, where a missing value gives an empty token and caches it in
            // DeviceInfo.UUID.
            if (!map.containsKey("device_token")) {
                if (DeviceInfo.UUID == null || DeviceInfo.UUID.equals("")) {
                    SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
                    DeviceInfo.UUID = sp.getString("UUID", "");
                }
                mEntity.addPart(
                        "device_token",
                        new StringBody(DeviceInfo.UUID, ContentType.create("text/plain", Consts.UTF_8)));

            }
            MLog.i(TAG, "传到服务起的参数是：" + debugStr);
            // The files are read only when execute streams the built entity, so a file deleted
            // after the exists() check fails during execute.
            post.setEntity(mEntity.build());
            // 执行http请求
            HttpResponse response = client.execute(post);
            int statusCode = response.getStatusLine().getStatusCode();
            paser.statusCode = statusCode;
            if (statusCode == 200) {
                paser.back = EntityUtils
                        .toString(response.getEntity(), HTTP.UTF_8);// 返回没经过加密的数据
            } else {
                EntityUtils.consume(response.getEntity());
            }
            MLog.i(TAG, "返回的数据===" + StringUtils.unicodeToUtf8(paser.back));

        } catch (ClientProtocolException e) {
            paser.statusCode = -2;
            MLog.e(TAG, "不符合协议格式", e);
        } catch (ConnectTimeoutException e) {
            paser.statusCode = -3;
            MLog.e(TAG, "网络连接超时");
        } catch (IllegalStateException e) {
            paser.statusCode = -5;
            MLog.e(TAG, "连接池关闭了", e);
        } catch (SocketException e) {
            if (e.getMessage().contains("ECONNRESET")) {
                paser.statusCode = -6;
                MLog.e(TAG, "错误的链接", e);
            } else {
                paser.statusCode = -4;
                MLog.e(TAG, "端口中断，被中断了", e);
            }

        } catch (Exception e) {
            // 如果有一个其他异常，都归为网络异常处理，这可能导致问题被隐藏
            paser.statusCode = -100;
            MLog.e(TAG, "网络错误", e);
        } finally {
            save_map.remove(paser);
        }
        MLog.i(TAG,(System.currentTimeMillis()-start)+":上传耗时");
        return paser;
    }

    /**
     * Description: 检测网络是否可用
     *
     * @return true 可用 false 不可用
     */
    public static boolean hasNetwork(Context context) {
        // Returns true as soon as any network the ConnectivityManager reports is CONNECTED. A null
        // context, a missing service or a null array all give false.
        if (context == null)
            return false;
        ConnectivityManager connect = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connect == null) {
            return false;
        }
        // 获取所有网络连接信息
        NetworkInfo[] info = connect.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                // 判断当前网络的状态是否为连接状态
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies map entries into nameValuePair using value.toString(). With ifFilter true, an entry
     * is left out when StringUtils.isNull rejects its key, its value is null, or its value equals
     * the empty string. With ifFilter false every entry is copied.
     */
    private static void packageParam(HashMap<String, Object> map,
                                     List<BasicNameValuePair> nameValuePair, Boolean ifFilter)
            throws JSONException {
        Set<Entry<String, Object>> entrys = map.entrySet();

        for (Entry<String, Object> entry : entrys) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (ifFilter && (StringUtils.isNull(key) || value == null || value.equals(""))) {
                continue;
            }
            nameValuePair.add(new BasicNameValuePair(key, value.toString()));
        }
        if (!map.containsKey("device_token")) {
        }
    }

    /**
     * 取消链接，中断请求
     *
     * @param keys
     * @return
     */
    public <T extends BasePaser> boolean shutdown(T keys) {
        // Removes the paser's request from save_map and aborts it. Returns true only when a
        // request was still registered, so a call after the request finished, or a second call,
        // returns false.
        if (keys != null) {
            Object httpHost = save_map.remove(keys);
            if (httpHost != null) {
                if (httpHost instanceof HttpRequestBase) {
                    ((HttpRequestBase) httpHost).abort();// 中断请求
                    return true;
                }
            }
        }
        return false;
    }

    public static class MyFileBody extends FileBody {

        public MyFileBody(File file) {
            super(file);
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            // FilterOutputStream passes array writes to out one byte at a time through write(int),
            // so the file reaches out byte by byte instead of in blocks.
            super.writeTo(new FilterOutputStream(out));
        }
    }

}

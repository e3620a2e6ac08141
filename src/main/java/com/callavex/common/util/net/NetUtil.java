/*
 * Sends a Parser's parameters as a URL-encoded UTF-8 form POST to the app host plus the parser's
 * action, using the HttpClient held by MainApplication, and writes the HTTP status and body back
 * into the parser. While a request is in flight, its HttpPost is kept in save_map under the
 * parser, so shutdown can abort it. Transport failures become negative status codes instead of
 * thrown exceptions.
 */
package com.callavex.common.util.net;

import android.content.Context;

import com.callavex.R;
import com.callavex.common.app.MainApplication;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.util.MLog;
import com.callavex.common.util.StringUtils;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * 网络请求类
 * 
 */
public class NetUtil  {
	private static final String TAG = "NetUtil";
	private NetUtil() {
	}

	private static class singletonHolder {
		private static NetUtil instance = new NetUtil();
	}
	public static NetUtil getInstance() {
		return singletonHolder.instance;
	}

	/**
	 * Shared by all calls; post fetches it again from the application on each request and sets an
	 * 8000 ms connect timeout on its params.
	 */
	private static HttpClient client;

	/**
	 * Maps each in-flight Parser to its HttpPost. put and remove are synchronized, so post's
	 * registration and removal and shutdown's removal do not interleave.
	 */
	private static HashMap<Object, Object> save_map = new HashMap<Object, Object>() {
		@Override
		public int hashCode() {
			List<Integer> arr = new ArrayList<Integer>();
			Iterator<Object> it = keySet().iterator();
			int num = 0;
			while (it.hasNext()) {
				num = num + it.next().hashCode();
				if (arr.contains(num)) {
					MLog.e(TAG, "哈希值重复");
				} else {
					arr.add(num);
				}
			}
			return num;
		}

		@Override
		public synchronized Object remove(Object key) {
			return super.remove(key);
		}

		@Override
		public synchronized Object put(Object key, Object value) {
			return super.put(key, value);
		}
	};
	
	/**
	 * post请求
	 * @param parser
	 * @return
	 */
	public static <T extends Parser> T post(T parser){
		HashMap<String, Object> map = parser.map;
		Context ctx = parser.context;
		// Falls back to the global context when the parser has none, because both the HttpClient
		// and the host string come from a Context.
		if (ctx == null) {
			ctx = GloablParams.CONTEXT;
		}
		String action = parser.action;
		client = ((MainApplication) ctx.getApplicationContext())
				.getHttpClient();
		client.getParams().setParameter("http.connection.timeout", 8000); // 连接超时时间
		List<BasicNameValuePair> nameValuePair = new ArrayList<BasicNameValuePair>();
		String url = ctx.getString(R.string.app_host) + action;
		try {
			// Writes ver into the caller's own map, so the parser keeps it afterwards and it takes
			// part in later compareTo checks; a null map fails here and ends as status -100.
			map.put("ver", ctx.getString(R.string.apk_version));
			packageParam(map, nameValuePair, parser.ifFilter);

			MLog.i(TAG, "--POST:提交到 服务器的url==" + url);
			MLog.i(TAG, "--POST:提交到 服务器的json数据==" + nameValuePair.toString());

			HttpPost post = new HttpPost(url);
			// Registered before the entity is built and the request is sent, so shutdown can abort
			// it during execute; the finally block removes it however post ends.
			save_map.put(parser, post);
			post.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
			MLog.i(TAG, "POST编码后的参数是::"
					+ StringUtils.inputStreamToString(post.getEntity()
							.getContent()));

			// execute blocks until a response arrives. A protocol error sets statusCode to -2, a
			// connect timeout to -3, a socket error to -6 and any other exception to -100, so
			// callers see failures only through statusCode.
			HttpResponse httpResponse = client.execute(post);
			parser.statusCode = httpResponse.getStatusLine().getStatusCode();
			// Only a 200 body is stored in back. For other codes the entity is consumed so the
			// connection can be released, and back keeps its earlier value.
			if (parser.statusCode == 200) {
				parser.back = EntityUtils.toString(
						httpResponse.getEntity(), "UTF-8");
			} else if (httpResponse.getEntity() != null) {
				httpResponse.getEntity().consumeContent();
			}
			
			MLog.i(TAG, "返回的数据===" + StringUtils.unicodeToUtf8(parser.back));
		} catch (ClientProtocolException e) {
			parser.statusCode = -2; // 不符合http协议格式
			MLog.e(TAG, "不符合协议格式", e);
		} catch (ConnectTimeoutException e) {
			parser.statusCode = -3;
			MLog.e(TAG, "网络连接超时");
		} catch (SocketException e) {
			parser.statusCode = -6;
			MLog.e(TAG, "端口异常", e);
		} catch (Exception e) {
			parser.statusCode = -100;
			MLog.e(TAG, "网络错误", e);
		}finally{
			save_map.remove(parser);
		}
		return parser;
	}
	
	/**
	 * 这个方法用于把Map<String, Object>导入到NameValuePair<String,String>
	 * @param map
	 * @param nameValuePair
	 * @throws JSONException
	 */
	private static void packageParam(HashMap<String, Object> map, List<BasicNameValuePair> nameValuePair,Boolean ifFilter) throws JSONException {
		// Copies each entry as a string pair in map iteration order. With ifFilter set, it skips
		// entries with an empty key per StringUtils.isNull, a null value, or a value equal to "";
		// without it, a null value throws when toString is called.
		Set<Map.Entry<String, Object>> entrys = map.entrySet();
		Iterator<Map.Entry<String, Object>> it = entrys.iterator();

		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			// 过滤不符合要求的key与value
			if (ifFilter) {
				if (StringUtils.isNull(key) || value == null ||value.equals("")) {continue;}
			}
			nameValuePair.add(new BasicNameValuePair(key, value.toString()));
		}
	}
	
	private ArrayList<String> filter = new ArrayList<String>();
	
	
	/**
	 * Removes the parser's pending HttpPost and aborts it, then returns true. The lookup needs the
	 * same Parser instance that was passed to post, because Parser does not override equals or
	 * hashCode. It returns false for null or when nothing is registered, for example after post
	 * has finished.
	 */
	public <T extends Parser> boolean shutdown(T parser) {
		if (parser == null)
			return false;
		Object obj = save_map.remove(parser);
		if (obj != null && obj instanceof HttpRequestBase) {
			((HttpRequestBase) obj).abort();
			return true;
		}
		return false;
	}
	
	/**
	 * FileBody whose writeTo passes the target stream to the superclass wrapped in a
	 * FilterOutputStream.
	 */
	public static class MyFileBody extends FileBody{
		public MyFileBody(File file) {
			super(file);
		}
		
		@Override
		public void writeTo(OutputStream arg0) throws IOException {
			super.writeTo(new FilterOutputStream(arg0));
		}
		
	}
}

/*
 * Turns a user's video-list JSON response into OtherVideo objects and reads the public video count
 * from the profile response. analysisVideoInfo walks the "video" array, clones one empty template
 * per entry, copies the fields and joins the actor nicknames with "/". Parsing stops at the first
 * error and the list built so far is returned.
 */
package com.callavex.view.other.jsonProvider;

import com.callavex.common.util.Utils;
import com.callavex.view.other.vo.OtherVideo;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：用户视频列表json拆包操作类
 */
public class OtherVideoJsonAnalysis {

	/**
	 * Shared across calls and replaced for each video whose actor string is non-empty.
	 */
	private static StringBuffer stringBuffer;

	public static ArrayList<OtherVideo> analysisVideoInfo(String jsonStr) {
		ArrayList<OtherVideo> list = new ArrayList<OtherVideo>();
		// Template only; each array entry gets its own clone, so list items never share an
		// instance.
		OtherVideo otherVideo = new OtherVideo();
		try {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				// Throws when "video" is missing, which results in an empty list.
				JSONArray jsonArray = jsonObject.getJSONArray("video");
				int strlen = jsonArray.length();
				for (int i = 0; i < strlen; i++) {
					JSONObject json = jsonArray.optJSONObject(i);

					OtherVideo cloneOtherVideo = otherVideo.clone();
					cloneOtherVideo.setId(json.optString("id"));// 视频vid
					cloneOtherVideo.setUid(json.optString("uid"));// uid
					cloneOtherVideo.setPublishTime(json.optString("add_time"));// 上传时间
					cloneOtherVideo.setPlayTimes(Utils.playCount(json
							.optString("play_times")));// 播放次数
					cloneOtherVideo.setVideoUrl(json.optString("url"));// 视频路径
					cloneOtherVideo.setCoverUrl(json.optString("cover"));// 封面图片地址
					// The last id is the same value as the video id; for the final entry it marks
					// where the list ends.
					cloneOtherVideo.setLastId(json.optString("id"));// 最后一条视频id

					cloneOtherVideo.setNick(json.optString("nick"));
					cloneOtherVideo.setTitle(json.optString("title"));
					cloneOtherVideo.setAuthor(json.optString("author"));
					Object object = json.opt("actor");

					// The "actor" value is expected as a JSON-encoded string, not a nested array;
					// a null from opt passes the cast and takes the empty-actors branch.
					String actorString = (String) object;

					if (actorString != null && !"".equals(actorString)) {
						JSONArray actorJsonArray = new JSONArray(actorString);
						stringBuffer = new StringBuffer();
						
						int strlen2 = actorJsonArray.length();
						for (int j = 0; j < strlen2; j++) {
							JSONObject actorJson = actorJsonArray.optJSONObject(j);
							
							if (actorJson != null) {
								String actor = actorJson.optString("nick", "");
								// The separator is skipped only after the last array index, so a
								// null entry in the final position leaves a trailing "/"; for
								// nicks "A","B" the result is "A/B".
								if (j != actorJsonArray.length() - 1) {
									stringBuffer.append(actor + "/");
								} else {
									stringBuffer.append(actor);
								}
							}
						}
						cloneOtherVideo.setActors(stringBuffer.toString());
					} else {
						// Keeps actors non-null when the key is missing or empty.
						cloneOtherVideo.setActors("");
					}

					list.add(cloneOtherVideo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
			// 其他解析异常忽略，返回已解析的部分
		}
		return list;
	}

	/**
	 * 从演员json字符串中逐个截取nick值
	 */
	private static Collection<? extends String> superSubString(String actorString) {
		ArrayList<String> arrayList = new ArrayList<String>();

		// Takes the text between the first "[" and first "]", then cuts one "{...}" object at a
		// time at each ",{", taking the text between "\"nick\":\"" (8 characters, hence +8) and
		// the next "\"}".
		int start = actorString.indexOf("[");
		int end = actorString.indexOf("]");
		String temp = actorString.substring(start + 1, end);

		while (true) {

			int j = temp.indexOf(",{");
			if (j < 0) {
				int startNick = temp.indexOf("\"nick\":\"") + 8;
				int endNick = temp.indexOf("\"}");
				String nick = temp.substring(startNick, endNick);
				arrayList.add(nick);
				return arrayList;
			}

			String splitString = temp.substring(0, j);

			int startNick = splitString.indexOf("\"nick\":\"") + 8;
			int endNick = splitString.indexOf("\"}");
			String nick = splitString.substring(startNick, endNick);

			arrayList.add(nick);
			// Skips the comma so the remainder starts at the next "{".
			temp = temp.substring(j + 1);
		}

	}

	public static int analysisVideoCount(String jsonStr) throws JSONException {
		int otherVideoCount = 0;
		JSONObject jsonObject = new JSONObject(jsonStr);
		JSONObject json = jsonObject.getJSONObject("user_info");
		String publicVideoCount = json.optString("public_video");
		// Throws NumberFormatException for a missing or non-numeric count, in addition to
		// JSONException for a missing "user_info".
		otherVideoCount = Integer.parseInt(publicVideoCount);
		return otherVideoCount;
	}
}

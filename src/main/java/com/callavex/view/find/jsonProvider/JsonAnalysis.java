/*
 * Turns a feed JSON string into Find records: each object in the top-level "feed" array becomes
 * one Find, and optString reads any missing field as an empty string. The "actor" field holds a
 * JSON array encoded as a string, and it is flattened to its nicks joined by "/". Malformed JSON
 * or a missing "feed" array yields an empty list. superSubString pulls nicks out of an actor
 * string by text search.
 */
package com.callavex.view.find.jsonProvider;

import com.callavex.common.util.Utils;
import com.callavex.view.find.vo.Find;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonAnalysis {
	private static StringBuffer stringBuffer;

	public static ArrayList<Find> analysis(String jsonStr) {
		ArrayList<Find> list = new ArrayList<Find>();
		Find find = new Find();
		try {
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(jsonStr);
				JSONArray jsonArray = jsonObject.getJSONArray("feed");
				int strlen = jsonArray.length();
				for (int i = 0; i < strlen; i++) {
					JSONObject json = jsonArray.optJSONObject(i);
					// Elements that are not JSON objects are skipped, so the list can be shorter
					// than the array.
					if (json == null) {
						continue;
					}
					Find cloneFind = find.newInstance();
					cloneFind.setId(json.optString("id"));
					cloneFind.setUid(json.optString("uid"));
					cloneFind.setPublishTime(json.optString("add_time"));
					cloneFind.setPlayTimes(Utils.playCount(json.optString("play_times")));
					cloneFind.setVideoUrl(json.optString("url"));
					cloneFind.setCoverUrl(json.optString("cover"));
					cloneFind.setLastId(json.optString("hotid"));
					cloneFind.setNick(json.optString("nick"));
					cloneFind.setTitle(json.optString("title"));
					cloneFind.setAuthor(json.optString("author"));

					if (!"".equals(json.optString("actor"))) {
						try {

						// Join the actors' nicks with "/"
						JSONArray actorJsonArray = new JSONArray(json.optString("actor"));
						// For [{"nick":"A"},{"nick":"B"}] the loop builds "A/B". If the actor
						// string is malformed, actors is set to "" and the record is still kept.
						stringBuffer = new StringBuffer();
						int strlen2 = actorJsonArray.length();
						for (int j = 0; j < strlen2; j++) {
							JSONObject actorJson = actorJsonArray.optJSONObject(j);
							
							if (actorJson != null) {
								String actor = actorJson.optString("nick", "");
							
								// The slash is decided by comparing the index with the full array
								// length, so it is left out only after the last element.
								if (j != actorJsonArray.length() - 1) {
									stringBuffer.append(actor + "/");
								} else {
									stringBuffer.append(actor);
								}
							
							}
						}
						cloneFind.setActors(stringBuffer.toString());
						} catch (JSONException e) {
							cloneFind.setActors("");
						}
					} else {
						cloneFind.setActors("");
					}
					list.add(cloneFind);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} catch (Throwable t) {
		}
		return list;
	}

	// Extracts the "nick" values from an actor array string by plain text search
	private static Collection<? extends String> superSubString(String actors) {
		ArrayList<String> arrayList = new ArrayList<String>();
		// Only the first bracketed span is read, and the string must contain both "[" and "]" or
		// substring throws. Each ",{" ends one object. The nick starts just past the 8-character
		// "nick":" marker and ends at the next "}, so nick must be the last key. For
		// [{"nick":"A"},{"nick":"B"}] the loop yields A, then B.
		int start = actors.indexOf("[");
		int end = actors.indexOf("]");
		String temp = actors.substring((start + 1), end);
		while (true) {
			int j = temp.indexOf(",{");
			if (j < 0) {
				int startNick = temp.indexOf("\"nick\":\"") + 8;
				int endNick = temp.indexOf("\"}");
				String nick = temp.substring(startNick, endNick);
				arrayList.add(nick);
				break;
			}
			String splitString = temp.substring(0, j);
			int startNick = splitString.indexOf("\"nick\":\"") + 8;
			int endNick = splitString.indexOf("\"}");
			String nick = splitString.substring(startNick, endNick);
			arrayList.add(nick);
			temp = temp.substring(j + 1);
		}
		return arrayList;
	}
}

/*
 * Turns a JSON object whose "top_list" array holds ranked videos into a list of Rank objects. Each
 * entry is a clone of one empty Rank template, filled with optString, so a missing key becomes an
 * empty string. The "actor" value is itself a JSON array in string form, and its nick values are
 * joined with "/". Any exception ends the parse and returns the entries built so far, which may be
 * none.
 */
package com.callavex.view.rank.jsonProvider;

import com.callavex.common.util.Utils;
import com.callavex.view.rank.vo.Rank;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonAnalysis {
	private static StringBuffer stringBuffer;
	public static ArrayList<Rank> analysis(String jsonStr) {
		
		ArrayList<Rank> list = new ArrayList<Rank>();
		Rank find = new Rank();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			JSONArray jsonArray = jsonObject.getJSONArray("top_list");
			for (int i = 0,strLen = jsonArray.length(); i < strLen; i++){ // 遍历JSONArray
				// A non-object element gives null here, and the next call then throws; the
				// Throwable catch absorbs that, so later entries are dropped.
				JSONObject json = jsonArray.optJSONObject(i);
				Rank cloneRank = find.clone();
				cloneRank.setId(json.optString("id"));
				cloneRank.setUid(json.optString("uid"));
				cloneRank.setPublishTime(json.optString("add_time"));
				cloneRank.setPlayTimes(Utils.playCount(json.optString("play_times")));
				cloneRank.setVideoUrl(json.optString("url"));
				cloneRank.setCoverUrl(json.optString("cover"));
				cloneRank.setNick(json.optString("nick"));
				cloneRank.setTitle(json.optString("title"));
				String 	actor = json.optString("actor");
				// For actor [{"nick":"A"},{"nick":"B"}] the loop builds "A/B"; a missing actor key
				// gives "" and skips parsing.
				if(!"".equals(actor)){
					JSONArray actor_jsonArray = new JSONArray(actor);
					stringBuffer = new StringBuffer();
					for (int j = 0,strL = actor_jsonArray.length(); j < strL; j++){//遍历
						JSONObject actor_json = actor_jsonArray.optJSONObject(j);
						if(actor_json != null){
							String actorNick = actor_json.optString("nick","");
							if (j != actor_jsonArray.length() - 1) {
								stringBuffer.append(actorNick+"/");
							} else {
								stringBuffer.append(actorNick);
							}
						}
					}
					cloneRank.setActors(stringBuffer.toString());
				}else{
					cloneRank.setActors("");
				}
				
				list.add(cloneRank);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Throwable e) {
		}
		// Returned list is never null.
		return list;
	}
}

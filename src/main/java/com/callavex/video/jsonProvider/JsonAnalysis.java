/*
 * Parses a themes reply into Template objects. A list is built only when "success" reads as "1"
 * and total_themes_num is above zero; otherwise the list comes back empty.
 */
package com.callavex.video.jsonProvider;

import com.callavex.video.vo.Template;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：解析主题
 */

public class JsonAnalysis {

    public static ArrayList<Template> analysis(String json)
            throws JSONException {
        ArrayList<Template> list = new ArrayList<Template>();
        Template t = new Template();
        JSONObject jsonObject = new JSONObject(json);
        // optString turns a numeric 1 into "1", so both {"success":1} and {"success":"1"} pass the
        // check below.
        String su = jsonObject.optString("success");
        int num = jsonObject.optInt("total_themes_num");
        if("1".equals(su)&&num>0){
            JSONArray jsonArray = jsonObject.getJSONArray("themes_list");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json2 = jsonArray.getJSONObject(i);
                Template clonet = t.clone();
                // getString throws if a field is missing. The JSONException leaves the method and
                // discards the entries parsed so far.
                clonet.setId(json2.getString("id"));
                clonet.setPic(json2.getString("pic"));
                clonet.setName(json2.getString("name"));
                clonet.setUrl(json2.getString("url"));
                clonet.setDesc(json2.getString("desc"));
                clonet.setAddTime(json2.getString("add_time"));
                list.add(clonet);
             }
        }
        return list;
    }
}

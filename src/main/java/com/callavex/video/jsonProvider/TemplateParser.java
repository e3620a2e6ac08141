/*
 * Requests the theme list with an empty POST to the themes_get action and posts the parsed
 * Template list to a Handler. The Message carries the network layer's result code in arg1 and the
 * list in obj.
 */
package com.callavex.video.jsonProvider;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.callavex.R;
import com.callavex.common.util.MLog;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;
import com.callavex.video.vo.Template;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：我的模板解析
 */

public class TemplateParser {
    private static final String TAG = "TemplateParser";
    private HashMap<String, Object> params;
    private Parser paramsParser;
    private AsyncHttpClient asyncHttpClient;
    private Context mContex;
    private Handler mHandler;

    public TemplateParser(Context mContait,Handler handler){
        this.mContex =mContait;
        this.mHandler=handler;
    }

    /**
     * Sends a POST to the themes_get action with an empty parameter map.
     */
    public void sendMsg(){
        // A fresh Parser and map are made on each call, so an earlier request's object is not
        // reused.
        paramsParser =new Parser();
        params =new HashMap<String, Object>();
        paramsParser.action =mContex.getString(R.string.themes_get);
        paramsParser.request="post";
        paramsParser.map =params;
        paramsParser.context =mContex;
        asyncHttpClient =AsyncHttpClient.getInstance();
        asyncHttpClient.execute(paramsParser,onResultListenerAdapter);
    }
    OnResultListenerAdapter onResultListenerAdapter =new OnResultListenerAdapter(){
        @Override
        public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
            super.onSuccess(resultParser, resultCode);
            Message message =Message.obtain();
            message.arg1 =resultCode;
            // The parse never throws, so a bad body still sends a Message, with an empty list.
            message.obj =jsonAnalysis(resultParser.back);
            mHandler.sendMessage(message);
        }
    };
    /**
     * Requires both a non-empty themes_list and a total_themes_num above zero. A missing
     * themes_list makes getJSONArray throw, which is caught, and the list returns empty.
     */
    private List<Template> jsonAnalysis(String json){
        List<Template>list= Collections.synchronizedList(new ArrayList<Template>());
        Template t =new Template();
        try {
            JSONObject jsonObject=new JSONObject(json);
            JSONArray jsonArray =jsonObject.getJSONArray("themes_list");
            int themMum =jsonObject.optInt("total_themes_num");
            if( jsonArray!=null && jsonArray.length()>0&& themMum>0){
                for (int i=0;i<jsonArray.length();i++){
                    Template tClone =t.clone();
                    JSONObject jo =jsonArray.getJSONObject(i);
                    // optString fills any missing field with an empty string instead of dropping
                    // the theme.
                    tClone.setId(jo.optString("id"));
                    tClone.setPic(jo.optString("pic"));
                    MLog.i(TAG,"PIC===" +jo.optString("pic"));
                    tClone.setName(jo.optString("name"));
                    tClone.setUrl(jo.optString("url"));
                    tClone.setDesc(jo.optString("desc"));
                    tClone.setAddTime(jo.optString("add_time"));
                    // If a later element is not an object, the caught exception ends the loop, and
                    // the themes added so far are kept.
                    list.add(tClone);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

}

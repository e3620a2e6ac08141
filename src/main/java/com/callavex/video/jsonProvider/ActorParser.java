/*
 * Fetches the signed-in user's friend, follow or fan list from the server and hands the parsed
 * result to a Handler. sendMsg builds a POST from the uid and UUID stored in the "config"
 * preferences and stores the request code, and the listener reads that code when the reply
 * arrives. So one instance should carry one request at a time. The reply becomes a Message whose
 * arg1 holds the status, arg2 the request code and obj the list of Friend objects. Each parsed
 * entry is also appended to searchList.
 */
package com.callavex.video.jsonProvider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.callavex.R;
import com.callavex.common.util.MLog;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;
import com.callavex.video.vo.Friend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActorParser {
    private static final String TAG ="ActorParser";
    private HashMap<String, Object> params;
    private Parser paramsParser;
    private AsyncHttpClient asyncHttpClient;
    private Context mContext;
    private Handler mHandler;
    /**
     * Set by sendMsg and read later by the callback, both to fill arg2 and to pick which JSON
     * array to parse.
     */
    private int requestCode;
    private List<Friend> friendList;

    public ActorParser(Context mContext,Handler handler,List<Friend> friendList){
        this.mContext =mContext;
        this.mHandler =handler;
        paramsParser =new Parser();
        asyncHttpClient =AsyncHttpClient.getInstance();
        this.friendList =friendList;
    }

    /**
     * The code passed here becomes arg2 of the reply Message and picks the array: 0 reads
     * "friend", 1 reads "follow", 2 reads "fans".
     */
    public void sendMsg(String action ,int code ){
        this.requestCode =code;
        params =new HashMap<String, Object>();
        paramsParser.action =action;
        paramsParser.request="post";
        // A missing uid or UUID is sent as an empty string rather than stopping the request.
        SharedPreferences sp =mContext.getSharedPreferences("config", Context.MODE_PRIVATE);
        String uid =sp.getString("uid","");
        String device_token=sp.getString("UUID","");
        params.put("uid",uid);
        params.put("device_token",device_token);
        // fuid is set to the caller's own uid, so the list asked for is the user's own.
        params.put("fuid",uid);
        paramsParser.map =params;
        paramsParser.map=params;
        paramsParser.context =mContext;
        // The network client reports back through onResultListenerAdapter below.
        asyncHttpClient.execute(paramsParser,onResultListenerAdapter);
    }

    OnResultListenerAdapter onResultListenerAdapter =new  OnResultListenerAdapter(){
        @Override
        public <T extends Parser> void onSuccess(T resultParser, int resultCode)  {
            super.onSuccess(resultParser, resultCode);
            Message message = Message.obtain();
            // If the body is not valid JSON an empty object is used instead. success and
            // error_code then read as 0, so arg1 is 0 and obj is an empty list.
            JSONObject jsonObject = null;
            try {
                 jsonObject = new JSONObject(resultParser.back);
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = new JSONObject();
            }
            message.arg1=0;
            int retRe = jsonObject.optInt("success");
            // A success of 0 means failure, and the server's error_code is passed on instead. For
            // example {"success":0,"error_code":5} gives arg1 5, while {"success":1} gives arg1 1.
            if(retRe==0){
                message.arg1 =jsonObject.optInt("error_code");
            }else{
                message.arg1 =retRe;
            }
            MLog.i("=========返回的success =====",String.valueOf(retRe));
            message.arg2 =requestCode;
            message.obj = fansJsonAnalysis(jsonObject);
            mHandler.sendMessage(message);
        }

        // The request chain hands code 10006 (signed in on another device) here, not to
        // onSuccess; the screen asks for a new sign-in on arg1 10006.
        @Override
        public <T extends Parser> void onErrLogin() {
            Message message = Message.obtain();
            message.arg1 = 10006;
            message.arg2 = requestCode;
            mHandler.sendMessage(message);
        }
    };


    /**
     * Builds a synchronized list of Friend copies, each cloned from one blank template and filled
     * from one array element. A request code other than 0, 1 or 2 finds no array and returns an
     * empty list. An element that is not an object ends the loop but keeps the entries already
     * added.
     */
    private List<Friend> fansJsonAnalysis(JSONObject jsonObject) {
        List<Friend> list = Collections.synchronizedList(new ArrayList<Friend>());
        Friend t = new Friend();
        try {
            JSONArray jsonArray = null;
            if (requestCode == 0) {
                jsonArray = jsonObject.optJSONArray("friend");
            } else if (requestCode == 1) {
                jsonArray = jsonObject.optJSONArray("follow");
            } else if (requestCode == 2) {
                jsonArray = jsonObject.optJSONArray("fans");
            }
            String yfollowUid="";
            String bfollowUid="";
            if (jsonArray != null && jsonArray.length() > 0) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    Friend tClone = t.clone();
                    JSONObject jo = jsonArray.getJSONObject(i);
                    tClone.setId(jo.optString("id"));
                    String follow_uid = jo.optString("follow_uid");
                    // The avatar URL is the qiniu_host string resource followed by the uid and
                    // "headImg.jpg". A follow_uid of "42" gives host + "42headImg.jpg".
                    String icon = mContext.getString(R.string.qiniu_host)+follow_uid+"headImg.jpg";

                    tClone.setIcon(icon);
                    tClone.setFollowUid(follow_uid);

                    tClone.setNick(jo.optString("nick"));
                    tClone.setSign(jo.optString("sign"));
                    tClone.setIsFans(jo.optInt("is_fans"));
                    tClone.setIsFollow(jo.optInt("is_follow"));
                    list.add(tClone);
                    // Every parsed entry is appended to searchList whatever the inner loop below
                    // decides.
                    searchList.add(tClone);
                    for (int k=0;k<searchList.size();k++){
                        String followUid=searchList.get(k).getFollowUid();
                        if(!follow_uid.equals(followUid)&&!followUid.equals(yfollowUid)&&!follow_uid.equals(bfollowUid)&&!searchList.contains(tClone)){
                            searchList.add(tClone);
                            yfollowUid=followUid;
                            bfollowUid=follow_uid;
                            MLog.i(TAG, "添加视频信息====搜索框的:" + searchList.get(k).getFollowUid() + "   ===  服务端返回的:" + follow_uid);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MLog.i(TAG, "LIST FANS:" + list.size());
        return list;
    }
    /**
     * Filled across all replies; nothing in this class clears it, so it keeps growing with each
     * sendMsg. getSearchList returns the list itself, not a copy.
     */
    private List<Friend> searchList=new ArrayList<Friend>();
    public List<Friend> getSearchList(){
        return searchList;
    }

    private List<Friend> removeRepet( List<Friend>friends){

        if(friendList!=null&&friendList.size()>0){
            for(int k=0;k<friendList.size();k++){
                String followUidk=friendList.get(k).getFollowUid();
            if(friends!=null&&friends.size()>0){
                for (int j=0;j<friendList.size();j++){
                    String followUid=friendList.get(j).getFollowUid();
                    if(followUidk.equals(followUid)){
                        friends.remove(j);
                    }
                }
            }
            }
        }
        return friends;
    }
}

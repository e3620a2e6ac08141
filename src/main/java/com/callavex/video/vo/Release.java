/*
 * Holds the publish details of one video as plain fields with getters and setters, and has no
 * logic beyond toString. Each of the three person choices (actors, allowed viewers and marked
 * people) is kept three ways: a JSON string, a display string and the Friend list behind them. The
 * setters change each form on its own, so a screen that edits one friend list must also reset the
 * two strings that go with it.
 */
package com.callavex.video.vo;

import com.callavex.video.videoEditor.MovieMediaItem;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * 发布信息: what the publish screens collect about one video, handed on from screen to screen as a
 * Serializable extra and kept with Gson under the "release" preference until the upload is queued.
 * Times: duration in milliseconds, time in whole seconds.
 */
public class Release implements Serializable {

    /**
     * The fixed value keeps older serialized Releases readable after fields are added; a field
     * missing from the stream comes back at its default.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Gson stores each field under the field's own name. Renaming any field therefore leaves a
     * value saved under the old name unread when the stored preference is parsed back.
     */
    private String activity_id;
    /** 隐私设置: 0 public, 1 followers only, 2 mutual followers, 3 specified viewers, 4 only me. */
    private int type;
    private int flag;
    private String uid;
    private String title;
    private String cover;
    private String url;
    private long duration;
    private int time;
    private int width;
    private int height;
    private String description;
    private int sina;
    private int tent;
    private int douban;
    private String province;
    private String location;
    private String latitude;
    private String longitude;
    /** 演员: JSON array of {uid, nick}, the nicks as shown, and the chosen friends. */
    private String actor;
    private String actorStr;
    /**
     * The field is declared as a List, but Java serialization needs the actual list object to be
     * Serializable. ArrayList and LinkedList are, while subList views are not.
     */
    private List<Friend> actorFriends;
    /** 指定可见的人 */
    private String allowUser;
    private String allowUserStr;
    private List<Friend> ysszFriends;
    /** @谁 */
    private String markUser;
    private String markUserStr;
    private List<Friend> atWhoFriends;
    /** 要合成的片段 */
    private LinkedList<MovieMediaItem> mMediaItems;

    public String getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(String activity_id) {
        this.activity_id = activity_id;
    }

    public int getType() {
        return type;
    }

    /**
     * Any int is accepted; nothing here checks the 0 to 4 range of the privacy values.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSina() {
        return sina;
    }

    public void setSina(int sina) {
        this.sina = sina;
    }

    public int getTent() {
        return tent;
    }

    public void setTent(int tent) {
        this.tent = tent;
    }

    public int getDouban() {
        return douban;
    }

    public void setDouban(int douban) {
        this.douban = douban;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getActorStr() {
        return actorStr;
    }

    public void setActorStr(String actorStr) {
        this.actorStr = actorStr;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to the result changes this Release and
     * whatever is later serialized or written by Gson.
     */
    public List<Friend> getActorFriends() {
        return actorFriends;
    }

    public void setActorFriends(List<Friend> actorFriends) {
        this.actorFriends = actorFriends;
    }

    public String getAllowUser() {
        return allowUser;
    }

    public void setAllowUser(String allowUser) {
        this.allowUser = allowUser;
    }

    public String getAllowUserStr() {
        return allowUserStr;
    }

    public void setAllowUserStr(String allowUserStr) {
        this.allowUserStr = allowUserStr;
    }

    public List<Friend> getYsszFriends() {
        return ysszFriends;
    }

    public void setYsszFriends(List<Friend> ysszFriends) {
        this.ysszFriends = ysszFriends;
    }

    public String getMarkUser() {
        return markUser;
    }

    public void setMarkUser(String markUser) {
        this.markUser = markUser;
    }

    public String getMarkUserStr() {
        return markUserStr;
    }

    public void setMarkUserStr(String markUserStr) {
        this.markUserStr = markUserStr;
    }

    public List<Friend> getAtWhoFriends() {
        return atWhoFriends;
    }

    public void setAtWhoFriends(List<Friend> atWhoFriends) {
        this.atWhoFriends = atWhoFriends;
    }

    public LinkedList<MovieMediaItem> getmMediaItems() {
        return mMediaItems;
    }

    /**
     * The concrete LinkedList type means the field always holds a Serializable list, unlike the
     * List-typed friend fields.
     */
    public void setmMediaItems(LinkedList<MovieMediaItem> mMediaItems) {
        this.mMediaItems = mMediaItems;
    }

    @Override
    public String toString() {
        // Leaves out the actor, allowUser and markUser JSON, the friend lists and the coordinates.
        // For media items it prints only their count, and 0 when the list is null.
        return "Release{" +
                "activity_id='" + activity_id + '\'' +
                ", type=" + type +
                ", flag=" + flag +
                ", uid='" + uid + '\'' +
                ", title='" + title + '\'' +
                ", cover='" + cover + '\'' +
                ", url='" + url + '\'' +
                ", duration=" + duration +
                ", time=" + time +
                ", width=" + width +
                ", height=" + height +
                ", description='" + description + '\'' +
                ", sina=" + sina +
                ", tent=" + tent +
                ", douban=" + douban +
                ", province='" + province + '\'' +
                ", location='" + location + '\'' +
                ", actorStr='" + actorStr + '\'' +
                ", allowUserStr='" + allowUserStr + '\'' +
                ", markUserStr='" + markUserStr + '\'' +
                ", mMediaItems=" + (mMediaItems == null ? 0 : mMediaItems.size()) +
                '}';
    }
}

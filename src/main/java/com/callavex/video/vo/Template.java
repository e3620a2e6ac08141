package com.callavex.video.vo;

import android.graphics.drawable.Drawable;

/**
 * 视频模板: a template either shipped with the app (localDra) or listed by the server (themes_get).
 */
public class Template implements Cloneable {

    private Drawable localDra;
    private String id;
    private String pic;
    private String name;
    private String url;
    private String desc;
    private String addTime;

    public Template() {
    }

    /**
     * A local template.
     *
     * @param localDra the picture shown for it
     * @param name     its name
     * @param pic      picture address, "" for none
     * @param url      file address, "" for none
     * @param desc     description
     */
    public Template(Drawable localDra, String name, String pic, String url, String desc) {
        this.localDra = localDra;
        this.name = name;
        this.pic = pic;
        this.url = url;
        this.desc = desc;
    }

    @Override
    public Template clone() {
        try {
            return (Template) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public Drawable getLocalDra() {
        return localDra;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}

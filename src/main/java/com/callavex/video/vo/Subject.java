/*
 * Holds one selectable entry: a drawable resource id given at construction, optional image and
 * video strings, and a chosen flag, all reached through plain accessors.
 */
package com.callavex.video.vo;

public class Subject {

    private int drawableInt;
    private String image;
    private String video;
    /**
     * Starts false until setIfChoice is called.
     */
    private boolean ifChoice;

    public Subject(int drawableInt) {
        this.drawableInt = drawableInt;
    }

    public int getDrawableInt() {
        return drawableInt;
    }

    public void setDrawableInt(int drawableInt) {
        this.drawableInt = drawableInt;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public boolean isIfChoice() {
        return ifChoice;
    }

    public void setIfChoice(boolean ifChoice) {
        this.ifChoice = ifChoice;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    @Override
    public String toString() {
        // Leaves drawableInt out; a null image or video prints as 'null' inside the quotes.
        return "Subject{" +
                "image='" + image + '\'' +
                ", video='" + video + '\'' +
                ", ifChoice=" + ifChoice +
                '}';
    }
}

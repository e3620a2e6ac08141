/*
 * Holds one shared, ordered list of clipped movie items and derives totals from it for a progress
 * bar. The list is public and getMovieItemList returns it directly, so every caller edits the same
 * list.
 */
package com.callavex.video.manager;

import com.callavex.video.videoEditor.MovieMediaItem;

import java.util.LinkedList;

public class ClipMovieItemManager {
    private static final String TAG = "ClipMovieItemManager";
    private ClipMovieItemManager() {}
    private long totalTime = 0;
    public LinkedList<MovieMediaItem> clipItemLinkedList = new LinkedList<MovieMediaItem>();
    /**
     * The JVM creates the instance once, when getInstance first loads this holder class.
     */
    public static class SingletonHolder {
        private static ClipMovieItemManager instance = new ClipMovieItemManager();
    }

    /**
     * 返回视频列表管理类的实例
     */
    public static ClipMovieItemManager getInstance() {
        return SingletonHolder.instance;
    }

    public LinkedList<MovieMediaItem> getMovieItemList() {
        return clipItemLinkedList;
    }

    public boolean addMovieItem(MovieMediaItem movieMediaItem) {
        return clipItemLinkedList.add(movieMediaItem);
    }

    public boolean removeMovieItem(MovieMediaItem movieMediaItem) {
        return clipItemLinkedList.remove(movieMediaItem);
    }

    /**
     * LinkedList.removeLast throws NoSuchElementException when the list is empty.
     */
    public MovieMediaItem removeLastMovieItem() {
        return clipItemLinkedList.removeLast();
    }

    public void clearMovieList() {
        clipItemLinkedList.clear();
    }

    /**
     * 获取全部被截取的视频的总时长
     */
    public long getMovieTotalTime() {
        totalTime = 0;
        for (MovieMediaItem movieMediaItem : clipItemLinkedList) {
            totalTime += movieMediaItem.getDuration();
        }
        return totalTime;
    }

    /**
     * 获取每毫秒长度
     */
    public float getPerPixel(float progressWidth) {
        // Example: a width of 1000 and one item of duration 30000 with per-pixel 0.01 give (1000 -
        // 300 - 4) / (90000 - 30000) = 0.0116. Each item takes 4 more units of width, and when the
        // durations total 90000 the divisor is zero and the float result is infinite or NaN.
        float totalTime = 0;
        float subWidth = 0;
        for (MovieMediaItem movieMediaItem : clipItemLinkedList) {
            totalTime += movieMediaItem.getDuration();
            subWidth += movieMediaItem.getPerPixel()*movieMediaItem.getDuration();
        }
        float perPixel = (progressWidth - subWidth - clipItemLinkedList.size()*4) / (90*1000-totalTime);

        return perPixel;
    }
}

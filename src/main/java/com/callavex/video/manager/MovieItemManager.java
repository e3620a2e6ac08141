/*
 * Keeps one shared, ordered list of selected movie items, with helpers to add, remove and clear
 * items and to sum their durations. The list field is public and final, so its reference never
 * changes while any caller edits its contents.
 */
package com.callavex.video.manager;

import com.callavex.common.util.MLog;
import com.callavex.video.videoEditor.MovieMediaItem;

import java.util.LinkedList;

public class MovieItemManager {
    private static final String TAG = "MovieItemManager";
    public final LinkedList<MovieMediaItem> itemLinkedList = new LinkedList<MovieMediaItem>();;
    private long totalTime = 0;

    private MovieItemManager() {
        MLog.e(TAG ,"MovieItemManager is created");
    }

    /**
     * Loaded on the first getInstance call, when the constructor runs once and logs.
     */
    public static class SingletonHolder {
        private static MovieItemManager instance = new MovieItemManager();
    }

    /**
     * 返回视频列表管理类的实例
     */
    public static MovieItemManager getInstance() {
        return SingletonHolder.instance;
    }

    public LinkedList<MovieMediaItem> getMovieItemList() {
        return itemLinkedList;
    }

    public boolean addMovieItem(MovieMediaItem movieMediaItem) {
        return itemLinkedList.add(movieMediaItem);
    }

    public boolean removeMovieItem(MovieMediaItem movieMediaItem) {
        return itemLinkedList.remove(movieMediaItem);
    }

    public MovieMediaItem removeLastMovieItem() {
        return itemLinkedList.removeLast();
    }

    public void clearMovieList() {
        itemLinkedList.clear();
    }

    /**
     * 获取全部选中的视频的总时长
     */
    public long getMovieTotalTime() {
        // Recomputed from scratch on each call, so it follows any edit to the list; the field only
        // caches the last sum.
        totalTime = 0;
        for (MovieMediaItem movieMediaItem : itemLinkedList) {
            totalTime += movieMediaItem.getDuration();
        }
        return totalTime;
    }

    /**
     * 获取每毫秒长度
     */
    public float getPerPixel(float progressWidth) {
        float totalTime = 0;
        float subWidth = 0;
        for (MovieMediaItem movieMediaItem : itemLinkedList) {
            totalTime += movieMediaItem.getDuration();
            subWidth += movieMediaItem.getPerPixel()*movieMediaItem.getDuration();
        }
        // Width left after each item's share and a 4-unit gap per item, spread over the duration
        // still free below 90*1000; for instance, a width of 800 with no items gives 800 / 90000.
        float perPixel = (progressWidth - subWidth - itemLinkedList.size()*4) / (90*1000-totalTime);

        return perPixel;
    }


}

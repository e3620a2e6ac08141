/*
 * Callback that receives lists of Trend objects in two cases, a total count, and a single Trend
 * that was removed.
 */
package com.callavex.view.mine.callback;

import com.callavex.view.mine.vo.Trend;

import java.util.ArrayList;

public abstract class TrendsStatusListener {
    public abstract void onNetwork(ArrayList<Trend> trendList);
    public abstract void onSuccess(ArrayList<Trend> trendList);
    public abstract void allTrendsCount(int CollentCount);
    public abstract void onRemove(Trend trend);
}

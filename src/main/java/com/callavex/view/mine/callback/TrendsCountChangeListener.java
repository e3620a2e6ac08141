/*
 * Callback for a removal event and for receiving a new total count.
 */
package com.callavex.view.mine.callback;

public interface TrendsCountChangeListener {
    void remove();
    void setAllTrendsCount(int count);
}

/*
 * Callback for a single delete event with no arguments.
 */
package com.callavex.view.mine.callback;

public interface CollectCountChangeListener {
    void delete();
}

/*
 * Callback for code that must react when a back press happens.
 */
package com.callavex.view.topic.callback;

public interface OnBackPressListener {
    void onBackPress();
}

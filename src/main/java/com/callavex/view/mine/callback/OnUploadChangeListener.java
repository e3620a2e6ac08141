/*
 * Callback with one abstract method for a success event and one for a delete event.
 */
package com.callavex.view.mine.callback;

public abstract class OnUploadChangeListener {
    public abstract void onSuccess();
    public abstract void onDelete();
}

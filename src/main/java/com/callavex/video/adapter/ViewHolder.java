package com.callavex.video.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.callavex.common.util.RoundProgressBar;

/**
 * Row views of a music store list item.
 */
class ViewHolder {

    /**
     * Filled by MusicStoreAdapter, and distinct from the nested ViewHolder classes.
     */
    TextView msName;
    TextView msArtist;
    RoundProgressBar rp;
    ImageView addImage;

}

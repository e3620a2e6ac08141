/*
 * Shows MusicVo entries as rows of the video_music_store_item layout, each with a name, an
 * optional artist, an add icon and a RoundProgressBar, and caches those views in the package-level
 * ViewHolder. Clicking the add icon swaps it for the progress bar and records the position in map.
 * It also starts a thread that steps the bar upward while the icon's tag still names that
 * position. getView checks map on every bind, so rows that were clicked keep showing the bar after
 * scrolling or recycling.
 */
package com.callavex.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callavex.R;
import com.callavex.common.util.MLog;
import com.callavex.common.util.RoundProgressBar;
import com.callavex.video.vo.MusicVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicStoreAdapter extends BaseAdapter {

    private List<MusicVo> listMs;
    private Context context;
    /**
     * Keys are the positions whose add icon was clicked; only whether a key is present is read,
     * and each value repeats its key.
     */
    private Map<Integer, Integer> map;

    public MusicStoreAdapter(List<MusicVo> listMs, Context context) {
        super();
        this.listMs = listMs;
        this.context = context;
        map = new HashMap<Integer, Integer>();
    }

    @Override
    public int getCount() {
        return listMs.size();
    }

    @Override
    public Object getItem(int position) {
        return listMs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.video_music_store_item, null);
            viewHolder.msName = (TextView) convertView
                    .findViewById(R.id.iv_music_name);
            viewHolder.msArtist = (TextView) convertView
                    .findViewById(R.id.iv_music_artist);
            viewHolder.rp = (RoundProgressBar) convertView
                    .findViewById(R.id.music_store_progress);
            viewHolder.addImage = (ImageView) convertView
                    .findViewById(R.id.music_add);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Tags the add icon with its position as a string. The progress thread compares against
        // this tag, so when the row is rebound to another position the tag changes and that
        // thread's loop ends.
        viewHolder.addImage.setTag(position + "");
        viewHolder.msName.setText(listMs.get(position).getName());
        // An empty artist string hides the artist line; the other branch makes it VISIBLE again
        // for a recycled row.
        if (listMs.get(position).getArtist().equals("")) {
            viewHolder.msArtist.setVisibility(View.GONE);
        } else {
            viewHolder.msArtist.setVisibility(View.VISIBLE);
            viewHolder.msArtist.setText(listMs.get(position).getArtist());
        }
        final int i = position;

        final RoundProgressBar r = viewHolder.rp;
        final ImageView image = viewHolder.addImage;
        viewHolder.addImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                image.setVisibility(View.GONE);
                r.setVisibility(View.VISIBLE);
                MLog.e("", "r.getProgress()-----before-" + r.getProgress() + "");
                r.setProgress(0);
                MLog.e("", "r.getProgress()-----after-" + r.getProgress() + "");
                map.put(i, i);

                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        MLog.e("", "i------" + i);
                        int progress = 0;
                        // Runs until the tag no longer matches or the counter passes 12000.
                        // Starting at 0, it sets 1, 2 and so on up to 12001, sleeping 2 ms between
                        // steps, so an undisturbed run lasts at least about 24 seconds.
                        while (progress <= 12000 && (i + "").equals(image.getTag())) {
                            progress++;
                            System.out.println(progress + "");
                            r.setProgress(progress);
                            try {
                                Thread.sleep(2);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        });

        // Restores each position's state after recycling: positions in map show the progress bar,
        // and all others show the add icon.
        if (map.get(position) == null) {
            viewHolder.rp.setVisibility(View.GONE);
            viewHolder.addImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.rp.setVisibility(View.VISIBLE);
            viewHolder.addImage.setVisibility(View.GONE);
        }
        return convertView;
    }

}

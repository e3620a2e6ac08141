package com.callavex.video.local;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.callavex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 本地视频文件夹列表: one row per folder, its name over a grid of its videos (GridViewAdapter).
 * nameList and outList run in parallel, one entry per folder.
 */
public class VideoSelectAdapter extends BaseAdapter {

    private final List<String> nameList;
    private final ArrayList<ArrayList<HashMap<String, VideoSelectObj>>> outList;
    private final Activity activity;
    private final String activityId;
    /** Rows made so far; findViewWithTag looks through them. */
    private final List<View> rows = new ArrayList<View>();
    /**
     * The row count as of the last notifyDataSetChanged: the lists may grow on a loading thread
     * before the list is told.
     */
    private int count;

    public VideoSelectAdapter(List<String> nameList,
                              ArrayList<ArrayList<HashMap<String, VideoSelectObj>>> outList,
                              Activity activity, String activityId) {
        this.nameList = nameList;
        this.outList = outList;
        this.activity = activity;
        this.activityId = activityId;
        count = Math.min(nameList.size(), outList.size());
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void notifyDataSetChanged() {
        count = Math.min(nameList.size(), outList.size());
        super.notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return outList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.video_select_item, parent, false);
            holder = new Holder();
            holder.folder = (TextView) convertView.findViewById(R.id.tv_video_select_folder);
            holder.grid = (GridView) convertView.findViewById(R.id.gv_video_select);
            convertView.setTag(holder);
            rows.add(convertView);
        } else {
            holder = (Holder) convertView.getTag();
        }
        holder.folder.setText(nameList.get(position));
        holder.grid.setAdapter(new GridViewAdapter(position, activity, outList.get(position), activityId));
        return convertView;
    }

    /**
     * 按tag查找: the view of a shown row carrying the tag (a thumbnail is tagged with its file
     * path), or null when no shown row has it.
     */
    public View findViewWithTag(Object tag) {
        for (View row : rows) {
            View view = row.findViewWithTag(tag);
            if (view != null) {
                return view;
            }
        }
        return null;
    }

    private static class Holder {
        TextView folder;
        GridView grid;
    }

    /**
     * A grid that shows all its cells, for use inside a list row.
     */
    public static class FolderGridView extends GridView {

        public FolderGridView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        }
    }
}

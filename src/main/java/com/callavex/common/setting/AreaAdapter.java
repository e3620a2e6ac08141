/*
 * Backs an area list in which each row shows one name from list and an arrow when that row leads
 * to a further level. The adapter holds the lists it receives, so later changes to them appear
 * after notifyDataSetChanged.
 */
package com.callavex.common.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callavex.R;

import java.util.List;

/**
 * 地区列表：每行一个地名，还有下一级时右侧显示箭头。
 * Holds the lists it is given; rows beyond the flag list (the country level) show the arrow.
 */
public class AreaAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> list;
	private final List<Boolean> listFlag;

	public AreaAdapter(Context context, List<String> list, List<Boolean> listFlag) {
		this.context = context;
		this.list = list;
		this.listFlag = listFlag;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses recycled rows, but both child views are looked up again on every call.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.area_item_layout, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.name);
		ImageView arrow = (ImageView) convertView.findViewById(R.id.area_right_image);
		name.setText(list.get(position));
		// Example: with five names and flags [true, false, true], row 1 hides the arrow, while
		// rows 3 and 4 fall past the flag list and show it.
		boolean hasNext = position >= listFlag.size() || listFlag.get(position);
		arrow.setVisibility(hasNext ? View.VISIBLE : View.GONE);
		return convertView;
	}
}

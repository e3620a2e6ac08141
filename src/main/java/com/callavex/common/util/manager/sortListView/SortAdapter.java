/*
 * Adapts a list of sort models to rows with a name and a group header. The list must already be
 * ordered by group, as PinyinComparator does, so each letter's rows are contiguous. getView asks
 * getPositionForSection for the first index of the row's letter and shows the header only when
 * that index is the row itself.
 */
package com.callavex.common.util.manager.sortListView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.callavex.R;

import java.util.List;

/**
 * 按首字母分组的列表：每组第一行上方显示该组字母
 */
public class SortAdapter extends BaseAdapter {

	private final List<SortModel> list;
	private final Context mContext;

	/**
	 * 持有传入的list，list变化后调用notifyDataSetChanged即可刷新
	 */
	public SortAdapter(Context mContext, List<SortModel> list) {
		this.mContext = mContext;
		// The list is kept by reference, not copied.
		this.list = list;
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.sort_list_item, parent, false);
			holder = new ViewHolder();
			holder.letter = (TextView) view.findViewById(R.id.sort_catalog);
			holder.name = (TextView) view.findViewById(R.id.sort_name);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		SortModel model = list.get(position);
		// The letter shows on the first row of each group only.
		if (position == getPositionForSection(model.getSortLetters().charAt(0))) {
			holder.letter.setVisibility(View.VISIBLE);
			holder.letter.setText(model.getSortLetters());
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		holder.name.setText(model.getName());
		return view;
	}

	private static class ViewHolder {
		TextView letter;
		TextView name;
	}

	/**
	 * 首字母为section的第一项的位置，没有时返回-1
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			// Only the first character counts, upper-cased, against a char code: "b" matches 'B'.
			// An empty key makes charAt throw.
			if (sortStr.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}
}

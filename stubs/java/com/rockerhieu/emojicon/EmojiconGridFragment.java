package com.rockerhieu.emojicon;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * Stand-in for the emojicon library's EmojiconGridFragment (not served by any registry): a grid
 * of common emoji, built in code; a tap hands the Emojicon to the host activity when it is an
 * OnEmojiconClickedListener.
 */
public class EmojiconGridFragment extends Fragment {
	private static final int[] EMOJI = {
		0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606,
		0x1F609, 0x1F60A, 0x1F60B, 0x1F60D, 0x1F618, 0x1F61C, 0x1F60E,
		0x1F60F, 0x1F612, 0x1F614, 0x1F622, 0x1F62D, 0x1F621, 0x1F631,
		0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x1F4AA, 0x2764, 0x1F494,
		0x1F339, 0x1F389, 0x1F382, 0x1F381, 0x2600, 0x1F319, 0x1F4A9
	};

	/** Hears of a tapped emoji. */
	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return newGridView(getActivity());
	}

	/** The grid of EMOJI; taps go to context when it is an OnEmojiconClickedListener. */
	static GridView newGridView(final Context context) {
		GridView grid = new GridView(context);
		grid.setNumColumns(7);
		grid.setGravity(Gravity.CENTER);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return EMOJI.length;
			}

			@Override
			public Emojicon getItem(int position) {
				return Emojicon.fromCodePoint(EMOJI[position]);
			}

			@Override
			public long getItemId(int position) {
				return EMOJI[position];
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = convertView instanceof TextView ? (TextView) convertView
						: new TextView(parent.getContext());
				view.setGravity(Gravity.CENTER);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
				view.setPadding(0, 8, 0, 8);
				view.setText(getItem(position).getEmoji());
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (context instanceof OnEmojiconClickedListener) {
					((OnEmojiconClickedListener) context).onEmojiconClicked(
							(Emojicon) parent.getItemAtPosition(position));
				}
			}
		});
		return grid;
	}
}

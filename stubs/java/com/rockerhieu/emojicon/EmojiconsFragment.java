package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * Stand-in for the emojicon library's EmojiconsFragment (not served by any registry): the emoji
 * keyboard, built in code: a backspace key above the grid of EmojiconGridFragment. Taps go to the
 * host activity (EmojiconGridFragment.OnEmojiconClickedListener,
 * OnEmojiconBackspaceClickedListener); input and backspace edit an EditText with them.
 */
public class EmojiconsFragment extends Fragment {

	/** Hears of the backspace key. */
	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		TextView backspace = new TextView(getActivity());
		backspace.setText("\u232B");
		backspace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		backspace.setGravity(Gravity.CENTER);
		backspace.setPadding(24, 8, 24, 8);
		backspace.setContentDescription("Delete");
		backspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
					((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
				}
			}
		});
		LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		keyParams.gravity = Gravity.RIGHT;
		root.addView(backspace, keyParams);
		root.addView(EmojiconGridFragment.newGridView(getActivity()), new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	/** Deletes the selection of editText, or else the character (emoji) before the cursor. */
	public static void backspace(EditText editText) {
		Editable text = editText.getText();
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		if (start == end && editText.getSelectionStart() < 0) {
			start = end = text.length();
		}
		if (start != end) {
			text.delete(Math.min(start, end), Math.max(start, end));
			return;
		}
		if (end == 0) {
			return;
		}
		int from = end;
		if (text.charAt(from - 1) == '\uFE0F' && from > 1) {
			from--;
		}
		from -= Character.charCount(Character.codePointBefore(text, from));
		text.delete(from, end);
	}

	/** Puts the emoji in place of the selection of editText (at the cursor). */
	public static void input(EditText editText, Emojicon emojicon) {
		if (editText == null || emojicon == null) {
			return;
		}
		Editable text = editText.getText();
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0) {
			text.append(emojicon.getEmoji());
			Selection.setSelection(text, text.length());
		} else {
			text.replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
		}
	}
}

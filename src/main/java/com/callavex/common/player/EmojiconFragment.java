/*
 * Activity that shows an emoji picker for the comment box held in the static field
 * CommentFragment.commentEt, so emoji and backspaces edit that box directly. It closes with result
 * code 1 when the user lifts a finger above the picker or presses back, and with result code 2
 * when send is tapped. The caller tells dismissal from sending by that code alone. commentEt must
 * already be set before this activity starts, since init and setListener read it without a check.
 */
package com.callavex.common.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.callavex.R;

public class EmojiconFragment extends FragmentActivity implements
		EmojiconGridFragment.OnEmojiconClickedListener, View.OnClickListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnTouchListener {

	private View view;
	private EditText et;
	private View root;
	private Button send;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android rejects it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.emojicon_layout);
		
		init();
		setListener();

	}
	
	private void init(){
		view=(View)findViewById(R.id.emojiconsFragment);
		// et does not come from this layout; it is the shared comment box, so picker input lands
		// in the caller's field.
		et=(EditText)CommentFragment.commentEt;
		root=(View)findViewById(R.id.root);
		send=(Button)findViewById(R.id.send);
	}
	
	private void setListener(){
		root.setOnTouchListener(this);
		send.setOnClickListener(this);
		CommentFragment.commentEt.setFocusable(true);
		CommentFragment.commentEt.setFocusableInTouchMode(true);
		CommentFragment.commentEt.requestFocus();
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(et);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(et, emojicon);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The picker's top edge is compared with the touch y on root, so a tap above the picker
		// counts as outside it. With a top of 800, an ACTION_UP at y=500 closes the activity,
		// while one at y=900 does nothing.
		int emojiconHeight=view.getTop();
		int y=(int) event.getY();
		
		if(event.getAction()==MotionEvent.ACTION_UP){
			if(y<emojiconHeight){
				Intent intent=new Intent();
				intent.setClass(getApplicationContext(), CommentFragment.class);
				setResult(1,intent);
				finish();
			}
		}
		// Returning true consumes ACTION_DOWN as well, which is what lets the later ACTION_UP
		// reach this listener.
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent=new Intent();
			intent.setClass(getApplicationContext(), CommentFragment.class);
			setResult(1,intent);
			finish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send:
			Intent intent=new Intent();
			intent.setClass(getApplicationContext(), CommentFragment.class);
			// Code 2, unlike the 1 used for dismissal, tells the caller the comment should be
			// sent.
			setResult(2,intent);
			finish();
			break;

		default:
			break;
		}
		
	}
	

}

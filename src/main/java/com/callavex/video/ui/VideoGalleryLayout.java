/*
 * Fills a horizontal row with one item view per adapter entry; tapping an item hides the play
 * button and asks the player thread to play that entry's file path. The touch listeners on each
 * item and on the scroll view only log the x position and return false, so clicks and scrolling
 * are still handled normally.
 */
package com.callavex.video.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.callavex.common.util.MLog;
import com.callavex.video.adapter.VideoGalleryAdapter;
import com.callavex.video.service.PlayerThread;
import com.callavex.video.vo.VideoView;

public class VideoGalleryLayout extends LinearLayout {
	private final String TAG = "VideoGalleryLayout";
	private Context context;
	private VideoGalleryAdapter adapter;
	
	public VideoGalleryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void setAdapter(VideoGalleryAdapter adapter,HorizontalScrollView hs,final PlayerThread playerThread,final ImageView imgPlay){
		this.adapter = adapter;
		// Each call appends views to whatever the layout already holds; getView receives no
		// recycled view, so every item is built fresh.
		for (int i = 0; i < adapter.getCount(); i++) {
			// 遍历获得所有的视频的VIEW
			final VideoView videoView = (VideoView)adapter.getItem(i);
			final View view = adapter.getView(i, null, null);
			view.setPadding(5, 0, 5, 0);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//点击之后，将播放按钮设置为不可见
					imgPlay.setVisibility(View.INVISIBLE);
					//播放视频
					playerThread.play(videoView.getFilePath());
				}
			});
			
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					event.getAction();
					MLog.v("ll","HorizontalScrollView  onTouch=======event"+ event.getX());
					// Returning false lets the item's own click handling still run.
					return false;
				}
			});
			// 设置布局为水平
			this.setOrientation(LinearLayout.HORIZONTAL);
			// 向该视图中加入视频VIEW
			this.addView(view, new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		
		hs.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MLog.v("ll","HorizontalScrollView  onTouch=======event"+ event.getX());
				return false;
			}
		});
	}
}

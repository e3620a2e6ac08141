/*
 * Shows a video edit screen with four tabs (template, sticker, music, volume), each made of a
 * title strip and a body panel, and clicking a tab header swaps which decorations and body are
 * visible. onCreate runs initView, loadData and setListener in that order: views and the sticker
 * animation are looked up first, then the two horizontal lists get fixed template and music
 * entries, then click and seek bar listeners are attached. The three volume seek bars keep their
 * last accepted progress in shared fields so a jump of more than 20 can be snapped back. The back
 * and next buttons open the recorder or publish screen and finish this one. A MediaPlayer lives
 * for the whole activity, and a Visualizer can be attached to its audio session to pass waveform
 * bytes to a view.
 */
package com.callavex.video;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.util.Utils;
import com.callavex.video.adapter.MusicAdapter;
import com.callavex.video.adapter.TemplateAdapter;
import com.callavex.video.ui.HorizontalListView;
import com.callavex.video.vo.Music;
import com.callavex.video.vo.Template;

import java.util.ArrayList;
import java.util.List;

public class VideoEditActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	static final String TAG = "AudioFxActivity";
	static final float VISUALIZER_HEIGHT_DIP = 150f;
	/* 返回按钮 */
	private ImageButton back;
	/* 下一步按钮 */
	private ImageButton go;
	/* 模板，音乐，贴纸，音量按钮 */
	private RelativeLayout formworkRl, tapeRl, musicRl, volumeRl;
	/* 模板上下分割线、图标，标题布局 */
	private ImageView formworkTopLine, formworkIcon, formworkBottomLine;
	/* 贴纸上下分割线、图标，标题布局 */
	private ImageView tapeTopLine, tapeIcon, tapeBottomLine;
	/* 音乐上下分割线、图标，标题布局 */
	private ImageView musicTopLine, musicIcon, musicBottomLine;
	/* 音量上下分割线、图标，标题布局 */
	private ImageView volumeTopLine, volumeIcon, volumeBottomLine;
	/* 模板，音乐，贴纸，音量标题布局 */
	private TextView formworkTv, tapeTv, musicTv, volumeTv;
	/* 模板，音乐，贴纸，音量主体布局 */
	private RelativeLayout formworkBody, musicBody, tapeBody, volumeBody;

	// 音量调节
	private SeekBar seekBar1, seekBar2, seekBar3;
	/**
	 * Last accepted progress of each volume bar, seeded from the layout in initView and refreshed
	 * at the end of every onProgressChanged call. The next change is compared against these
	 * values.
	 */
	int progress1, progress2, progress3; // 进度值
	private ImageView seekBarSound1, seekBarSound2, seekBarSound3; // 声音图标
	// 视频模板
	private HorizontalListView formworkLv;
	// 音乐
	private HorizontalListView musicLv;
	// 贴纸添加
	private Button tapeBtn, resetBtn;
	// 时间进度
	private TextView tapeTime;
	/**
	 * The view that translateAnimation moves when the sticker button is clicked.
	 */
	RelativeLayout tapeAnimRl;// 贴纸动画
	private int cWidth = 120;
	private int hSpacing = 0;

	// 底部滚动控件数据
	private TemplateAdapter templateAdapter;
	private MusicAdapter musicAdapter;

	// 音频
	private AudioManager audio;
	/**
	 * Created together with the activity; its audio session id is what the Visualizer attaches to.
	 * It is released in onDestroy, so it must not be used after that.
	 */
	private MediaPlayer media = new MediaPlayer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, because Android throws once the
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.video_edit_layout);
		// Order matters: loadData and setListener dereference views that initView assigns, so
		// calling either one first would throw a NullPointerException.
		initView();
		loadData();
		setListener();
	}

	@Override
	protected void onDestroy() {
		// Frees the player's native resources before the activity goes away; the object cannot be
		// used again after this.
		media.release();
		super.onDestroy();
	}
	
	@Override
	public void preInit() {
		
	}

	@Override
	public void initView() {
		// id init
		back = (ImageButton) findViewById(R.id.edit_back);
		go = (ImageButton) findViewById(R.id.edit_advance);
		formworkRl = (RelativeLayout) findViewById(R.id.edit_formwork);
		tapeRl = (RelativeLayout) findViewById(R.id.edit_tape);
		musicRl = (RelativeLayout) findViewById(R.id.edit_music);
		volumeRl = (RelativeLayout) findViewById(R.id.edit_volume);
		formworkTopLine = (ImageView) findViewById(R.id.formwork_top_line);
		formworkIcon = (ImageView) findViewById(R.id.formwork_icon);
		formworkBottomLine = (ImageView) findViewById(R.id.formwork_bottom_line);
		musicTopLine = (ImageView) findViewById(R.id.music_top_line);
		musicIcon = (ImageView) findViewById(R.id.music_icon);
		musicBottomLine = (ImageView) findViewById(R.id.music_bottom_line);
		tapeTopLine = (ImageView) findViewById(R.id.tape_top_line);
		tapeIcon = (ImageView) findViewById(R.id.tape_icon);
		tapeBottomLine = (ImageView) findViewById(R.id.tape_bottom_line);
		volumeTopLine = (ImageView) findViewById(R.id.volume_top_line);
		volumeIcon = (ImageView) findViewById(R.id.volume_icon);
		volumeBottomLine = (ImageView) findViewById(R.id.volume_bottom_line);
		formworkTv = (TextView) findViewById(R.id.formwork_tv);
		tapeTv = (TextView) findViewById(R.id.tape_tv);
		volumeTv = (TextView) findViewById(R.id.volume_tv);
		musicTv = (TextView) findViewById(R.id.music_tv);
		formworkBody = (RelativeLayout) findViewById(R.id.formwork_body);
		musicBody = (RelativeLayout) findViewById(R.id.music_body);
		tapeBody = (RelativeLayout) findViewById(R.id.tape_body);
		volumeBody = (RelativeLayout) findViewById(R.id.volume_body);
		// 音量调节实体id
		seekBar1 = (SeekBar) findViewById(R.id.volume_seekbar1);
		seekBar2 = (SeekBar) findViewById(R.id.volume_seekbar2);
		seekBar3 = (SeekBar) findViewById(R.id.volume_seekbar3);
		// Initial values come from the layout, so the first drag is measured against the XML
		// progress and not against 0.
		progress1 = seekBar1.getProgress();
		progress2 = seekBar2.getProgress();
		progress3 = seekBar3.getProgress();
		seekBarSound1 = (ImageView) findViewById(R.id.seekbar_sound1);
		seekBarSound2 = (ImageView) findViewById(R.id.seekbar_sound2);
		seekBarSound3 = (ImageView) findViewById(R.id.seekbar_sound3);

		formworkLv = (HorizontalListView) findViewById(R.id.hl_video_template);
		musicLv = (HorizontalListView) findViewById(R.id.music_lv);
		tapeBtn = (Button) findViewById(R.id.tape_btn);
		resetBtn = (Button) findViewById(R.id.reset_btn);
		tapeTime = (TextView) findViewById(R.id.tape_time);
		tapeAnimRl = (RelativeLayout) findViewById(R.id.tape_anim_rl);

		// 贴纸在30秒内从左侧移动到屏幕宽度处
		translateAnimation = new TranslateAnimation(
				0, Utils.getWidth(this),
				0, 0
				);
		// 30 * 1000 = 30000 ms, so the sticker slides from x offset 0 to the full screen width in
		// 30 seconds.
		translateAnimation.setDuration(30 * 1000);
		// Keeps the view at its end position after the 30 seconds instead of letting it jump back
		// to the left.
		translateAnimation.setFillAfter(true);
		
	}

	@Override
	public void loadData() {
		
		// 模板数据初始化
		List<Template> fwList = new ArrayList<Template>();
		// The first entry uses the checked drawable and the label for "none", and the last entry
		// is a "more" item whose label comes from string resources. The list order is the order
		// the adapter shows.
		Template f1 = new Template(getResources().getDrawable(R.drawable.video_edit_t_checked), "无", "", "", "");
		Template f2 = new Template(getResources().getDrawable(R.drawable.video_edit_t_1), "怀旧", "", "", "");
		Template f3 = new Template(getResources().getDrawable(R.drawable.video_edit_t_2), "梦幻", "", "", "");
		Template f4 = new Template(getResources().getDrawable(R.drawable.video_edit_t_1), "梦幻", "", "", "");
		Template f5 = new Template(getResources().getDrawable(R.drawable.video_edit_t_more), getString(R.string.tv_video_edit_t_more), "", "", "");
		fwList.add(f1);
		fwList.add(f2);
		fwList.add(f3);
		fwList.add(f4);
		fwList.add(f5);

		// The same adapter instance keeps the list for the life of the activity; the list is not
		// rebuilt later.
		templateAdapter = new TemplateAdapter(this, 1);
		templateAdapter.setData(fwList);
		formworkLv.setAdapter(templateAdapter);

		//音乐数据初始化
		List<Music> mList = new ArrayList<Music>();
		Music m1 = new Music(getResources().getDrawable(R.drawable.video_edit_m_checked), "无", "", "", "");
		Music m2 = new Music(getResources().getDrawable(R.drawable.video_edit_m_1), "十年", "", "", "");
		Music m3 = new Music(getResources().getDrawable(R.drawable.video_edit_m_2), "背包", "", "", "");
		Music m4 = new Music(getResources().getDrawable(R.drawable.video_edit_m_1), "红玫瑰", "", "", "");
		Music m5 = new Music(getResources().getDrawable(R.drawable.video_edit_m_more), getString(R.string.tv_video_edit_m_more), "", "", "");
		mList.add(m1);
		mList.add(m2);
		mList.add(m3);
		mList.add(m4);
		mList.add(m5);
		
		musicAdapter = new MusicAdapter(this);
		musicAdapter.setData(mList);
		musicLv.setAdapter(musicAdapter);
	}

	@Override
	public void setListener() {
		// add click listener to the view
		back.setOnClickListener(this);
		go.setOnClickListener(this);
		formworkRl.setOnClickListener(this);
		musicRl.setOnClickListener(this);
		tapeRl.setOnClickListener(this);
		volumeRl.setOnClickListener(this);
		// 音量设置监听
		seekBar1.setOnSeekBarChangeListener(this);
		seekBar2.setOnSeekBarChangeListener(this);
		seekBar3.setOnSeekBarChangeListener(this);
		tapeBtn.setOnClickListener(this);
		resetBtn.setOnClickListener(this);

		// 音量键调节音乐音量
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		audio = (AudioManager) getSystemService(Service.AUDIO_SERVICE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tape_btn:
			// Each click starts the same animation object again, so the sticker restarts its
			// 30-second slide from the left.
			tapeAnimRl.startAnimation(translateAnimation);
			break;
		case R.id.edit_back:
			back();
			break;
		case R.id.edit_advance:
			// 下一步
			Intent intent = new Intent(this, VideoPublishActivity.class);
			startActivity(intent);
			// Finishing here removes the editor from the back stack, so going back from the
			// publish screen does not return to it.
			finish();
			break;
		case R.id.edit_formwork:
			// Acts only when this tab is not already selected; a GONE top line marks an unselected
			// tab, so a repeated click does nothing.
			if (formworkTopLine.getVisibility() == View.GONE) {
				showOrHideTitle(formworkTopLine, formworkIcon, formworkBottomLine, formworkTv, View.VISIBLE, View.GONE);
				showOrHideTitle(musicTopLine, musicIcon, musicBottomLine, musicTv, View.GONE, View.VISIBLE);
				showOrHideTitle(tapeTopLine, tapeIcon, tapeBottomLine, tapeTv, View.GONE, View.VISIBLE);
				showOrHideTitle(volumeTopLine, volumeIcon, volumeBottomLine, volumeTv, View.GONE, View.VISIBLE);
				// The first argument is the body that becomes visible; the order of the other
				// three does not matter.
				showOrHideBody(formworkBody, musicBody, tapeBody, volumeBody);
			}
			break;
		case R.id.edit_music:
			if (musicTopLine.getVisibility() == View.GONE) {
				showOrHideTitle(formworkTopLine, formworkIcon, formworkBottomLine, formworkTv, View.GONE, View.VISIBLE);
				showOrHideTitle(musicTopLine, musicIcon, musicBottomLine, musicTv, View.VISIBLE, View.GONE);
				showOrHideTitle(tapeTopLine, tapeIcon, tapeBottomLine, tapeTv, View.GONE, View.VISIBLE);
				showOrHideTitle(volumeTopLine, volumeIcon, volumeBottomLine, volumeTv, View.GONE, View.VISIBLE);
				showOrHideBody(musicBody, tapeBody, formworkBody, volumeBody);
			}
			break;
		case R.id.edit_tape:
			if (tapeTopLine.getVisibility() == View.GONE) {
				showOrHideTitle(formworkTopLine, formworkIcon, formworkBottomLine, formworkTv, View.GONE, View.VISIBLE);
				showOrHideTitle(musicTopLine, musicIcon, musicBottomLine, musicTv, View.GONE, View.VISIBLE);
				showOrHideTitle(tapeTopLine, tapeIcon, tapeBottomLine, tapeTv, View.VISIBLE, View.GONE);
				showOrHideTitle(volumeTopLine, volumeIcon, volumeBottomLine, volumeTv, View.GONE, View.VISIBLE);
				showOrHideBody(tapeBody, musicBody, formworkBody, volumeBody);
			}
			break;
		case R.id.edit_volume:
			if (volumeTopLine.getVisibility() == View.GONE) {
				showOrHideTitle(formworkTopLine, formworkIcon, formworkBottomLine, formworkTv, View.GONE, View.VISIBLE);
				showOrHideTitle(musicTopLine, musicIcon, musicBottomLine, musicTv, View.GONE, View.VISIBLE);
				showOrHideTitle(tapeTopLine, tapeIcon, tapeBottomLine, tapeTv, View.GONE, View.VISIBLE);
				showOrHideTitle(volumeTopLine, volumeIcon, volumeBottomLine, volumeTv, View.VISIBLE, View.GONE);
				showOrHideBody(volumeBody, formworkBody, musicBody, tapeBody);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 显示或者隐藏title
	 * 
	 * @param topLine
	 * @param icon
	 * @param bottomLine
	 * @param tv
	 * @param topLineVisiable
	 *            上分割线和标题的可见性
	 * @param state
	 *            图标和下分割线的可见性
	 */
	private void showOrHideTitle(ImageView topLine, ImageView icon,
			ImageView bottomLine, TextView tv, int topLineVisiable, int state) {
		// Top line and text share one visibility, and icon and bottom line share the other. For a
		// selected tab (VISIBLE, GONE) the line and title show and the icon hides; unselected tabs
		// get the reverse.
		topLine.setVisibility(topLineVisiable);
		icon.setVisibility(state);
		bottomLine.setVisibility(state);
		tv.setVisibility(topLineVisiable);
	}

	/**
	 * 显示第一个body，隐藏其余body
	 * 
	 * @param body1
	 * @param body2
	 * @param body3
	 * @param body4
	 */
	private void showOrHideBody(View body1, View body2, View body3, View body4) {
		// Exactly one body is visible after this call, whatever the earlier state was.
		body1.setVisibility(View.VISIBLE);
		body2.setVisibility(View.GONE);
		body3.setVisibility(View.GONE);
		body4.setVisibility(View.GONE);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Chooses the stored progress for the bar that fired; any bar other than seekBar2 or
		// seekBar3 falls back to progress1.
		int saved = seekBar == seekBar2 ? progress2 : seekBar == seekBar3 ? progress3 : progress1;
		// Limits each change to at most 20 steps. Example: stored 30, drag to 55 gives 25 > 20, so
		// the bar is reset to 30; a drag to 50 gives exactly 20 and is kept, because the test is
		// strictly greater.
		if (progress - saved > 20 || saved - progress > 20) {
			// 进度条微调
			seekBar.setProgress(saved);
		}
		// All three values are refreshed after a possible reset, so the next call compares against
		// what the bars now show.
		progress1 = seekBar1.getProgress();
		progress2 = seekBar2.getProgress();
		progress3 = seekBar3.getProgress();
		switch (seekBar.getId()) {
		case R.id.volume_seekbar1:
			// Progress 0 shows the muted icon and any higher value shows the sound icon.
			if (progress > 0) {
				seekBarSound1.setImageResource(R.drawable.icon_has_sound);
			} else if (progress == 0) {
				seekBarSound1.setImageResource(R.drawable.icon_no_sound);
			}
			break;
		case R.id.volume_seekbar3:
			if (progress > 0) {
				seekBarSound3.setImageResource(R.drawable.icon_has_sound);
			} else if (progress == 0) {
				seekBarSound3.setImageResource(R.drawable.icon_no_sound);
			}
			break;
		case R.id.volume_seekbar2:
			if (progress > 0) {
				seekBarSound2.setImageResource(R.drawable.icon_has_sound);
			} else if (progress == 0) {
				seekBarSound2.setImageResource(R.drawable.icon_no_sound);
			}
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	// Listen to audio capture
	public class MyPlay_OnDataCaptureListener implements
			Visualizer.OnDataCaptureListener {

		/**
		 * Left empty because setVisualizerFxAndUi registers the listener with FFT capture turned
		 * off, so only waveform callbacks arrive.
		 */
		@Override
		public void onFftDataCapture(Visualizer visualizer, byte[] bytes,
				int samplingRate) {

		}

		@Override
		public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
				int samplingRate) {
			// 将波形数据交给可视化控件显示
			mVisualizerView.updateVisualizer(bytes);
		}

	}

	// 音频调整
	private void setVisualizerFxAndUi() {
		mVisualizerView = (VisualizerView) findViewById(R.id.vl);

		// Create the Visualizer object and attach it to our media player.
		mVisualizer = new Visualizer(media.getAudioSessionId());
		// getCaptureSizeRange returns {min, max}, so index 1 picks the largest capture size the
		// device supports.
		mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		// The listener is an inner class so it can reach mVisualizerView on the enclosing
		// activity.
		MyPlay_OnDataCaptureListener myPlay_OnDataCaptureListener = new MyPlay_OnDataCaptureListener(); // 监听音频
		// Capture rate is in milliHertz; half the maximum rate, with the waveform flag true and
		// the FFT flag false, matches the two callbacks above.
		mVisualizer.setDataCaptureListener(myPlay_OnDataCaptureListener,
				Visualizer.getMaxCaptureRate() / 2, true, false);
	}

	private void back() {
		// Opens the recorder screen as a new activity and then finishes the editor, rather than
		// just popping the back stack.
		Intent i = new Intent(this, VideoRecorderActivity.class);
		startActivity(i);
		this.finish();
	}
	/**
	 * Assigned only in setVisualizerFxAndUi; both stay null until that method runs.
	 */
	Visualizer mVisualizer;
	VisualizerView mVisualizerView;

	@Override
	public void onBackPressed() {
		// Routes the system back key through back(), so it also opens the recorder instead of only
		// closing this screen.
		back();
	}

	/**
	 * Built once in initView and reused by every sticker button click.
	 */
	Animation translateAnimation;
}

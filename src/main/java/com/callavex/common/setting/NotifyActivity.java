/*
 * Shows six push-notification switches, each drawn as a SeekBar that snaps to 0 (off) or 100 (on).
 * Their flags are read from the "config" preferences when the view is built. When a bar is
 * released, seekbarStateChange picks the target position and setSwithState posts the push key and
 * value to the server. The reply goes through handler to setState, which confirms or reverts the
 * bar by its index 0–5 and saves the flag. A login error opens a dialog whose login result resends
 * the last request.
 */
package com.callavex.common.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.util.Utils;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private ImageView notifyBack;
	private TextView addTv;

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private SeekBar likeVideoSeekBar;
	private SeekBar commentVideoSeekBar;

	private SeekBar newFansSeekBar;
	private SeekBar seekBar;
	/**
	 * Each flag holds "1" for on and "0" for off; loadData replaces these initial values with the
	 * stored ones.
	 */
	private String likeFlag = "1";
	private String commentFlag = "1";
	private String fansFlag = "1";
	private String andFlag = "1";
	private String sendFlag = "1";
	private String activityFlag = "1";
	/**
	 * Counts onProgressChanged calls since the last release, so a tap (few events) can be told
	 * from a drag.
	 */
	private int count = 0;
	private int initSeekbar;
	private SeekBar andSeekBar;
	private SeekBar sendVideoSeekBar;
	private SeekBar activityFinishSeekBar;
	/**
	 * Kept from the last request so onActivityResult can resend it after a re-login.
	 */
	private String key = "";
	private int value = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notify_layout);
		initView();
		setListener();

	}

	@Override
	public void preInit() {

	}

	@Override
	protected void loadData() {

		// A missing key reads as "", which initSeekbarState treats like "0" and leaves the bar at
		// its layout position.
		likeFlag = sp.getString("likeFlag", "");
		commentFlag = sp.getString("commentFlag", "");
		fansFlag = sp.getString("fansFlag", "");
		andFlag = sp.getString("andFlag", "");
		sendFlag = sp.getString("sendFlag", "");
		activityFlag = sp.getString("activityFlag", "");

		// These run from initView before setListener, so the setProgress calls don't reach
		// onProgressChanged; that is why initSeekbarState sets the alpha itself.
		initSeekbarState(likeFlag, likeVideoSeekBar);
		initSeekbarState(commentFlag, commentVideoSeekBar);
		initSeekbarState(fansFlag, newFansSeekBar);
		initSeekbarState(andFlag, andSeekBar);
		initSeekbarState(sendFlag, sendVideoSeekBar);
		initSeekbarState(activityFlag, activityFinishSeekBar);

	}

	@Override
	public void initView() {
		notifyBack = (ImageView) findViewById(R.id.notify_back);
		addTv = (TextView) findViewById(R.id.add_tv);
		likeVideoSeekBar = (SeekBar) findViewById(R.id.like_video_seekbar);
		commentVideoSeekBar = (SeekBar) findViewById(R.id.comment_video_seekbar);
		newFansSeekBar = (SeekBar) findViewById(R.id.new_fans_seekbar);
		andSeekBar = (SeekBar) findViewById(R.id.add_my_seekbar);
		sendVideoSeekBar = (SeekBar) findViewById(R.id.video_send_seekbar);
		activityFinishSeekBar = (SeekBar) findViewById(R.id.activity_finish_seekbar);

		addTv.setText("@我的");

		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		editor = sp.edit();

		loadData();
	}

	/**
	 * Only "1" moves the bar: progress 100 and a transparent background, the same alpha
	 * onProgressChanged gives for 100.
	 */
	private void initSeekbarState(String flag, SeekBar seekBar) {

		if (flag.equals("1")) {
			seekBar.setProgress(100);
			seekBar.getBackground().setAlpha(0);
		}
	}

	@Override
	public void setListener() {
		notifyBack.setOnClickListener(this);

		likeVideoSeekBar.setOnSeekBarChangeListener(this);
		commentVideoSeekBar.setOnSeekBarChangeListener(this);
		newFansSeekBar.setOnSeekBarChangeListener(this);
		andSeekBar.setOnSeekBarChangeListener(this);
		sendVideoSeekBar.setOnSeekBarChangeListener(this);
		activityFinishSeekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.notify_back:
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		count++;
		// Maps progress 0–100 to alpha 255–0: at 40, f = 102 and alpha = 153. setProgress calls in
		// this class also land here and add to count.
		float f = 2.55f * progress;
		seekBar.getBackground().setAlpha(255 - (int) f);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		initSeekbar = seekBar.getProgress();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Each case passes a fixed index that setState and barFor map back to the same bar, plus
		// the current flag and the server push key.
		switch (seekBar.getId()) {
			case R.id.like_video_seekbar:
				seekbarStateChange(0, likeFlag, seekBar, "push_like");
				break;
			case R.id.comment_video_seekbar:
				seekbarStateChange(1, commentFlag, seekBar, "push_comment");
				break;
			case R.id.new_fans_seekbar:
				seekbarStateChange(2, fansFlag, seekBar, "push_fans");
				break;
			case R.id.add_my_seekbar:
				seekbarStateChange(3, andFlag, seekBar, "push_mark");
				break;
			case R.id.video_send_seekbar:
				seekbarStateChange(4, sendFlag, seekBar, "push_send");
				break;
			case R.id.activity_finish_seekbar:
				seekbarStateChange(5, activityFlag, seekBar, "push_event_end");
				break;
			default:
				break;
		}
	}

	/**
	 * With more than three progress events the release counts as a drag: moving more than 50 from
	 * the start commits the side it ended on, and a shorter move snaps back without any request.
	 * Example: start 100, release 30, gap 70, so the bar goes to 0 and value 0 is sent; release at
	 * 70 instead gives gap 30 and snaps back to 100.
	 */
	private void seekbarStateChange(int i, String stateFlag, SeekBar seekbar, String key) {
		// The last touched bar is kept here. When the reply arrives, setState confirms or reverts
		// the bar that matches the reply's index.
		seekBar = seekbar;
		if (count > 3) {
			if (Math.abs(initSeekbar - seekbar.getProgress()) > 50) {
				if (seekbar.getProgress() > 50) {
					seekbar.setProgress(100);
					setSwithState(i, key, 1);
				} else {
					seekbar.setProgress(0);
					setSwithState(i, key, 0);
				}
			} else {
				if (initSeekbar < 50) {
					seekbar.setProgress(0);
				} else {
					seekbar.setProgress(100);
				}
			}
		} else {
			// A tap ignores where the finger ended and inverts the saved flag: "1" sends 0,
			// anything else sends 1.
			if (stateFlag.equals("1")) {
				seekbar.setProgress(0);
				setSwithState(i, key, 0);
			} else {
				seekbar.setProgress(100);
				setSwithState(i, key, 1);
			}
		}
		// Resetting after the setProgress calls above also drops the events they caused, so the
		// next touch counts from zero.
		count = 0;
	}

	/**
	 * POSTs uid, device token, push key and value to the action in R.string.notify_push; the
	 * callbacks keep index i to match the reply to its bar.
	 */
	private void setSwithState(final int i, String key, int value) {
		this.key = key;
		this.value = value;
		Parser parser = new Parser();
		HashMap<String, Object> map = new HashMap<String, Object>();
		parser.action = getString(R.string.notify_push);
		parser.request = "post";
		map.put("uid", Utils.getUid());
		map.put("device_token", DeviceInfo.UUID);
		map.put("push_key", key);
		map.put("push_value", value);
		parser.map = map;
		parser.context = this;
		AsyncHttpClient asyncHttpClient = AsyncHttpClient.getInstance();
		asyncHttpClient.execute(parser, new OnResultListenerAdapter() {

			@Override
					public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
				super.onSuccess(resultParser, resultCode);
				// The body goes under "data" and what holds the bar index; handler parses it on
				// the thread that created the activity.
				Message message = Message.obtain();
				try {
					message.what = i;
					Bundle bundle = new Bundle();
					bundle.putString("data", resultParser.back);
					message.setData(bundle);
				} catch (Exception e) {
					e.printStackTrace();
					message.obj = e;
					message.what = i;
				}
				handler.sendMessage(message);
			}

			@Override
					public <T extends Parser> void onNoNetWork(T paramParser, int resultCode) {
				// Nothing reached the server, so the bar is flipped back at once.
				setState(i, false);
				Toast.makeText(NotifyActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			}

			@Override
					public <T extends Parser> void onErrLogin() {
				showReLogin(i);
				super.onErrLogin();
			}
		});
	}

	/**
	 * Success is read from "success", falling back to "error_code" when that is 0 or missing; a
	 * value of 1 in either counts as set. Any other value shows the "error" text and reverts the
	 * bar, as does a body that isn't JSON.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			try {
				JSONObject json = new JSONObject(bundle.getString("data"));
				int key = json.optInt("success");
				if (key == 0) {
					key = json.optInt("error_code");
				}
				switch (key) {
					case 1://设置成功
						Toast.makeText(NotifyActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
						setState(msg.what, true);
						break;
					default://设置失败
						setState(msg.what, false);
						Toast.makeText(NotifyActivity.this, json.optString("error"), Toast.LENGTH_LONG).show();
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				setState(msg.what, false);
			}
		}

	};



	/**
	 * 弹出是否重新登录的对话框
	 *
	 */
	private void showReLogin(final int requestCode) {
		// The positive button starts LoginActivity with the bar index as request code; the
		// negative button clears the stored uid and reverts the bar.
		AlertDialog.Builder builder = new AlertDialog.Builder(NotifyActivity.this);
		builder.setCancelable(true);
		builder.setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name).setMessage("账号已在其他设备登录")
				.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {

					@Override
							public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(NotifyActivity.this, LoginActivity.class);
						NotifyActivity.this.startActivityForResult(intent, requestCode);
					}

				}).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {

			@Override
					public void onClick(DialogInterface dialog, int which) {
				Utils.setUserUidNull();
				setState(requestCode, false);

			}
		}).show();
	}

	/**
	 * false flips the bar to the other end, true keeps it; then the position becomes the flag ("0"
	 * at progress 0, else "1") in both field and preferences. Example: a failed turn-off leaves
	 * the bar at 0, so false moves it to 100 and saves "1".
	 */
	private void setState(int i, boolean flag) {
		SeekBar seekBar = barFor(i);
		String flag2 = "";
		if (!flag) {
			if (seekBar.getProgress() == 0) {
				seekBar.setProgress(100);
				flag2 = "1";
			} else {
				seekBar.setProgress(0);
				flag2 = "0";
			}
		} else {
			if (seekBar.getProgress() == 0) {
				flag2 = "0";
			} else {
				flag2 = "1";
			}
		}

		switch (i) {
			case 0:
				editor.putString("likeFlag", flag2);
				likeFlag = flag2;
				break;
			case 1:
				editor.putString("commentFlag", flag2);
				commentFlag = flag2;
				break;
			case 2:
				editor.putString("fansFlag", flag2);
				fansFlag = flag2;
				break;
			case 3:
				editor.putString("andFlag", flag2);
				andFlag = flag2;
				break;
			case 4:
				editor.putString("sendFlag", flag2);
				sendFlag = flag2;
				break;
			case 5:
				editor.putString("activityFlag", flag2);
				activityFlag = flag2;
				break;

			default:
				break;
		}
		editor.commit();
	}

	/**
	 * Indexes match onStopTrackingTouch; any other value falls back to the last touched bar.
	 */
	private SeekBar barFor(int i) {
		switch (i) {
			case 0: return likeVideoSeekBar;
			case 1: return commentVideoSeekBar;
			case 2: return newFansSeekBar;
			case 3: return andSeekBar;
			case 4: return sendVideoSeekBar;
			case 5: return activityFinishSeekBar;
			default: return seekBar;
		}
	}

	@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 resends, using the request code as bar index and key and value from
		// the last setSwithState call.
		switch (resultCode) {
			case 1:
				setSwithState(requestCode,key,value);
				break;

			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}

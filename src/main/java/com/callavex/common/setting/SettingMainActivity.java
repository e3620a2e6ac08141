/*
 * Settings screen whose rows open other settings activities, while clearing the cache and logging
 * out both go through one confirmation dialog. The flag field records which of the two is pending,
 * so the dialog's OK button knows what to run. A SeekBar serves as the wifi switch: its state is
 * the boolean "wifi" in the "config" preferences, read in initView, written on every release and
 * announced with a local broadcast. onCreate runs preInit, initView, setListener and loadData in
 * order, since each one uses what the earlier ones set.
 */
package com.callavex.common.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.utils.OauthHelper;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.MainActivity;
import com.callavex.common.share.ShareUtils;
import com.callavex.common.util.BroadcastHelper;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.FileSizeUtil;
import com.callavex.common.util.ListUtils;
import com.callavex.common.util.MLog;
import com.callavex.common.util.MyProgress;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.manager.GuideUtils;
import com.callavex.view.mine.dao.UploadDao;
import com.callavex.view.mine.fragment.draft.bean.UploadEntry;
import com.callavex.view.mine.fragment.draft.engine.UploadManager;

import java.io.File;
import java.util.ArrayList;

public class SettingMainActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private ImageView settingBack;
	private RelativeLayout personalSetting;
	private RelativeLayout boundNumber;
	private RelativeLayout clearBuffer;
	private RelativeLayout notify;
	private RelativeLayout aboutUs;
	private RelativeLayout commentCallavex;
	private RelativeLayout feedback;
	private RelativeLayout logout;

	private MyProgress mp;
	private AlertDialog dialog;
	private Intent intent;
	/**
	 * "clear" or "logout"; set just before the dialog opens and read when OK is clicked.
	 */
	private String flag;
	private ImageLoader loader;
	private TextView tvCache;
	private SeekBar seekBar;
	private boolean stateFlag = true;
	/**
	 * count and initSeekbar work as in NotifyActivity: count separates a tap from a drag,
	 * initSeekbar is the progress at touch start.
	 */
	private int count = 0;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private int initSeekbar;
	/** UMENG 分享,UMENG信息实体 */
	private UMSocialService mController = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main_layout);
		preInit();
		initView();
		setListener();
		loadData();
	}

	@Override
	public void preInit() {
		loader = ImageLoader.getInstance();
	}

	@Override
	public void loadData() {
		getLocalCache();
	}

	@Override
	public void initView() {
		GuideUtils.getInstance().showSettingsGuide(this);
		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		editor = sp.edit();
		// A missing key defaults to true, so the switch starts on.
		stateFlag = sp.getBoolean("wifi", true);

		settingBack = (ImageView) findViewById(R.id.setting_back);
		personalSetting = (RelativeLayout) findViewById(R.id.personal_setting);
		boundNumber = (RelativeLayout) findViewById(R.id.bound_number);
		clearBuffer = (RelativeLayout) findViewById(R.id.clear_buffer);
		aboutUs = (RelativeLayout) findViewById(R.id.about_us);
		commentCallavex = (RelativeLayout) findViewById(R.id.comment_callavex);
		feedback = (RelativeLayout) findViewById(R.id.feedback);
		logout = (RelativeLayout) findViewById(R.id.cancel_login);
		notify = (RelativeLayout) findViewById(R.id.rl_notify);
		tvCache = (TextView) findViewById(R.id.tv_cachesize);
		seekBar = (SeekBar) findViewById(R.id.wifi_seekbar);
		mController = ShareUtils.getUMSocialService();
		mp = new MyProgress(this, 0);
		// The listener is only attached in setListener, so the fade for progress 100 has to be
		// applied here directly.
		if (stateFlag) {
			seekBar.setProgress(100);
			seekBar.getBackground().setAlpha(0);
		} else {
			seekBar.setProgress(0);
		}


		// The display size is read only for the log line below.
		WindowManager wm = this.getWindowManager();
		Display display = wm.getDefaultDisplay();
		DisplayMetrics metric = new DisplayMetrics();
		display.getMetrics(metric);
		float density = metric.density;
		float width = metric.widthPixels;
		float height = metric.heightPixels;

		MLog.e("", "w_h--"+width+" X "+height);


	}

	@Override
	public void setListener() {
		settingBack.setOnClickListener(this);
		personalSetting.setOnClickListener(new UMOnClickListener(this, "personal_set_data_hits"));
		boundNumber.setOnClickListener(new UMOnClickListener(this, "personal_set_bangding_hits"));
		clearBuffer.setOnClickListener(this);
		aboutUs.setOnClickListener(new UMOnClickListener(this, "personal_set_aboutus_opens"));
		commentCallavex.setOnClickListener(new UMOnClickListener(this, "personal_set_appraise_hits"));
		feedback.setOnClickListener(new UMOnClickListener(this, "personal_set_feedreturn_hits"));
		logout.setOnClickListener(new UMOnClickListener(this, "personal_set_quit_hits"));
		notify.setOnClickListener(this);
		seekBar.setOnSeekBarChangeListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The OK button of the dialog built in logout(); what it does depends on flag.
			case R.id.dialog_button_ok://确认
				dialog.dismiss();
				MobclickAgent.onEvent(v.getContext(), "personal_set_quit_success");
				if (flag.equals("logout")) {
					// 1.停止并重置上传列表
					ArrayList<UploadEntry> uploadEntryList = UploadManager.getInstance().getUploadEntryList();
					if (!ListUtils.isEmpty(uploadEntryList)) {
						UploadDao uploadDao = UploadManager.getInstance().getUploadDao();
						for (int i = 0; i < uploadEntryList.size(); i++) {
							UploadEntry uploadEntry = UploadManager.getInstance().getUploadEntryList().get(i);
							uploadEntry.setIsUploading("false");
							uploadEntry.isPause = true;
							uploadEntry.setProgress(0);
							uploadEntry.setState("-1");
							if (i == 0) {
								// 如果是第一个，需要先cancel后，则不需要更新
								uploadEntry.getUploadAsyncTask().cancelTask(false);
							} else {
								uploadDao.updateUploadTable(uploadEntry);
							}
						}
						UploadManager.getInstance().clearUploadList();
					}
					// 2.清除sp中的用户信息
					clearData();
					OauthHelper.remove(this, SHARE_MEDIA.QQ);
					OauthHelper.remove(this, SHARE_MEDIA.SINA);
					OauthHelper.remove(this, SHARE_MEDIA.TENCENT);
					OauthHelper.remove(this, SHARE_MEDIA.QZONE);
					// 3.跳转到首页
					intent = new Intent(SettingMainActivity.this, MainActivity.class);
					// MainActivity is started with isLogout true once the user data and the four
					// OAuth sessions are gone.
					intent.putExtra("isLogout", true);
					startActivity(intent);
					// 4.本页面退出
					finish();
				} else if (flag.equals("clear")) {
					// Clears both image caches and blanks the size text instead of measuring
					// again.
					loader.clearDiscCache();
					loader.clearMemoryCache();
					tvCache.setText("");
				}

				break;
			case R.id.dialog_button_cancel:
				dialog.dismiss();
				break;
			case R.id.setting_back:
				finish();
				break;
			case R.id.personal_setting:
				intent = new Intent(this, PersonalSetting.class);
				startActivity(intent);
				break;
			case R.id.bound_number:
				intent = new Intent(this, BoundNumber.class);
				startActivity(intent);
				break;
			case R.id.clear_buffer:
				flag = "clear";
				logout(getString(R.string.set_dialog_clear));
				break;
			case R.id.rl_notify:
				intent = new Intent(this, NotifyActivity.class);
				startActivity(intent);
				break;
			case R.id.about_us:
				intent = new Intent(this, AboutUsActivity.class);
				startActivity(intent);
				break;
			case R.id.comment_callavex:
				// Opens a market search for the package name in whatever app handles the market
				// scheme.
				Uri uri = Uri.parse("market://search?q=pname:com.mandala.member");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(it);
				break;
			case R.id.feedback:
				intent = new Intent(this, FeedbackActivity.class);
				startActivity(intent);
				break;
			case R.id.cancel_login:
				flag = "logout";
				logout(getString(R.string.set_dialog_logout));
				break;
		}
	}

	/**
	 * Blanks uid, nick, sns_login and location, and resets trendsCount to "0".
	 */
	private void clearData() {
		PreferencesUtils.putString(this, "uid", "");
		PreferencesUtils.putString(this, "nick", "");
		PreferencesUtils.putString(this, "sns_login", "");
		PreferencesUtils.putString(this, "location", "");
		PreferencesUtils.putString(this, "trendsCount", "0");
	}

	/**
	 * This activity is passed as the click listener, so the dialog's buttons come back to onClick
	 * as dialog_button_ok and dialog_button_cancel; str becomes the title.
	 */
	private void logout(String str) {
		Bundle bundle = new Bundle();
		bundle.putString("title", str);
		bundle.putString("ok", getString(R.string.is_positive));
		dialog = DialogUtils.creatDialog(SettingMainActivity.this, 1, bundle, this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		count++;
		// Progress 100 gives alpha 0 and progress 0 gives 255, fading the background as the switch
		// turns on.
		float f = 2.55f * progress;
		seekBar.getBackground().setAlpha(255 - (int) f);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		initSeekbar = seekBar.getProgress();
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekbar) {
		MobclickAgent.onEvent(this, "personal_set_net_opens");
		if (count > 3) {
			if (Math.abs(initSeekbar - seekBar.getProgress()) > 50) {
				if (seekbar.getProgress() > 50) {
					seekbar.setProgress(100);
					stateFlag = true;
					Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
				} else {
					seekbar.setProgress(0);
					stateFlag = false;
					Toast.makeText(this, "关闭成功", Toast.LENGTH_SHORT).show();
				}
			} else {
				if (initSeekbar < 50) {
					seekbar.setProgress(0);
				} else {
					seekbar.setProgress(100);
				}
			}
		} else {
			if (stateFlag) {
				seekbar.setProgress(0);
				stateFlag = false;
				Toast.makeText(this, "关闭成功", Toast.LENGTH_SHORT).show();
			} else {
				seekbar.setProgress(100);
				stateFlag = true;
				Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
			}
		}
		count = 0;
		editor.putBoolean("wifi", stateFlag);
		editor.commit();
		// The broadcast carries no extras, so the new value is only in the "wifi" preference.
		sendBroadcastReceiver();
	}

	private void sendBroadcastReceiver() {
		BroadcastHelper.sendLocalBroadCast("com.callavex.wifi", null, null);
	}

	/**
	 * 获取本地图片缓存大小
	 */
	private void getLocalCache() {
		// Measures the image loader's cache directory; a null size string leaves the text
		// unchanged.
		File cacheDir = StorageUtils.getCacheDirectory(getApplicationContext());
		String fileLen = FileSizeUtil.getAutoFileOrFilesSize(cacheDir.getPath());
		MLog.i(TAG, "本地缓存大小:" + fileLen);
		if (fileLen != null) {
			tvCache.setText(fileLen);
		}
	}

}

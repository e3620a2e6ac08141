/*
 * Runs the final step of publishing an edited video: it lets the user pick a cover frame, write a
 * description and choose share targets, then hands one Release object to a merge popup that either
 * saves locally or uploads. The Release comes from the launching intent, and the clip list comes
 * from MovieItemManager and goes to a ClipThread, whose frames arrive through the handler and fill
 * the cover strip and preview. Share toggles, the description and the cover path are all written
 * into that same Release, which MergePopWindow also holds. Merge and upload outcomes return as
 * handler messages that clear the saved preferences and the movie list. The ifRelease and review
 * flags decide what the back key does and whether onPause persists the pending job.
 */
package com.callavex.video1;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.MainActivity;
import com.callavex.common.constants.GloablParams;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.share.ShareUtils;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.FilterKeyWord;
import com.callavex.common.util.MLog;
import com.callavex.common.util.MyProgress;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.Utils;
import com.callavex.common.util.manager.GuideUtils;
import com.callavex.common.util.net.NetWorkUtil;
import com.callavex.video.adapter.CoverAdapter;
import com.callavex.video.manager.MovieItemManager;
import com.callavex.video.videoEditor.MovieMediaItem;
import com.callavex.video.vo.Release;
import com.callavex.video1.service.ClipThread;
import com.callavex.video1.ui.HBitmapLinearLayout;
import com.callavex.video1.ui.MergePopWindow;
import com.callavex.video1.ui.ScaleImageView;

import java.util.LinkedList;
import java.util.List;

public class VideoPublish2Activity extends BaseActivity implements View.OnClickListener {

	public final String TAG = getClass().getSimpleName();
	/**
	 * Values stored both in the per-platform light fields and in the Release share flags: 0 means
	 * the share icon is dark, 1 means lit.
	 */
	private static final int SHAREHIDDEN = 0x00;
	private static final int SHARELIGHT = 0x01;
	FilterKeyWord filterKeyWord;

	private Context mContext;
	private BaseActivity mActivity;
	private LinearLayout llContent;
	private RelativeLayout back;
	private ImageView imgCover, imgSina, imgTencent, imgDouban;
	private Intent intent;
	private EditText etDescription;
	private Button btnSaveLocal, btnRelease;
	LinkedList<MovieMediaItem> movieItemList;
	private List<Bitmap> bitmapList;
	private HBitmapLinearLayout hLv;
	private Release release;

	boolean sina_bind = false;
	boolean tencent_bind = false;
	boolean douban_bind = false;
	private UMSocialService umSocialService;
	private SinaSsoHandler sinaSsoHandler;
	private MyProgress progress;

	private MergePopWindow mergePop;

	private PopupWindow covertPop; // 预览
	private RelativeLayout rlCovert, rlActor, rlCovertActor;
	private ScaleImageView sivCovert;
	private TextView tvName, tvActor, tvDaoyan;
	private CoverAdapter adapter;
	private View covertPopView;
	/**
	 * Message code for the handler case that reads the clip thread's frames into bitmapList.
	 */
	public static final int VIDEO_GETBITMAP = 9;
	public static final int Video_MARGER_CANCEL = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initView needs the flags and type that preInit sets, loadData writes to
		// the share icons found by initView, and setListener attaches to those same views.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.video_publish2);
		preInit();
		initView();
		loadData();
		setListener();
	}

	@Override
	public void preInit() {
		mContext = context;
		intent = getIntent();
		filterKeyWord = FilterKeyWord.getFilterKeyWordObj();
		// The extra must be present, since the next lines dereference it without a check.
		release = (Release) intent.getSerializableExtra("release");
		MLog.i(TAG, "TYPE======" + release.getType());
		// type 0 is the only value for which sharing is offered; any other value makes the share
		// icons show the share_not_public toast.
		type=release.getType();
		adapter = new CoverAdapter(mContext);

		// Duration is cast to int and then integer-divided, so 12500 becomes 12 seconds; a zero
		// duration leaves the time unset.
		if (0 != release.getDuration()) {
			int f = (int) release.getDuration() / 1000;
			release.setTime(f);
		}

		umSocialService = UMServiceFactory
				.getUMSocialService("com.umeng.share");

		sinaSsoHandler = new SinaSsoHandler();

		// When logged out, all three bind flags stay false, so every share icon starts dark and
		// tapping one starts OAuth.
		if (Utils.getLoginState()) {
			sina_bind = OauthHelper.isAuthenticated(this,
					SHARE_MEDIA.SINA);
			tencent_bind = OauthHelper.isAuthenticated(this,
					SHARE_MEDIA.TENCENT);
			douban_bind = OauthHelper.isAuthenticated(this,
					SHARE_MEDIA.DOUBAN);
		}

	}

	@Override
	public void initView() {
		GuideUtils.getInstance().showPublish2Guide(this);
		llContent = (LinearLayout) findViewById(R.id.ll_video_publish_release2);
		back = (RelativeLayout) findViewById(R.id.rl_video2_back);
		btnSaveLocal = (Button) findViewById(R.id.btn_video_publish_save);
		btnRelease = (Button) findViewById(R.id.btn_video_publish_release);
		imgCover = (ImageView) findViewById(R.id.iv_video_pusblish_fm);
		imgSina = (ImageView) findViewById(R.id.iv_video_publish_sina);
		imgTencent = (ImageView) findViewById(R.id.iv_video_publish_tencent);
		imgDouban = (ImageView) findViewById(R.id.iv_video_publish_douban);
		etDescription = (EditText) findViewById(R.id.et_publish2_description);

		hLv = (HBitmapLinearLayout) findViewById(R.id.hl_video_cover_choice);
		hLv.setFocus(imgCover);

		// 封面预览
		initCoverPop();
	}

	private void initCoverPop() {
		covertPopView = LayoutInflater.from(this).inflate(
				R.layout.video_release_cover, null);
		// The popup never takes focus, so the description field and keyboard behave as before
		// while the preview is open.
		covertPop = new PopupWindow(covertPopView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		covertPop.setFocusable(false);
		// Tapping anywhere in the preview closes it and clears review, so the back key no longer
		// treats a preview as open.
		covertPopView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				review = false;
				covertPop.dismiss();
			}
		});
		rlCovert = (RelativeLayout) covertPopView.findViewById(R.id.rl_video_covert);
		sivCovert = (ScaleImageView) covertPopView
				.findViewById(R.id.siv_video_covert);
		rlCovertActor = (RelativeLayout) covertPopView
				.findViewById(R.id.rl_video_covert_actor);
		tvDaoyan = (TextView) covertPopView.findViewById(R.id.tv_video_covert_dy);
		rlActor = (RelativeLayout) covertPopView
				.findViewById(R.id.rl_release_cover_daoyan);
		tvName = (TextView) covertPopView
				.findViewById(R.id.tv_video_covert_name);
		tvActor = (TextView) covertPopView
				.findViewById(R.id.tv_video_covert_actor);
		// The width given to the constructor is replaced here, so the preview spans the screen.
		covertPop.setWidth(LayoutParams.MATCH_PARENT);
		covertPop.setHeight(LayoutParams.WRAP_CONTENT);
		covertPop.setFocusable(false);
		int f = context.getResources().getColor(R.color.video_covert_bg);
		ColorDrawable dw = new ColorDrawable(f);
		covertPop.setBackgroundDrawable(dw);
	}

	@Override
	public void loadData() {
		// The progress indicator stays up until the handler receives its first message of any
		// kind, because handleMessage stops it before it switches on the code.
		progress = new MyProgress(this, 0);
		progress.start();
		progress.isClick(true);

		// 本地图片加载
		movieItemList = MovieItemManager.getInstance().getMovieItemList();
		// The Release keeps the manager's list, so later clearMovieList calls act on the same list
		// the Release refers to.
		release.setmMediaItems(movieItemList);
		// The thread receives the handler, the clips and their total time; the frames are read
		// later from clipThread.bitmaps when VIDEO_GETBITMAP arrives.
		clipThread = new ClipThread(mContext, handler, movieItemList,
				MovieItemManager.getInstance().getMovieTotalTime());
		clipThread.start();
		
		// 确定是否按钮为亮
		if (sina_bind && type == 0) {
			Drawable ten = mContext.getResources().getDrawable(
					R.drawable.video_publish_share1_pre);
			imgSina.setImageDrawable(ten);

			release.setSina(SHARELIGHT);
			sinaIfLight = SHARELIGHT;
		}
		if (tencent_bind && type == 0) {
			Drawable ten = mContext.getResources().getDrawable(
					R.drawable.video_publish_share2_pre);
			imgTencent.setImageDrawable(ten);
			release.setTent(SHARELIGHT);
			tentIfLight = SHARELIGHT;
		}
		if (douban_bind && type == 0) {
			Drawable ten = mContext.getResources().getDrawable(
					R.drawable.video_publish_share3_pre);
			imgDouban.setImageDrawable(ten);
			release.setDouban(SHARELIGHT);
			doubanIfLight = SHARELIGHT;
		}
		// Built with the same handler and Release, so merge results arrive in handleMessage below.
		mergePop = new MergePopWindow(this, mContext, handler, release);// 合并
	}

	@Override
	protected void onResume() {
		MLog.i(TAG, "....onResume......");
		super.onResume();

		MLog.i(TAG, "videoPublish===NICK====="+PreferencesUtils.getString(mContext, "nick"));
		// When a nick is stored, the preview shows it as the director line and hides the actor row
		// layout.
		if (PreferencesUtils.getString(mContext, "nick") != null) {
			rlActor.setVisibility(View.INVISIBLE);
			tvDaoyan.setText(getString(R.string.tv_video_covert_dy)
					+  PreferencesUtils.getString(mContext, "nick"));
		}

		tvName.setText(release.getTitle());
		// The picker leaves "" when every actor chosen was taken off again.
		if (release.getActorStr() != null && release.getActorStr().length() > 0) {
			rlCovertActor.setVisibility(View.VISIBLE);
			// The last character of the actor string, the separator after the last nick, is
			// dropped.
			tvActor.setText(getString(R.string.tv_video_covert_actor)
					+ release.getActorStr().substring(0,
							release.getActorStr().length() - 1));
		}
	}

	@Override
	protected void onDestroy() {
		MLog.i(TAG, "....onDestroy......");
		// The frames are recycled here because this activity holds the only list of them;
		// bitmapList is then set to null.
		if (bitmapList != null && bitmapList.size() > 0) {
			for (int i = 0; i < bitmapList.size(); i++) {
				bitmapList.get(i).recycle();
			}
		}
		System.gc();
		bitmapList = null;
		super.onDestroy();
	}

	@Override
	public void setListener() {
		llContent.setOnClickListener(this);
		back.setOnClickListener(this);
		// Each clickable control gets a UMOnClickListener built from this activity and an event
		// name; the layout and back button use this activity directly.
		btnSaveLocal.setOnClickListener(new UMOnClickListener(this,
				"publish_save_hits"));
		btnRelease.setOnClickListener(new UMOnClickListener(this,
				"publish_button_hits"));
		imgSina.setOnClickListener(new UMOnClickListener(this,
				"publish_xweibo_opens"));
		imgTencent.setOnClickListener(new UMOnClickListener(this,
				"publish_qqweibo_opens"));
		imgDouban.setOnClickListener(new UMOnClickListener(this,
				"publish_douban_opens"));
		imgCover.setOnClickListener(new UMOnClickListener(this,
				"publish_cover_preview_hits"));
		// The description allows up to four visible lines, and the keyboard shows a send action.
		etDescription.setSingleLine(false);
		etDescription.setMaxLines(4);
		etDescription.setImeOptions(EditorInfo.IME_ACTION_SEND);
	}

	/**
	 * Enables or disables both action buttons; it is turned off while a save or upload runs and
	 * back on after messages 100 and 500.
	 */
	private void setClicek(boolean falg) {
		btnSaveLocal.setClickable(falg);
		btnSaveLocal.setFocusable(falg);

		btnRelease.setClickable(falg);
		btnRelease.setFocusable(falg);
	}

	@Override
	public void onClick(View view) {
		// Utils.continuousClick returning true means the tap counts as a rapid repeat and is
		// ignored.
		if (!Utils.continuousClick()) {
			switch (view.getId()) {
			case R.id.ll_video_publish_release2:
				hideLl(view);
				break;
			case R.id.rl_video2_back: // 返回
				hideLl(view);
				back();
				break;
			case R.id.iv_video_pusblish_fm: // 封面预览
				hideLl(view);
				// bitmapList is assigned only when VIDEO_GETBITMAP arrives, so the preview reads
				// frames from the clip thread; before they come there is nothing to show.
				if (bitmapList == null) {
					break;
				}
				review = true;
				// A tag of -1 means no cover frame has been chosen, so the first frame is used,
				// the same rule saveCoverImage and the handler follow.
				Integer intCover = (Integer) imgCover.getTag();
				if (intCover == -1) {
					intCover = 0;
				}
				imgCover.setImageBitmap(bitmapList.get(intCover));
				sivCovert.setImageBitmap(bitmapList.get(intCover));
				covertPop.showAsDropDown(tvName);
				break;
			// 新浪微博
			case R.id.iv_video_publish_sina:
				// Sharing applies only to type 0; the numbers passed here (1 Sina, 2 Tencent, 3
				// Douban) are the ones recordShareStore checks.
				if (type == 0) {
					recordShareStore(1);
				} else {
					Toast.makeText(mContext, getString(R.string.share_not_public), Toast.LENGTH_SHORT).show();
				}
				break;
			// 腾讯微博
			case R.id.iv_video_publish_tencent:
				if (type == 0) {
					recordShareStore(2);
				} else {
					Toast.makeText(mContext, getString(R.string.share_not_public), Toast.LENGTH_SHORT).show();
				}
				break;
			// 豆瓣
			case R.id.iv_video_publish_douban:
				if (type == 0) {
					recordShareStore(3);
				} else {
					Toast.makeText(mContext, getString(R.string.share_not_public), Toast.LENGTH_SHORT).show();
				}
				break;
			// 保存
			case R.id.btn_video_publish_save:
				clickRelease("local");
				break;
			// 发布
			case R.id.btn_video_publish_release:
				clickRelease("release");
				break;
			}
		}
	}

	/**
	 * 验证空间大小是否不足
	 * 
	 * @return
	 */
	private boolean valSize() {
		// Reports true when the stored "sdSize" preference is below 100, which makes clickRelease
		// show the low-storage dialog instead of saving.
		boolean flag = false;
		long fileSize = PreferencesUtils.getLong(this, "sdSize");
		if (fileSize < 100) {
			MLog.i(TAG, "空间不足" + fileSize);
			flag = true;
		}
		return flag;

	}

	/**
	 * 点击保存或发布按钮操作
	 * 
	 * @param target
	 */
	private void clickRelease(String target) {
		// Continues only when the description is blank or filterKeyWord.filter accepts it;
		// otherwise the tap does nothing and gives no message.
		if (etDescription.getText().toString() == null
				|| etDescription.getText().toString().trim().length() <= 0
				|| filterKeyWord.filter(etDescription.getText().toString())) {
			if (!valSize()) {
				// A logged-out user is sent to LoginActivity with request code 999, which
				// onActivityResult handles.
				if (Utils.getLoginState()) {
					if (valDescraption()) {
						// The buttons are disabled before the popup opens, and ifRelease and
						// target are set so that onPause can save the job and the back key can
						// close the popup.
						setClicek(false);
						if (mergePop == null) {
							mergePop = new MergePopWindow(this, mContext,
									handler, release);
						}
						ifRelease = true;
						this.target = target;
						mergePop.showPopupWindow(target);
						// The cover is saved after the popup is shown, and is set on the Release
						// only if frames have already arrived.
						saveCoverImage();
					}
				} else {
					Intent i = new Intent(this, LoginActivity.class);
					startActivityForResult(i, 999);
				}
			} else {
				sdMiniSize();
			}
		}
	}

	/**
	 * sdCard空间不足
	 */
	private AlertDialog dialog;

	/**
	 * The OK button sets miniSize to true; cancel only dismisses the dialog.
	 */
	private void sdMiniSize() {
		Bundle bundle = new Bundle();
		bundle.putString("title", getString(R.string.toast_video_sdmini_size));
		dialog = DialogUtils.creatDialog(this, 1, bundle,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.dialog_button_cancel:
							dialog.dismiss();
							break;
						case R.id.dialog_button_ok:
							dialog.dismiss();
							miniSize = true;
							break;
						}
					}
				});
	}

	private void hideLl(View view) {
		// Uses the window token of the tapped view to hide the soft keyboard before the click is
		// handled.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private void back() {
		MLog.e("", "---mmmm--finish");
		finish();
	}

	private void saveLocalAlert() {

		// The intent field is reassigned, so the launching intent is no longer held once this
		// runs.
		intent = new Intent(this, MainActivity.class);
		intent.putExtra("isFromFilm", true);
		startActivity(intent);
	}

	private void showToast(final Toast toast, final int second) {
		// A background thread shows the toast once per second, `second` times, then cancels it;
		// with 3 the toast stays up about three seconds, which is longer than a single
		// LENGTH_LONG.
		new Thread(new Runnable() {
			int tempSecond = 0;

			@Override
			public void run() {
				while (tempSecond < second) {
					toast.show();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					tempSecond++;
				}
				toast.cancel();
			}
		}).start();
	}

	/**
	 * 后退键
	 */
	@Override
	public void onBackPressed() {
		MLog.i(TAG, "....onBackPressed....ifRelease:"+ifRelease+"  review:"+review);
		// While a save or upload is pending or the preview is open, back closes those popups and
		// clears the flags rather than leaving the screen.
		if (ifRelease || review) {
			ifRelease = false;
			if (mergePop != null) {
				mergePop.dismissPop();
			}
			if (covertPop.isShowing()) {
				covertPop.dismiss();
				review = false;
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Set when a save or release starts and cleared on the outcome messages; onPause and
	 * onBackPressed read it.
	 */
	boolean ifRelease = false; // 是否按下了发布或保存按钮
	boolean review = false; // 是否按下了预览按钮
	/**
	 * Sent to showPopupWindow and also written to the "mergeFlag" preference in onPause.
	 */
	String target = "local"; // local or release
	boolean miniSize = false;
	/**
	 * Stays empty if no frames had arrived when the cover was saved.
	 */
	String coverUrl = "";

	/**
	 * 将封面图片保存到本地
	 */
	private void saveCoverImage() {
		Integer intCover = (Integer) imgCover.getTag();
		if (intCover == -1) {
			intCover = 0;
		}
		if (bitmapList != null) {
			// The chosen frame is written to storage, and the returned path becomes the Release
			// cover.
			coverUrl = Utils.saveScreenShotBitMap1(bitmapList.get(intCover));
			release.setCover(coverUrl);
			MLog.i(TAG, "  视频封面本地地址:" + coverUrl);
		}
	}

	/**
	 * Created on the thread that builds the activity and bound to its looper, so results sent by
	 * ClipThread and MergePopWindow run here on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (progress != null) {
				progress.stop();
			}

			switch (msg.what) {
			case VIDEO_GETBITMAP:
				Bundle data = msg.getData();
				try {
					// Takes the list by reference from the thread; any failure, such as an empty
					// list, is caught and only printed.
					bitmapList = clipThread.bitmaps;

					Integer intCover = (Integer) imgCover.getTag(); // 避免不加载封面图
					if (intCover == -1) {
						intCover = 0;
					}
					imgCover.setImageBitmap(bitmapList.get(intCover));
					sivCovert.setImageBitmap(bitmapList.get(intCover));

					// At most five thumbnails (indexes 0 to 4) are added to the strip, however
					// many frames the thread made.
					for (int j = 0; j < bitmapList.size() && j<=4; j++) { // 对加载图片数进行控制
						hLv.addView(bitmapList.get(j));
					}
					hLv.requestLayout();
					hLv.invalidate();

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case 99: // 处理开始
				setClicek(false);
				break;

			case 100: // 处理结束
				MLog.i(TAG, "结束...........VIDEO_PROECSS_END ");
				setClicek(true);
				break;

			// Save failed: the movie list and the saved "release" and "mergeFlag" entries are
			// cleared so the failed job is not resumed, and ifRelease drops so the back key works
			// normally again.
			case -11: // 本地保存失败
				MovieItemManager.getInstance().clearMovieList();
				PreferencesUtils.putString(VideoPublish2Activity.this.context,
						"release", "");
				PreferencesUtils.putString(VideoPublish2Activity.this.context,
						"mergeFlag", "");
				DialogUtils.showVideoSaveFailure(mContext);
				Toast toast = Toast.makeText(mContext, mContext
						.getString(R.string.toast_video_local_fail),
						Toast.LENGTH_LONG);
				showToast(toast, 3);
				ifRelease = false;
				break;

			// Saved locally: after clearing state, the user goes to MainActivity with isFromFilm,
			// and the toast text depends on whether a network is available.
			case 11: // 合并成功
				ifRelease = false;
				MovieItemManager.getInstance().clearMovieList();
				MLog.i(TAG, " ....本地保存成功....VIDEO_SAVE_SUCCESS");
				MobclickAgent.onEvent(VideoPublish2Activity.this,
						"publish_save_success");
				if (NetWorkUtil.checkNetWork(mContext)) {
					Toast toast1 = Toast.makeText(mContext, mContext
							.getString(R.string.toast_video_local_success),
							Toast.LENGTH_LONG);
					showToast(toast1, 3);
				}else{
					Toast toast2 = Toast.makeText(mContext, mContext
							.getString(R.string.toast_video_local_success_netweb),
							Toast.LENGTH_LONG);
					showToast(toast2, 3);
				}
				saveLocalAlert();
				mergePop = null;
				PreferencesUtils.putString(VideoPublish2Activity.this.context,
						"release", "");
				PreferencesUtils.putString(VideoPublish2Activity.this.context,
						"mergeFlag", "");

				finish();

				break;
			// Uploaded: GloablParams.ISUPLOAD is raised before MainActivity opens, and the saved
			// job preferences are cleared even though finish has already been called.
			case 500: // 上传成功

				setClicek(true);
				MovieItemManager.getInstance().clearMovieList();
				MobclickAgent.onEvent(VideoPublish2Activity.this,
						"publish_success");
				Toast toast2 = Toast.makeText(mContext, mContext
						.getString(R.string.toast_video_upload),
						Toast.LENGTH_LONG);
				VideoPublish2Activity.this.showToast(toast2, 3);
				GloablParams.ISUPLOAD = true;
				Intent i = new Intent(VideoPublish2Activity.this,
						MainActivity.class);
				i.putExtra("isFromFilm", true);
				startActivity(i);
				finish();
				PreferencesUtils.putString(VideoPublish2Activity.this.context,
						"release", "");
				PreferencesUtils.putString(VideoPublish2Activity.this.context,
						"mergeFlag", "");
				ifRelease = false;
				mergePop = null;
				break;
			// Upload failed: the job state is cleared, but ifRelease and the buttons stay as they
			// were.
			case 3: // 上传失败

				MovieItemManager.getInstance().clearMovieList();
				PreferencesUtils.putString(VideoPublish2Activity.this.context,
						"release", "");
				PreferencesUtils.putString(VideoPublish2Activity.this.context,
						"mergeFlag", "");

				Toast toast3 = Toast.makeText(mContext, "发布失败",
						Toast.LENGTH_LONG);
				showToast(toast3, 3);
				break;
			}

			super.handleMessage(msg);
		}
	};

	private int sinaIfLight = 0;
	private int tentIfLight = 0;

	/**
	 * A blank description passes without being set on the Release; otherwise both counts equal
	 * String.length(), so len is the character count, and 65 characters passes while 66 shows the
	 * size toast and returns false.
	 */
	private boolean valDescraption() {
		boolean flag = false;
		if (etDescription.getText().toString() != null
				&& etDescription.getText().toString().trim().length() > 0) {
			int chars = etDescription.getText().toString().toCharArray().length;
			int bytes = etDescription.getText().toString().length();
			int len = (bytes + chars) / 2;

			if (len > 0 && len <= 65) {
				release.setDescription(etDescription.getText().toString());
				flag = true;
				MobclickAgent.onEvent(this, "publish_video_description_hits");
			} else {
				Toast.makeText(mContext,
						getString(R.string.tv_publish_des_size), Toast.LENGTH_LONG)
						.show();
			}
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * Toggles one platform: from dark, a bound account lights at once, while an unbound one starts
	 * OAuth and lights only in its callback; from lit, it always goes dark.
	 */
	private void recordShareStore(int flag) {
		Drawable ten = null;
		if (flag == 1) {
			if (sinaIfLight == SHAREHIDDEN) {
				if (!sina_bind) {
					snsLogin(SHARE_MEDIA.SINA);
				} else {
					sinaIfLight = SHARELIGHT;
					ten = mContext.getResources().getDrawable(
							R.drawable.video_publish_share1_pre);
					imgSina.setImageDrawable(ten);
					release.setSina(SHARELIGHT);
				}
			} else {
				ten = mContext.getResources().getDrawable(
						R.drawable.video_publish_share1);
				imgSina.setImageDrawable(ten);
				sinaIfLight = SHAREHIDDEN;
				release.setSina(SHAREHIDDEN);
			}
		} else if (flag == 2) {
			if (tentIfLight == SHAREHIDDEN) {
				if (!tencent_bind) {
					snsLogin(SHARE_MEDIA.TENCENT);
				} else {
					tentIfLight = SHARELIGHT;
					release.setTent(SHARELIGHT);
					ten = mContext.getResources().getDrawable(
							R.drawable.video_publish_share2_pre);
					imgTencent.setImageDrawable(ten);
				}
			} else {
				ten = mContext.getResources().getDrawable(
						R.drawable.video_publish_share2);
				imgTencent.setImageDrawable(ten);
				tentIfLight = SHAREHIDDEN;
				release.setTent(SHAREHIDDEN);
			}
		} else if (flag == 3) {
			if (doubanIfLight == SHAREHIDDEN) {
				if (!douban_bind) {
					snsLogin(SHARE_MEDIA.DOUBAN);
				} else {
					doubanIfLight = SHARELIGHT;
					release.setDouban(SHARELIGHT);
					ten = mContext.getResources().getDrawable(
							R.drawable.video_publish_share3_pre);
					imgDouban.setImageDrawable(ten);
				}
			} else {
				ten = mContext.getResources().getDrawable(
						R.drawable.video_publish_share3);
				imgDouban.setImageDrawable(ten);
				doubanIfLight = SHAREHIDDEN;
				release.setDouban(SHAREHIDDEN);
			}
		}
	}

	private void snsLogin(SHARE_MEDIA sns) {
		// The Sina handler is set first and then the QQ handler from ShareUtils, before the verify
		// call that may need either of them.
		umSocialService.getConfig().setSsoHandler(sinaSsoHandler);
		umSocialService.getConfig().setSsoHandler(
				ShareUtils.getUMQQSsoHandler(this));
		umSocialService.doOauthVerify(this, sns,
				new SocializeListeners.UMAuthListener() {

					@Override
					public void onStart(SHARE_MEDIA share_media) {
					}

					@Override
					public void onComplete(Bundle bundle, SHARE_MEDIA share_media) {
						Drawable ten = null;
						if (share_media == SHARE_MEDIA.TENCENT) {
							tentIfLight = SHARELIGHT;
							release.setTent(SHARELIGHT);
							ten = mContext.getResources().getDrawable(
									R.drawable.video_publish_share2_pre);
							imgTencent.setImageDrawable(ten);
						} else if (share_media == SHARE_MEDIA.SINA) {
							sinaIfLight = SHARELIGHT;
							release.setSina(SHARELIGHT);
							ten = mContext.getResources().getDrawable(
									R.drawable.video_publish_share1_pre);
							imgSina.setImageDrawable(ten);
						} else if (share_media == SHARE_MEDIA.DOUBAN) {
							doubanIfLight = SHARELIGHT;
							release.setDouban(SHARELIGHT);
							ten = mContext.getResources().getDrawable(
									R.drawable.video_publish_share3_pre);
							imgDouban.setImageDrawable(ten);
						}
					}

					// On error or cancel the icon and the Release flag stay dark.
					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA share_media) {
					}

					@Override
					public void onCancel(SHARE_MEDIA share_media) {
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// 用于Activity Activity交互回调
		Drawable ten = null;
		// 999 is the request code used when launching LoginActivity. Result 1 refreshes the Sina
		// and Tencent binds and, for a public video, lights those icons.
		if (requestCode == 999 && resultCode == 1) {
			if (Utils.getLoginState()) {
				sina_bind = OauthHelper.isAuthenticated(this,
						SHARE_MEDIA.SINA);
				tencent_bind = OauthHelper.isAuthenticated(this,
						SHARE_MEDIA.TENCENT);
			}
			if (sina_bind && type == 0) {
				sinaIfLight = SHARELIGHT;
				ten = mContext.getResources().getDrawable(
						R.drawable.video_publish_share1_pre);
				imgSina.setImageDrawable(ten);
				release.setSina(SHARELIGHT);
			}
			if (tencent_bind && type == 0) {
				tentIfLight = SHARELIGHT;
				ten = mContext.getResources().getDrawable(
						R.drawable.video_publish_share2_pre);
				imgTencent.setImageDrawable(ten);
				release.setTent(SHARELIGHT);
			}
		} else if (requestCode == 999 && resultCode == 0) {
			// 登录取消，不做处理
		} else {
			// Results other than the login request go to the Sina SSO handler so that its
			// authorization can finish.
			sinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	String releaseJson = "";
	@Override
	protected void onPause() {
		super.onPause();
		MLog.i(TAG, " ...onPause...");
	   // Only a started save or release is stored: the Release as Gson JSON under "release" and
	   // the target under "mergeFlag"; the handler blanks both on success or failure.
	   if(ifRelease){ // 判断是否点击发布或保存
		   Gson gson = new Gson();
		   releaseJson = gson.toJson(release);
		   PreferencesUtils.putString(context, "release",
				releaseJson);
		   PreferencesUtils.putString(context, "mergeFlag", target);
		   MLog.i(TAG, " ...onPause... .releaseJson:"+releaseJson+" mergeFlag:"+target);
	   }
	}


	private ClipThread clipThread;
    /**
     * Douban light state, kept apart from the Sina and Tencent fields declared earlier but used
     * the same way.
     */
    private int doubanIfLight = 0;
    int type = 0;
}

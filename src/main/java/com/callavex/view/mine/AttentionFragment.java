/*
 * Shows a paged list of follow relations for the user whose id arrives as the "fuid" argument, and
 * lets the viewer follow or unfollow each listed user. Every request goes through AsyncHttpClient
 * with a Parser; the success callbacks only pack the raw response into a Message, and the handler
 * parses the JSON and updates the list, adapter and buttons on the handler's thread. Paging uses
 * the last item id, which the handler saves under "lastId" in the "config" preferences and
 * onLoadMore reads back. A row's button click stores that row's button and index in the shared
 * fields rightBtn and positionFlag, and the handler reads them when the follow or unfollow reply
 * arrives.
 */
package com.callavex.view.mine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.callavex.R;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.ui.LJListView;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.ImageLoader.BMDisplayProxy;
import com.callavex.common.util.ImageLoader.ImageLoaderListenerAdapter;
import com.callavex.common.util.MLog;
import com.callavex.common.util.MyProgress;
import com.callavex.common.util.NetUtil;
import com.callavex.common.util.RoundPicture;
import com.callavex.common.util.Utils;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;
import com.callavex.view.mine.vo.AttentionVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 关注，粉丝
 * 
 */
public class AttentionFragment extends Fragment implements LJListView.IXListViewListener {
	private LJListView lv;
	private View rootView;
	private AttentionAdapter attentionAdapter;
	/**
	 * One list instance is shared with the adapter, so in-place changes appear after
	 * notifyDataSetChanged and the handler's per-row updates write into the same objects the
	 * adapter draws.
	 */
	private List<AttentionVo> listAttention = new ArrayList<AttentionVo>();
	/**
	 * Message codes for the handler; getAttention only ever receives GETATTENTION or LASTMORE as
	 * handlerCase, and the handler treats -2 as a failed callback.
	 */
	private final int GETATTENTION = 0x00;
	private final int CANCELATTENTION = 0x01;
	private final int LASTMORE = 0x02;
	private final int ATTENTION = 0x03;
	private int position;
	/**
	 * Index of the row whose button was last clicked; the ATTENTION and CANCELATTENTION branches
	 * of the handler use it to update that row's AttentionVo.
	 */
	private int positionFlag = 0;
	private AsyncHttpClient asyncHttpClient;
	private Parser parser;
	private HashMap<String, Object> map;
	private MyProgress mp;
	private String lastId;
	/**
	 * Points to a row button: getView sets it to each row it binds, and a click sets it to the
	 * clicked row's button, which setBtnState then restyles.
	 */
	private TextView rightBtn;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * "0" when the list belongs to the logged-in user and "1" otherwise; the adapter uses it to
	 * decide whether the user's own row is hidden entirely.
	 */
	private String my = "1";
	String fuid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once with attachToRoot false, so every later onCreateView returns this same
		// view.
		rootView = getActivity().getLayoutInflater().inflate(
				R.layout.attention_layout,
				(ViewGroup) getActivity().findViewById(R.id.viewpager), false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// initView runs on every onCreateView, so each view creation requests the first page
		// again.
		initView();
		return rootView;
	}

	public void initView() {
		sp = getActivity().getSharedPreferences("config", 0);
		editor = sp.edit();
		// Defaults to an empty string when the argument is absent; getArguments itself must be
		// non-null.
		fuid = getArguments().getString("fuid", "");
		MLog.e("11-Utils.getUid()---", Utils.getUid());
		MLog.e("11-fuid---", fuid);

		if (Utils.getUid().equals(fuid)) {
			my = "0";
		} else {
			my = "1";
		}
		lv = (LJListView) rootView.findViewById(R.id.attention_lv);
		mp = new MyProgress(getActivity(), Color.TRANSPARENT);
		rp = new RoundPicture();
		// First page: empty last_id, GETATTENTION so the handler replaces the list, and
		// progressFlag 0 so the spinner shows.
		getAttention("", GETATTENTION, 0);
		// Pull-to-refresh is turned off while load-more is on, so the list pages forward through
		// onLoadMore.
		lv.setPullRefreshEnable(false);
		lv.setPullLoadEnable(true, "");
		lv.setIsAnimation(false);
		lv.setXListViewListener(this);
		lv.getHeader().getContainer()
				.setBackgroundResource(R.color.comment_bg1);
		lv.getFooter().getContentView()
				.setBackgroundResource(R.color.comment_bg1);
		Drawable divider = getActivity().getResources().getDrawable(
				R.color.comment_bg1);
		lv.getListView().setDivider(divider);
		lv.getHeadText().setTextColor(getResources().getColor(R.color.flush));
		lv.getHeadTimeText()
				.setTextColor(getResources().getColor(R.color.flush));
		lv.getHeadTime2Text()
				.setTextColor(getResources().getColor(R.color.flush));
	}

	/**
	 * 获取关注列表
	 */
	public void getAttention(String lastId, final int handlerCase,
			int progressFlag) {

		// Without a network only a toast is shown; no request is made, so neither the handler nor
		// the spinner is touched.
		if (!NetUtil.hasNetwork(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		} else {
			// Only the initial load shows the spinner; onRefresh and onLoadMore pass 1. The
			// handler stops the spinner for every message regardless.
			if (progressFlag == 0) {
				mp.start();
			}

			parser = new Parser();
			map = new HashMap<String, Object>();
			parser.action = getString(R.string.action_get_attention);
			parser.request = "post";
			map.put("fuid", fuid);
			map.put("uid", Utils.getUid());
			map.put("device_token", DeviceInfo.UUID);
			map.put("last_id", lastId);
			parser.map = map;
			parser.context = getActivity();
			asyncHttpClient = AsyncHttpClient.getInstance();
			// onSuccess stops both list indicators and forwards the raw response in the bundle
			// under "data" with handlerCase as msg.what; all JSON parsing is left to the handler.
			asyncHttpClient.execute(parser, new OnResultListenerAdapter() {
				@Override
				public <T extends Parser> void onSuccess(T resultParser,
						int resultCode) {
					super.onSuccess(resultParser, resultCode);
					lv.stopRefresh();
					lv.stopLoadMore();
					Message msg = Message.obtain();
					try {
						msg.what = handlerCase;
						Bundle bundle = new Bundle();
						bundle.putString("data", resultParser.back);
						msg.setData(bundle);
						System.out.println("back--999--" + resultParser.back);
						MLog.e("back--999-", resultParser.back);
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = -2;
						lv.stopRefresh();
						lv.stopLoadMore();
						MLog.e("back--999-", "错乱");
					}
					handler.sendMessage(msg);
					lv.stopRefresh();
					lv.stopLoadMore();

				}

				@Override
				public <T extends Parser> void onNoNetWork(T paramParser,
						int resultCode) {
					// 0 and 2 are the values of GETATTENTION and LASTMORE, so the matching list
					// indicator is stopped before the no-network dialog.
					if (handlerCase == 0) {
						lv.setSelection(0);
						lv.stopRefresh();
						DialogUtils.showNoNetWork(getActivity());
					} else if (handlerCase == 2) {
						lv.stopLoadMore();
						DialogUtils.showNoNetWork(getActivity());
					}
					super.onNoNetWork(paramParser, resultCode);
				}
			});

		}
	}

	/**
	 * 关注
	 */
	private void attention(final String follow_uid, final String is_follow) {
		// The second argument is the target row's isFans value, passed through the bundle so the
		// handler can choose between the mutual and the one-way followed label.
		if (!NetUtil.hasNetwork(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		} else {
			mp.start();
			parser = new Parser();
			map = new HashMap<String, Object>();
			parser.action = getString(R.string.action_attention);
			parser.request = "post";
			map.put("follow_uid", follow_uid);
			map.put("uid", Utils.getUid());
			map.put("device_token", DeviceInfo.UUID);
			parser.map = map;
			parser.context = getActivity();
			asyncHttpClient = AsyncHttpClient.getInstance();
			asyncHttpClient.execute(parser, new OnResultListenerAdapter() {
				@Override
				public <T extends Parser> void onSuccess(T resultParser,
						int resultCode) {
					super.onSuccess(resultParser, resultCode);
					Message msg = Message.obtain();
					try {
						// Tagged ATTENTION so the handler updates the clicked row through
						// positionFlag.
						msg.what = ATTENTION;
						Bundle bundle = new Bundle();
						bundle.putString("data", resultParser.back);
						bundle.putString("is_follow", is_follow);
						msg.setData(bundle);
						System.out.println("back--999--" + resultParser.back);
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = -2;
					}
					handler.sendMessage(msg);

				}

				@Override
				public <T extends Parser> void onNoNetWork(T paramParser,
						int resultCode) {
					super.onNoNetWork(paramParser, resultCode);
				}
			});

		}
	}

	/**
	 * 取消关注
	 */
	private void cancelAttention(final String follow_uid) {

		// Unfollow request; the handler marks the positionFlag row as not followed on success.
		if (!NetUtil.hasNetwork(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		} else {
			mp.start();
			parser = new Parser();
			map = new HashMap<String, Object>();
			parser.action = getString(R.string.action_cancel_attention);
			parser.request = "post";
			map.put("follow_uid", follow_uid);
			map.put("uid", Utils.getUid());
			map.put("device_token", DeviceInfo.UUID);
			parser.map = map;
			parser.context = getActivity();
			asyncHttpClient = AsyncHttpClient.getInstance();
			asyncHttpClient.execute(parser, new OnResultListenerAdapter() {
				@Override
				public <T extends Parser> void onSuccess(T resultParser,
						int resultCode) {
					super.onSuccess(resultParser, resultCode);
					Message msg = Message.obtain();
					try {
						msg.what = CANCELATTENTION;
						Bundle bundle = new Bundle();
						bundle.putString("data", resultParser.back);
						msg.setData(bundle);
						System.out.println("back--999--" + resultParser.back);
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = -2;
					}
					handler.sendMessage(msg);

				}

				@Override
				public <T extends Parser> void onNoNetWork(T paramParser,
						int resultCode) {
					super.onNoNetWork(paramParser, resultCode);
				}
			});

		}
	}

	/**
	 * Created without a Looper argument, so it is bound to the Looper of the thread that
	 * constructs the fragment, and all list and view updates run there.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Called for every message, including those whose request ran without the spinner.
			mp.stop();
			Bundle b = msg.getData();
			JSONObject jsongs;
			try {
				jsongs = new JSONObject(b.getString("data"));
				// optInt yields 0 when "success" is absent, so such replies fall into the
				// error-toast branches.
				int success = jsongs.optInt("success");
				switch (msg.what) {
				case -2:
					lv.stopLoadMore();
					break;
				case GETATTENTION:
					if (success == 1) {
						JSONArray jsonArray = jsongs.getJSONArray("follow");
						// A page is treated as the last when it holds fewer than 10 items: 7 items
						// disable load-more, while exactly 10 keep it on.
						if (jsonArray.length() < 10) {
							lv.setPullLoadEnable(false, "");
						} else {
							lv.setPullLoadEnable(true, "");
						}
						// The first page replaces the whole list before the new items are added.
						listAttention.clear();
						// Ends as the id of the final item and is saved for the next onLoadMore;
						// an empty array saves an empty string.
						String lastId = "";
						for (int i = 0; i < jsonArray.length(); i++) {
							jsongs = jsonArray.getJSONObject(i);
							String nick = jsongs.optString("nick");
							String attentionUid = jsongs.optString("follow_uid");
							String sign = jsongs.optString("sign");
							String is_follow = jsongs.optString("is_follow");
							String is_fans = jsongs.optString("is_fans");
							lastId = jsongs.optString("id");
							AttentionVo attentionVo = new AttentionVo(nick, attentionUid, sign, is_follow, is_fans);
							listAttention.add(attentionVo);
						}
						// A new adapter is built over the same shared list on every first-page
						// load.
						attentionAdapter = new AttentionAdapter(listAttention, getActivity());
						lv.setAdapter(attentionAdapter);
						editor.putString("lastId", lastId);
						editor.commit();
					} else {
						String errorString = jsongs.optString("error");
						Toast.makeText(getActivity(), errorString, Toast.LENGTH_LONG).show();
					}
					break;
				case CANCELATTENTION:
					if (success == 1) {
						Toast.makeText(getActivity(), "取消成功", Toast.LENGTH_LONG).show();
						if (rightBtn != null) {
						}
						// Marks the row as not followed, then switches the clicked button from the
						// mutual or followed label to the follow label; the adapter is not
						// notified, so the change shows only through the button itself.
						listAttention.get(positionFlag).setIsFollow("0");
						if (rightBtn.getText().equals(getString(R.string.rl_publish_xhgz))) {
							setBtnState(getString(R.string.af_attention), R.color.fans_attention);

						} else if (rightBtn.getText().equals(getString(R.string.af_attentioned))) {
							setBtnState(getString(R.string.af_attention), R.color.fans_attention);

						}
					} else {
						String errorString = jsongs.optString("error");
						Toast.makeText(getActivity(), errorString, Toast.LENGTH_LONG).show();
					}
					break;
				case LASTMORE:
					if (success == 1) {
						JSONArray jsonArray = jsongs.getJSONArray("follow");
						String lastId = "";
						// A short page switches load-more off here and also stores an empty lastId
						// below.
						if (jsonArray.length() < 10) {
							lv.setPullLoadEnable(false, "");
						} else {
							lv.setPullLoadEnable(true, "");
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							jsongs = jsonArray.getJSONObject(i);

							String nick = jsongs.optString("nick");
							Log.d("nick--", nick);
							String attentionUid = jsongs.optString("follow_uid");
							Log.d("follow_uid--", attentionUid);
							String sign = jsongs.optString("sign");
							String is_follow = jsongs.optString("is_follow");
							String is_fans = jsongs.optString("is_fans");
							AttentionVo attentionVo = new AttentionVo(nick, attentionUid, sign, is_follow, is_fans);
							lastId = jsongs.optString("id");
							listAttention.add(attentionVo);
						}
						// The appended items show without a new adapter because the adapter holds
						// the same list.
						attentionAdapter.notifyDataSetChanged();
						if (jsonArray.length() < 10) {
							editor.putString("lastId", "");
						} else {
							editor.putString("lastId", lastId);
						}

						editor.commit();

					} else {
						String errorString = jsongs.optString("error");
						Toast.makeText(getActivity(), errorString, Toast.LENGTH_LONG).show();

					}
					break;
				case ATTENTION:
					if (success == 1) {
					// This bundle value is the row's isFans sent by the click: "1" gives the
					// mutual label and marks the row as fan and followed; anything else gives the
					// one-way followed label.
					String is_fans = b.getString("is_follow");
					if (is_fans.equals("1")) {
						setBtnState(getString(R.string.rl_publish_xhgz), R.color.fans_together_attention);
						listAttention.get(positionFlag).setIsFollow("1");
						listAttention.get(positionFlag).setIsFans("1");
					} else {
						setBtnState(getString(R.string.af_attentioned), R.color.attentioned);
						listAttention.get(positionFlag).setIsFollow("1");
						listAttention.get(positionFlag).setIsFans("0");
					}
					Toast.makeText(getActivity(), getString(R.string.attention_success), Toast.LENGTH_LONG).show();
					} else {
						String errorString = jsongs.optString("error");
						Toast.makeText(getActivity(), errorString, Toast.LENGTH_LONG).show();
					}
					break;

				default:
					break;
				}

			} catch (Exception e) {
				// Any parse or lookup failure in any branch turns load-more off.
				lv.setPullLoadEnable(false, "");
				e.printStackTrace();
			}

		};
	};
	/**
	 * Turns downloaded head images into round bitmaps in getView.
	 */
	private RoundPicture rp;

	@Override
	public void onRefresh() {
		getAttention("", GETATTENTION, 1);
	}

	@Override
	public void onLoadMore() {
		// Reads the id the handler saved after the previous page; the load-more request sends it
		// as last_id.
		lastId = sp.getString("lastId", "");
		MLog.e("netu---lastId--", lastId);
		getAttention(lastId, LASTMORE, 1);
	}

	/**
	 * 设置按钮状态
	 * 
	 * @param s
	 *            ,按钮名字
	 * @param b
	 *            ，背景颜色资源
	 */
	private void setBtnState(String s, int b) {
		// rightBtn stays null until getView binds a row, and the method then does nothing.
		if (rightBtn != null) {
			rightBtn.setText(s);
			rightBtn.setBackgroundResource(b);
		}
	}

	/**
	 * Binds each AttentionVo to a row with head image, shortened nick and a follow-state button,
	 * and handles the button and head-image clicks.
	 */
	public class AttentionAdapter extends BaseAdapter {
		private List<AttentionVo> listAttention;
		private Context context;
		BMDisplayProxy bp;
		private Map<Integer, Boolean> map;

		public AttentionAdapter(List<AttentionVo> listAttention, Context context) {
			this.listAttention = listAttention;
			this.context = context;
			bp = new BMDisplayProxy();
			map = new HashMap<Integer, Boolean>();
		}

		@Override
		public int getCount() {
			return listAttention.size();
		}

		@Override
		public Object getItem(int position) {
			return listAttention.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int pos = position;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.attention_item_layout, null);
				holder.nick = (TextView) convertView.findViewById(R.id.attention_nick);
				holder.rightBtn = (TextView) convertView.findViewById(R.id.attention_right_btn);
				holder.headImage = (ImageView) convertView.findViewById(R.id.attention_head);
				holder.root = (RelativeLayout) convertView.findViewById(R.id.attention_item_root);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each bind overwrites the fragment's rightBtn, so before any click it refers to the
			// most recently bound row's button.
			rightBtn = holder.rightBtn;
			// Head image URL is the qiniu_host string, the user id and "headImg.jpg"; for the
			// logged-in user a timestamp query makes the URL differ on every bind, and the nick is
			// replaced with the current one from Utils.
			String url = getString(R.string.qiniu_host) + listAttention.get(position).getAttentionUid() + "headImg.jpg";
			if (listAttention.get(position).getAttentionUid().equals(Utils.getUid())) {
				url = getString(R.string.qiniu_host) + listAttention.get(position).getAttentionUid() + "headImg.jpg" + "?" + System.currentTimeMillis();
				listAttention.get(position).setNick(Utils.getNick());
			}
			bp.display(url, holder.headImage, new ImageLoaderListenerAdapter() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Loaded images are rounded before they are set, and the rounded bitmap is
					// passed on to the parent listener.
					Bitmap bm = rp.toRoundBitmap(loadedImage, 2);
					((ImageView) view).setImageBitmap(bm);
					super.onLoadingComplete(imageUri, view, bm);
				}
			});
			String nick = listAttention.get(position).getNick();
			// Nicks longer than 10 characters keep their first 9 characters plus "...", so a
			// 12-character nick is shown as 9 characters followed by "...".
			if (nick.length() > 10) {
				nick = nick.substring(0, 9) + "...";
			}
			holder.nick.setText(nick);
			String is_fans = listAttention.get(position).getIsFans();
			String is_follow = listAttention.get(position).getIsFollow();
			MLog.e("11-i-", position + "");
			MLog.e("11-Utils.getUid()--22-", Utils.getUid());
			MLog.e("11-listAttention.get(position).getAttentionUid()---", listAttention.get(position).getAttentionUid());
			// The logged-in user's own row is hidden entirely in their own list and only loses its
			// button in someone else's list; other rows are reset to visible because recycled
			// views may carry a hidden state.
			if (listAttention.get(position).getAttentionUid().equals(Utils.getUid())) {
				if (my.equals("0")) {
					convertView.setVisibility(View.GONE);
					holder.root.setVisibility(View.GONE);
				} else if (listAttention.get(position).getAttentionUid().equals(Utils.getUid()))
					holder.rightBtn.setVisibility(View.GONE);
			} else {
				holder.rightBtn.setVisibility(View.VISIBLE);
				convertView.setVisibility(View.VISIBLE);
				holder.root.setVisibility(View.VISIBLE);
			}
			// Label from the two flags: both "1" shows mutual, is_follow "0" shows follow,
			// is_follow "1" with is_fans "0" shows followed; any other combination keeps the
			// recycled row's previous label and colour.
			if (is_fans.equals("1") && is_follow.equals("1")) {
				holder.rightBtn.setText(getString(R.string.rl_publish_xhgz));
				holder.rightBtn.setBackgroundColor(getResources().getColor(R.color.fans_together_attention));
			} else if (is_follow.equals("0")) {
				holder.rightBtn.setText(getString(R.string.af_attention));
				holder.rightBtn.setBackgroundColor(getResources().getColor(R.color.fans_attention));
			} else if (is_follow.equals("1") && is_fans.equals("0")) {
				holder.rightBtn.setText(getString(R.string.af_attentioned));
				holder.rightBtn.setBackgroundColor(getResources().getColor(R.color.attentioned));
			}

			// Captured per row so the click listener acts on this row's button even after rightBtn
			// has moved on.
			final TextView tv = holder.rightBtn;
			holder.rightBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Records the clicked button and row for the handler, then sends a follow
					// request if the label is the follow text and an unfollow request for any
					// other label.
					rightBtn = tv;
					AttentionFragment.this.position = pos;
					positionFlag = AttentionFragment.this.position;
					if (tv.getText().equals(getString(R.string.af_attention))) {
						attention(listAttention.get(AttentionFragment.this.position).getAttentionUid(),
								listAttention.get(AttentionFragment.this.position).getIsFans());
					} else {
						cancelAttention(listAttention.get(AttentionFragment.this.position).getAttentionUid());
					}
				}
			});
			holder.headImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(v.getContext(), "personal_followothers_hits");
					// Logs an analytics event, then opens the profile of the row's user through
					// Utils.headStart.
					Utils.headStart(listAttention.get(pos).getAttentionUid(), context);
				}
			});

			return convertView;
		}

	}

	/**
	 * Holds the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	static final class ViewHolder {
		ImageView headImage;
		TextView nick;
		TextView rightBtn;
		RelativeLayout root;
	}

}

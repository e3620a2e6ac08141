/*
 * Shows a paged list of a user's fans, with a follow or unfollow button on each row. getFans,
 * attention and cancelAttention post requests through AsyncHttpClient. Their success callbacks
 * wrap the response text in a Message whose what is GETFANS, LASTMORE, ATTENTION or CANCELFOLLOW.
 * handler parses that JSON on the main thread and updates listFans, the adapter and the tapped
 * button. The row click records positionFlag, publicTv and isFans, which handler reads when the
 * follow reply arrives.
 */
package com.callavex.view.mine;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.callavex.common.util.MyProgress;
import com.callavex.common.util.NetUtil;
import com.callavex.common.util.RoundPicture;
import com.callavex.common.util.Utils;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;
import com.callavex.view.mine.vo.FansVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName FansFragment
 * @DESCRIPTION 粉丝列表碎片,被我的关注和粉丝Activity用到,使用LJListView加载列表,用FansAdapter来填充数据
 */
public class FansFragment extends Fragment implements
		LJListView.IXListViewListener {
	/**
	 * User whose fans are listed, read from the "fuid" argument; "" when the key is absent.
	 */
	String fuid;
	private View rootView;
	
	/**
	 * The same list object is passed to every FansAdapter, so rows appended by LASTMORE appear
	 * after notifyDataSetChanged without a new adapter.
	 */
	private List<FansVo> listFans = new ArrayList<FansVo>();
	private LJListView lv;// 自定义的可拉加载ListView
	private FansAdapter fansAdapter;

	private RoundPicture rp;
	/**
	 * Becomes "" after a load-more page of fewer than 10 rows.
	 */
	private String lastId;//上一次加载的记录中的最后一条记录的id号,作为初始位置的标记信息
	
	private MyProgress mp;
	private Parser parser;
	
	private AsyncHttpClient asyncHttpClient;
	private HashMap<String, Object> map;
	/**
	 * These codes serve as Message.what and also as the handlerCase passed to getFans; onNoNetWork
	 * compares against the literal values 0 and 3.
	 */
	private final int GETFANS = 0;
	private final int ATTENTION = 1;
	private final int CANCELFOLLOW = 2;
	private final int LASTMORE = 3;
	/**
	 * State of the row whose button was tapped last; handler reads it when the follow or unfollow
	 * reply arrives.
	 */
	private String isFollow;
	private String isFans;
	private TextView publicTv;
	/**
	 * "0" when the listed user is the current user, "1" otherwise; getView hides the current
	 * user's own row when it is "0".
	 */
	private String my = "1";
	private int positionFlag=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once with the pager as parent for layout params, but not attached; onCreateView
		// returns this same view each time.
		rootView = getActivity().getLayoutInflater().inflate(
				R.layout.fans_layout,
				(ViewGroup) getActivity().findViewById(R.id.viewpager), false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup p = (ViewGroup) rootView.getParent();
		// Runs on every view creation, so each one refetches the first page.
		initView();
		return rootView;
	}

	public void initView() {
		// Needs arguments to be set before the view is created; getString returns "" if the "fuid"
		// key is missing.
		fuid = getArguments().getString("fuid", "");
		if(Utils.getUid().equals(fuid))my="0";else my="1";
		lv = (LJListView) rootView.findViewById(R.id.fans_lv);
		mp = new MyProgress(getActivity(), 0);
		rp = new RoundPicture();
		// Runs after lv and mp are assigned, because getFans starts mp and its callbacks use lv.
		// Mode 0 is GETFANS; showLoading 0 shows the progress dialog.
		getFans("", 0, 0);
		lv.setPullRefreshEnable(false);
		lv.setPullLoadEnable(true, "");
		lv.setIsAnimation(false);
		lv.setXListViewListener(this);// 对可拉加载ListView的监听器进行初始化
		lv.getHeader().getContainer()
				.setBackgroundResource(R.color.comment_bg1);
		lv.getFooter().getContentView()
				.setBackgroundResource(R.color.comment_bg1);
		Drawable d = getActivity().getResources().getDrawable(
				R.color.comment_bg1);
		lv.getListView().setDivider(d);// 设置lv上的分割线
		lv.getHeadText().setTextColor(getResources().getColor(R.color.flush));
		lv.getHeadTimeText().setTextColor(
				getResources().getColor(R.color.flush));
		lv.getHeadTime2Text().setTextColor(
				getResources().getColor(R.color.flush));
	}

	/** 获取粉丝列表 */
	public void getFans(String lastId, final int handlerCase, int showLoading) {
		if (!NetUtil.hasNetwork(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		} else {
			if (showLoading == 0) {
				mp.start();
			}
			parser = new Parser();
			map = new HashMap<String, Object>();
			parser.action = getString(R.string.action_get_fans);
			parser.request = "post";
			map.put("fuid", fuid);
			map.put("uid", Utils.getUid());
			map.put("device_token", DeviceInfo.UUID);
			map.put("last_id", lastId);
			parser.map = map;
			parser.context = getActivity();
			asyncHttpClient = AsyncHttpClient.getInstance();
			asyncHttpClient.execute(parser, new OnResultListenerAdapter() {
				@Override
				public <T extends Parser> void onSuccess(T _return,
						int resultCode) {
					super.onSuccess(_return, resultCode);
					// Ends both list indicators before the result is handed to the main-thread
					// handler.
					lv.stopLoadMore();
					lv.stopRefresh();
					Message msg = Message.obtain();
					try {
						msg.what = handlerCase;
						Bundle data = new Bundle();
						data.putString("data", _return.back);
						msg.setData(data);
						System.out.println("back--999--" + _return.back);
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = -2;
					}
					handler.sendMessage(msg);
				}

				@Override
				public <T extends Parser> void onNoNetWork(T _return,
						int resultCode) {
					// Mode 0 scrolls to the top and ends the refresh indicator, and mode 3 ends
					// the load-more indicator; other modes only reach the superclass.
					if (handlerCase == 0) {
						lv.setSelection(0);
						lv.stopRefresh();
						DialogUtils.showNoNetWork(getActivity());
					} else if (handlerCase == 3) {
						lv.stopLoadMore();
						DialogUtils.showNoNetWork(getActivity());
					}
					super.onNoNetWork(_return, resultCode);
				};
			});
		}
	}

	/** 处理网络请求的返回结果,刷新粉丝列表和关注按钮的状态 */
	Handler handler = new Handler() {
		// Stops the progress dialog for every reply, even when none was started. Any exception
		// while parsing disables load-more.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mp.stop();
			Bundle bund = msg.getData();
			try {
				JSONObject json = new JSONObject(bund.getString("data"));
				int success = json.optInt("success");
				switch (msg.what) {
				case GETFANS:
					JSONArray jsonArray = json.getJSONArray("fans");
					// A batch under 10 rows counts as the last page: 7 rows turn load-more off, 10
					// rows keep it on. This check runs before success is tested.
					if (jsonArray.length() < 10) {
						lv.setPullLoadEnable(false, "");
					} else {
						lv.setPullLoadEnable(true, "");
					}
					if (success == 1) {
						// A first-page load replaces the whole list and sets a new adapter. lastId
						// takes the "id" of the final row, or "" for an empty array.
						listFans.clear();
						String id = "";
						for (int i = 0; i < jsonArray.length(); i++) {
							json = jsonArray.getJSONObject(i);
							String nick = json.optString("nick");
							Log.d("nick--", nick);
							String fansUid = json.optString("follow_uid");
							Log.d("follow_uid--", fansUid);
							String sign = json.optString("sign");
							String isFollow = json.optString("is_follow");
							String isFans = json.optString("is_fans");
							id = json.optString("id");
							FansVo fansBean = new FansVo(nick, fansUid, sign,
									isFollow, isFans);
							listFans.add(fansBean);
						}
						fansAdapter = new FansAdapter(listFans, getActivity());
						lv.setAdapter(fansAdapter);
						lastId = id;
					} else {
						Toast.makeText(getActivity(),
								json.optString("error"), Toast.LENGTH_LONG)
								.show();
					}
					break;
				case ATTENTION:
					if (success == 1) {
						Toast.makeText(getActivity(), "关注成功",Toast.LENGTH_LONG).show();
						// isFans "1" means the other user already follows back, so the label
						// becomes mutual; "0" gives the followed label. The stored row is updated
						// too, so later rebinds show the same state.
						if(isFans.equals("1")){
							publicTv.setText(getString(R.string.rl_publish_xhgz));
							publicTv.setBackgroundColor(getResources().getColor(R.color.fans_together_attention));
							listFans.get(positionFlag).setIsFollow("1");
							listFans.get(positionFlag).setIsFans("1");
						}else if(isFans.equals("0")){
							publicTv.setText(getString(R.string.af_attentioned));
							publicTv.setBackgroundColor(getResources().getColor(R.color.attentioned));
							listFans.get(positionFlag).setIsFollow("1");
							listFans.get(positionFlag).setIsFans("0");
						}
					} else {
						Toast.makeText(getActivity(),
								json.optString("error"), Toast.LENGTH_LONG).show();
					}
					break;
				// Unfollowing resets the label and isFollow to "0" but leaves isFans as it was.
				case CANCELFOLLOW:
					if (success == 1) {
						Toast.makeText(getActivity(), "取消成功",Toast.LENGTH_LONG).show();
						publicTv.setText(getString(R.string.af_attention));
						publicTv.setBackgroundColor(getResources().getColor(R.color.fans_attention));
						listFans.get(positionFlag).setIsFollow("0");
					} else {
						Toast.makeText(getActivity(),
								json.optString("error"), Toast.LENGTH_LONG).show();
					}
					break;
				case LASTMORE:
					// Appends to the list and refreshes the existing fansAdapter, which exists
					// only after a first-page load has succeeded.
					jsonArray = json.getJSONArray("fans");
					if (success == 1) {
						String id = "";
						if (jsonArray.length() < 10) {
							lv.setPullLoadEnable(false, "");
						} else {
							lv.setPullLoadEnable(true, "");
						}
						for (int i = 0; i < jsonArray.length(); i++) {
							json = jsonArray.getJSONObject(i);
							String nick = json.optString("nick");
							Log.d("nick--", nick);
							String fansUid = json.optString("follow_uid");
							Log.d("follow_uid--", fansUid);
							String sign = json.optString("sign");
							String isFollow = json.optString("is_follow");
							String isFans = json.optString("is_fans");
							id = json.optString("id");
							FansVo fansBean = new FansVo(nick, fansUid, sign,
									isFollow, isFans);
							listFans.add(fansBean);
						}
						fansAdapter.notifyDataSetChanged();
						// A short batch clears the cursor: with 4 rows lastId becomes "", and
						// load-more was already turned off above.
						if (jsonArray.length() < 10) {
							lastId = "";
						} else {
							lastId = id;
						}
					} else {
						Toast.makeText(getActivity(),
								json.optString("error"), Toast.LENGTH_LONG).show();
					}
					break;
				default:
					break;
				}
			} catch (Exception e) {
				lv.setPullLoadEnable(false, "");
				e.printStackTrace();
			}

		}
	};

	/**
	 * 自定义Adapter,实现数据与视图的绑定
	 */
	public class FansAdapter extends BaseAdapter {
		private List<FansVo> listFans;
		private Context context;
		BMDisplayProxy bp;

		public FansAdapter(List<FansVo> listFans, Context context) {
			this.listFans = listFans;
			this.context = context;
			bp = new BMDisplayProxy();
		}

		@Override
		public int getCount() {
			return listFans.size();
		}

		@Override
		public Object getItem(int i) {
			return listFans.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the view tag, so views are looked up only
			// when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fans_item_layout, null);
				holder.nick = (TextView) convertView
						.findViewById(R.id.fans_nick);
				holder.rightBtn = (TextView) convertView
						.findViewById(R.id.fans_right_btn);
				holder.headImage = (ImageView) convertView
						.findViewById(R.id.fans_head);
				holder.root = (RelativeLayout) convertView
						.findViewById(R.id.fans_item_root);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String fuid = listFans.get(position).getFansUid();
			// For uid "42" the URL is the host string plus "42headImg.jpg". For the current user,
			// the stored nick is replaced with the local one, and "?" plus the current time is
			// appended, so the URL differs on every bind.
			String imageUrl = getString(R.string.qiniu_host) + fuid
					+ "headImg.jpg";
			if (listFans.get(position).getFansUid().equals(Utils.getUid())) {
				listFans.get(position).setNick(Utils.getNick());
				imageUrl = getString(R.string.qiniu_host) + fuid
						+ "headImg.jpg?" + System.currentTimeMillis();
			}
			bp.display(imageUrl, holder.headImage,
					new ImageLoaderListenerAdapter() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							Bitmap b = rp
									.toRoundBitmap(loadedImage, 2);
							((ImageView) view).setImageBitmap(b);
							super.onLoadingComplete(imageUri, view, b);
						}
					});

			String nick = listFans.get(position).getNick();
			// Names longer than 10 characters keep their first 9 plus "...": 12 characters give 9
			// plus "...", while 10 characters stay whole.
			if (nick.length() > 10)
				nick = nick.substring(0, 9) + "...";
			holder.nick.setText(nick);
			String follow = listFans.get(position).getIsFollow();
			final String fans = listFans.get(position).getIsFans();
			final TextView tv = holder.rightBtn;
			final int positionOne=position;
			
			// Reset because a recycled row may have been hidden for the current user.
			convertView.setVisibility(View.VISIBLE);
			// The current user's own row is hidden entirely when viewing one's own fans; otherwise
			// it is shown without a button.
			if (listFans.get(position).getFansUid().equals(Utils.getUid())) {
				if(my.equals("0")){
					convertView.setVisibility(View.GONE);
					return convertView;
				}
				holder.rightBtn.setVisibility(View.GONE);
			}else{
				holder.rightBtn.setVisibility(View.VISIBLE);
			}
			
			if (follow.equals("1") && fans.equals("1")) {
				holder.rightBtn.setText(getString(R.string.rl_publish_xhgz));// 相互关注
				holder.rightBtn.setBackgroundColor(getResources().getColor(R.color.fans_together_attention));
			} else if (follow.equals("0")) {
				holder.rightBtn.setText(getString(R.string.af_attention));// 加关注
				holder.rightBtn.setBackgroundColor(getResources().getColor(R.color.fans_attention));
			} else if (follow.equals("1") && fans.equals("0")) {
				holder.rightBtn.setText(getString(R.string.af_attentioned));// 已关注
				holder.rightBtn.setBackgroundColor(getResources().getColor(R.color.attentioned));
			}
			
			holder.rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FansFragment.this.positionFlag=positionOne;
					FansFragment.this.publicTv = tv;
					// The action follows the button's current text, not the stored flags: the
					// mutual or followed label unfollows, and any other label follows. isFollow
					// and isFans are set after the request starts, but before handler can process
					// the reply, since both run on the main thread.
					if (tv.getText().toString().equals(getString(R.string.rl_publish_xhgz)) || tv.getText().toString().equals(getString(R.string.af_attentioned))) {// 取消关注
						cancelAttention(listFans.get(positionOne).getFansUid());
					} else {// 加关注
						attention(listFans.get(positionOne).getFansUid());
					}
					FansFragment.this.isFollow = listFans.get(positionOne).getIsFollow();// 是否关注
					FansFragment.this.isFans = listFans.get(positionOne).getIsFans();// 是否是粉丝
				}
			});

			holder.headImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Records an analytics event, then opens the tapped user's profile.
					MobclickAgent.onEvent(v.getContext(),
							"personal_fansothers_hits");
					Utils.headStart(listFans.get(positionOne).getFansUid(),
							context);
				}
			});
			return convertView;
		}

	}

	/** 关注其他用户 */
	private void attention(String fuid) {
		if (!NetUtil.hasNetwork(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		} else {
			mp.start();
			parser = new Parser();
			map = new HashMap<String, Object>();
			parser.action = getString(R.string.action_attention);
			parser.request = "post";
			map.put("follow_uid", fuid);
			map.put("uid", Utils.getUid());
			map.put("device_token", DeviceInfo.UUID);
			parser.map = map;
			parser.context = getActivity();
			asyncHttpClient = AsyncHttpClient.getInstance();
			asyncHttpClient.execute(parser, new OnResultListenerAdapter() {
				@Override
				public <T extends Parser> void onSuccess(T _return,
						int resultCode) {
					super.onSuccess(_return, resultCode);
					Message msg = Message.obtain();
					try {
						msg.what = ATTENTION;
						Bundle data = new Bundle();
						data.putString("data", _return.back);
						msg.setData(data);
						System.out.println("back--999--" + _return.back);
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = -2;
					}
					handler.sendMessage(msg);
				}

				@Override
				public <T extends Parser> void onNoNetWork(T _return,
						int resultCode) {
					super.onNoNetWork(_return, resultCode);
				};
			});
		}
	}

	/** 取消关注 */
	private void cancelAttention(String fuid) {
		if (!NetUtil.hasNetwork(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		} else {
			mp.start();
			parser = new Parser();
			map = new HashMap<String, Object>();
			parser.action = getString(R.string.action_cancel_attention);
			parser.request = "post";
			map.put("follow_uid", fuid);
			map.put("uid", Utils.getUid());
			map.put("device_token", DeviceInfo.UUID);
			parser.map = map;
			parser.context = getActivity();
			asyncHttpClient = AsyncHttpClient.getInstance();
			asyncHttpClient.execute(parser, new OnResultListenerAdapter() {
				@Override
				public <T extends Parser> void onSuccess(T _return,
						int resultCode) {
					super.onSuccess(_return, resultCode);
					Message msg = Message.obtain();
					try {
						msg.what = CANCELFOLLOW;
						Bundle data = new Bundle();
						data.putString("data", _return.back);
						msg.setData(data);
						System.out.println("back--999--" + _return.back);
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = -2;
					}
					handler.sendMessage(msg);
				}

				@Override
				public <T extends Parser> void onNoNetWork(T _return,
						int resultCode) {
					super.onNoNetWork(_return, resultCode);
				};
			});
		}
	}

	/**
	 * 下拉刷新通知
	 */
	@Override
	public void onRefresh() {
		// Reloads the first page without the progress dialog.
		getFans("", GETFANS, 1);
	}

	/**
	 * 上拉加载更多通知
	 */
	@Override
	public void onLoadMore() {
		// Continues from the cursor left by the previous batch.
		getFans(lastId, LASTMORE, 1);
	}

	static final class ViewHolder {
		TextView nick;
		ImageView headImage;
		TextView rightBtn;
		RelativeLayout root;
	}

}

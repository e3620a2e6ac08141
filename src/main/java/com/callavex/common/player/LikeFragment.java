/*
 * Shows the users who liked one item, identified by the vid and author_uid passed through
 * setBundle. getLike posts a request through AsyncHttpClient, and its success callback wraps the
 * raw response in a Message whose what is GETLIKE or LASTMORE. The handler parses that JSON and
 * either replaces or appends rows in listLike. Every LikeAdapter shares that list, so a notify
 * call redraws it. lastId keeps the id of the last row, and onLoadMore sends it as last_id to
 * fetch the next page. Server error 10006 opens LoginActivity, and onActivityResult reloads the
 * list or opens a profile once login returns.
 */
package com.callavex.common.player;

import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.ui.LJListView;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.ImageLoader.BMDisplayProxy;
import com.callavex.common.util.NetUtil;
import com.callavex.common.util.RoundPicture;
import com.callavex.common.util.TimeCount;
import com.callavex.common.util.Utils;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;
import com.callavex.view.mine.vo.LikeVo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类说明：点赞列表
 * 
 */
public class LikeFragment extends Fragment implements LJListView.IXListViewListener {

	private LJListView listView;
	private LikeAdapter likeAdapter;
	/**
	 * Set by setBundle and read again in initView; every request sends both values.
	 */
	private String vid;
	private String author_uid;
	/**
	 * The same list instance is handed to each LikeAdapter, so clearing or adding here and then
	 * notifying changes the rows shown.
	 */
	private List<LikeVo> listLike = new ArrayList<LikeVo>();
	private Bundle bundle;// 接受activity传过来的参数:文章id
	private TimeCount timeCount;
	private Parser parser;
	private AsyncHttpClient asyncHttpClient;
	@SuppressWarnings("rawtypes")
	private HashMap map;
	private View rootView;
	private RoundPicture roundPicture;
	/**
	 * Saved before the login screen opens, so onActivityResult with request code 1 can open this
	 * user's profile afterwards.
	 */
	private String likeId; // 需要查看第三方详情资料的用户id
	private Intent intent;

	public static final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	/**
	 * Per instance, so each LikeFragment keeps its own paging cursor.
	 */
	private String lastId;

	/**
	 * Used both as the Message.what value and to choose between replacing the rows and appending
	 * to them.
	 */
	private final int GETLIKE = 0;
	private final int LASTMORE = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once per instance against the viewpager for layout params, but not attached, so
		// onCreateView can return the same view each time the page is rebuilt.
		rootView=getActivity().getLayoutInflater().inflate(R.layout.like_layout, (ViewGroup) getActivity().findViewById(R.id.viewpager), false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When the page is rebuilt, rootView still sits in its old parent and must be detached
		// before reuse. Only rootView is removed from that parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null){
			parent.removeView(rootView);
			// setBundle sets needReload and getLike clears it, so reusing a view refetches only
			// when a new bundle arrived after the last request.
			if(needReload){  //当用户创建视图--->>销毁视图时才加载
				getLike("", GETLIKE);
			}
			Log.v("massage--->>", "移除已存在的View");
		} else {
			// First creation: initView binds the list and starts the first load.
			initView();
		}
		return rootView;
	}

	/**
	 * Must be called before the view is created, because initView reads the bundle without a null
	 * check. A missing key becomes "".
	 */
	public void setBundle(Bundle b){
		needReload=true;
		bundle=b;
		vid = bundle.getString("vid", "");// 文章vid
		author_uid = bundle.getString("author_uid", "");// 文章作者uid
	}

	public Bundle getBundle(){
		return bundle;
	}

	private boolean needReload = true;

	public void initView() {
		Bundle bundle = getBundle();
		vid = bundle.getString("vid", "");// 文章vid
		author_uid = bundle.getString("author_uid", "");// 文章作者uid
		listView = (LJListView) rootView.findViewById(R.id.like_lv);
		roundPicture = new RoundPicture();
		timeCount = new TimeCount();
		// An empty last_id asks for the first page. The reply comes back later through the
		// handler, so the list setup below still runs first.
		getLike("", GETLIKE);

		// Pull-to-refresh is off, which is why onRefresh is empty; only the load-more footer
		// triggers further requests.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true, "");
		listView.setIsAnimation(false);
		listView.setXListViewListener(this);
		listView.getHeader().getContainer()
				.setBackgroundResource(R.color.comment_bg1);
		listView.getFooter().getContentView()
				.setBackgroundResource(R.color.comment_bg1);

		// 用java代码实现分隔线
		Drawable dr = getActivity().getResources().getDrawable(
				R.color.comment_bg1);// 获取分割线的颜色
		listView.getListView().setDivider(dr);// 设置分隔线

	}

	/** 获取点赞列表 */
	public void getLike(String laseId, final int i) {
		// Cleared even when there is no network, so a failed attempt does not cause a reload on
		// the next view reuse.
		needReload=false;
		if (!NetUtil.hasNetwork(getActivity())) { // 判断网络
			Toast.makeText(getActivity(), getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		} else {
			parser = new Parser();
			map = new HashMap();
			parser.action = getString(R.string.action_get_like_list);
			parser.request = "post";
			map.put("device_token", DeviceInfo.UUID);
			map.put("vid", vid);
			map.put("author_uid", author_uid);
			// Empty for the first page; otherwise the id of the last row already shown.
			map.put("last_id", laseId);
			parser.map = map;
			parser.context = getActivity();
			asyncHttpClient = AsyncHttpClient.getInstance();
			asyncHttpClient.execute(parser, new OnResultListenerAdapter() {

				@SuppressWarnings("static-access")
				@Override
				public <T extends Parser> void onSuccess(T parser, int statusCode) {	
					super.onSuccess(parser, statusCode);
					listView.stopLoadMore();
					listView.stopRefresh();
					Message msg = Message.obtain();
					try {
						// The request kind travels in what, so the handler knows whether to
						// replace or append.
						msg.what = i;// 需要定义上下拉的类型
						System.out.println("back--999--" + parser.back);
						Log.i("back--999----", parser.back);
						Bundle data = new Bundle();
						data.putString("data", parser.back);
						msg.setData(data);
					} catch (Exception e) {
						e.printStackTrace();
						msg.obj = e;
						msg.what = -2;
					}
					// Parsing and list changes are done in the handler rather than in this
					// callback, so they run on the handler's thread.
					handler.sendMessage(msg);
				}
				@Override
				public <T extends Parser> void onNoNetWork(T parser,
						int statusCode) {
					if (i == GETLIKE) {
						listView.setSelection(0);
						listView.stopRefresh();
						DialogUtils.showNoNetWork(getActivity());

					} else if (i == LASTMORE) {
						listView.stopLoadMore();
						DialogUtils.showNoNetWork(getActivity());
					}
					super.onNoNetWork(parser, statusCode);
				}

			});
		}

	}

	Handler handler = new Handler() {
		@SuppressWarnings("static-access")
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			JSONObject json;
			try {
				json = new JSONObject(data.getString("data"));
				// A missing or zero success falls back to error_code.
				// {"success":0,"error_code":10006} routes to the login case, while {"success":1}
				// routes to the row case.
				int success = json.optInt("success");
				if (success == 0) {
					success = json.optInt("error_code");
				}
				switch (msg.what) {
				case GETLIKE:
					switch (success) {
					case 1:
						listView.stopLoadMore();
						Log.i("json----", json.toString());

						listLike.clear();
						JSONArray likeArray = null;
						try {
							likeArray = json.optJSONArray("like");
							// A response without a "like" array is treated as an empty page.
							if (likeArray == null) {
								likeArray = new JSONArray();
							}
						} catch (Exception e) {
							listView.setPullLoadEnable(false, "");
							listLike.clear();
							likeAdapter=new LikeAdapter(listLike, getActivity());
							listView.setAdapter(likeAdapter);
							listView.stopLoadMore();
							break;
						}
						// Pages hold up to 10 rows, so a shorter page is taken as the last one: 7
						// rows disable load-more, while 10 rows keep it enabled.
						if (likeArray.length() < 10) {
							listView.setPullLoadEnable(false, "");
						} else {
							listView.setPullLoadEnable(true, "");
						}
						listLike.clear();
						// An empty first page with an adapter already bound only redraws the
						// now-empty list, and lastId keeps its old value. Without an adapter, the
						// loop below runs zero times, binds a new adapter and sets lastId to "".
						if (likeArray.length() == 0 && likeAdapter != null) {
							likeAdapter.notifyDataSetChanged();
							break;
						} else {
							for (int i = 0; i < likeArray.length(); i++) {
								json = likeArray.getJSONObject(i);
								String vid = json.optString("vid");
								String id = json.optString("id");
								String uid = json.optString("uid");
								String nick = json.optString("nick");
								String time = json.optString("add_time");
								LikeVo likeVo = new LikeVo(vid, id, uid, nick,
										time);
								listLike.add(likeVo);
							}
							/** 当Adapter已经存在的时候刷新数据 */
							if (likeAdapter == null) {
								likeAdapter = new LikeAdapter(listLike,
										getActivity());
								listView.setAdapter(likeAdapter);
							} else {
								likeAdapter.notifyDataSetChanged();
							}
							// If the rows run from id 31 down to 22, lastId becomes "22" and is
							// sent as last_id by the next onLoadMore.
							if (listLike.size() > 0) {// 设置lastID的值
								lastId = listLike.get(listLike.size() - 1)
										.getId();
							} else {
								lastId = "";
							}
						}
						break;
					// Request code 0 is what onActivityResult checks before reloading the first
					// page after login.
					case 10006:
						intent = new Intent(getActivity(), LoginActivity.class);
						intent.putExtra("activityFlag", "like");
						intent.putExtra("flag", true);
						startActivityForResult(intent, 0);
						break;
					// Any other code shows the server's "error" text.
					default:
						Toast.makeText(getActivity(),
								json.optString("error"), Toast.LENGTH_LONG)
								.show();
						break;
					}
					break;
				// Appends without clearing, and creates the adapter if no earlier GETLIKE load
				// did.
				case LASTMORE:
					switch (success) {
					case 1:
						listView.stopLoadMore();
						Log.i("json----", json.toString());

						JSONArray likeArray1 = null;
						try {
							likeArray1 = json.optJSONArray("like");
							if (likeArray1 == null) {
								likeArray1 = new JSONArray();
							}
						} catch (Exception e) {
							listView.setPullLoadEnable(false, "");
							likeAdapter=new LikeAdapter(listLike, getActivity());
							listView.setAdapter(likeAdapter);
							listView.stopLoadMore();
							break;
						}
						// Appending can only switch load-more off; it is switched back on only by
						// a full GETLIKE page of 10.
						if (likeArray1.length() < 10) {
							listView.setPullLoadEnable(false, "");
						}
						for (int i = 0; i < likeArray1.length(); i++) {
							json = likeArray1.getJSONObject(i);
							String vid = json.optString("vid");
							String id = json.optString("id");
							String uid = json.optString("uid");
							String nick = json.optString("nick");
							String time = json.optString("add_time");
							LikeVo likeVo = new LikeVo(vid, id, uid, nick, time);
							listLike.add(likeVo);
						}
						/** 当Adapter已经存在的时候刷新数据 */
						if (likeAdapter == null) {
							likeAdapter = new LikeAdapter(listLike, getActivity());
							listView.setAdapter(likeAdapter);
						} else {
							likeAdapter.notifyDataSetChanged();
						}
						if (listLike.size() > 0) {// 设置lastID的值
							lastId = listLike.get(listLike.size() - 1).getId();
						} else {
							lastId = "";
						}
						break;
					case 10006:
						intent = new Intent(getActivity(), LoginActivity.class);
						intent.putExtra("activityFlag", "like");
						intent.putExtra("flag", true);
						startActivityForResult(intent, 0);
						break;
					default:
						Toast.makeText(getActivity(),
								json.optString("error"), Toast.LENGTH_LONG)
								.show();
						Toast.makeText(getActivity(),
								"like", Toast.LENGTH_SHORT).show();
						break;
					}
					break;
				}

			} catch (JSONException e) {
				// On malformed JSON the list stops offering more pages and is rebound to whatever
				// rows it already holds.
				e.printStackTrace();
				listView.setPullLoadEnable(false, "");
				likeAdapter=new LikeAdapter(listLike, getActivity());
				listView.setAdapter(likeAdapter);
				listView.stopLoadMore();
			}
		}
	};

	/**
	 * Non-static, so it uses the fragment's getString, roundPicture, timeCount, likeId and intent.
	 */
	public class LikeAdapter extends BaseAdapter {

		public LikeAdapter(List<LikeVo> listLike, Context context) {
			this.listLike = listLike;
			this.context = context;
			bp = new BMDisplayProxy();
			initImageLoader();
		}

		private List<LikeVo> listLike;
		private Context context;
		protected ImageLoader imageLoader = ImageLoader.getInstance();
		private DisplayImageOptions options;
		BMDisplayProxy bp;

		@Override
		public int getCount() {
			return listLike.size();
		}

		@Override
		public Object getItem(int position) {
			return listLike.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A row view is inflated only when none is recycled; its child views are cached in the
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.like_item_layout, null);
				holder.headImage = (ImageView) convertView
						.findViewById(R.id.like_item_head);
				holder.nick = (TextView) convertView
						.findViewById(R.id.like_item_nick);
				holder.time = (TextView) convertView
						.findViewById(R.id.like_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The head image URL is the host string plus the uid plus "headImg.jpg".
			String url = getString(R.string.qiniu_host)
					+ listLike.get(position).getUid() + "headImg.jpg";
			// The current user's row gets a timestamp query, so the URL differs on every bind and
			// a cached image stored under an older URL is not reused. The row's nick is also
			// replaced with the stored one.
			if(listLike.get(position).getUid().equals(Utils.getUid())){
				String path = getString(R.string.qiniu_host)
						+ listLike.get(position).getUid() + "headImg.jpg?" + System.currentTimeMillis();
				url=path;
//头像和昵称同时修改
				listLike.get(position).setNick(Utils.getNick());
			}
			imageLoader.displayImage(url,
					holder.headImage, options, new SimpleImageLoadingListener() {
						@SuppressWarnings("static-access")
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// Loaded avatars are redrawn as round bitmaps before they are shown.
							Bitmap bitmap = roundPicture.toRoundBitmap(
									loadedImage, 2);
							((ImageView) view).setImageBitmap(bitmap);
						}

						// No handling here; the fail image in options covers errors.
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}
					});
			holder.nick.setText(listLike.get(position).getNick());
			holder.time.setText(timeCount
					.getTime(listLike.get(position).getTime()));
			
			holder.headImage.setOnClickListener(new BaseActivity.UMOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// A logged-in user opens the profile directly; otherwise the uid is saved and
					// login opens with request code 1.
					if(Utils.getLoginState()){
						Utils.headStart(listLike.get(position).getUid(),context);
					}else{
						likeId=listLike.get(position).getUid();
						intent=new Intent(getActivity(),LoginActivity.class);
						startActivityForResult(intent, 1);
					}
				}
			}, "vediodetail_ltopersonal_quantities"));
			return convertView;
		}

		/**
		 * 初始化加载图片的三方插件
		 * 
		 */
		private void initImageLoader() {
			// The stub and failure images are the same default head. Images are cached in memory
			// and on disk and decoded as RGB_565.
			options = new DisplayImageOptions.Builder()
					.showImageOnFail(R.drawable.icon_comment_head) // 设置图片加载或解码过程中发生错误显示的图片
					.showStubImage(R.drawable.icon_comment_head) // 设置图片下载期间显示的图片
					.resetViewBeforeLoading(false)
					.cacheInMemory(true).cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
					.displayer(new RoundedBitmapDisplayer(0))
					.build(); // 创建配置过得DisplayImageOption对象
		}
	}

	static final class ViewHolder {
		ImageView headImage;
		TextView nick;
		TextView time;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 1 after a login opened from server error 10006 reloads the first page. Result 1
		// after a login opened from an avatar tap opens the saved profile.
		if(requestCode == 0 && resultCode ==1){//刷新界面
			getLike("", GETLIKE);
		}else if(requestCode==1&&resultCode==1){
			Utils.headStart(likeId,getActivity());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Fetches the rows after lastId; the handler appends them.
		getLike(lastId, LASTMORE);
	}
}

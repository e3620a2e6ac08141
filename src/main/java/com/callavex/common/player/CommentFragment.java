/*
 * Shows the comment list for one video and lets the user post new comments or replies. The root
 * view is inflated once in onCreate and reused; onCreateView only detaches it from any earlier
 * parent. setBundle must run before the first onCreateView, because initView reads vid and
 * author_uid from that bundle. getComment and sendComment post requests through AsyncHttpClient
 * and pass the raw response string to handler, which parses it according to Message.what and
 * updates listComment, a list CommentAdapter shares by reference. The host supplies a
 * CommentCallBack, and login or emoji screens report back through onActivityResult by request
 * code.
 */
package com.callavex.common.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.share.Constant;
import com.callavex.common.ui.LJListView;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.MLog;
import com.callavex.common.util.NetUtil;
import com.callavex.common.util.RoundPicture;
import com.callavex.common.util.TimeCount;
import com.callavex.common.util.Tw;
import com.callavex.common.util.Utils;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;
import com.callavex.view.mine.vo.CommentVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论Fragment
 */
public class CommentFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener, LJListView.IXListViewListener{
	/**
	 * Replaced by a new adapter on every full first-page load; notified in place after appends and
	 * local posts.
	 */
	private CommentAdapter commentAdapter;
	/** 通用配置 */
	private Parser parser;
	/** 网络异步请求 */
	private AsyncHttpClient asyncHttpClient;
	/** 页面向服务器提交的参数 */
	private HashMap<String, Object> map;
	/** 评论数据列表 */
	private LJListView listView;
	/** 发送评论 */
	private RelativeLayout send;
	/**
	 * These static fields are shared by every instance of this class, so the most recent initView
	 * decides which input box and bottom bar they point to.
	 */
	public static EditText commentEt;
	public static InputMethodManager imm;
	/**
	 * These codes double as Message.what values; getComment passes its int argument straight into
	 * Message.what, so callers pass GETCOMMENT or LASTMORE.
	 */
	private final int GETCOMMENT = 0;
	private final int GETCOMMENTERROR = 1;
	private final int LASTMORE = 3;
	private final int SENDCOMMENT = 2;
	private Bundle bundle;
	private String vid;
	private Intent intent;
	private String author_uid;
	private String uid;
	/**
	 * An empty string asks the server for the first page, as every full reload does.
	 */
	private String lastId;
	/**
	 * The same list object is handed to CommentAdapter, so clearing or adding here changes what
	 * the adapter shows once it is notified.
	 */
	private List<CommentVo> listComment = new ArrayList<CommentVo>();
	private RoundPicture roundPicture;
	private TimeCount timeCount;
	private ImageView emojicon;
	public static RelativeLayout bottomRl;
	private Map<Integer, Integer> mapFlag = new HashMap<Integer, Integer>();
	/**
	 * Request code 9 comes back to onActivityResult, which then sends the text still in commentEt.
	 */
	private int loginRequestCode = 9;
	/**
	 * Lets the first tap or focus change on the input call toHideView once; later ones skip it.
	 */
	private boolean immFlag = true;
	private int h = 0;

	public void nullA() {
		rootView = null;
	}

	private View rootView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createCount++;
		// The pager is passed only to supply layout params; attachToRoot is false, so the view is
		// not added there and onCreateView returns it.
		rootView = getActivity().getLayoutInflater().inflate(R.layout.comment_layout, (ViewGroup) getActivity().findViewById(R.id.viewpager),false);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A parent means the cached view was shown before, so its views and listeners already
		// exist and it only has to be detached; the list reloads only if setBundle set needReload
		// since the last fetch.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if(p!=null){
			p.removeView(rootView);
			if(needReload){
			    getComment("", 0);
			}
			Log.v("massage--->>","移除已存在的View");
		}else{
			MLog.i("","---------comment");
			// initView must run before setListener, which uses send, emojicon, commentEt and
			// listView assigned in initView.
			initView();
			setListener();
		}
		return rootView;
	}
	private int createCount = 0;
	/**
	 * Set by setBundle and cleared by every getComment call, so reusing the cached view refetches
	 * only after a new bundle arrives.
	 */
	private boolean needReload = true;
	public void setBundle(Bundle b) {
		needReload = true;
		bundle = b;
		vid = bundle.getString("vid", "");
		author_uid = bundle.getString("author_uid", "");
	}
	
    public Bundle getBundle() {
        return bundle;
    }
	/** 初始化View*/
	public void initView() {

		Bundle bundle = getBundle();
        
		vid = bundle.getString("vid", "");
		author_uid = bundle.getString("author_uid", "");
	
		Activity a = getActivity();
		// imm stays null when detached; showSoftInput and hideSoftInput both check for that.
		if(a!=null){
			imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		listView = (LJListView) rootView.findViewById(R.id.comment_lv);
		send = (RelativeLayout) rootView.findViewById(R.id.comment_send);
		bottomRl = (RelativeLayout) rootView.findViewById(R.id.root_comment);
		commentEt = (EditText) rootView.findViewById(R.id.comment_et);
		/** 表情*/
		emojicon = (ImageView) rootView.findViewById(R.id.emojicon);
		/** 获取评论列表 */
		roundPicture = new RoundPicture();
		timeCount = new TimeCount();
		// The reply is delivered through handler's message queue, so it cannot be handled before
		// this method finishes the list setup below on the same thread.
		getComment("",0);
		// Pull-to-refresh is off (onRefresh is empty); loading more from the bottom calls
		// onLoadMore.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(true,"");
		listView.setIsAnimation(false);
		listView.getHeader().getContainer().setBackgroundResource(R.color.comment_bg1);
		listView.getFooter().getContentView().setBackgroundResource(R.color.comment_bg1);
		Drawable drawable = getActivity().getResources().getDrawable(R.color.comment_bg1);
		listView.getListView().setDivider(drawable);
	}
	
	/** 设定监听器 */
	public void setListener() {
		send.setOnClickListener(new BaseActivity.UMOnClickListener(this, "vediodetail_commentbutton_hits"));
		emojicon.setOnClickListener(this);
		commentEt.setOnClickListener(this);
		Tw tw = new Tw(commentEt, 71, this.getActivity(), this.getString(R.string.comment_limit), null);
		commentEt.addTextChangedListener(tw);
		commentEt.setOnFocusChangeListener(this);
		listView.setOnItemClickListener(this);
		listView.setXListViewListener(this);
		// Runs on every layout pass. The keyboard height is the root view height minus the bottom
		// of the visible frame: 1920 minus 1200 gives 720, so toHideView fires; a difference of 0
		// means no keyboard, so toShowView fires.
		commentEt.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {  
                @Override  
                public void onGlobalLayout() {  
                Rect r = new Rect();  
                //获取当前界面可视部分  
                rootView.getWindowVisibleDisplayFrame(r); 
                //获取根视图的高度  
                int screenHeight = commentEt.getRootView().getHeight();  
                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数  
                int heightDifference = screenHeight - r.bottom;
                if(heightDifference==0){
                	callBack.toShowView();
                }else if(heightDifference > 0){
                	callBack.toHideView();
                }
                }  
        });  
	}

	/** 设定监听事件 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_et:
			// Tapping the input clears the reply target, so the next send is a top-level comment
			// unless a row is tapped again.
			uid = "";
			callBack.onCall();
			if(immFlag){
				immFlag = false;
				callBack.toHideView();
			}
			break;
		case R.id.emojicon:
			callBack.toTrue();
			emojicon.setImageResource(R.drawable.emoj_face);
			// EmojiconFragment.class is launched as an activity; its result comes back to
			// onActivityResult, which restores the face icon and scrolls the bar back down.
			intent = new Intent(getActivity(),EmojiconFragment.class);
			startActivityForResult(intent,0);
			// Waits 300 ms, then raises the bottom bar by the emoji panel height on the main
			// thread; onActivityResult scrolls it back to 0.
			new Thread(){
				@Override
				public void run() {
					try {
						sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} finally {
						bottomRl.post(new Runnable() {
							@Override
							public void run() {
								callBack.toUpView();
								bottomRl.scrollTo(0, (int)(bottomRl.getResources().getDimension(R.dimen.emojicon_height)));
							}
						});
					}
					super.run();
				}
			}.start();
			break;
		case R.id.comment_send:
			// Hides the keyboard first, then either sends at once or goes through login with
			// request code 9.
			hideSoftInput();
			sendCommentAndCheck(loginRequestCode);
			break;
		}
	}

	/**
	 * last_id is the paging cursor, empty for the first page, and i becomes Message.what, so the
	 * handler knows whether to replace or append rows.
	 */
	public void getComment(String last_id,final int i) {
		needReload = false;
		// Offline, only a toast is shown; no request is made, and needReload has already been
		// cleared.
		if (!NetUtil.hasNetwork(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		} else {
			parser = new Parser();
			map = new HashMap<String,Object>();
			parser.action = getString(R.string.action_get_comment_list);
			parser.request = "post";
			map.put("device_token", DeviceInfo.UUID);
			map.put("vid",vid);
			map.put("author_uid",author_uid);
			map.put("last_id", last_id);
			parser.map = map;
			parser.context = getActivity();
			asyncHttpClient = AsyncHttpClient.getInstance();
			asyncHttpClient.execute(parser, new OnResultListenerAdapter() {
				
				@Override
				public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
					super.onSuccess(resultParser, resultCode);
					// Both indicators are stopped on success, whichever kind of load started the
					// request.
					listView.stopLoadMore();
					listView.stopRefresh();
					Message m = Message.obtain();
					try {
						m.what = i;
						Bundle bundle = new Bundle();
						// The response body travels as the string "data" in the message bundle;
						// the handler does all the JSON parsing.
						bundle.putString("data", resultParser.back);
						m.setData(bundle);
					} catch (Exception e) {
						e.printStackTrace();
						m.obj = e;
						// Handler's switch has no case for GETCOMMENTERROR, so a message marked
						// this way falls through to its default branch.
						m.what = GETCOMMENTERROR;
					}
					handler.sendMessage(m);
				}
				@Override
				public <T extends Parser> void onNoNetWork(T paramParser,int resultCode) {
					if(i == GETCOMMENT){
						listView.setSelection(0);
						listView.stopRefresh();
						DialogUtils.showNoNetWork(getActivity());
						super.onNoNetWork(paramParser, resultCode);
					}else if(i ==LASTMORE){
						listView.stopLoadMore();
						DialogUtils.showNoNetWork(getActivity());
					}
				}
				
			});
		}
	}

	/**
	 * reply_uid carries uid: empty for a top-level comment, or the uid of the row chosen in
	 * onItemClick.
	 */
	private void sendComment(String comment) {
		if (!NetUtil.hasNetwork(getActivity())) {
			Toast.makeText(getActivity(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		} else {
			parser = new Parser();
			map=new HashMap<String,Object>();
			parser.action = getString(R.string.action_send_comment);
			parser.request = "post";
			map.put("uid", Utils.getUid());
			map.put("device_token", DeviceInfo.UUID);
			map.put("vid",vid);
			map.put("author_uid",author_uid);
			map.put("comment",comment);
			map.put("reply_uid", uid);
			parser.map = map;
			parser.context = getActivity();
			asyncHttpClient = AsyncHttpClient.getInstance();
			asyncHttpClient.execute(parser, new OnResultListenerAdapter() {
				@Override
				public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
					super.onSuccess(resultParser, resultCode);
					Message m = Message.obtain();
					try {
						m.what = SENDCOMMENT;
						Bundle bundle = new Bundle();
						bundle.putString("data", resultParser.back);
						m.setData(bundle);
					} catch (Exception e) {
						e.printStackTrace();
						m.obj = e;
						m.what = GETCOMMENTERROR;
					}
					handler.sendMessage(m);
				}
				@Override
				public <T extends Parser> void onNoNetWork(T paramParser,int resultCode) {
					super.onNoNetWork(paramParser, resultCode);
				}
				@Override
                public <T extends Parser> void onErrLogin() {
					// Offers a new login before the adapter's default handling runs.
					showReLogin();
                    super.onErrLogin();
                }
			});
		}
	}

	/**
	 * Both callers pass loginRequestCode (9); after login, onActivityResult sends the comment for
	 * that code.
	 */
	private void sendCommentAndCheck(int sendCode){
		if(Utils.getLoginState()){
			sendComment(commentEt.getText().toString());
		}else{
			callBack.toTrue();
			intent = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(intent,sendCode);
		}
	}
	
	/**
	 * Reads "success" and, when it is 0, uses "error_code" as the key, so
	 * {"success":0,"error_code":10006} switches on 10006 and {"success":1} on 1.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message m) {

			Bundle bundle = m.getData();
			try {
				JSONObject json = new JSONObject(bundle.getString("data"));
				int key = json.optInt("success");
				if(key == 0){
					key = json.optInt("error_code");
				}
				switch (m.what) {
				case GETCOMMENT:
					switch (key) {
					case 1:
						listComment.clear();
						JSONArray arrayG = json.optJSONArray("comment");
						// A missing "comment" array is treated as empty, which clears the list and
						// shows no rows.
						if(arrayG==null){
							arrayG = new JSONArray();
						}
						// Fewer than 10 rows is taken as the last page: 7 rows turn load-more off,
						// 10 rows keep it on.
						if(arrayG.length()<10){
							listView.setPullLoadEnable(false, "");
						}else{
							listView.setPullLoadEnable(true, "");
						}
						for (int i = 0; i < arrayG.length(); i++) {
							JSONObject objectG = arrayG.getJSONObject(i);
							String vid = objectG.optString("vid");
							String id = objectG.optString("id");
							String uid = objectG.optString("uid");
							String nick = objectG.optString("nick");
							String ccontent = objectG.optString("content");
							String reply_uid = objectG.optString("reply_uid");
							String reply_nick = objectG.optString("reply_nick");
							String add_time = objectG.optString("add_time");
							CommentVo commentVo = new CommentVo(vid, id, uid, nick, ccontent, reply_uid, reply_nick, add_time);
							listComment.add(commentVo);
						}
						commentAdapter = new CommentAdapter(listComment, getActivity());
						listView.setAdapter(commentAdapter);
						if(listComment.size()>0){
							// Cursor for onLoadMore: the id of the last row, kept per instance of
							// this fragment.
							lastId = listComment.get(listComment.size()-1).getId();
						}else{
							lastId = "";
						}

						break;
					// 10006 opens LoginActivity with request code 1; onActivityResult reloads the
					// first page for that code.
					case 10006:
						callBack.toTrue();
						intent = new Intent(getActivity(), LoginActivity.class);
						intent.putExtra("activityFlag", "comment");
						intent.putExtra("flag", true);
						startActivityForResult(intent,1);
						break;
						default:
							Toast.makeText(getActivity(), json.optString("error"), Toast.LENGTH_LONG).show();
							break;
					}
					break;
				case SENDCOMMENT:
					switch (key) {
					case 1:
						Toast.makeText(getActivity(),"评论提交成功", Toast.LENGTH_LONG).show();
						commentEt.setHint("写一条评论");
						MobclickAgent.onEvent(getActivity(), "vediodetail_successcomments");
						// The cast requires the host activity to be VideoPlayerActivity, which
						// shows the updated count.
						++Constant.commentCount;
						((VideoPlayerActivity)getActivity()).setCommentCount(Constant.commentCount);
							// Built before commentEt is cleared below, so the new row holds the
							// sent text, the local uid and nick, an empty id and the current time
							// in seconds.
							CommentVo commentVo = new CommentVo(vid,"",Utils.getUid(),Utils.getNick(),commentEt.getText().toString(),"","","" + System.currentTimeMillis()/1000);
							listComment.add(0, commentVo);
							if(listComment.size()<10){
								listView.setPullLoadEnable(false, "");
							}
						if(uid == null){
							uid = "";
						}
							if(listComment.size()<10){
								listView.setPullLoadEnable(false, "");
							}
							// A top-level post is shown from the local row; a reply clears the
							// list and reloads the first page from the server instead.
							if(uid.equals("")){
								if(commentAdapter==null){
										commentAdapter = new CommentAdapter(listComment, getActivity());
										listView.setAdapter(commentAdapter);
								}else{
									mapFlag.clear();
									commentAdapter.notifyDataSetChanged();
								}
							}else{
								listComment.clear();
								getComment("",0);
							}
							commentEt.setText("");
						hideSoftInput();
						break;
					case 10006:
						callBack.toTrue();
						intent = new Intent(getActivity(), LoginActivity.class);
						intent.putExtra("activityFlag", "comment");
						intent.putExtra("flag", true);
						// Request code 2 has no branch in onActivityResult, so after this login
						// the comment is not sent again unless the result code is 2.
						startActivityForResult(intent,2);
						break;
					case 10010:
						Toast.makeText(getActivity(), getString(R.string.comment_no_null), Toast.LENGTH_LONG).show();
						break;
					default:
						Toast.makeText(getActivity(), json.optString("error"), Toast.LENGTH_LONG).show();
						break;
					}
					break;
				case LASTMORE:
					switch (key) {
					case 1:
						// Unlike the first-page case, getJSONArray throws when "comment" is
						// missing; the JSONException is caught below and nothing changes.
						JSONArray arrayL = json.getJSONArray("comment");
						if(arrayL.length()<10){
							listView.setPullLoadEnable(false, "");
						}
						for (int i = 0; i < arrayL.length(); i++) {
							JSONObject objectL = arrayL.getJSONObject(i);
							String vid = objectL.optString("vid");
							String id = objectL.optString("id");
							String uid = objectL.optString("uid");
							String nick = objectL.optString("nick");
							String ccontent = objectL.optString("content");
							String reply_uid = objectL.optString("reply_uid");
							String reply_nick = objectL.optString("reply_nick");
							String add_time = objectL.optString("add_time");
							CommentVo commentVo = new CommentVo(vid, id, uid, nick, ccontent, reply_uid, reply_nick, add_time);
							listComment.add(commentVo);
							
						}
						if(commentAdapter==null){
							commentAdapter = new CommentAdapter(listComment, getActivity());
							listView.setAdapter(commentAdapter);
						}else{
							commentAdapter.notifyDataSetChanged();
						}
						// Rows are appended after the existing ones, so the cursor moves to the
						// last row fetched.
						lastId = listComment.get(listComment.size()-1).getId();
						break;
					case 10006:
						callBack.toTrue();
						intent = new Intent(getActivity(), LoginActivity.class);
						intent.putExtra("activityFlag", "comment");
						intent.putExtra("flag", true);
						startActivityForResult(intent,1);
						break;
						default:
							Toast.makeText(getActivity(), json.optString("error"), Toast.LENGTH_LONG).show();
							break;
					}
					break;
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};
	/** 点击item，弹出软键盘 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// listComment index is position - 1, so the item at list position 1 is listComment.get(0).
		callBack.onCall();
		commentEt.setFocusable(true);
		commentEt.setFocusableInTouchMode(true);
		// requestFocus can fire onFocusChange, which clears uid; uid is set only after it, so the
		// reply target stays.
		commentEt.requestFocus();
		commentEt.setHint("回复：" + listComment.get(position - 1).getNick());
		showSoftInput();
		uid = listComment.get(position - 1).getUid();
		MobclickAgent.onEvent(getActivity(), "vediodetail_comment_replies");
	}
	
	/**
	 * The positive button logs in again with request code 5, after which onActivityResult sends
	 * the pending text; the negative button clears the stored uid.
	 */
	private void showReLogin(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setCancelable(true);
		dialog.setIcon(R.drawable.ic_launcher).setTitle(R.string.app_name).setMessage("账号已在其他设备登录").setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startLogin();
			}
		}).setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
                Utils.setUserUidNull();
            }
		}).show();
	}
	
	private void startLogin(){
		callBack.toTrue();
        intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("activityFlag", "comment");
        intent.putExtra("flag", true);
        startActivityForResult(intent,5);
	}
	
	/** 评论输入框获得焦点 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		uid = "";
		callBack.onCall();
		if(immFlag){
			immFlag = false;
			callBack.toHideView();
		}
	}

	/** 显示软键盘 */
	private void showSoftInput() {
		if (imm != null) {
			imm.showSoftInput(commentEt, 0);
		}
	}

	/** 隐藏软键盘 */
	public void hideSoftInput() {
		if (imm != null && commentEt != null) {
			imm.hideSoftInputFromWindow(commentEt.getWindowToken(), 0);
		}
	}
	/**
	 * Resets text and hint only; the reply target in uid is left as it is.
	 */
	public void clearView(){
		if(commentEt!=null){
			commentEt.setText("");
			commentEt.setHint("写一条评论");
		}
	}
	/** 评论列数据的Adapter */
	public class CommentAdapter extends BaseAdapter{

		private List<CommentVo> listComment;
		private Context context;
		
		public CommentAdapter(List<CommentVo> listComment, Context context){
			this.listComment = listComment;
			this.context = context;
			initImageLoader();
		}
		
		@Override
		public int getCount() {
			return listComment.size();
		}

		@Override
		public Object getItem(int position) {
			return listComment.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		protected ImageLoader imageLoader = ImageLoader.getInstance();
        private DisplayImageOptions options;
	
		@Override
		public View getView(final int i, View view, ViewGroup parent) {
			ViewHolder viewHolder;
			if(view==null){
				viewHolder = new ViewHolder();
				view = LayoutInflater.from(context).inflate(R.layout.comment_item_layout, null);
				viewHolder.headImage = (ImageView) view.findViewById(R.id.comment_item_head);
				viewHolder.nick = (TextView) view.findViewById(R.id.comment_item_nick);
				viewHolder.content = (TextView) view.findViewById(R.id.comment_item_content);
				viewHolder.time = (TextView) view.findViewById(R.id.comment_time);
				viewHolder.rlBackground = (RelativeLayout) view.findViewById(R.id.rl_background);
				view.setTag(viewHolder);
			}else{
				viewHolder=(ViewHolder) view.getTag();
			}
			/** 设定头像 */
			viewHolder.headImage.setImageResource(R.drawable.icon_comment_head);
			final String imageUr = getString(R.string.qiniu_host) + listComment.get(i).getUid()+ "headImg.jpg";
			// For the current user a timestamp query is added, making the URL differ on each call,
			// and the row's nick is replaced with the local nick.
			if(listComment.get(i).getUid().equals(Utils.getUid())){
				String userLogo = getString(R.string.qiniu_host) + listComment.get(i).getUid()+ "headImg.jpg" + "?" + System.currentTimeMillis();
				listComment.get(i).setNick(Utils.getNick());
				imageLoader.displayImage(userLogo, viewHolder.headImage, options, new SimpleImageLoadingListener() {
	            	@Override
	            	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	            		// The loaded bitmap is replaced by the round version before it is shown.
	            		Bitmap circleBitmap = roundPicture.toRoundBitmap(loadedImage,2);
	            		((ImageView) view).setImageBitmap(circleBitmap);
	            	}
	            	@Override
	            	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	            		failReason.getCause();
	            	}
	            });
			}else{
				imageLoader.displayImage(imageUr, viewHolder.headImage, options, new SimpleImageLoadingListener() {
	            	@Override
	            	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	            		Bitmap circleBitmap = roundPicture.toRoundBitmap(loadedImage,2);
	            		((ImageView) view).setImageBitmap(circleBitmap);
	            	}
	            	@Override
	            	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	            		failReason.getCause();
	            	}
	            });
			}
			
			viewHolder.nick.setText(listComment.get(i).getNick());
			String riply_nick = listComment.get(i).getRiplyNick();
			// optString returns the text "null" for a JSON null, so that value counts as no reply
			// as well.
			if(riply_nick.equals("")||riply_nick==null||riply_nick.equals("null")){
				viewHolder.content.setText(listComment.get(i).getContent());
			}else{
				String rpply_content = "回复" + riply_nick + ": " + listComment.get(i).getContent();
				SpannableStringBuilder style=new SpannableStringBuilder(rpply_content);
				// Colours only the nick after the two-character prefix: for nick "Ann", the text
				// "回复Ann: hi" gets the span [2,5).
				style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.video_count_text_color)),2,riply_nick.length()+2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				viewHolder.content.setText(style);
			}
			viewHolder.time.setText(timeCount.getTime(listComment.get(i).getTime()));
			// Odd positions use comment_bg2 and even positions comment_bg1, giving alternating row
			// colours.
			if (i % 2!=0) {
				viewHolder.rlBackground.setBackgroundResource(R.color.comment_bg2);
			}else{
				viewHolder.rlBackground.setBackgroundResource(R.color.comment_bg1);
			}
			final int position = i;
			viewHolder.headImage.setOnClickListener(new BaseActivity.UMOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(Utils.getLoginState()){
						Utils.headStart(listComment.get(position).getUid(), context);
					}else{
						callBack.toTrue();
						// Logged out, the tapped row's uid is kept in commentId and login starts
						// with request code 10, after which onActivityResult opens that user.
						commentId = listComment.get(position).getUid();
						intent = new Intent(getActivity(), LoginActivity.class);
						startActivityForResult(intent,10);
					}
				}
			}, "vediodetail_ctopersonal_quantities"));
			return view;
		}
		
		private void initImageLoader() {
			// The comment head icon is shown both while loading and on failure; images are cached
			// in memory and on disk as RGB_565.
			options = new DisplayImageOptions.Builder()
					  .showImageOnFail(R.drawable.icon_comment_head)
					  .showStubImage(R.drawable.icon_comment_head)
			          .resetViewBeforeLoading(false)
			          .cacheInMemory(true)
			          .cacheOnDisc(true)
			          .imageScaleType(ImageScaleType.EXACTLY)
			          .bitmapConfig(Bitmap.Config.RGB_565)
			          .displayer(new RoundedBitmapDisplayer(0))
			          .build();
		}
	}
	/** Item中的各种View的ViewHolder */
	final static class ViewHolder {
		ImageView headImage;
		TextView nick;
		TextView content;
		TextView time;
		RelativeLayout rlBackground;
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	private String commentId;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// toFalse runs on every result, pairing with the toTrue call made before each
    	// startActivityForResult.
    	callBack.toFalse();
    	// Result code 0 (RESULT_CANCELED) skips everything else; any other code lowers the bottom
    	// bar first.
    	if(resultCode!=0){
    		emojicon.setImageResource(R.drawable.comment_face);
    		callBack.toDownView();
    		bottomRl.scrollTo(0, 0);
    		// Result code 2 sends, whichever screen returned it; only then is requestCode checked.
    		if(resultCode == 2){/**发送按钮*/
    			sendCommentAndCheck(loginRequestCode);
    		}else if(requestCode==1){
    			getComment("", 0);
    		}else if(requestCode==5){
    			sendComment(commentEt.getText().toString());
    		}else if(requestCode==9){
    			sendComment(commentEt.getText().toString());
    		}else if(requestCode==10){
    			// commentId is the uid of the row whose head was tapped.
    			Utils.headStart(commentId, getActivity());
    		}
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Used without null checks, so setCommentListener must be called before the view receives any
     * click, focus or layout event.
     */
    private CommentCallBack callBack;
    /** 设定监听器接口 */
    public interface CommentCallBack{
    	public void onCall();
    	public void toDownView();
    	public void toUpView();
    	public void toTrue();
    	public void toFalse();
    	public void toHideView();
    	public void toShowView();
    }
    /** 开放给Activity设置监听接口 */
    public void setCommentListener(CommentCallBack callBack) {
        this.callBack = callBack;
    }

	/**
	 * Left empty because pull-to-refresh is disabled in initView.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Asks for the page after lastId; the LASTMORE branch of handler appends it.
		getComment(lastId,LASTMORE);
	}
}

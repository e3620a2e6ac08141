/*
 * Lets the user pick up to five people from three lists (mutual follows, people followed, fans) or
 * from a nickname search, and writes the choice back into a Release before reopening the publish
 * screen. The intent extras yssz and atwho select one of three modes: allowed users, @-mentioned
 * users, or actors, and the mode decides which Release fields are read and written. Data arrives
 * through the handler, which chains three parser requests one after another and then builds a
 * de-duplicated search list. The current selection lives in friendList, which is shared by the
 * click handlers, the horizontal choice strip and back().
 */
package com.callavex.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.util.DialogUtils;
import com.callavex.common.util.MLog;
import com.callavex.common.util.MyProgress;
import com.callavex.video.adapter.ActorAdapter;
import com.callavex.video.adapter.ActorChoiceAdapter;
import com.callavex.video.jsonProvider.ActorParser;
import com.callavex.video.ui.HorizontalListView;
import com.callavex.video.vo.Friend;
import com.callavex.video.vo.Release;
import com.callavex.video1.VideoPublish1Activity;
import com.callavex.video1.ui.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布活动页面 发布时选择 演员功能
 */
public class VideoPublishActorActivity extends BaseActivity implements OnClickListener {

    private ImageButton back;

    private TextView tvTitle;

    private RelativeLayout rlNoSearch;

    private RelativeLayout rlSearch;

    private TextView tvSearch;

    private ImageView ivSearchLeft;

    private RelativeLayout rlSearchRight;

    private ImageView ivSearchRight;

    private EditText etSearch;

    private RelativeLayout rlSearch1;

    private TextView tvSearch1;

    private MyListView lvFriend;

    private MyListView lvFollow;

    private MyListView lvFans;

    private MyListView lvSearch;

    private RelativeLayout rlChoiceItem;

    private HorizontalListView hLv;

    private LinearLayout llPublishActor;

    private LinearLayout llPublishActorData;

    private List<Friend> friendData; // 互相关注

    private List<Friend> followData; // 关注的人

    private List<Friend> fansData; // 粉丝数据

    private List<Friend> searchList; // 搜索使用的 合并集合

    private ActorAdapter adapter1; // 互相关注adapter

    private ActorAdapter adapter2; // 关注的人adapter

    private ActorAdapter adapter3; // 粉丝 adapter

    private ActorAdapter searchAdapter; // 搜索adapter

    private ActorChoiceAdapter choiceAdapter; // 选择adapter

    private ActorParser parser;

    /**
     * Overwritten in preInit with the intent value, which defaults to 0, so the initial 2 never
     * takes effect; back() only branches on 1.
     */
    private int flag = 2; // 跳转来源，1 是从个人汇集页面跳转

    // 是否是 从 隐私设置页面 跳转的 参数
    private int yssz = 0;

    // @Who 页面跳转参数
    private int atwho = 0;

    private Release release;

    private Intent intent;

    private Context mContext;

    private MyProgress myProgress;

    // 定义查询结果集合
    private List<Friend> searchResultList = new ArrayList<Friend>();

    /**
     * The current selection: read from Release in preInit, changed by showHideItem and hideItem,
     * and written back into Release by back().
     */
    List<Friend> friendList;

    // 用于区分 互相关注、我关注的人、我的粉丝
    private int FRIEND = 0;

    private int FOLLOW = 1;

    private int FANS = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: preInit creates myProgress, the adapters and the parser that
        // initView, loadData and setListener use, and listeners are attached only after the views
        // exist.
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_publish_actors);
        preInit();
        initView();
        loadData();
        setListener();
    }

    @Override
    public void preInit() {
        mContext = this.context;
        myProgress = new MyProgress(mContext);
        adapter1 = new ActorAdapter(mContext);
        adapter2 = new ActorAdapter(mContext);
        adapter3 = new ActorAdapter(mContext);
        searchAdapter = new ActorAdapter(mContext);
        choiceAdapter = new ActorChoiceAdapter(mContext);

        intent = getIntent();
        // The extras are independent; yssz is checked before atwho, so if both are positive the
        // allowed-user mode wins.
        flag = intent.getIntExtra("flag", 0);
        yssz = intent.getIntExtra("yssz", 0);
        atwho = intent.getIntExtra("atwho", 0);
        // Release must be supplied, since its getters are called below without a null check.
        release = (Release) intent.getSerializableExtra("release");
        if (yssz > 0) {
            friendList = release.getYsszFriends();
        } else if (atwho > 0) {
            friendList = release.getAtWhoFriends();
        } else {
            friendList = release.getActorFriends();
        }

        // An empty list stands for "nothing chosen yet", so later code can call size() and add()
        // without null checks.
        if (friendList == null) {
            friendList = new ArrayList<Friend>();
        }

        // The same selection list object is handed to the parser.
        parser = new ActorParser(mContext, handler, friendList);
    }

    @Override
    public void initView() {

        llPublishActor = (LinearLayout) findViewById(R.id.ll_publish_actor_cont);

        llPublishActorData = (LinearLayout) findViewById(R.id.ll_publish_actor_data);

        back = (ImageButton) findViewById(R.id.iv_publish_actor_back);

        tvTitle = (TextView) findViewById(R.id.iv_publish_actor_title);

        rlNoSearch = (RelativeLayout) findViewById(R.id.rl_video_publish_no_search);

        rlSearch = (RelativeLayout) findViewById(R.id.rl_video_publish_actor_search);
        tvSearch = (TextView) findViewById(R.id.tv_video_publish_actor_search);
        ivSearchLeft = (ImageView) findViewById(R.id.iv_video_publish_actors_left);
        rlSearchRight = (RelativeLayout) findViewById(R.id.rl_video_publish_actors_cancel);
        ivSearchRight = (ImageView) findViewById(R.id.iv_video_publish_actors_cancel);
        etSearch = (EditText) findViewById(R.id.et_video_publish_actor_search);

        rlSearch1 = (RelativeLayout) findViewById(R.id.rl_video_publish_actor_search1);
        tvSearch1 = (TextView) findViewById(R.id.tv_video_publish_actor_search1);

        lvFriend = (MyListView) findViewById(R.id.lv_video_publish_xhgz);
        lvFollow = (MyListView) findViewById(R.id.lv_video_publish_gzdr);
        lvFans = (MyListView) findViewById(R.id.lv_video_publish_fans);
        lvSearch = (MyListView) findViewById(R.id.lv_video_publish_search);
        hLv = (HorizontalListView) findViewById(R.id.hl_video_publish_choice);

        rlChoiceItem = (RelativeLayout) findViewById(R.id.rl_choice_item);

        // The choice strip stays hidden until something is selected, and the search list until a
        // search is run.
        rlChoiceItem.setVisibility(View.GONE);
        lvSearch.setVisibility(View.GONE);

        lvFriend.setDivider(null);
        lvFollow.setDivider(null);
        lvFans.setDivider(null);
        lvSearch.setDivider(null);

        // Stopped in the handler when the first reply arrives.
        myProgress.start();

    }

    @Override
    public void loadData() {
        // 首先获取 互相关注好友信息
        parser.sendMsg(mContext.getString(R.string.video_publish_friend), 0);

        // 判断是否从隐私设置界面跳转
        if (yssz > 0) {
            tvTitle.setText(mContext.getString(R.string.tv_publish_zd));
        } else if (atwho > 0) {
            tvTitle.setText(mContext.getString(R.string.tv_publish_who));
        }

        // Shows people already chosen in an earlier visit, carried in through the Release.
        if (friendList != null && friendList.size() > 0) {
            rlChoiceItem.setVisibility(View.VISIBLE);
            choiceAdapter.setData(friendList);
            hLv.setAdapter(choiceAdapter);
        }

    }

    @Override
    public void setListener() {

        back.setOnClickListener(this);
        rlSearchRight.setOnClickListener(this);

        // 跳转到搜索页面
        rlSearch.setOnClickListener(this);
        tvSearch1.setOnClickListener(this);

        // 好友item 事件监听
        lvFriend.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tag the person with its source list before toggling, so a later tap in the
                // choice strip can restore this list's row colour.
                Friend friend = (Friend) parent.getAdapter().getItem(position);
                friend.setFlag(FRIEND);
                showHideItem(friendList, friend, view);
            }
        });

        // 我关注的人item 事件监听
        lvFollow.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Friend friend = (Friend) parent.getAdapter().getItem(position);
                friend.setFlag(FOLLOW);
                showHideItem(friendList, friend, view);

            }
        });

        // 我的粉丝 item 事件监听
        lvFans.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Friend friend = (Friend) parent.getAdapter().getItem(position);
                friend.setFlag(FANS);
                showHideItem(friendList, friend, view);
            }
        });

        // etSearch 内容变化 事件监听
        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing only restyles the cancel icon and search button; filtering runs when
                // tvSearch1 is clicked.
                ivSearchRight.setImageDrawable(mContext.getResources().getDrawable(R.drawable.search_cancel_pressed));
                tvSearch1.setBackgroundColor(mContext.getResources().getColor(R.color.video_publish_search_in));
                MLog.i(TAG, "搜索内容 : " + s.toString());
            }
        });

        // 搜索结果item 事件监听
        lvSearch.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Friend friend = (Friend) parent.getAdapter().getItem(position);
                showHideItem(friendList, friend, view);
            }
        });

        // 注册 选中人员 事件监听
        hLv.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Friend friend = (Friend) parent.getAdapter().getItem(position);
                hideItem(friend);
            }
        });

    }

    // 控制显示隐藏
    private void showHideItem(List<Friend> friendList, Friend friend, View view) {
        // 更新选择项目ui
        rlChoiceItem.setVisibility(View.VISIBLE);
        MLog.i(TAG, "=============");
        // Selection is capped at five: with five or more chosen, the click only shows the limit
        // toast and the list is left unchanged.
        if (friendList.size() < 5) {
            for (int i = 0; i < friendList.size(); i++) {
                Friend friend1 = (Friend) friendList.get(i);
                // People are matched by followUid, not by nickname or object identity.
                if (friend1.getFollowUid().equals(friend.getFollowUid())) {

                    TextView tvNick = (TextView) view.findViewById(R.id.tv_publish_actor_nick);
                    // tab_bg2 is the unselected nickname colour and white the selected one; the
                    // text view is looked up inside the clicked row.
                    tvNick.setTextColor(mContext.getResources().getColor(R.color.tab_bg2));
                    friendList.remove(friend);
                    if (friendList.size() == 0) {
                        rlChoiceItem.setVisibility(View.GONE);
                    }

                    // Setting the adapter again makes the strip redraw with the changed list.
                    choiceAdapter.setData(friendList);
                    hLv.setAdapter(choiceAdapter);
                    return;
                }
            }
            // Reached only when no entry matched, so the person is added and the row marked as
            // selected.
            TextView tvNick = (TextView) view.findViewById(R.id.tv_publish_actor_nick);
            tvNick.setTextColor(mContext.getResources().getColor(R.color.white));
            friendList.add(friend);
            choiceAdapter.setData(friendList);
            hLv.setAdapter(choiceAdapter);
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.tv_publish_actor_choice), Toast.LENGTH_LONG).show();
        }

    }

    // 移除选中人员并恢复列表中的昵称颜色
    private void hideItem(Friend friend) {
        // Looks up the row by a tag equal to followUid in the list named by the person's flag and
        // casts it to TextView, so the tagged view is expected to be the nickname text. A flag
        // other than the three values skips the recolouring but still removes the person.
        if (friend.getFlag() == FRIEND) {
            MyListView lv = lvFriend;
            View view = lv.findViewWithTag(friend.getFollowUid());
            TextView tvNick = (TextView) view;
            tvNick.setTextColor(mContext.getResources().getColor(R.color.tab_bg2));
        } else if (friend.getFlag() == FOLLOW) {
            MyListView lv = lvFollow;
            View view = lv.findViewWithTag(friend.getFollowUid());
            TextView tvNick = (TextView) view;
            tvNick.setTextColor(mContext.getResources().getColor(R.color.tab_bg2));
        } else if (friend.getFlag() == FANS) {
            MyListView lv = lvFans;
            View view = lv.findViewWithTag(friend.getFollowUid());
            TextView tvNick = (TextView) view;
            tvNick.setTextColor(mContext.getResources().getColor(R.color.tab_bg2));
        }

        // Hiding the strip when it empties mirrors showHideItem, so an empty selection never shows
        // an empty strip.
        friendList.remove(friend);
        if (friendList.size() == 0) {
            rlChoiceItem.setVisibility(View.GONE);
        }

        choiceAdapter.setData(friendList);
        hLv.setAdapter(choiceAdapter);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the back, search, cancel and search-button views are
        // registered with this listener in setListener.
        switch (v.getId()) {
        case R.id.ll_publish_actor_cont:
            hideLl(v);
            break;
        case R.id.iv_publish_actor_back:
            back();
            hideLl(v);
            break;
        case R.id.rl_video_publish_actor_search:
            onClickSearch();
            break;
        case R.id.rl_video_publish_actors_cancel:
            searchCancel(v);
            break;
        case R.id.tv_video_publish_actor_search1:
            searchItem(v);
            break;
        default:
            break;
        }
    }

    private void searchCancel(View v) {
        // Clearing the text and showing the data block again returns to the three-list view and
        // hides both search result states.
        etSearch.setText("");
        llPublishActorData.setVisibility(View.VISIBLE);
        lvSearch.setVisibility(View.GONE);
        rlNoSearch.setVisibility(View.GONE);
        hideLl(v);
    }

    private void searchItem(View v) {
        tvSearch1.setBackgroundColor(mContext.getResources().getColor(R.color.video_publish_xhgz_font));
        hideLl(v);
        // 循环遍历用户输入的昵称 进行更新显示
        searchResultList.clear();
        // searchList stays null until the fans reply is handled, so a search before then finds
        // nothing and shows the no-result panel.
        for (int i = 0; searchList != null && i < searchList.size(); i++) {
            // A plain case-sensitive substring test on the nickname; an empty query matches every
            // entry because any string contains "".
            if (searchList.get(i).getNick().contains(etSearch.getText().toString())) {
                searchResultList.add(searchList.get(i));
            }
        }

        // Exactly one of the three areas is visible afterwards: the data lists, the result list,
        // or the no-result panel.
        if (searchResultList.size() == 0) {
            llPublishActorData.setVisibility(View.GONE);
            lvSearch.setVisibility(View.GONE);
            rlNoSearch.setVisibility(View.VISIBLE);
        } else {
            searchAdapter.setData(searchResultList);
            lvSearch.setAdapter(searchAdapter);
            llPublishActorData.setVisibility(View.GONE);
            lvSearch.setVisibility(View.VISIBLE);
            rlNoSearch.setVisibility(View.GONE);
        }
    }

    /**
	 * 关闭键盘
	 * 
	 * @param v
	 */
	private void hideLl(View v) {
		// Any view in the window can supply the token, so the clicked view is passed in.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 显示键盘
	 * 
	 * @param view
	 */
	private void showKeyWord(View view) {
		InputMethodManager m = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles rather than shows, so it relies on the keyboard being hidden when the search box
		// is opened.
		m.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
    /**
	 * 返回发布活动页面
	 */
	private void back() {
		// The default destination; flag 1 switches it to the privacy page when yssz is positive,
		// else to VideoPublish1Activity.
		Class<?> aClass = VideoPublishActivity.class;
		MLog.i(TAG, "判断是否是从 隐私设置页面跳转=====" + yssz);
		// 判断是否是个人汇集界面跳转
		if (flag == 1) {
			// 判断是否是隐私设置页面跳转
			if (yssz > 0) {
				aClass = VideoPublishYsszActivity.class;
			} else {
				aClass = VideoPublish1Activity.class;
			}
		}
		intent = new Intent(this, aClass);
		// The privacy screen hands its result on to the publish screen that asked for it.
		if (aClass == VideoPublishYsszActivity.class) {
			intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		}
		// Passes the source flag on so the next screen can make the same choice when it returns
		// here.
		intent.putExtra("flag", flag);

		// Reads the selection through the strip's adapter rather than friendList.
		List<Friend> friends = choiceAdapter.getData();
		if (friends != null) {
			String temp = "";
			JSONArray jsonArry = new JSONArray();
			try {
				for (int i = 0; i < friends.size(); i++) {
					Friend friend = friends.get(i);
					MLog.i(TAG, "choiceAdapter========" + friend.toString());
					// Privacy and @ modes join nicknames with spaces, the actor mode with "/".
					// Example: nicks Ann and Bo give "Ann Bo " or "Ann/Bo/", always with a
					// trailing separator.
					if (yssz > 0 || atwho > 0) {
						temp = temp + friend.getNick() + " ";
					} else {
						temp = temp + friend.getNick() + "/";
					}

					// Each chosen person becomes {"uid": followUid, "nick": nick}, so two choices
					// yield a two-element JSON array string.
					JSONObject t = new JSONObject();
					t.put("uid", friend.getFollowUid());
					t.put("nick", friend.getNick());
					jsonArry.put(t);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			MLog.i(TAG, "返回之前str数据 ========" + temp);
			// The branch mirrors preInit, so the list read from a Release field is written back to
			// the same field together with its JSON and display text.
			if (yssz > 0) {
				release.setAllowUser(jsonArry.toString());
				release.setAllowUserStr(temp);
				release.setYsszFriends(friendList);
			} else if (atwho > 0) {
				release.setMarkUser(jsonArry.toString());
				release.setMarkUserStr(temp);
				release.setAtWhoFriends(friendList);
			} else {
				release.setActor(jsonArry.toString());
				release.setActorStr(temp);
				release.setActorFriends(friendList);
			}

		}
		// Release travels by value as a Serializable extra, so the next screen receives the
		// changes made above.
		intent.putExtra("release", release);
		startActivity(intent);
		// Finishing here means back navigation does not return to this picker.
		finish();
	}
	
	private void onClickSearch() {
		// Swaps the idle search bar for the editable one; the edit box is made focusable only now
		// so the keyboard opens on it.
		rlSearch.setVisibility(View.GONE);
		rlSearch1.setVisibility(View.VISIBLE);
		etSearch.setFocusable(true);
		etSearch.setFocusableInTouchMode(true);
		etSearch.requestFocus();
		// 自动显示键盘
		showKeyWord(etSearch);
	}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The Release is also written back and the previous screen started when the system back
        // key is pressed.
        back();
    }

    /**
     * 当前页面 handler
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply stops the progress indicator, including the first one.
            myProgress.stop();
            MLog.i(TAG, "VideoPublishActorActivity =========" + msg.arg1);
            // 需要重新登录
            if (msg.arg1 == 10006) {
                DialogUtils.showReLogin(VideoPublishActorActivity.this, 3);
            }

            // 更新好友adapter
            if (msg.arg1 == 1 && msg.arg2 == 0) {
                if (msg.obj != null) {
                    friendData = (List<Friend>) msg.obj;
                    adapter1.setData(friendData);
                    lvFriend.setAdapter(adapter1);
                }
                parser.sendMsg(mContext.getString(R.string.video_publish_follow), 1);
                return;
            }

            // 更新 我关注的adapter
            if (msg.arg1 == 1 && msg.arg2 == 1) {
                if (msg.obj != null) {
                    followData = (List<Friend>) msg.obj;
                    adapter2.setData(followData);
                    lvFollow.setAdapter(adapter2);
                }
                parser.sendMsg(mContext.getString(R.string.video_publish_fans), 2);
                return;
            }

            // The last reply in the chain; after it the search list is built and no further
            // request is sent.
            if (msg.arg1 == 1 && msg.arg2 == 2) {
                if (msg.obj != null) {
                    fansData = (List<Friend>) msg.obj;
                    adapter3.setData(fansData);
                    lvFans.setAdapter(adapter3);
                }
                // 获取用于搜索的集合
                searchList = parser.getSearchList();

                // 数据合并过程中有可能有 重名记录 去除用户id一致的记录
                for (int i = 0; i < searchList.size(); i++) {
                    for (int j = searchList.size() - 1; j > i; j--) {
                        if (searchList.get(i).getFollowUid().equals(searchList.get(j).getFollowUid())) {
                            searchList.remove(j);
                        }
                    }
                }

                MLog.i(TAG, "用于数据检查 的 list 数量为:  =====" + searchList.size());
                return;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

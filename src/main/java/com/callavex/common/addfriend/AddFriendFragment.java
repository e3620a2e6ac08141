/*
 * Shows one social network's friend list, or the address book when the network is null, inside
 * AddFriendActivity, with a search box, a letter side bar and a prompt to bind an unbound account.
 * init must store the network before onActivityCreated, because initView styles the views from it
 * and loadData checks its authorization. onActivityCreated wires views and listeners, and loads
 * data only once the activity reports it is complete. Friend lists come from the activity's
 * getSnsFriends both for the first load and for each search, and binding uses the activity's
 * UMSocialService. The softBoolean flag links the keyboard, the search icons and list scrolling.
 */
package com.callavex.common.addfriend;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.utils.OauthHelper;
import com.callavex.R;
import com.callavex.common.util.MLog;

/*
 * 添加好友-基础框架
 */
public class AddFriendFragment extends Fragment implements View.OnClickListener {
    private String TAG = "BaseAddFriendFragment";
    
    /**
     * Set in preInit; supplies the friend lists, keyboard control, friend reloading after binding
     * and the social service.
     */
    private AddFriendActivity parentActivity;
    
    /**
     * The list currently shown: the full list after loadData, or the filtered result after a
     * search.
     */
    private MyList<SnsFriend> mFriends;
    
    private View root;
    private ImageView leftFind;
    private TextView cenFind;
    private EditText findEt;
    /**
     * True while the search keyboard is hidden and the centered label shows; false after a tap
     * opened the keyboard. onClick, the scroll listener and resetSearch flip it.
     */
    private boolean softBoolean = true;
    /**
     * Null stands for the address book, which isAuth treats as bound and initView gives the letter
     * side bar.
     */
    private SHARE_MEDIA share_media;
    
    private RelativeLayout needBound;
    private Button boundBtn;
    private TextView boundTips;
    private View cover;
    private ListView friendsListView;
    private FrameLayout friendsContent;
    private SideBar sideBar;
    
    /**
     * Null until loadData finds the account bound; the text and side bar listeners skip their work
     * while it is null. Each search replaces it.
     */
    private MyFriendAdapter adapter;
    
    private ImageView line;
    
	private UMSocialService umSocialService;
    
    /**
     * Must be called before onActivityCreated, because initView and loadData read the network
     * stored here.
     */
    public void init(SHARE_MEDIA sns){
        share_media = sns;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        root = inflater.inflate(R.layout.add_friend_viewpager_layout, container,false);
        return root;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: preInit fetches the activity that the listeners and loadData use, and
        // initView finds the views that setListener attaches to.
        preInit();
        initView();
        setListener();
        // If the activity is not complete yet, nothing loads until loadData is called again.
        if(parentActivity.isComplete()){
            loadData();
        }
    }
    
    public void preInit(){
        parentActivity = (AddFriendActivity)getActivity();
		// Reuses the activity's social service, so the authorization in toBind runs on the same
		// controller.
		umSocialService = parentActivity.getUmSocialService();
    }
    
    public void initView(){
        leftFind = (ImageView)root.findViewById(R.id.find_image);
        line = (ImageView)root.findViewById(R.id.line);
        cenFind = (TextView)root.findViewById(R.id.tv_find);
        findEt = (EditText)root.findViewById(R.id.et_find_friend);
        //未绑定
        needBound = (RelativeLayout)root.findViewById(R.id.rl_need_bound);
        boundTips = (TextView) root.findViewById(R.id.tv_bound_tips);
        boundBtn = (Button)root
                .findViewById(R.id.bt_bound);
        cover = root.findViewById(R.id.cover);
        sideBar = (SideBar) root.findViewById(R.id.sidebar);
		TextView nameTips = (TextView) root.findViewById(R.id.name_tips);
		// The side bar shows the letter being touched in this hint view.
		sideBar.setTextView(nameTips);
		
        //好友列表
        friendsContent = (FrameLayout)root.findViewById(R.id.fl_friend_content);
        friendsListView = (ListView)root.findViewById(R.id.friends_lv);
        // Network-specific styling needs the views above to be found first.
        initView(share_media);
    }
    
    /**
     * 根据当前界面需要不同的UI展示
     */
    private void initView(SHARE_MEDIA share_media) {
        // Only SINA and TENCENT get their own find line; any other value, including null, shows
        // the alphabetical side bar and the address book line.
        if(share_media == SHARE_MEDIA.SINA){
            line.setImageResource(R.drawable.sina_add_friend_find_line);
        }else if(share_media == SHARE_MEDIA.TENCENT){
            line.setImageResource(R.drawable.tencent_add_friend_find_line);
        }else{
        	sideBar.setVisibility(View.VISIBLE);
        	line.setImageResource(R.drawable.addressbook_add_friend_find_line);
        }
    }
    
    public void setListener(){
        findEt.setOnClickListener(this);
        cenFind.setOnClickListener(this);
        boundBtn.setOnClickListener(this);
        cover.setOnClickListener(this);
        
        // Any scroll state change while the keyboard is open closes it and brings back the
        // centered search label, so scrolling the list dismisses the keyboard.
        friendsListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(!softBoolean){
                    parentActivity.hideIME();
                    softBoolean = true;
                    leftFind.setVisibility(View.INVISIBLE);
                    cenFind.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                
            }
        });
        
        findEt.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // No adapter means the list was never loaded because the account is unbound, so
                // typing filters nothing.
                if(adapter != null){
                    filterData(s.toString());
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {

            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //搜索框监听：键盘动作
        findEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                MLog.d(TAG, actionId+"\t"+event);
                // Only this action code hides the keyboard; returning false leaves the editor's
                // default handling in place for every action.
                if(actionId == 3){
                    ((AddFriendActivity)getActivity()).hideIME();
                }
                return false;
            }
        });
        
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (adapter != null) {
                    if (friendsListView != null) {
                        // Uses the first character of the touched letter; -1 means no friend is in
                        // that section, so the list does not move.
                        int position = adapter.getPositionForSection(s
                                .charAt(0));
                        if (position != -1) {
                            friendsListView.setSelection(position);
                        }
                    }
                }
			}
        });

    }
    
    public void loadData(){
        // isVisible is false before the fragment is shown, so an early call does nothing and
        // loadData must be called again later.
        if(!isVisible()) return;
        if(isAuth()){
            // The same source list that filterData later filters.
            mFriends = parentActivity.getSnsFriends(share_media);
            friendsContent.setVisibility(View.VISIBLE);
            friendsListView.setVisibility(View.VISIBLE);
            adapter = new MyFriendAdapter(getActivity(), mFriends);
            friendsListView.setAdapter(adapter);
            // Search is enabled only for a bound account; the else branch disables it and shows
            // the bind prompt.
            findEt.setEnabled(true);
            cenFind.setEnabled(true);
        }else{
            findEt.setEnabled(false);
            cenFind.setEnabled(false);
            showUnBound();
        }
    }
    
    private boolean isAuth(){
        // A null network is the address book, which needs no OAuth binding.
        if(share_media==null) return true;
        return OauthHelper.isAuthenticated(getActivity(), share_media);
    }
    /**
     * 当用户需要绑定账号时，UI变化
     */
    private void showUnBound() {
        // Guard for the address book, which has no bind prompt.
        if(share_media==null) {
            needBound.setVisibility(View.GONE);
            return;
        }
        needBound.setVisibility(View.VISIBLE);
        int btn_res;
        int tipsText;
        Drawable tipsIcon;
        // Any network other than SINA gets the TENCENT button, text and icon.
        if(share_media == SHARE_MEDIA.SINA){
            btn_res = R.drawable.shape_sina_bound;
            tipsText = R.string.no_bound_sina;
            tipsIcon = getResources().getDrawable(R.drawable.sina_add_friend);
            }else{
            btn_res = R.drawable.shape_tencent_bound;
            tipsText = R.string.no_bound_tencent;
            tipsIcon = getResources().getDrawable(R.drawable.tencent_add_friend);
        }
        boundTips.setText(tipsText);
        // Puts the icon in the top slot, above the text, at its intrinsic size.
        boundTips.setCompoundDrawablesRelativeWithIntrinsicBounds(null, tipsIcon, null, null);
        boundBtn.setBackgroundResource(btn_res);
    }
    private void filterData(String filterStr){
        // Filters the activity's full list rather than the current mFriends, so deleting
        // characters widens the results again: typing "ab" and then deleting back to "a" filters
        // the full list by "a". Empty text restores the whole list.
        MyList<SnsFriend> allFriends = parentActivity.getSnsFriends(share_media);
        if(TextUtils.isEmpty(filterStr)){
            mFriends = allFriends;
        }else{
            mFriends = allFriends.filter(filterStr);
        }
        // A new adapter is built on every text change, and the side bar jumps within whichever
        // adapter is current.
        adapter = new MyFriendAdapter(parentActivity,mFriends);
        friendsListView.setAdapter(adapter);
    }
    
    /**
     * 重置搜索
     */
    public void resetSearch(){
        if(!isVisible()) return;
        findEt.setFocusable(true);
        findEt.setFocusableInTouchMode(true);
        // Takes focus but hides the cursor; clearing the text next fires onTextChanged, which
        // reloads the full list when an adapter exists.
        findEt.requestFocus();
        findEt.requestFocusFromTouch();
        findEt.setText("");
        findEt.setCursorVisible(false);
        leftFind.setVisibility(View.INVISIBLE);
        cenFind.setVisibility(View.VISIBLE);
        // Returns to the keyboard-hidden state, so the next tap opens the keyboard again.
        softBoolean = true;
    }
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_find:
            case R.id.et_find_friend:
                // A tap on the label or the field toggles the keyboard. Only opening it swaps the
                // centered label for the left icon; closing it here leaves the icon until a scroll
                // or resetSearch.
                if(softBoolean){
                    parentActivity.showIME(findEt);
                    cenFind.setVisibility(View.GONE);
                    leftFind.setVisibility(View.VISIBLE);
                    softBoolean = false;
                }else{
                    parentActivity.hideIME();
                    softBoolean = true;
                }
                break;
            case R.id.bt_bound:
                // toBind then falls through to default, which only breaks.
                toBind();
            default:
                break;
        }
    }
    
    private void toBind(){
    	// Starts OAuth for the current network. Start, error and cancel are ignored, so only a
    	// completed authorization changes the UI.
    	umSocialService.doOauthVerify(getActivity(), share_media, new SocializeListeners.UMAuthListener() {
			
			@Override
			public void onStart(SHARE_MEDIA share_media) {
			}
			
			@Override
			public void onError(SocializeException e, SHARE_MEDIA share_media) {
			}
			
			@Override
			public void onComplete(Bundle bundle, SHARE_MEDIA share_media) {
				MLog.d(TAG, bundle+"");
				// Hides the bind prompt and asks the activity to reload friends for the network
				// that was just bound; the toast is posted through runOnUiThread.
				needBound.setVisibility(View.GONE);
				parentActivity.loadFriends(share_media);
				parentActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(parentActivity, "绑定成功", Toast.LENGTH_SHORT).show();
					}
				});
			}
			
			@Override
			public void onCancel(SHARE_MEDIA share_media) {
			}
		});
    }
    
}

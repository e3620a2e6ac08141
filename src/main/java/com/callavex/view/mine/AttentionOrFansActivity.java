/*
 * Shows one user's fans and followed users as two swipeable pages (index 0 fans, index 1
 * followed), each with a tappable header above the pager. preInit reads the starting page and the
 * user id from the intent. initView then builds or reuses the two fragments, gives both the id,
 * and selects the starting page. It must run before setListener, which needs the views it finds.
 * Page swipes and header taps both reload the chosen list and restyle the headers through
 * changView.
 */
package com.callavex.view.mine;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.addfriend.MyFragmentPagerAdapter;

import java.util.ArrayList;

/**
 * @ClassName: AttentionOrFansActivity
 * 				<p>
 *             关注列表或粉丝列表界面,使用ViewPager显示,可左右滑动.
 */
public class AttentionOrFansActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	Context context = null;
	private ViewPager pager = null;
	private ArrayList<Fragment> fragmentsList;
	private FansFragment fansFragment;
	private AttentionFragment attentionFragment;
	private ImageView ivBack;
	private RelativeLayout rlFansTitle;
	private RelativeLayout rlAttentionTitle;
	private TextView tvFansTitle;
	private TextView tvAttentionTitle;
	/**
	 * Starting page from the intent extra "flag": 0 for fans, 1 for followed users; defaults to 0.
	 */
	private int flag = 0;
	/**
	 * Id of the user whose lists are shown; handed to both fragments under the key "fuid".
	 */
	private String fuid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.attention_fans_layout);
		// preInit must come first, because initView reads flag and fuid.
		preInit();
		initView();
		setListener();
	}

	@Override
	public void preInit() {
		flag = getIntent().getIntExtra("flag", 0);
		fuid = getIntent().getStringExtra("fuid");
	}

	@Override
	public void loadData() {

	}

	@Override
	public void initView() {
		fragmentsList = new ArrayList<Fragment>();
		context = this;
		pager = (ViewPager) findViewById(R.id.viewpager);
		// Reuses the instance the fragment manager restored after recreation, so these fields and
		// the pages shown refer to the same objects.
		fansFragment = (FansFragment) findRestored(0);
		if (fansFragment == null) {
			fansFragment = new FansFragment();
		}
		attentionFragment = (AttentionFragment) findRestored(1);
		if (attentionFragment == null) {
			attentionFragment = new AttentionFragment();
		}
		
		fragmentsList.add(fansFragment);
		fragmentsList.add(attentionFragment);
		rlFansTitle = (RelativeLayout) findViewById(R.id.rl_fans_title);
		rlAttentionTitle = (RelativeLayout) findViewById(R.id.rl_attention_title);
		tvFansTitle = (TextView) findViewById(R.id.tv_fans_title);
		tvAttentionTitle = (TextView) findViewById(R.id.tv_attention_title);
		ivBack = (ImageView) findViewById(R.id.attention_fans_back);
		pager.setAdapter(new MyFragmentPagerAdapter(
				getSupportFragmentManager(), fragmentsList));
		pager.setCurrentItem(flag);
		// Only a fragment that has no arguments gets this bundle; a restored fragment keeps the
		// arguments it was saved with.
		Bundle b=new Bundle();
		b.putString("fuid", fuid);
		if (fansFragment.getArguments() == null) {
			fansFragment.setArguments(b);
		}
		if (attentionFragment.getArguments() == null) {
			attentionFragment.setArguments(b);
		}
		// The page-change listener is not registered yet, so the headers for page 1 are styled
		// directly here.
		if(flag==1){
			changView(1);
		}
	}

	/** The page that FragmentPagerAdapter restored at this position, by the tag that it gives. */
	private Fragment findRestored(int position) {
		return getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.viewpager + ":" + position);
	}

	@Override
	public void setListener() {
		pager.setOnPageChangeListener(this);
		rlFansTitle.setOnClickListener(this);
		rlAttentionTitle.setOnClickListener(this);
		ivBack.setOnClickListener(this);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		if (position == 0) {
			fansFragment.getFans("", 0, 1);
		} else if (position == 1) {
			attentionFragment.getAttention("", 0, 1);
		}
		changView(position);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onClick(View v) {
		// When setCurrentItem actually changes the page, onPageSelected also runs for the new
		// page.
		switch (v.getId()) {
		case R.id.attention_fans_back:
			finish();
			break;
		case R.id.rl_fans_title:
			fansFragment.getFans("", 0, 1);
			changView(0);
			pager.setCurrentItem(0);
			break;
		case R.id.rl_attention_title:
			attentionFragment.getAttention("", 0, 1);
			changView(1);
			pager.setCurrentItem(1);
			break;
		default:
			break;
		}

	}

	/**
	 * Index 0 highlights the fans header and index 1 the followed header; any other index leaves
	 * both headers unchanged.
	 */
	private void changView(int index) {
		if (index == 0) {
			rlFansTitle
					.setBackgroundResource(R.drawable.shape_fans_title_selected);
			rlAttentionTitle
					.setBackgroundResource(R.drawable.shape_attention_title);
			tvFansTitle.setTextColor(getResources().getColor(R.color.white));
			tvAttentionTitle.setTextColor(getResources().getColor(
					R.color.tab_bg));
		} else if (index == 1) {
			rlAttentionTitle
					.setBackgroundResource(R.drawable.shape_attention_title_selected);
			rlFansTitle.setBackgroundResource(R.drawable.shape_fans_title);
			tvFansTitle.setTextColor(getResources().getColor(R.color.tab_bg));
			tvAttentionTitle.setTextColor(getResources().getColor(R.color.white));
		}
	}
}

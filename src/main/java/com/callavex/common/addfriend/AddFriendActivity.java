/*
 * Shows three pages of friends to add, for Sina Weibo, Tencent Weibo and the phone's address book,
 * in a ViewPager whose tabs follow MEDIAS. loadData starts loadFriends for each source. The
 * address book is read on a worker thread, a bound SNS account is fetched through the share SDK,
 * and an unbound one finishes at once with an empty list. Each list then goes, on the UI thread,
 * to classify, which asks the server about the friends when the user is logged in. Next it goes to
 * done, which sorts the list, stores it in friends and reloads pages. The loading counter goes up
 * once per loadFriends and down once per done, and isComplete reports when it is back to zero.
 */
package com.callavex.common.addfriend;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.utils.OauthHelper;
import com.callavex.R;
import com.callavex.common.BaseActivity;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.share.ShareUtils;
import com.callavex.common.util.MLog;
import com.callavex.common.util.RoundPicture;
import com.callavex.common.util.Utils;
import com.callavex.common.util.manager.AppManager;
import com.callavex.common.util.manager.GuideUtils;
import com.callavex.common.util.net.AsyncHttpClient;
import com.callavex.common.util.net.OnResultListenerAdapter;
import com.callavex.common.util.net.Parser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 添加好友：新浪微博、腾讯微博、通讯录三个标签页，每页一个AddFriendFragment。
 * Friends of each source are gathered here (SNS friend lists through the share SDK, contacts from
 * the address book), then the server tells which of them use the app and which are already
 * followed (request action_sns_friends), which sets each friend's invite code.
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener {

	/** 标签页顺序：新浪、腾讯、通讯录（null） */
	private static final SHARE_MEDIA[] MEDIAS = { SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, null };

	private ImageView back;
	private ViewPager pager;
	/**
	 * tabs, fragments and MEDIAS share indexes: position i in each belongs to the same source.
	 */
	private TableItemView[] tabs = new TableItemView[MEDIAS.length];
	private AddFriendFragment[] fragments = new AddFriendFragment[MEDIAS.length];

	/** 每个来源的全部好友，键为null时是通讯录 */
	private final HashMap<SHARE_MEDIA, MyList<SnsFriend>> friends = new HashMap<SHARE_MEDIA, MyList<SnsFriend>>();
	/** 正在加载的来源数 */
	private int loading = 0;

	/**
	 * Share SDK service used to fetch SNS friend lists; preInit gives it the Sina SSO handler.
	 */
	private UMSocialService umSocialService;
	/**
	 * Kept so that onActivityResult can pass the SSO authorization result on to it.
	 */
	private SinaSsoHandler ssoHandler;
	private InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_friend_layout);
		AppManager.getInstance().addActivity(this);
		preInit();
		initView();
		setListener();
		loadData();
		// One-time hint for the name/pinyin search box.
		GuideUtils.getInstance().showSearchGuide(this);
	}

	@Override
	public void preInit() {
		umSocialService = ShareUtils.getUMSocialService();
		ssoHandler = new SinaSsoHandler();
		umSocialService.getConfig().setSsoHandler(ssoHandler);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void initView() {
		back = (ImageView) findViewById(R.id.af_back);
		pager = (ViewPager) findViewById(R.id.af_pager);
		tabs[0] = (TableItemView) findViewById(R.id.af_tab_sina);
		tabs[1] = (TableItemView) findViewById(R.id.af_tab_tencent);
		tabs[2] = (TableItemView) findViewById(R.id.af_tab_addressbook);

		ArrayList<Fragment> list = new ArrayList<Fragment>();
		for (int i = 0; i < MEDIAS.length; i++) {
			tabs[i].init(MEDIAS[i]);
			// A fragment restored after recreation is found under the tag FragmentPagerAdapter
			// gives its pages, so the restored instance is reused rather than a second copy being
			// added.
			fragments[i] = (AddFriendFragment) getSupportFragmentManager().findFragmentByTag(
					"android:switcher:" + R.id.af_pager + ":" + i);
			if (fragments[i] == null) {
				fragments[i] = new AddFriendFragment();
			}
			// init is called on new and restored fragments alike, giving each its source.
			fragments[i].init(MEDIAS[i]);
			list.add(fragments[i]);
		}
		pager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), list));
		// All three pages stay attached, so each can refresh when its friends arrive.
		pager.setOffscreenPageLimit(MEDIAS.length - 1);
		// The first tab is marked by hand, because ViewPager does not call onPageSelected for the
		// initial page.
		selectTab(0);
	}

	@Override
	public void setListener() {
		back.setOnClickListener(this);
		for (TableItemView tab : tabs) {
			tab.setOnClickListener(this);
		}
		// Tab clicks only move the pager, so this listener is the one place that updates the tab
		// highlight, whether the page changed by a swipe or a click.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				hideIME();
				selectTab(position);
				fragments[position].resetSearch();
			}
		});
	}

	@Override
	protected void loadData() {
		// loading is raised before each source starts. An unbound SNS source calls done inside
		// this loop: with Sina unbound, the counter goes 1, 0, then up again for Tencent.
		for (SHARE_MEDIA media : MEDIAS) {
			loadFriends(media);
		}
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			if (i == position) {
				tabs[i].select();
			} else {
				tabs[i].unSelect();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			hideIME();
			AppManager.getInstance().finishActivity(this);
			return;
		}
		for (int i = 0; i < tabs.length; i++) {
			// Only moves the pager; the page change listener updates the tabs.
			if (v == tabs[i]) {
				pager.setCurrentItem(i);
			}
		}
	}

	/**
	 * 所有来源都已加载完
	 */
	public boolean isComplete() {
		return loading == 0;
	}

	public UMSocialService getUmSocialService() {
		return umSocialService;
	}

	/**
	 * 某个来源的全部好友（sns为null时是通讯录）；还没有加载时为空列表
	 */
	public MyList<SnsFriend> getSnsFriends(SHARE_MEDIA sns) {
		MyList<SnsFriend> list = friends.get(sns);
		// A fresh empty list spares callers a null check. It is not stored, so changes made to it
		// are lost.
		return list == null ? new MyList<SnsFriend>() : list;
	}

	public void hideIME() {
		View focus = getCurrentFocus();
		// Nothing to hide when no view holds focus.
		if (focus != null && imm != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	public void showIME(EditText editText) {
		// The box is made focusable first, because requestFocus has no effect on a view that
		// cannot take focus.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		editText.setCursorVisible(true);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * （重新）加载一个来源的好友；完成后刷新对应的页面
	 */
	public void loadFriends(final SHARE_MEDIA sns) {
		// Each branch below hands its list to classify or done, and done lowers loading again.
		loading++;
		if (sns == null) {
			// Contacts are read off the UI thread; classify is then posted to the UI thread, where
			// the friends map and the pages are touched.
			new Thread() {
				@Override
				public void run() {
					final MyList<SnsFriend> list = readContacts();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							classify(sns, list);
						}
					});
				}
			}.start();
		} else if (OauthHelper.isAuthenticated(this, sns)) {
			umSocialService.getFriends(this, new SocializeListeners.FetchFriendsListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onComplete(int status, final List<UMFriend> umFriends) {
					final MyList<SnsFriend> list = new MyList<SnsFriend>();
					// A status other than 200, or a null list, leaves an empty list, which
					// classify passes straight to done.
					if (status == 200 && umFriends != null) {
						for (UMFriend umFriend : umFriends) {
							// setName also sets the friend's sort letter from the name's pinyin.
							SnsFriend friend = new SnsFriend(sns);
							friend.setSnsUid(umFriend.getFid());
							friend.setName(umFriend.getName());
							friend.setIcon(umFriend.getIcon());
							list.add(friend);
						}
					} else {
						MLog.e(TAG, "fetch friends of " + sns + " failed: " + status);
					}
					// classify is posted to the UI thread rather than run in the SDK callback.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							classify(sns, list);
						}
					});
				}
			}, sns);
		} else {
			// Not bound yet: the page shows the bind prompt until OAuth completes.
			done(sns, new MyList<SnsFriend>());
		}
	}

	/**
	 * 通讯录中有电话号码的联系人
	 */
	private MyList<SnsFriend> readContacts() {
		MyList<SnsFriend> list = new MyList<SnsFriend>();
		ContentResolver resolver = getContentResolver();
		Cursor cursor = null;
		try {
			// The phone table has one row per number, so a contact with two numbers becomes two
			// friends.
			cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER,
							ContactsContract.CommonDataKinds.Phone.CONTACT_ID }, null, null, null);
			// A null cursor gives an empty list.
			if (cursor == null) {
				return list;
			}
			// Decoded once and shared by every contact without a photo.
			Bitmap defaultHead = RoundPicture.toRoundBitmap(
					BitmapFactory.decodeResource(getResources(), R.drawable.icon_comment_head), 2);
			while (cursor.moveToNext()) {
				String phone = normalizePhone(cursor.getString(1));
				// Rows whose number is empty after normalizing are skipped.
				if (phone.length() == 0) {
					continue;
				}
				ContactFriend friend = new ContactFriend(null);
				// A contact without a display name is listed under its number.
				friend.setName(cursor.getString(0) == null ? phone : cursor.getString(0));
				friend.setPhone(phone);
				// The number doubles as the key sent to the server with type tel.
				friend.setSnsUid(phone);
				Bitmap head = null;
				Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
						cursor.getLong(2));
				InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri);
				if (is != null) {
					head = RoundPicture.toRoundBitmap(BitmapFactory.decodeStream(is), 2);
					is.close();
				}
				friend.setHeadImage(head != null ? head : defaultHead);
				list.add(friend);
			}
		} catch (Exception e) {
			// Any failure ends the scan, but the contacts read so far are still returned.
			MLog.e(TAG, "read contacts failed", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 去掉空格、横线和+86前缀
	 */
	private static String normalizePhone(String phone) {
		if (phone == null) {
			return "";
		}
		// Example: "+86 131-2345-6789" becomes "13123456789". Only a leading +86 is removed; other
		// country codes stay.
		String p = phone.replaceAll("[\\s-]", "");
		if (p.startsWith("+86")) {
			p = p.substring(3);
		}
		return p;
	}

	/**
	 * 向服务器查询这些好友中谁在用本应用、谁已关注，设置invite和id
	 */
	private void classify(final SHARE_MEDIA sns, final MyList<SnsFriend> list) {
		// With no friends or no login there is nothing to ask, so each friend keeps the invite it
		// already has.
		if (list.isEmpty() || !Utils.getLoginState()) {
			done(sns, list);
			return;
		}
		// keys joins every snsUid with commas; for example, uids 11, 22 and 33 give "11,22,33".
		StringBuilder keys = new StringBuilder();
		for (SnsFriend friend : list) {
			if (keys.length() > 0) {
				keys.append(',');
			}
			keys.append(friend.getSnsUid());
		}
		Parser parser = new Parser();
		parser.action = getString(R.string.action_sns_friends);
		parser.request = "post";
		parser.context = this;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("uid", Utils.getUid());
		map.put("device_token", DeviceInfo.UUID);
		// type tells the server what keys hold: Sina uids, Tencent uids, or phone numbers for the
		// address book (null sns).
		map.put("type", sns == SHARE_MEDIA.SINA ? "sina_uid" : sns == SHARE_MEDIA.TENCENT ? "tencent_uid" : "tel");
		map.put("keys", keys.toString());
		parser.map = map;
		AsyncHttpClient.getInstance().execute(parser, new OnResultListenerAdapter() {
			@Override
			public <T extends Parser> void onSuccess(T resultParser, int resultCode) {
				super.onSuccess(resultParser, resultCode);
				try {
					JSONObject json = new JSONObject(resultParser.back);
					JSONArray array = json.optJSONArray("friends");
					HashMap<String, JSONObject> users = new HashMap<String, JSONObject>();
					// Replies are indexed by key, then matched to friends. For example, an entry
					// with key "22", uid "7" and followed 1 gives friend 22 id 7 and ATTENTIONED;
					// followed 0 or absent gives ATTENTION. Friends missing from the reply keep
					// their invite.
					for (int i = 0; array != null && i < array.length(); i++) {
						JSONObject user = array.getJSONObject(i);
						users.put(user.optString("key"), user);
					}
					for (SnsFriend friend : list) {
						JSONObject user = users.get(friend.getSnsUid());
						if (user != null) {
							friend.setId(user.optString("uid"));
							friend.setInvite(user.optInt("followed") == 1 ? SnsFriend.ATTENTIONED : SnsFriend.ATTENTION);
						}
					}
				} catch (Exception e) {
					// A malformed reply is only logged. Friends updated before the error keep
					// their values, and the list is still shown.
					MLog.e(TAG, "sns_friends reply", e);
				}
				// done runs for every outcome, so loading always drops once the reply or failure
				// arrives.
				done(sns, list);
			}

			@Override
			public <T extends Parser> void onFailure(T parserResult, int statusCode) {
				super.onFailure(parserResult, statusCode);
				// The page then shows the list without server classification.
				done(sns, list);
			}

			@Override
			public <T extends Parser> void onNoNetWork(T paramParser, int statusCode) {
				super.onNoNetWork(paramParser, statusCode);
				done(sns, list);
			}

			@Override
			public <T extends Parser> void onErrLogin() {
				super.onErrLogin();
				done(sns, list);
			}
		});
	}

	/**
	 * 排序、保存一个来源的好友及计数，并刷新其页面
	 */
	private void done(SHARE_MEDIA sns, MyList<SnsFriend> list) {
		if (sns == null) {
			// Address book order: first letter A-Z with # last, then the full pinyin of the name.
			// For example, letters B, #, A sort as A, B, #.
			Collections.sort(list, new Comparator<SnsFriend>() {
				@Override
				public int compare(SnsFriend f1, SnsFriend f2) {
					if (!f1.getSortLetters().equals(f2.getSortLetters())) {
						if ("#".equals(f1.getSortLetters())) {
							return 1;
						}
						if ("#".equals(f2.getSortLetters())) {
							return -1;
						}
						return f1.getSortLetters().compareTo(f2.getSortLetters());
					}
					CharacterParser parser = CharacterParser.getInstance();
					return parser.getSelling(f1.getName()).compareTo(parser.getSelling(f2.getName()));
				}
			});
		} else {
			// SNS lists use ComparatorList, and their group counts are saved before the pages
			// reload.
			Collections.sort(list, new ComparatorList());
			saveCounts(sns, list);
		}
		friends.put(sns, list);
		loading--;
		// A page shown before everything was loaded skipped its own load, so the last source to
		// finish refreshes every page.
		for (int i = 0; i < MEDIAS.length; i++) {
			// Example: Tencent finishing while contacts still load reloads only page 1. If the
			// contacts finish last, loading reaches 0 and pages 0, 1 and 2 all reload.
			if (MEDIAS[i] == sns || loading == 0) {
				fragments[i].loadData();
			}
		}
	}

	/**
	 * 分组标题用的计数：<平台>_invite为总数，_attention为可关注数，_attentioned为已关注数
	 */
	private void saveCounts(SHARE_MEDIA sns, MyList<SnsFriend> list) {
		int attention = 0;
		int attentioned = 0;
		for (SnsFriend friend : list) {
			// INVITE friends are counted only in the total.
			if (friend.getInvite() == SnsFriend.ATTENTION) {
				attention++;
			} else if (friend.getInvite() == SnsFriend.ATTENTIONED) {
				attentioned++;
			}
		}
		// Only SNS sources reach here, so any source other than Sina is stored under tencent.
		String prefix = sns == SHARE_MEDIA.SINA ? "sina" : "tencent";
		SharedPreferences.Editor editor = getSharedPreferences("config", MODE_PRIVATE).edit();
		editor.putInt(prefix + "_invite", list.size());
		editor.putInt(prefix + "_attention", attention);
		editor.putInt(prefix + "_attentioned", attentioned);
		// commit writes synchronously, so the counts are in place before done reloads the pages.
		editor.commit();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 使用SSO授权必须添加如下代码 */
		ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		AppManager.getInstance().finishActivity(this);
		super.onDestroy();
	}
}

/*
 * Builds a fake phone address book and seeds friend lists for two social accounts, then walks a
 * signed-in user through the three pager tabs of the add-friend screen. On each tab, the server's
 * answer splits the list into friends who can be followed and friends who can only be invited.
 * Tapping a row's button either follows, which is checked against the server's is_fans flag, or
 * invites; for an address-book contact, the invite becomes an SMS intent. The search box filters
 * the address book by name or by pinyin. page() finds each tab by its visible text rather than by
 * the pager's child index.
 */
package com.callavex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.addfriend.AddFriendActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Add friends from Mine: the Sina and Tencent tabs after binding the account (the
 * sign-in stand-in holds the friends), the address book; the server tells which are users and
 * which are followed; follow, invite (a post, or an SMS for a contact) and search by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AddFriendTest {

    /** The phone's address book: name, number and contact id of each person. */
    public static class AddressBook extends ContentProvider {
        /**
         * Each row is display name, phone number and contact id. The numbers carry spaces, dashes
         * or a country prefix, yet the expected list shows plain digits: "138 0000 0001" becomes
         * 13800000001 and "+86 138-0000-0004" becomes 13800000004.
         */
        private static final Object[][] PEOPLE = {
            {"Callavex", "138 0000 0001", 1L}, {"Dave", "+86 138-0000-0004", 2L},
            {"Zoe", "13900000009", 3L}, {"张三", "13900000010", 4L}};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the phone-data URI is answered. Any other query returns null.
            if (!uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                return null;
            }
            // The cursor is built on the caller's projection, and each value is added by column
            // name. RowBuilder.add skips a name that is not in the projection, so the caller gets
            // only the columns it asked for. Selection, arguments and sort order are ignored, so
            // people always come back in array order.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] person : PEOPLE) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, person[0]);
                row.add(ContactsContract.CommonDataKinds.Phone.NUMBER, person[1]);
                row.add(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, person[2]);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void findFollowAndInviteFriends() throws Exception {
        AppHost.server();
        // Registers the provider under the contacts authority, so the app's ContactsContract
        // queries reach this fake book.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        // Bob stopped following Alice on his other phone
        AppHost.post("cancel_attention", "uid", "10003", "follow_uid", "10002");
        // The social friend lists are seeded before the screen opens.
        UMSocialService.addFriend(SHARE_MEDIA.SINA, new UMFriend("2000000002", "Alice", ""));
        UMSocialService.addFriend(SHARE_MEDIA.SINA, new UMFriend("2000000099", "Carol", ""));
        UMSocialService.addFriend(SHARE_MEDIA.TENCENT, new UMFriend("Q20000", "Eve", ""));
        MainActivity main = Walk.main();
        AppHost.signIn("13800000003");
        Walk.tap(Walk.mine(main, "Bob").findViewById(R.id.addFriends));
        AddFriendActivity addFriend = AppHost.next();
        // The screen's data arrives asynchronously, so isComplete is polled for up to ten seconds
        // before the pager is read.
        AppHost.waitFor(addFriend::isComplete, 10000);
        ViewPager pager = addFriend.findViewById(R.id.af_pager);

        // Sina: bind first, then its friends; Alice uses the app, Carol doesn't
        View sina = page(pager, "还没有绑定新浪微博");
        Walk.tap(sina.findViewById(R.id.bt_bound));
        AppHost.waitFor(() -> AppHost.texts(sina).contains("Carol"), 5000);
        assertEquals("绑定成功", AppHost.toast());
        ListView sinaFriends = sina.findViewById(R.id.friends_lv);
        // The expected text lists each group header, carrying its count, followed by that group's
        // rows: one friend with a follow button, then one with an invite button.
        assertEquals("1个好友可添加\n关注\nAlice\n1个好友可邀请\n邀请\nCarol\n", AppHost.texts(sinaFriends));
        Walk.tap(Walk.rowWith(sinaFriends, "Alice").findViewById(R.id.invite));
        // Follow and invite share the same button id. The row's text change confirms the follow in
        // the UI, and the server query below confirms it on the server.
        AppHost.waitFor(() -> AppHost.texts(Walk.rowWith(sinaFriends, "Alice")).contains("已关注"), 5000);
        assertTrue(AppHost.post("user_get", "uid", "10003", "fuid", "10002").contains("\"is_fans\":\"1\""));
        Walk.tap(Walk.rowWith(sinaFriends, "Carol").findViewById(R.id.invite));
        AppHost.waitFor(() -> "邀请成功".equals(AppHost.toast()), 5000);
        assertTrue(AppHost.texts(Walk.rowWith(sinaFriends, "Carol")).contains("已邀请"));

        // Tencent
        Walk.tap(addFriend.findViewById(R.id.af_tab_tencent));
        View tencent = page(pager, "还没有绑定腾讯微博");
        Walk.tap(tencent.findViewById(R.id.bt_bound));
        // Only one friend was seeded for this tab, so the list shows a single invitable group.
        AppHost.waitFor(() -> AppHost.texts(tencent).contains("1个好友可邀请\n邀请\nEve"), 5000);

        // the address book, by letter; Callavex is followed already, Dave can be followed
        Walk.tap(addFriend.findViewById(R.id.af_tab_addressbook));
        View book = page(pager, "Zoe");
        ListView contacts = book.findViewById(R.id.friends_lv);
        // Rows are grouped under letters, and the Chinese-named contact falls under Z, so headers
        // come from pinyin. That contact has no header of its own, because each letter appears
        // only once. The first contact's number matches an already-followed user, so that row
        // starts as followed.
        assertEquals("C\n已关注\nCallavex\n13800000001\nD\n关注\nDave\n13800000004\n"
                + "Z\n邀请\nZoe\n13900000009\n邀请\n张三\n13900000010\n", AppHost.texts(contacts));
        Walk.tap(Walk.rowWith(contacts, "Dave").findViewById(R.id.invite));
        AppHost.waitFor(() -> AppHost.texts(Walk.rowWith(contacts, "Dave")).contains("已关注"), 5000);
        assertTrue(AppHost.post("user_get", "uid", "10003", "fuid", "10004").contains("\"is_fans\":\"1\""));

        // search by name or its pinyin; nothing found for a name nobody has
        Walk.tap(book.findViewById(R.id.tv_find));
        EditText find = book.findViewById(R.id.et_find_friend);
        // "zh" matches only the Chinese-named contact, which shows that search also compares
        // against pinyin.
        find.setText("zh");
        // Running the looper lets the filtering take effect before the list is read.
        AppHost.idle();
        assertEquals("Z\n邀请\n张三\n13900000010\n", AppHost.texts(contacts));
        find.setText("xyz");
        AppHost.idle();
        // A query with no match leaves zero rows, letter headers included.
        assertEquals(0, contacts.getCount());
        find.setText("Zo");
        AppHost.idle();
        // This contact has no account, so the invite is an SMS: a SENDTO intent with an smsto URI
        // built from the normalised number, plus a fixed message body.
        Walk.tap(Walk.rowWith(contacts, "Zoe").findViewById(R.id.invite));
        Intent sms = AppHost.nextIntent();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000009", sms.getDataString());
        assertEquals("我正在用Callavex拍有趣的短视频，快来和我一起玩吧！", sms.getStringExtra("sms_body"));
    }

    /** The page of the pager that shows the text. */
    private static View page(ViewPager pager, String text) throws Exception {
        // Waits half a second first so the pager has laid out its pages after a tab change.
        AppHost.idleFor(500);
        // Only children the pager has already created can match. On failure, all of the pager's
        // text is included in the message to show what was there.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (AppHost.texts(child).contains(text)) {
                return child;
            }
        }
        throw new AssertionError("no page shows " + text + ":\n" + AppHost.texts(pager));
    }
}

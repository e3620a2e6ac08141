package com.callavex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.app.DeviceInfo;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.login.RebindActivity;
import com.callavex.common.login.SetnickActivity;
import com.callavex.common.util.Utils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.OauthHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import standin.StandInServer;

/**
 * Logging in from the Mine tab by phone, Sina or QQ, a new user setting a
 * nickname first; rebinding a phone last used on another device.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // AppHost.server() mounts the SD card, drops services kept from an earlier test and resets
        // the server to its seed, so it must run before the app starts.
        server = AppHost.server();
        main = Steps.main();
    }

    /**
     * Fails with the uid in the message when the server has no such user, instead of a
     * NullPointerException on the later get.
     */
    private static Map<String, Object> userWithField(StandInServer server, String uid) {
        Map<String, Object> u = server.user(uid);
        assertNotNull("no user " + uid, u);
        return u;
    }

    @Test
    public void phoneLoginFromMineTab() throws Exception {
        // The seeded user behind this number already has a nickname, so login finishes without a
        // SetnickActivity; the config's sina_uid shows that the login reply also carries that
        // user's bound Sina id.
        LoginActivity login = Steps.login(main);
        Steps.type(login, R.id.phone_et, "13800000002");
        Steps.tap(login, R.id.login_btn);
        Steps.waitFor(login::isFinishing);
        Steps.loggedIn(main, login);
        assertEquals("10002", Utils.getUid());
        assertEquals("Alice", Utils.getNick());
        assertEquals("2000000002", Steps.config().getString("sina_uid", null));
        // The server stores this install's device id on the user; the rebind test changes this
        // same field through a login from another device.
        assertEquals(DeviceInfo.UUID, server.user("10002").get("device"));
    }

    @Test
    public void phoneNumberChecks() throws Exception {
        LoginActivity login = Steps.login(main);
        // An empty number, then one the app rejects by format (it starts 128). Both toasts are
        // read right after the tap, while the unknown number's toast is awaited with toastAfter.
        Steps.tap(login, R.id.login_btn);
        assertEquals(login.getString(R.string.input_phone), AppHost.toast());
        Steps.type(login, R.id.phone_et, "12800000002");
        Steps.tap(login, R.id.login_btn);
        assertEquals(login.getString(R.string.input_sure_phone), AppHost.toast());
        // 10009: a number the server does not know is asked to register
        Steps.type(login, R.id.phone_et, "13900000009");
        assertEquals(login.getString(R.string.place_quick_register),
                Steps.toastAfter(() -> Steps.tap(login, R.id.login_btn)));
        // After the refusal the screen stays open and the stored uid is still the empty string.
        assertFalse(login.isFinishing());
        assertEquals("", Utils.getUid());
    }

    @Test
    public void newUserSetsNickname() throws Exception {
        LoginActivity login = Steps.login(main);
        Steps.type(login, R.id.phone_et, "13800000004");
        Steps.tap(login, R.id.login_btn);
        // This seeded user has no nickname, so the app opens SetnickActivity with the uid as an
        // extra, and the login state stays false until a nickname is accepted.
        SetnickActivity nick = Steps.nextWhenAsked(login);
        assertEquals("10004", nick.getIntent().getStringExtra("uid"));
        assertFalse(Utils.getLoginState());

        // Two local refusals in turn: an empty field gives nick_empty, then "Dora D" gives
        // nick_empty2.
        Steps.tap(nick, R.id.enter);
        assertEquals(nick.getString(R.string.nick_empty), AppHost.toast());
        Steps.type(nick, R.id.input_nick, "Dora D");
        Steps.tap(nick, R.id.enter);
        assertEquals(nick.getString(R.string.nick_empty2), AppHost.toast());
        // a nickname taken by another user: refused, and leaving now leaves no one logged in
        Steps.type(nick, R.id.input_nick, "Alice");
        assertEquals("昵称已被使用", Steps.toastAfter(() -> Steps.tap(nick, R.id.enter)));
        // Back is pressed on the nickname screen before its result goes to login. Login then stays
        // open with no one logged in, so an abandoned nickname leaves the user logged out.
        nick.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Steps.back(login, nick);
        assertFalse(login.isFinishing());
        assertFalse(Utils.getLoginState());

        // The number is still in the field, so a second tap brings a fresh SetnickActivity. The
        // accepted nickname is then checked both in the app and on the server's user.
        Steps.tap(login, R.id.login_btn);
        SetnickActivity again = Steps.nextWhenAsked(login);
        Steps.type(again, R.id.input_nick, "Dora");
        Steps.tap(again, R.id.enter);
        Steps.waitFor(again::isFinishing);
        Steps.back(login, again);
        Steps.loggedIn(main, login);
        assertEquals("Dora", Utils.getNick());
        assertEquals("Dora", server.user("10004").get("nick"));
    }

    @Test
    public void sinaAndQqSignIn() throws Exception {
        // Sina: this install's account is new to the server, so the user sets a nickname first
        LoginActivity login = Steps.login(main);
        // The Sina uid comes from the SetnickActivity extra. The server's user must carry the same
        // Sina id that OauthHelper holds for this install.
        Steps.tap(login, R.id.sina_login);
        SetnickActivity nick = Steps.nextWhenAsked(login);
        String sinaUser = nick.getIntent().getStringExtra("uid");
        String sinaId = OauthHelper.getUsid(login, SHARE_MEDIA.SINA);
        assertEquals(sinaId, userWithField(server, sinaUser).get("sina_uid"));
        Steps.type(nick, R.id.input_nick, "Weibo");
        Steps.tap(nick, R.id.enter);
        Steps.waitFor(nick::isFinishing);
        Steps.back(login, nick);
        Steps.loggedIn(main, login);
        assertEquals(sinaUser, Utils.getUid());

        // QQ: another key, another new user
        LoginActivity qq = AppHost.start(new android.content.Intent(main, LoginActivity.class));
        Steps.tap(qq, R.id.qq_login);
        SetnickActivity qqNick = Steps.nextWhenAsked(qq);
        String qqUser = qqNick.getIntent().getStringExtra("uid");
        assertNotEquals(sinaUser, qqUser);
        assertEquals(OauthHelper.getUsid(qq, SHARE_MEDIA.QQ), server.user(qqUser).get("tencent_uid"));

        // Sina again: now known, logged straight in under its nickname
        LoginActivity sinaAgain = AppHost.start(new android.content.Intent(main, LoginActivity.class));
        // The Sina user now has the nickname "Weibo", so this login finishes at once with result
        // code 1 and no nickname screen.
        Steps.tap(sinaAgain, R.id.sina_login);
        Steps.waitFor(sinaAgain::isFinishing);
        assertEquals(1, shadowOf(sinaAgain).getResultCode());
        assertEquals(sinaUser, Utils.getUid());
        assertEquals("Weibo", Utils.getNick());
    }

    @Test
    public void rebindPhoneUsedOnAnotherDevice() throws Exception {
        // Another client logs in with this number and a different device_token. The server's
        // device for user 10003 then no longer matches this install, so the app asks for a rebind.
        AppHost.post("login", "type", "tel", "tel", "13800000003", "device_token", "another-phone");
        LoginActivity login = Steps.login(main);
        Steps.type(login, R.id.phone_et, "13800000003");
        Steps.tap(login, R.id.login_btn);
        RebindActivity rebind = Steps.nextWhenAsked(login);
        assertEquals("13800000003", AppHost.text(rebind, R.id.bind_phone));
        // The code that the server sent for this number is also passed to RebindActivity as an
        // extra.
        String sent = server.code("13800000003");
        assertEquals(sent, rebind.getIntent().getStringExtra("code"));
        // no new code while the first one counts down
        assertFalse(rebind.findViewById(R.id.get_code_btn).isEnabled());

        // Picks a wrong code that differs from the sent one whatever it is: 000001 if the sent
        // code is 000000, else 000000.
        Steps.type(rebind, R.id.code_et, sent.equals("000000") ? "000001" : "000000");
        Steps.tap(rebind, R.id.bind);
        assertEquals(rebind.getString(R.string.input_sure_code), AppHost.toast());

        // the code runs out after 61 s; a new one is asked for, and its countdown has the button
        AppHost.idleFor(61000);
        // After 61 s of main-looper time, the code that was sent gets the same input_sure_code
        // refusal.
        Steps.type(rebind, R.id.code_et, sent);
        Steps.tap(rebind, R.id.bind);
        assertEquals(rebind.getString(R.string.input_sure_code), AppHost.toast());
        // Requesting a new code changes what the server holds, and the wait polls until it
        // differs; the new countdown disables the button again.
        Steps.tap(rebind, R.id.get_code_btn);
        Steps.waitFor(() -> !sent.equals(server.code("13800000003")));
        assertFalse(rebind.findViewById(R.id.get_code_btn).isEnabled());
        // 50 s is less than the 61 s after which the first code stopped working, so the new code
        // still counts.
        AppHost.idleFor(50000);
        Steps.type(rebind, R.id.code_et, server.code("13800000003"));
        Steps.tap(rebind, R.id.bind);
        Steps.waitFor(rebind::isFinishing);
        Steps.back(login, rebind);
        Steps.loggedIn(main, login);
        assertEquals("10003", Utils.getUid());
        // The rebind moves the user's device back to this install.
        assertEquals(DeviceInfo.UUID, server.user("10003").get("device"));
    }
}

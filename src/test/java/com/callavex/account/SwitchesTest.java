/*
 * Exercises the account-binding screen and the notification screen; each test signs in for itself
 * because one of them must start logged out. Switches are SeekBars read through progress, 100 for
 * on and 0 for off, and toggled with Steps.flip. Each change is checked on the screen, in the
 * server's user record and, where the app keeps it, in the config preferences. The last test has
 * another device sign in with the same number, so a switch's request has to wait for a fresh
 * sign-in.
 */
package com.callavex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.SeekBar;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.login.RebindActivity;
import com.callavex.common.setting.BoundNumber;
import com.callavex.common.setting.NotifyActivity;
import com.callavex.common.setting.SettingMainActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.OauthHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * Binding and unbinding Sina and QQ, and the six push switches.
 */
@RunWith(RobolectricTestRunner.class)
public class SwitchesTest {

    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
    }

    private int progress(android.app.Activity a, int id) {
        return ((SeekBar) a.findViewById(id)).getProgress();
    }

    /** The QQ app on the phone (the QQ binding asks for it). */
    private static void installQq() {
        // Registers a launcher activity for the QQ package with Robolectric's package manager, so
        // a query for that package's launcher intent resolves as it would with the app installed.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.tencent.mobileqq");
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        qq.activityInfo.name = "com.tencent.mobileqq.activity.SplashActivity";
        shadowOf(AppHost.app().getPackageManager()).addResolveInfoForIntent(launch, qq);
    }

    @Test
    public void bindAndUnbindSinaAndQq() throws Exception {
        AppHost.signIn("13800000002");
        main = Steps.main();
        SettingMainActivity settings = Steps.settings(main);
        Steps.tap(settings, R.id.bound_number);
        BoundNumber bound = Steps.next();
        assertEquals(0, progress(bound, R.id.sina_slipswitch));
        assertEquals(0, progress(bound, R.id.tencent_slipswitch));

        // Binding Sina needs no dialog; the id the social SDK stores for Sina must equal both the
        // server's sina_uid and the sina_uid preference.
        Steps.flip(bound, R.id.sina_slipswitch);
        Steps.waitFor(() -> "绑定成功".equals(AppHost.toast()));
        String sinaId = OauthHelper.getUsid(bound, SHARE_MEDIA.SINA);
        assertEquals(sinaId, server.user("10002").get("sina_uid"));
        assertEquals(sinaId, Steps.config().getString("sina_uid", null));
        assertEquals(100, progress(bound, R.id.sina_slipswitch));

        Steps.flip(bound, R.id.tencent_slipswitch);
        // Without the QQ app the bind stops at a toast and the switch falls back to off.
        assertEquals("QQ 客户端未安装", AppHost.toast());
        assertEquals(0, progress(bound, R.id.tencent_slipswitch));
        installQq();
        assertEquals("绑定成功", Steps.toastAfter(() -> Steps.flip(bound, R.id.tencent_slipswitch)));
        assertEquals(OauthHelper.getUsid(bound, SHARE_MEDIA.QQ), server.user("10002").get("tencent_uid"));

        // unbinding asks first; cancelled, the switch stays on
        Steps.flip(bound, R.id.sina_slipswitch);
        // Cancelling the unbind dialog leaves both the switch and the server's sina_uid unchanged.
        Steps.inDialog(R.id.dialog_button_cancel);
        assertEquals(100, progress(bound, R.id.sina_slipswitch));
        assertEquals(sinaId, server.user("10002").get("sina_uid"));
        Steps.flip(bound, R.id.sina_slipswitch);
        assertEquals("解绑成功", Steps.toastAfter(() -> Steps.inDialog(R.id.dialog_button_ok)));
        assertEquals(0, progress(bound, R.id.sina_slipswitch));
        // Unbinding leaves the server's sina_uid as an empty string.
        assertEquals("", server.user("10002").get("sina_uid"));

        // A freshly started binding screen reads back the saved state: Sina off, QQ on.
        BoundNumber again = AppHost.start(new Intent(settings, BoundNumber.class));
        assertEquals(0, progress(again, R.id.sina_slipswitch));
        assertEquals(100, progress(again, R.id.tencent_slipswitch));
    }

    @Test
    public void bindAnAccountThatAnotherUserHas() throws Exception {
        // this phone's Sina account signs in first and so becomes a user of its own
        Steps.main();
        LoginActivity sina = AppHost.start(new Intent(AppHost.app(), LoginActivity.class));
        Steps.tap(sina, R.id.sina_login);
        Steps.nextWhenAsked(sina);
        AppHost.signIn("13800000002");
        BoundNumber bound = AppHost.start(new Intent(AppHost.app(), BoundNumber.class));
        // Signed in as user 10002, binding the same Sina account is refused with a toast, the
        // switch stays off and the SDK keeps no Sina id.
        assertEquals("该账号已绑定其他用户", Steps.toastAfter(() -> Steps.flip(bound, R.id.sina_slipswitch)));
        assertEquals(0, progress(bound, R.id.sina_slipswitch));
        assertNull(OauthHelper.getUsid(bound, SHARE_MEDIA.SINA));
        assertEquals("2000000002", server.user("10002").get("sina_uid"));
    }

    /**
     * Three parallel arrays indexed alike: the switch view, the server field it sets and the
     * config key the app keeps; their six entries must stay in the same order.
     */
    private static final int[] SWITCHES = {R.id.like_video_seekbar, R.id.comment_video_seekbar,
            R.id.new_fans_seekbar, R.id.add_my_seekbar, R.id.video_send_seekbar, R.id.activity_finish_seekbar};
    private static final String[] PUSH_KEYS = {"push_like", "push_comment", "push_fans", "push_mark",
            "push_send", "push_event_end"};
    private static final String[] FLAGS = {"likeFlag", "commentFlag", "fansFlag", "andFlag",
            "sendFlag", "activityFlag"};

    @Test
    public void sixPushSwitches() throws Exception {
        AppHost.signIn("13800000003");
        main = Steps.main();
        SettingMainActivity settings = Steps.settings(main);
        Steps.tap(settings, R.id.rl_notify);
        NotifyActivity notify = Steps.next();
        for (int i = 0; i < SWITCHES.length; i++) {
            final int id = SWITCHES[i];
            assertEquals(100, progress(notify, id));
            assertEquals("设置成功", Steps.toastAfter(() -> Steps.flip(notify, id)));
            assertEquals(0, progress(notify, id));
            // Each flip turns a switch off, and both the server and the preference store the
            // string 0; the message names the key that failed.
            assertEquals(PUSH_KEYS[i], "0", server.user("10003").get(PUSH_KEYS[i]));
            assertEquals(FLAGS[i], "0", Steps.config().getString(FLAGS[i], null));
        }
        // Flipping one switch again turns it back on, stored as the string 1.
        assertEquals("设置成功", Steps.toastAfter(() -> Steps.flip(notify, R.id.new_fans_seekbar)));
        assertEquals("1", server.user("10003").get("push_fans"));
        assertEquals("1", Steps.config().getString("fansFlag", null));
    }

    @Test
    public void pushSwitchAfterSigningInElsewhere() throws Exception {
        AppHost.signIn("13800000003");
        NotifyActivity notify = AppHost.start(new Intent(AppHost.app(), NotifyActivity.class));
        // Signs in the same number with re_bind set and another device token, as a second phone
        // would.
        AppHost.post("login", "type", "tel", "tel", "13800000003", "re_bind", "1", "device_token", "another-phone");
        // 10006: the app asks to sign in again, and the switch's request is sent once signed in
        Steps.flip(notify, R.id.like_video_seekbar);
        Steps.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("账号已在其他设备登录", shadowOf(ask).getMessage().toString());
        // While the alert is shown, the server has not yet applied the switch change.
        assertEquals("1", server.user("10003").get("push_like"));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // The positive button opens the login screen; logging in with the number leads to a
        // RebindActivity that needs the sent code.
        LoginActivity login = Steps.next();
        Steps.type(login, R.id.phone_et, "13800000003");
        Steps.tap(login, R.id.login_btn);
        RebindActivity rebind = Steps.nextWhenAsked(login);
        Steps.type(rebind, R.id.code_et, server.code("13800000003"));
        Steps.tap(rebind, R.id.bind);
        Steps.waitFor(rebind::isFinishing);
        // Results go back in order, rebind to login and login to the notify screen; only then does
        // the held request reach the server and the switch show off.
        Steps.back(login, rebind);
        Steps.back(notify, login);
        Steps.waitFor(() -> "0".equals(server.user("10003").get("push_like")));
        Steps.waitFor(() -> "设置成功".equals(AppHost.toast()));
        assertEquals(0, progress(notify, R.id.like_video_seekbar));
    }
}

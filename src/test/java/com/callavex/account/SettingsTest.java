/*
 * Drives the settings screens as a user would, through the Steps helpers, against the
 * StandInServer that setUp obtains. Each change is checked on the screen, in the server's user
 * record and, where the app keeps it, in the config preferences. Every test starts signed in as
 * 13800000002, whose record is user 10002 with nick Alice. cacheWifiAndLogout clears the cache,
 * flips the Wi-Fi switch and logs out in one sequence, then signs a second user in on the same
 * main screen. personalData and personalDataChecks open the personal screen through personal() and
 * cover accepted and refused edits.
 */
package com.callavex.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.login.LoginActivity;
import com.callavex.common.setting.AreaActivity;
import com.callavex.common.setting.PersonalSetting;
import com.callavex.common.setting.SettingMainActivity;
import com.callavex.common.setting.TelUpdateActivity;
import com.callavex.common.util.BroadcastHelper;
import com.callavex.common.util.Utils;
import com.callavex.common.util.manager.UiManager;
import com.callavex.view.find.FindFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import standin.StandInServer;

/**
 * The settings screen (cache size and clearing it, the Wi-Fi-only upload
 * switch, logging out) and the personal data (nickname, area, phone number, avatar, background).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StandInServer server;
    private MainActivity main;

    /**
     * Signing in before the main screen starts means MainActivity comes up with user 10002 already
     * logged in; Steps.main also empties the tab fragments cached by an earlier test in this
     * process.
     */
    @Before
    public void setUp() throws Exception {
        server = AppHost.server();
        AppHost.signIn("13800000002");
        main = Steps.main();
    }

    @Test
    public void cacheWifiAndLogout() throws Exception {
        // Writes 2 MiB (2 * 1024 * 1024 = 2097152 bytes) into the image loader's disc cache file
        // for this URL, so the settings screen reports the size in megabytes; the assertion's
        // message is the shown text itself.
        File cached = ImageLoader.getInstance().getDiscCache().get("http://example.test/big.jpg");
        Files.write(cached.toPath(), new byte[2 * 1024 * 1024]);
        SettingMainActivity settings = Steps.settings(main);
        assertTrue(AppHost.text(settings, R.id.tv_cachesize), AppHost.text(settings, R.id.tv_cachesize).endsWith("MB"));

        Steps.tap(settings, R.id.clear_buffer);
        Steps.inDialog(R.id.dialog_button_ok);
        assertFalse(cached.exists());
        assertEquals("", AppHost.text(settings, R.id.tv_cachesize));

        // the switch starts on; each tap turns it over, is kept and told to the uploads
        final int[] told = {0};
        // The counter is a one-element array because the anonymous receiver can only capture
        // effectively final locals; it counts every local broadcast with this action.
        BroadcastHelper.registerLocalReceiver("com.callavex.wifi", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                told[0]++;
            }
        });
        SeekBar wifi = (SeekBar) settings.findViewById(R.id.wifi_seekbar);
        assertEquals(100, wifi.getProgress());
        Steps.flip(settings, R.id.wifi_seekbar);
        assertEquals("关闭成功", AppHost.toast());
        assertEquals(0, wifi.getProgress());
        // The default passed to getBoolean is the opposite of the expected value, so a key that
        // was never written fails the assertion instead of passing by default.
        assertFalse(Steps.config().getBoolean("wifi", true));
        Steps.flip(settings, R.id.wifi_seekbar);
        assertEquals(100, wifi.getProgress());
        assertTrue(Steps.config().getBoolean("wifi", false));
        // Idling first lets both flips' broadcasts be delivered before the count is checked.
        AppHost.idle();
        assertEquals(2, told[0]);

        // Waits until Alice's own video shows on the Mine tab, so its absence after the next
        // sign-in shows the list was replaced rather than never loaded.
        Steps.waitFor(() -> AppHost.texts(main.findViewById(R.id.mine_content)).contains("Just for me"));
        Steps.tap(settings, R.id.cancel_login);
        Steps.inDialog(R.id.dialog_button_ok);
        // Confirming logout finishes settings and starts an intent carrying isLogout true, which
        // is then handed to the running main screen.
        assertTrue(settings.isFinishing());
        Intent home = AppHost.nextIntent();
        assertTrue(home.getBooleanExtra("isLogout", false));
        // MainActivity is singleTask: the running one gets the intent
        ReflectionHelpers.callInstanceMethod(main, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, home));
        assertTrue(UiManager.getInstance().getCurrentFragment() instanceof FindFragment);
        assertFalse(Utils.getLoginState());
        assertEquals("", Utils.getUid());

        // another user signs in: the Mine tab lists none of Alice's videos
        LoginActivity login = Steps.login(main);
        Steps.type(login, R.id.phone_et, "13800000001");
        Steps.tap(login, R.id.login_btn);
        Steps.waitFor(login::isFinishing);
        Steps.loggedIn(main, login);
        Steps.waitFor(() -> AppHost.texts(main.findViewById(R.id.mine_name)).contains("Callavex"));
        assertFalse(AppHost.texts(main.findViewById(R.id.mine_content)).contains("Just for me"));
    }

    /**
     * Opens Mine, settings, then the personal screen; Steps.next throws an AssertionError if the
     * tap started no activity.
     */
    private PersonalSetting personal() throws Exception {
        SettingMainActivity settings = Steps.settings(main);
        Steps.tap(settings, R.id.personal_setting);
        return Steps.next();
    }

    /**
     * Scans the area list's adapter for an item equal to name and clicks that row, passing a fresh
     * view from getView and the index as both position and id. Idling afterwards lets the list
     * move to the next level, so the four calls in personalData walk country, province, city and
     * district in order. A name with no row ends the test with an AssertionError naming it.
     */
    private static void pickRow(AreaActivity area, String name) {
        ListView lv = (ListView) area.findViewById(R.id.lv);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (name.equals(lv.getAdapter().getItem(i))) {
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void personalData() throws Exception {
        PersonalSetting personal = personal();
        assertEquals("Alice", AppHost.text(personal, R.id.nick_et));
        assertEquals("13800000002", AppHost.text(personal, R.id.tel_show));

        EditText nick = (EditText) personal.findViewById(R.id.nick_et);
        nick.setText("Alicia");
        // The nickname is sent when the keyboard's Done action fires; toastAfter waits up to 10
        // seconds for a new toast and returns its text.
        assertEquals("昵称设置成功", Steps.toastAfter(() -> nick.onEditorAction(EditorInfo.IME_ACTION_DONE)));
        assertEquals("Alicia", server.user("10002").get("nick"));
        assertEquals("Alicia", Utils.getNick());

        // area: country, province, city, district from assets/city.json
        Steps.tap(personal, R.id.area_setting);
        AreaActivity area = Steps.next();
        pickRow(area, "中国");
        pickRow(area, "广东省");
        pickRow(area, "深圳市");
        pickRow(area, "南山区");
        // Choosing the district finishes the area screen; once its result is handed back, the area
        // appears joined with hyphens on the screen, in the server's city field and in the
        // location preference.
        assertTrue(area.isFinishing());
        Steps.back(personal, area);
        Steps.waitFor(() -> "地区设置成功".equals(AppHost.toast()));
        assertEquals("中国-广东省-深圳市-南山区", AppHost.text(personal, R.id.area_tv));
        assertEquals("中国-广东省-深圳市-南山区", server.user("10002").get("city"));
        assertEquals("中国-广东省-深圳市-南山区", Steps.config().getString("location", null));

        // phone number, with the code that the server sends to the new number
        Steps.tap(personal, R.id.tel_date);
        Steps.inDialog(R.id.dialog_button_ok);
        TelUpdateActivity tel = Steps.next();
        Steps.type(tel, R.id.bind_phone, "13700000005");
        Steps.tap(tel, R.id.get_code_btn);
        // The code button leaves its get_code label once a code has been requested, so server.code
        // below has a code for the number.
        Steps.waitFor(() -> !tel.getString(R.string.get_code).equals(AppHost.text(tel, R.id.get_code_btn)));
        Steps.type(tel, R.id.code_et, server.code("13700000005"));
        Steps.tap(tel, R.id.bind);
        Steps.waitFor(tel::isFinishing);
        Steps.back(personal, tel);
        assertEquals("13700000005", AppHost.text(personal, R.id.tel_show));
        assertEquals("13700000005", server.user("10002").get("tel"));
        assertEquals("13700000005", Steps.config().getString("tel", null));

        // avatar from the gallery, background from the camera
        Steps.tap(personal, R.id.change_head);
        Steps.inDialog(R.id.tv_dialog_title);
        Steps.galleryGives(personal, Color.RED);
        Steps.cropOk(personal);
        // The upload is done when the server holds a file named by the uid followed by
        // headImg.jpg.
        Steps.waitFor(() -> server.file("10002headImg.jpg") != null);
        Steps.tap(personal, R.id.change_background);
        Steps.inDialog(R.id.tv_dialog_title2);
        Steps.cameraGives(personal, Color.BLUE);
        Steps.cropOk(personal);
        Steps.waitFor(() -> server.file("10002backImg.jpg") != null);
        Steps.waitFor(() -> "图片上传成功".equals(AppHost.toast()));
    }

    @Test
    public void personalDataChecks() throws Exception {
        PersonalSetting personal = personal();
        EditText nick = (EditText) personal.findViewById(R.id.nick_et);
        // an empty nickname is refused, and refused again: the prompt is not taken for a name
        nick.setText("");
        nick.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(personal.getString(R.string.nick_empty), AppHost.toast());
        assertEquals("", nick.getText().toString());
        // Sending again while still empty must give the same toast, not accept whatever the field
        // shows.
        nick.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(personal.getString(R.string.nick_empty), AppHost.toast());
        nick.setText("Al ice");
        nick.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(personal.getString(R.string.nick_empty2), AppHost.toast());
        nick.setText("Bob");
        assertEquals("昵称已被使用", Steps.toastAfter(() -> nick.onEditorAction(EditorInfo.IME_ACTION_DONE)));
        assertEquals("Alice", server.user("10002").get("nick"));
        assertEquals("Alice", Utils.getNick());

        Steps.tap(personal, R.id.tel_date);
        Steps.inDialog(R.id.dialog_button_ok);
        TelUpdateActivity tel = Steps.next();
        assertEquals("请填写手机号", Steps.toastAfter(() -> Steps.tap(tel, R.id.get_code_btn)));
        // This number belongs to another user, so even a correct code leads to a refused bind.
        Steps.type(tel, R.id.bind_phone, "13800000003");
        Steps.tap(tel, R.id.get_code_btn);
        Steps.waitFor(() -> !tel.getString(R.string.get_code).equals(AppHost.text(tel, R.id.get_code_btn)));
        String code = server.code("13800000003");
        assertNotNull(code);
        // Types a code certain to differ from the real one: 000001 if the real code is 000000,
        // otherwise 000000.
        Steps.type(tel, R.id.code_et, code.equals("000000") ? "000001" : "000000");
        Steps.tap(tel, R.id.bind);
        assertEquals(tel.getString(R.string.input_sure_code), AppHost.toast());
        // a number that another user has
        Steps.type(tel, R.id.code_et, code);
        assertEquals("该手机号已被使用", Steps.toastAfter(() -> Steps.tap(tel, R.id.bind)));
        // a second try is sent again, not refused as a wrong number
        assertEquals("该手机号已被使用", Steps.toastAfter(() -> Steps.tap(tel, R.id.bind)));
        // After the refusals the screen stays open and the server keeps the old number.
        assertFalse(tel.isFinishing());
        assertEquals("13800000002", server.user("10002").get("tel"));
    }
}

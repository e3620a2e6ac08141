package com.callavex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.player.VideoPlayerActivity;
import com.callavex.common.share.SinaShareActivity;
import com.callavex.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Sharing, the share targets: Tencent Weibo with the text as edited, WeChat friends and Moments
 * (their result comes back through WXEntryActivity; a cancelled one is not counted), Sina Weibo (SinaShareActivity), each counted
 * by the server and on the share tab; the link copied; an e-mail; QQ without and with its app.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static final String LINK = "http://127.0.0.1:%d/api/share/uid/10002/vid/20001";

    @Test
    public void shareToEachTarget() throws Exception {
        StandInServer server = AppHost.server();
        String link = String.format(LINK, server.port());
        Walk.main();
        AppHost.signIn("13800000003");
        Walk.tapRow(Walk.findList(), "Sunset Walk");
        VideoPlayerActivity player = AppHost.next();
        AppHost.waitFor(() -> AppHost.text(player, R.id.tv_video_nick).equals("Alice"), 10000);

        // Tencent: the text is shown to edit, with the video's title and director
        Walk.tap(player.findViewById(R.id.tencent_share));
        Dialog edit = ShadowDialog.getLatestDialog();
        EditText text = edit.findViewById(R.id.share_et);
        assertEquals("分享Alice的视频《Sunset Walk》An evening by the river. 观看：" + link, text.getText().toString());
        assertTrue(AppHost.texts(edit.getWindow().getDecorView()).contains("Sunset Walk\n导演：Alice"));
        Walk.tap(edit.findViewById(R.id.share_rl));
        text.append(" #nice");
        Walk.tap(edit.findViewById(R.id.share_ok_btn));
        assertShared(server, player, 4);
        assertEquals("分享成功", AppHost.toast());

        // WeChat friends and Moments: WeChat hands the result to WXEntryActivity
        Walk.tap(player.findViewById(R.id.weixin_share));
        weixinResult(server, player, 5);
        Walk.tap(player.findViewById(R.id.wxcircle_share));
        weixinResult(server, player, 6);

        // Sina goes through its own page, which reports the share and answers 1
        Walk.tap(player.findViewById(R.id.sina_share));
        Walk.tap(ShadowDialog.getLatestDialog().findViewById(R.id.share_ok_btn));
        Intent sinaIntent = AppHost.nextIntent();
        SinaShareActivity sina = AppHost.start(sinaIntent);
        AppHost.waitFor(sina::isFinishing, 5000);
        assertEquals(1, shadowOf(sina).getResultCode());
        AppHost.returnResult(player, sina, sinaIntent);
        assertShared(server, player, 7);

        Walk.tap(player.findViewById(R.id.copy_share));
        ClipboardManager clipboard = (ClipboardManager) player.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getText().toString());

        Walk.tap(player.findViewById(R.id.email_share));
        Intent mail = AppHost.nextIntent();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("给你推荐一个有趣的短视频", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("点击观看：" + link));

        // QQ needs its app: without it nothing is shared, with it the share goes straight out
        Walk.tap(player.findViewById(R.id.qq_friend_share));
        assertEquals("QQ 客户端未安装", AppHost.toast());
        assertEquals("7", server.video("20001").get("share").toString());
        installLauncher(player, "com.tencent.mobileqq");
        Walk.tap(player.findViewById(R.id.qq_friend_share));
        assertShared(server, player, 8);

        // a WeChat share that the user cancelled in WeChat is not counted
        Activity cancelled = AppHost.start(new Intent(player, WXEntryActivity.class)
                .putExtra(BaseResp.EXTRA_ERR_CODE, -2));
        assertEquals("取消分享", AppHost.toast());
        assertTrue(cancelled.isFinishing());
        AppHost.idleFor(1000);
        assertEquals("8", server.video("20001").get("share").toString());
        assertEquals("8", AppHost.text(player, R.id.share_title_tv));
    }

    /** The phone gets an app of that package with a launcher entry. */
    private static void installLauncher(Activity activity, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), info);
    }

    private static void weixinResult(StandInServer server, VideoPlayerActivity player, int count)
            throws Exception {
        Intent result = AppHost.nextIntent();
        assertEquals(WXEntryActivity.class.getName(), result.getComponent().getClassName());
        Activity entry = AppHost.start(result);
        assertShared(server, player, count);
        // it closes once the server's answer is in
        AppHost.waitFor(entry::isFinishing, 5000);
    }

    private static void assertShared(StandInServer server, VideoPlayerActivity player, int count)
            throws Exception {
        AppHost.waitFor(() -> String.valueOf(count).equals(AppHost.text(player, R.id.share_title_tv)), 5000);
        AppHost.waitFor(() -> String.valueOf(count).equals(server.video("20001").get("share").toString()), 5000);
    }
}

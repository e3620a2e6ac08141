package com.callavex.mine;

import static com.callavex.AppHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.callavex.AppHost;
import com.callavex.R;
import com.callavex.common.MainActivity;
import com.callavex.common.ui.LJListView;
import com.callavex.common.util.PreferencesUtils;
import com.callavex.common.util.Utils;
import com.callavex.view.mine.dao.UploadDao;
import com.callavex.view.mine.fragment.draft.bean.UploadEntry;
import com.callavex.view.mine.fragment.draft.engine.UploadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

/**
 * The branches of the drafts: one saved while logged out belongs to whoever signs in; a failing
 * upload is tried again up to three times and then offers a retry, which starts it over; deleting
 * a draft, idle or while it uploads, and then the draft that waited behind it goes up.
 */
@RunWith(RobolectricTestRunner.class)
public class DraftFailureTest {

    @Test
    public void aVideoDraftedSignedInAndAgainSignedOutLetsTheUserSignInAgain() throws Exception {
        AppHost.server();
        AppHost.signIn("13800000002");
        MineHost.draft("Canal", 10);
        Utils.setUserUidNull();
        MineHost.draft("Canal", 10);
        AppHost.signIn("13800000002");
        assertEquals("10002", Utils.getUid());
        // Alice has the video already: the logged-out copy stays as it is
        assertEquals(1, UploadManager.getInstance().getUploadDao().getAllUnLoginEntries().size());
        // the drafts' store outlives a test in this JVM
        UploadManager.getInstance().getUploadDao().deleteAll();
    }

    @Test
    public void retryAndDelete() throws Exception {
        StandInServer server = AppHost.server();
        MineHost.draft("Canal", 10);
        AppHost.signIn("13800000002");
        // Alice lets uploads use mobile data
        PreferencesUtils.putBoolean(AppHost.app(), "wifi", false);
        UploadEntry harbour = MineHost.draft("Harbour", 10);
        MineHost.draft("Market", 10);
        MineHost.draft("Bridge", 10);
        MainActivity main = MineHost.openMine();
        assertEquals("4", AppHost.texts(main.findViewById(R.id.mine_draft_count)).trim());
        main.findViewById(R.id.mine_draft).performClick();
        MineHost.pump(200);
        ListView list = ((LJListView) main.findViewById(R.id.listView)).getListView();
        MineHost.until(() -> row(list, "Harbour") != null, 5000);
        UploadDao dao = UploadManager.getInstance().getUploadDao();

        // the video file is gone: the upload fails, is tried three times more, then offers a retry
        File video = new File(harbour.getPath());
        File aside = new File(video.getPath() + ".aside");
        assertTrue(video.renameTo(aside));
        row(list, "Harbour").findViewById(R.id.upload).performClick();
        MineHost.until(() -> AppHost.texts(row(list, "Harbour")).contains("失败，重试"), 20000);
        assertEquals("4", dao.getUploadEntry(harbour.getPath()).getState());
        assertEquals("uploading", server.video("50011").get("status"));
        assertTrue(aside.renameTo(video));
        row(list, "Harbour").findViewById(R.id.failure).performClick();
        MineHost.until(() -> "《 Harbour 》 上传成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
        // the retry kept the vid that the first try was given
        assertEquals("ready", server.video("50011").get("status"));
        assertEquals("Harbour", server.video("50011").get("title"));

        // an idle draft is deleted at once
        longPressDelete(list, "Canal");
        MineHost.until(() -> "《Canal》 删除成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("2", AppHost.texts(main.findViewById(R.id.mine_draft_count)).trim());

        // Market uploads, Bridge waits; Market is deleted while its file goes up
        row(list, "Market").findViewById(R.id.upload).performClick();
        row(list, "Bridge").findViewById(R.id.upload).performClick();
        MineHost.until(() -> !UploadManager.getInstance().getUploadAsyncTaskList().isEmpty(), 10000);
        longPressDelete(list, "Market");
        MineHost.until(() -> "《 Bridge 》 上传成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
        MineHost.pump(300);
        assertEquals("", MineHost.rows(list));
        assertEquals("0", AppHost.texts(main.findViewById(R.id.mine_draft_count)).trim());
        assertEquals(0, dao.getAllUploadEntries().size());
        assertEquals("Bridge", server.video("50013").get("title"));
        assertEquals("ready", server.video("50013").get("status"));
    }

    private static void longPressDelete(ListView list, String title) {
        row(list, title).performLongClick();
        View delete = ((ViewGroup) MineHost.dialog().findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals("删除", ((TextView) ((ViewGroup) delete).getChildAt(0)).getText().toString());
        delete.performClick();
    }
}

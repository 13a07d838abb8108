/*
 * Robolectric test of Appmarket0Activity against the stub market server on fresh device state. It
 * checks that the apps tab shows five categories with a grid of two apps, that clicking the
 * selected tab again keeps the same adapter, and that the picture-book tab switches to two
 * categories. It then checks that the update question offers version 1.1 and that accepting it
 * opens DownloadAllActivity with a download task for the APK. setUp must call newProcess before
 * the server and the asset copy, and tearDown must clear the downloads before it stops the server.
 */
package com.pelsara.jyeducation8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okserver.OkDownload;
import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.TestSupport;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.dialogFragment.TipUpdateDialog;
import com.pelsara.jyeducation8.netspeed.NetspeedUtil;
import com.pelsara.jyeducation8.utility.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Appmarket0ActivityTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Runs first, so the copies below land in emptied folders next to a newly opened database.
        TestSupport.newProcess();
        server = TestSupport.marketServer(new File(RuntimeEnvironment.getApplication().getCacheDir(), "server"));
        // the market files, as AppmarketActivity copies them on the first start
        for (String name : RuntimeEnvironment.getApplication().getAssets().list("")) {
            // Only the .json assets are market files; the others are left in place.
            if (name.endsWith(".json")) {
                FileUtil.copyFileFromAssets(RuntimeEnvironment.getApplication(), name, Constant.APPMARKET_PATH + name);
            }
        }
    }

    @After
    public void tearDown() throws Exception {
        // Pauses and drops this test's download tasks so that none reach the next test or the
        // stopped server.
        TestSupport.newDownloadProcess();
        server.stop();
    }

    private static String firstCategory(ListView list) {
        // Builds a new row view for position 0 straight from the adapter, whatever the list has
        // laid out.
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void tabsShowTheAppsOrThePictureBooksAndANewerVersionIsOffered() throws Exception {
        Appmarket0Activity activity = Robolectric.setupActivity(Appmarket0Activity.class);
        final ListView list = activity.findViewById(R.id.listview);
        // waitFor keeps the main looper running so that the categories loaded in the background
        // can reach the adapter.
        TestSupport.waitFor("the app categories", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        assertEquals("益智游戏", firstCategory(list));
        AppmarketActivityTest.appGrid(activity, 2);

        ListAdapter apps = list.getAdapter();
        TestSupport.click(activity.findViewById(R.id.btn_app));
        // assertSame compares identity: a new adapter, even with equal rows, would fail.
        assertSame("the selected tab again does nothing", apps, list.getAdapter());

        TestSupport.click(activity.findViewById(R.id.btn_huiben));
        TestSupport.waitFor("the picture-book categories", () -> list.getAdapter().getCount() == 2);
        assertEquals("经典绘本", firstCategory(list));
        AppmarketActivityTest.appGrid(activity, 2);

        TestSupport.waitFor("the update question", () -> ShadowAlertDialog.getLatestDialog() != null);
        boolean offered = false;
        // The question is shown as a TipUpdateDialog fragment, so every fragment is checked for
        // one.
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            offered |= fragment instanceof TipUpdateDialog;
        }
        assertTrue(offered);
        AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(update).getMessage().toString().contains("最新版本：1.1"));
        TestSupport.click(update.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(TestSupport.startedActivities().contains(DownloadAllActivity.class.getName()));
        // The task is keyed by its URL, downloadUrlBase plus the server path, and its file is
        // saved under APK_PATH with the same name.
        assertEquals(Constant.APK_PATH + "jyeducation8_1.1.apk",
                OkDownload.getInstance().getTask(NetspeedUtil.downloadUrlBase + "data/app/jyeducation8_1.1.apk").progress.filePath);
    }
}

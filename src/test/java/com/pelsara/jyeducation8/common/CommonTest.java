/*
 * Tests the shared helpers in Common against the local market server set up by the
 * TestSupport.Market rule. It covers when an update is offered, how callApp chooses between
 * launching an app, installing a stored APK and downloading it, and the reachability check. offers
 * writes the update JSON that the server will return and then polls for a dialog. callApp is
 * called four times on one activity, with the package manager and network changed between calls,
 * and the exact-list checks rely on startedActivities holding only what each step started.
 */
package com.pelsara.jyeducation8.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.lzy.okserver.OkDownload;
import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.TestSupport;
import com.pelsara.jyeducation8.activity.DownloadAllActivity;
import com.pelsara.jyeducation8.activity.ParentManageActivity;
import com.pelsara.jyeducation8.netspeed.NetspeedUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    /**
     * The rule supplies the data folder the server reads update.json from, and the server itself,
     * which one test stops.
     */
    @Rule
    public final TestSupport.Market market = new TestSupport.Market();

    /**
     * Whether Common.checkUpdate asks to update, within the given tenths of a second, when the
     * server offers this update JSON.
     */
    private boolean offers(String update, int tenths) throws Exception {
        Files.write(new File(market.data, "update.json").toPath(), update.getBytes(StandardCharsets.UTF_8));
        ShadowDialog.reset();
        Common.checkUpdate(Robolectric.setupActivity(ParentManageActivity.class));
        // Polls every 100 ms while running main-looper tasks, so 15 tenths waits at most about 1.5
        // s and 100 tenths about 10 s. The loop stops early once a dialog appears.
        for (int i = 0; i < tenths && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return ShadowDialog.getLatestDialog() != null;
    }

    @Test
    public void anUpdateIsOfferedOnlyWhenItsVersionModelDateAndRangeAllow() throws Exception {
        // a refusal is told by no question within 1.5 s; loopback answers within a moment
        String newer = "{\"versionCode\": 2, \"versionName\": \"1.1\", \"apkFileName\": \"jyeducation8_1.1.apk\"";
        // Only the first JSON is accepted: it has a higher versionCode, this device's model in
        // lower case and a date far ahead. Each of the others breaks one rule: versionCode 1, a
        // foreign model, a past date, a minver of 2 or a maxver of 0.
        assertEquals(true, offers(newer + ", \"model\": \"" + Build.MODEL.toLowerCase() + "\", \"date\": \"2999/01/01\"}", 100));
        assertEquals(false, offers("{\"versionCode\": 1, \"versionName\": \"1.0\", \"apkFileName\": \"a.apk\"}", 15));
        assertEquals(false, offers(newer + ", \"model\": \"OTHERTABLET\"}", 15));
        assertEquals(false, offers(newer + ", \"date\": \"2000/01/01\"}", 15));
        assertEquals(false, offers(newer + ", \"minver\": 2}", 15));
        assertEquals(false, offers(newer + ", \"maxver\": 0}", 15));
    }

    @Test
    public void callAppStartsInstallsOrFetchesTheApp() throws Exception {
        Activity activity = Robolectric.setupActivity(ParentManageActivity.class);
        String url = NetspeedUtil.downloadUrlBase + "data/serverfiles/numbers.apk";
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.kids.numbers";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        File old = new File(Constant.APK_PATH, "numbers.apk");
        Files.write(old.toPath(), new byte[10]);
        // With the package installed, callApp starts the given class directly.
        Common.callApp(activity, "com.example.kids.numbers", "com.example.kids.numbers.Main", Constant.APK_PATH, "numbers.apk", url);
        assertEquals(Arrays.asList("com.example.kids.numbers.Main"), TestSupport.startedActivities());
        assertFalse("the APK of an installed app is dropped", old.exists());

        Files.write(new File(Constant.APK_PATH, "puzzle.apk").toPath(), TestSupport.realApk());
        // The package is not installed but puzzle.apk is on disk and is a real APK, so the
        // installer view opens.
        Common.callApp(activity, "com.example.kids.puzzle", "x", Constant.APK_PATH, "puzzle.apk", url);
        assertEquals(Arrays.asList(Intent.ACTION_VIEW), TestSupport.startedActivities());

        ConnectivityManager network = activity.getSystemService(ConnectivityManager.class);
        // With no active network, callApp asks the wifi question. Its positive button opens the
        // wifi settings, and no download task is queued for the url.
        shadowOf(network).setActiveNetworkInfo(null);
        Common.callApp(activity, "com.example.kids.hanzi", "x", Constant.APK_PATH, "hanzi.apk", url);
        TestSupport.waitFor("the wifi question", () -> ShadowDialog.getLatestDialog() != null);
        TestSupport.click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(Arrays.asList(Settings.ACTION_WIFI_SETTINGS), TestSupport.startedActivities());
        assertFalse(OkDownload.getInstance().getTaskMap().containsKey(url));

        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // On a mobile connection the download goes ahead: the tip_network_flow_expend toast shows,
        // the download list opens and the url becomes a task key.
        Common.callApp(activity, "com.example.kids.hanzi", "x", Constant.APK_PATH, "hanzi.apk", url);
        assertEquals(activity.getString(R.string.tip_network_flow_expend), ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.startedActivities().contains(DownloadAllActivity.class.getName()));
        assertTrue(OkDownload.getInstance().getTaskMap().containsKey(url));
    }

    @Test
    public void theRemoteServerIsCheckedAtItsRoot() throws Exception {
        // checkRemoteServer returns true while the market server answers and false once it is
        // stopped.
        assertTrue(Common.checkRemoteServer(RuntimeEnvironment.getApplication()));
        market.server.stop();
        market.server = null;
        assertFalse(Common.checkRemoteServer(RuntimeEnvironment.getApplication()));
    }
}

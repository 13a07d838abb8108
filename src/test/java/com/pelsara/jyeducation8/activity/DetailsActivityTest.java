/*
 * Tests DetailsActivity, which shows an app (type 0) or picture book (type 1) described by intent
 * extras and offers actions based on what is on the device. The main "handle" button reads 下载 when
 * nothing is there and 安装 when the APK file is on disk. It reads 更新 when an older version is
 * installed and 打开 when the intent's version is installed; in that last case the delete button
 * reads 卸载. A book file of the full size reads 播放. Downloads go through OkDownload against the
 * server of the TestSupport.Market rule, and each report line the app sends is read back from the
 * rule's reports.txt. Every action is checked through started activities, files under the Constant
 * paths, and those report lines.
 */
package com.pelsara.jyeducation8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.TestSupport;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.netspeed.NetspeedUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
    /**
     * Supplies the server and the data folder that reports() reads.
     */
    @Rule
    public final TestSupport.Market market = new TestSupport.Market();
    /**
     * The part of every expected report line that names this app and the device model.
     */
    private static final String APP = "#myid=com.pelsara.jyeducation8#myname=儿童应用市场#model=" + Build.MODEL + "#mac=";

    /**
     * The details of an app (type 0) or picture book (type 1), opened as the market opens them.
     */
    private static DetailsActivity open(int type, String name, String file, final String packageName) throws Exception {
        // A filesize of 4096 is the length the tests wait for in downloaded files. A version of 1
        // is compared with the installed versionCode: 0 gives 更新 and 1 gives 打开.
        Intent intent = new Intent().putExtra("type", type).putExtra("appname", name).putExtra("iconname", "numbers.png")
                .putExtra("filename", file).putExtra("signature", "1").putExtra("filesize", 4096)
                .putExtra("packagename", packageName).putExtra("classname", packageName + ".MainActivity")
                .putExtra("intro", "介绍" + name).putExtra("version", 1);
        final DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        // The icon must no longer be a resource drawable (resource id -1), meaning the icon named
        // by iconname has replaced the built-in picture, and the handle must be enabled before any
        // checks run.
        TestSupport.waitFor("the details", () -> activity.findViewById(R.id.handle).isEnabled()
                && shadowOf(((ImageView) activity.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId() == -1);
        return activity;
    }

    private static String text(DetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Registers a package with a chosen versionCode in the shadow package manager, so the activity
     * sees it as installed.
     */
    private static void installPackage(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private List<String> reports() throws Exception {
        return TestSupport.records(market.data, "reports.txt");
    }

    @Test
    public void downloadQueuesTheFileReportsItAndOpensTheList() throws Exception {
        DetailsActivity activity = open(0, "数字乐园", "numbers.apk", "com.example.kids.numbers");
        assertEquals("数字乐园", text(activity, R.id.name));
        assertEquals("介绍数字乐园", text(activity, R.id.intro));
        assertTrue(text(activity, R.id.filesize).startsWith("大小："));
        assertEquals("下载", text(activity, R.id.handle));
        // With no file and no package there is nothing to delete, so the button is disabled.
        assertFalse(activity.findViewById(R.id.delete).isEnabled());

        // One click queues the download, opens the download list and sends one download report
        // that carries the filesize extra.
        TestSupport.click(activity.findViewById(R.id.handle));
        assertTrue(TestSupport.startedActivities().contains(DownloadAllActivity.class.getName()));
        TestSupport.waitFor("the file", () -> new File(Constant.APK_PATH, "numbers.apk").length() == 4096);
        TestSupport.waitFor("the report", () -> reports().size() == 1);
        assertEquals("appstoreinfosend#download" + APP + "#apkid=com.example.kids.numbers#apkname=数字乐园#filesize=4096",
                reports().get(0));

        // A book has no package name, and its file goes to VIDEO_PATH instead of APK_PATH.
        DetailsActivity book = open(1, "小熊过河", "bear.mp4", null);
        TestSupport.click(book.findViewById(R.id.handle));
        TestSupport.waitFor("the book", () -> new File(Constant.VIDEO_PATH, "bear.mp4").length() == 4096);

        // already queued: only the list opens
        String url = NetspeedUtil.downloadUrlBase + "data/serverfiles/puzzle.apk";
        // Saving without starting puts a task for the same URL in OkDownload's map before the
        // details open.
        DownloadTask queued = OkDownload.request(url, OkGo.get(url)).save();
        DetailsActivity again = open(0, "拼图高手", "puzzle.apk", "com.example.kids.puzzle");
        // Called to use up earlier starts, so the next check sees only what the click starts.
        TestSupport.startedActivities();
        TestSupport.click(again.findViewById(R.id.handle));
        assertTrue(TestSupport.startedActivities().contains(DownloadAllActivity.class.getName()));
        // The click reuses the queued task instead of replacing it, and its status stays 0, so the
        // click does not start it.
        assertEquals(OkDownload.getInstance().getTaskMap().get(url), queued);
        assertEquals(0, queued.progress.status);
    }

    @Test
    public void theButtonsFollowWhatIsOnTheDevice() throws Exception {
        // A real APK file on disk, with no package installed, makes the handle offer 安装, which
        // starts an ACTION_VIEW intent.
        Files.write(new File(Constant.APK_PATH, "numbers.apk").toPath(), TestSupport.realApk());
        DetailsActivity apk = open(0, "数字乐园", "numbers.apk", "com.example.kids.numbers");
        assertEquals("安装", text(apk, R.id.handle));
        TestSupport.click(apk.findViewById(R.id.handle));
        assertTrue(TestSupport.startedActivities().contains(Intent.ACTION_VIEW));
        // Delete first asks; only the positive button removes the file, after which the handle
        // falls back to 下载.
        TestSupport.click(apk.findViewById(R.id.delete));
        TestSupport.click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(new File(Constant.APK_PATH, "numbers.apk").exists());
        assertEquals("下载", text(apk, R.id.handle));

        installPackage("com.example.kids.old", 0);
        // Installed versionCode 0 is below the intent's version 1, so the handle offers 更新.
        assertEquals("更新", text(open(0, "旧版", "old.apk", "com.example.kids.old"), R.id.handle));

        installPackage("com.example.kids.numbers", 1);
        // Installed versionCode 1 equals the intent's version, so the handle opens the app through
        // the classname extra and delete uninstalls it through ACTION_DELETE.
        DetailsActivity installed = open(0, "数字乐园", "numbers.apk", "com.example.kids.numbers");
        assertEquals("打开", text(installed, R.id.handle));
        assertEquals("卸载", text(installed, R.id.delete));
        TestSupport.click(installed.findViewById(R.id.handle));
        assertTrue(TestSupport.startedActivities().contains("com.example.kids.numbers.MainActivity"));
        TestSupport.click(installed.findViewById(R.id.delete));
        assertTrue(TestSupport.startedActivities().contains(Intent.ACTION_DELETE));
        // The exec and uninstall reports may arrive in either order, so they are checked with
        // contains.
        TestSupport.waitFor("the reports", () -> reports().size() == 2);
        assertTrue(reports().contains("appstoreinfosend#exec" + APP + "#apkid=com.example.kids.numbers#apkname=数字乐园"));
        assertTrue(reports().contains("appstoreinfosend#uninstall" + APP + "#apkid=com.example.kids.numbers#apkname=数字乐园"));
    }

    @Test
    public void aCompleteBookPlaysAndTheReadingAppIsOfferedInstead() throws Exception {
        // A file of exactly the filesize extra counts as complete, so the book offers 播放 and plays
        // in the external reader with its path in path_file.
        Files.write(new File(Constant.VIDEO_PATH, "bear.mp4").toPath(), new byte[4096]);
        DetailsActivity book = open(1, "小熊过河", "bear.mp4", null);
        assertEquals("播放", text(book, R.id.handle));
        TestSupport.click(book.findViewById(R.id.handle));
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.pelsara.huibengushi.activity.DispatchActivity", play.getComponent().getClassName());
        assertEquals(Constant.VIDEO_PATH + "bear.mp4", play.getStringExtra("path_file"));

        // For this package name the handle first shows DownloadTipDialog2; only its yes button
        // opens the list and downloads the APK.
        DetailsActivity reader = open(0, "小学同步点读", "xiaoxuetongbudiandu.apk", "com.example.kids.xiaoxuetongbudiandu");
        TestSupport.click(reader.findViewById(R.id.handle));
        TestSupport.waitFor("the question", () -> reader.getFragmentManager().findFragmentByTag("DownloadTipDialog2") != null);
        Button yes = ((android.app.DialogFragment) reader.getFragmentManager().findFragmentByTag("DownloadTipDialog2"))
                .getDialog().findViewById(R.id.btn_yes);
        TestSupport.click(yes);
        assertTrue(TestSupport.startedActivities().contains(DownloadAllActivity.class.getName()));
        TestSupport.waitFor("the reading app", () -> new File(Constant.APK_PATH, "xiaoxuetongbudiandu.apk").length() == 4096);
    }
}

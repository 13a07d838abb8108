/*
 * Tests the download list against OkDownload tasks that are queued directly and served by two
 * MockWebServers. The slow server's larger body keeps a task loading long enough to be seen
 * mid-transfer or paused, while the fast one lets a task reach FINISH. The tests cover row order
 * and row text, the pause-all and start-all buttons, per-row start, pause, restart and remove with
 * a confirm dialog, and remove-all keeping finished files. They also check that the list closes
 * when the last task finishes and shows a warning without storage permission. Each test starts
 * from TestSupport.newProcess() and ends with TestSupport.newDownloadProcess() and both servers
 * shut down.
 */
package com.pelsara.jyeducation8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.TestSupport;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.customview.NumberProgressBar;
import com.pelsara.jyeducation8.listener.LogDownloadListener;
import com.pelsara.jyeducation8.model.ApkModel;
import com.pelsara.jyeducation8.netspeed.NetspeedUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadAllActivityTest {
    /**
     * The two servers differ in body size (200000 against 3000 bytes) and in the second fileServer
     * argument (200 against 0).
     */
    private final MockWebServer slow = new MockWebServer();
    private final MockWebServer fast = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        slow.setDispatcher(TestSupport.fileServer(new byte[200000], 200));
        fast.setDispatcher(TestSupport.fileServer(new byte[3000], 0));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.newDownloadProcess();
        slow.shutdown();
        // Shutting both servers after each test releases their ports for the next test.
        fast.shutdown();
    }

    /**
     * A task queued the way DetailsActivity and Common queue one, not started yet.
     */
    private static DownloadTask queue(MockWebServer server, String file, int priority) {
        // The task's URL, which is also its OkDownload tag, ends with the file name. The row shows
        // "应用" plus that name as the app name and the file name in the priority field.
        String url = server.url("/data/serverfiles/" + file).toString();
        ApkModel apk = new ApkModel("应用" + file, url, Constant.APK_PATH);
        apk.priority = priority;
        // The folder must be set before request() so the file lands in APK_PATH.
        OkDownload.getInstance().setFolder(apk.folder);
        // save() stores the task without starting it. The listener tag includes the URL, so each
        // task gets its own listener.
        return OkDownload.request(url, OkGo.get(url)).priority(apk.priority).extra1(apk).save()
                .register(new LogDownloadListener(RuntimeEnvironment.getApplication(), "ListenerTag-" + url));
    }

    private static DownloadAllActivity open(final int rows) throws Exception {
        final DownloadAllActivity activity = Robolectric.setupActivity(DownloadAllActivity.class);
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The list fills asynchronously, so the test waits for the expected row count rather than
        // checking right after setup.
        TestSupport.waitFor(rows + " rows", () -> list.getChildCount() == rows);
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void confirm() {
        TestSupport.click(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void listsUnfinishedTasksLoadingFirstThenByPriority() throws Exception {
        DownloadTask low = queue(slow, "low.apk", 1);
        DownloadTask high = queue(slow, "high.apk", 5);
        final DownloadTask loading = queue(slow, "loading.apk", 0);
        loading.start();
        TestSupport.waitFor("loading", () -> loading.progress.currentSize > 0);

        // Order check: the loading task comes first even though its priority is 0, then the rest
        // by priority descending, so 5 comes before 1.
        DownloadAllActivity activity = open(3);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals("应用loading.apk", text(list.getChildAt(0), R.id.name));
        assertEquals("loading.apk", text(list.getChildAt(0), R.id.priority));
        assertTrue(text(list.getChildAt(0), R.id.netSpeed).endsWith("/s"));
        assertEquals("high.apk", text(list.getChildAt(1), R.id.priority));
        assertEquals("low.apk", text(list.getChildAt(2), R.id.priority));
        // A task that is not running shows 停止 where a running one shows a rate ending in /s.
        assertEquals("停止", text(list.getChildAt(2), R.id.netSpeed));
        assertTrue(text(list.getChildAt(0), R.id.downloadSize).contains("/"));
        // A progress maximum of 10000 lets the bar show hundredths of a percent.
        assertEquals(10000, ((NumberProgressBar) list.getChildAt(0).findViewById(R.id.pbProgress)).getMax());
        assertEquals("1.0#" + NetspeedUtil.m_flag, ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        // Pause-all pauses only the running task; a task never started stays NONE.
        TestSupport.click(activity.findViewById(R.id.pauseAll));
        assertEquals(Progress.PAUSE, loading.progress.status);
        assertEquals(Progress.NONE, high.progress.status);
        TestSupport.click(activity.findViewById(R.id.startAll));
        for (DownloadTask task : new DownloadTask[]{low, high, loading}) {
            // Start-all may leave a task WAITING or LOADING depending on the download pool, so
            // either is accepted.
            assertTrue(task.progress.status == Progress.WAITING || task.progress.status == Progress.LOADING);
        }
    }

    @Test
    public void rowButtonsStartPauseRestartAndRemoveAfterAsking() throws Exception {
        // Priority 2 above 1 puts first in row 0.
        final DownloadTask first = queue(slow, "first.apk", 2);
        final DownloadTask second = queue(slow, "second.apk", 1);
        DownloadAllActivity activity = open(2);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        View row = list.getChildAt(0);

        TestSupport.click(row.findViewById(R.id.start));
        // The start button toggles: it reads 暂停 while loading, and after a pause it reads 继续.
        TestSupport.waitFor("the pause button", () -> first.progress.currentSize > 0 && "暂停".equals(text(row, R.id.start)));
        TestSupport.click(row.findViewById(R.id.start));
        assertEquals(Progress.PAUSE, first.progress.status);
        assertEquals("继续", text(row, R.id.start));

        // Restart asks first, so the task stays paused until confirm().
        TestSupport.click(row.findViewById(R.id.restart));
        assertEquals(Progress.PAUSE, first.progress.status);
        confirm();
        assertTrue(first.progress.status == Progress.WAITING || first.progress.status == Progress.LOADING);
        // Pausing keeps this task from downloading while the remove check runs.
        first.pause();

        TestSupport.click(list.getChildAt(1).findViewById(R.id.remove));
        // Remove also asks first; the task is gone from OkDownload only after confirmation.
        assertEquals(second, OkDownload.getInstance().getTask(second.progress.tag));
        confirm();
        TestSupport.waitFor("one row", () -> list.getChildCount() == 1);
        assertEquals(null, OkDownload.getInstance().getTask(second.progress.tag));
    }

    @Test
    public void removeAllAsksAndKeepsTheFilesOfFinishedTasks() throws Exception {
        final DownloadTask done = queue(fast, "done.apk", 0);
        done.start();
        TestSupport.waitFor("finished", () -> done.progress.status == Progress.FINISH);
        final DownloadTask partial = queue(slow, "partial.apk", 0);
        partial.start();
        TestSupport.waitFor("loading", () -> partial.progress.currentSize > 0);
        // The finished task is not listed, so only the partial one makes a row.
        DownloadAllActivity activity = open(1);

        TestSupport.click(activity.findViewById(R.id.removeAll));
        TestSupport.waitFor("the question", () -> ShadowAlertDialog.getLatestDialog() != null);
        confirm();

        TestSupport.waitFor("no rows", () -> ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildCount() == 0);
        assertEquals(null, OkDownload.getInstance().getTask(done.progress.tag));
        assertEquals(null, OkDownload.getInstance().getTask(partial.progress.tag));
        // Remove-all drops both tasks, but only the unfinished task's file is deleted.
        assertTrue(new File(done.progress.filePath).exists());
        assertFalse(new File(partial.progress.filePath).exists());
    }

    @Test
    public void closesWhenTheLastTaskFinishesAndWarnsWithoutStorage() throws Exception {
        final DownloadTask task = queue(fast, "small.apk", 0);
        // Without write permission the list shows its warning row.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final DownloadAllActivity activity = open(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_warning).getVisibility());

        task.start();
        // Once its only task finishes, the list closes itself.
        TestSupport.waitFor("the list to close", activity::isFinishing);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DownloadAllActivity again = Robolectric.setupActivity(DownloadAllActivity.class);
        assertEquals(View.GONE, again.findViewById(R.id.tv_warning).getVisibility());
    }
}

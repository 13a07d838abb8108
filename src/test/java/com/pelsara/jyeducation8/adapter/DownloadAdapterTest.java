/*
 * Drives the download list screen and its adapter against a local MockWebServer. One test checks
 * that a task whose partial file vanished between runs starts over from byte zero. The other
 * checks that a finished APK's button uninstalls the app when its package is installed and opens
 * the installer otherwise. Every test starts with TestSupport.newProcess and ends with
 * newDownloadProcess and a server shutdown.
 */
package com.pelsara.jyeducation8.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.TestSupport;
import com.pelsara.jyeducation8.activity.DownloadAllActivity;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.model.ApkModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class DownloadAdapterTest {
    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.newDownloadProcess();
        server.shutdown();
    }

    /**
     * Saves, without starting, a task for the named file on this test's server, with an ApkModel
     * as extra1. The folder is set first so that the file path lands in APK_PATH.
     */
    private DownloadTask queue(String file) {
        String url = server.url("/data/serverfiles/" + file).toString();
        OkDownload.getInstance().setFolder(Constant.APK_PATH);
        return OkDownload.request(url, OkGo.get(url)).extra1(new ApkModel(file, url, Constant.APK_PATH)).save();
    }

    @Test
    public void aTaskWhosePartialFileIsGoneDownloadsAgainFromTheStart() throws Exception {
        byte[] content = new byte[30000];
        new Random(3).nextBytes(content);
        server.setDispatcher(TestSupport.fileServer(content, 3000));
        final DownloadTask task = queue("lost.apk");
        task.start();
        // Pausing only after some bytes have arrived leaves a real partial file, which is then
        // deleted after the simulated restart.
        TestSupport.waitFor("some progress", () -> task.progress.currentSize > 0);
        task.pause();
        TestSupport.newDownloadProcess();
        File file = new File(Constant.APK_PATH, "lost.apk");
        Files.delete(file.toPath());

        DownloadAllActivity activity = Robolectric.setupActivity(DownloadAllActivity.class);
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestSupport.waitFor("the row", () -> list.getChildCount() == 1);
        TestSupport.click(list.getChildAt(0).findViewById(R.id.start));

        // The file must reach the full 30000 bytes and match the random content byte for byte,
        // even though the task had progress recorded before.
        TestSupport.waitFor("the new download", () -> file.length() == content.length
                && OkDownload.getInstance().getTask(task.progress.tag).progress.status == Progress.FINISH);
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        RecordedRequest last = null;
        // takeRequest returns requests in arrival order, so draining all of them leaves the last
        // one. With no Range header, that request asked for the whole file rather than resuming.
        for (int i = server.getRequestCount(); i > 0; i--) {
            last = server.takeRequest();
        }
        assertEquals(null, last.getHeader("Range"));
    }

    @Test
    public void aFinishedApkIsUninstalledWhenItsAppIsThereAndInstalledOtherwise() throws Exception {
        // own.apk is a real APK whose package is this app itself, so it counts as installed.
        // new.apk is 500 zero bytes from a second server and is not installed.
        server.setDispatcher(TestSupport.fileServer(TestSupport.realApk(), 0));
        final DownloadTask own = queue("own.apk");
        own.start();
        TestSupport.waitFor("finished", () -> own.progress.status == Progress.FINISH);
        MockWebServer other = new MockWebServer();
        other.setDispatcher(TestSupport.fileServer(new byte[500], 0));
        String url = other.url("/data/serverfiles/new.apk").toString();
        final DownloadTask fresh = OkDownload.request(url, OkGo.get(url)).save();
        fresh.start();
        TestSupport.waitFor("finished", () -> fresh.progress.status == Progress.FINISH);
        other.shutdown();

        // the list of all tasks, finished ones too
        DownloadAllActivity activity = Robolectric.setupActivity(DownloadAllActivity.class);
        // A second adapter is built, filled by getData(0) and put on the list in place of the
        // screen's own adapter.
        DownloadAdapter adapter = new DownloadAdapter(activity);
        adapter.getData(0);
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        list.setAdapter(adapter);
        TestSupport.waitFor("two rows", () -> list.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            // Both finished rows show the same button label before any click.
            assertEquals("安装", ((TextView) list.getChildAt(i).findViewById(R.id.start)).getText().toString());
            TestSupport.click(list.getChildAt(i).findViewById(R.id.start));
        }

        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The two clicks start their intents in an order the test does not fix, so the intents are
        // swapped when the first one is the install view.
        if (Intent.ACTION_VIEW.equals(uninstall.getAction())) {
            Intent swap = uninstall;
            uninstall = install;
            install = swap;
        }
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.pelsara.jyeducation8"), uninstall.getData());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(fresh.progress.filePath)), install.getData());
    }
}

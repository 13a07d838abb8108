/*
 * Checks that application startup prepares the storage folders and the network and download
 * clients, and that a later onCreate picks up a download that was saved but never finished.
 * Robolectric has already run onCreate once before the test body, so the first block checks that
 * run. The second block saves a task to the download database, calls onCreate again and waits
 * until that task finishes without being started by the test.
 */
package com.pelsara.jyeducation8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.pelsara.jyeducation8.TestSupport;
import com.pelsara.jyeducation8.common.Constant;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    @Test
    public void startSetsUpStorageNetworkAndRestartsUnfinishedDownloads() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        for (String folder : new String[]{Constant.TEMP_PATH, Constant.REGISTER_PATH_BASE, Constant.APPICON_SAVEPATH,
                Constant.VIDEO_PATH, Constant.AUDIO_PATH, Constant.APK_PATH, Constant.APPMARKET_PATH}) {
            assertTrue(folder, new File(folder).isDirectory());
        }
        assertNotNull(MyApplication.iwxapi);
        assertTrue("Umeng is initialised", UMConfigure.getInitStatus());
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        // OkGo is expected to retry a failed request 5 times and to wait up to 60000 ms, one full
        // minute, for reads, with the logging interceptor added first.
        assertEquals(5, OkGo.getInstance().getRetryCount());
        assertTrue(client.cookieJar() instanceof CookieJarImpl);
        assertTrue(client.interceptors().get(0) instanceof HttpLoggingInterceptor);
        assertEquals(60000, client.readTimeoutMillis());
        assertEquals(Constant.APK_PATH, OkDownload.getInstance().getFolder());
        // Downloads are saved to APK_PATH and run on a pool with two core threads.
        assertEquals(2, OkDownload.getInstance().getThreadPool().getCorePoolSize());

        // a download that an earlier process left unfinished
        MockWebServer server = new MockWebServer();
        server.setDispatcher(TestSupport.fileServer(new byte[1000], 0));
        String url = server.url("/data/serverfiles/left.apk").toString();
        // Saving the task between two calls to newDownloadProcess stands for an earlier process
        // that queued it and ended before it ran.
        TestSupport.newDownloadProcess();
        OkDownload.request(url, OkGo.get(url)).save();
        TestSupport.newDownloadProcess();

        app.onCreate();

        TestSupport.waitFor("the restored download", () -> {
            DownloadTask task = OkDownload.getInstance().getTask(url);
            return task != null && task.progress.status == Progress.FINISH;
        });
        // The server sends 1000 zero bytes, so a complete file is exactly 1000 bytes long and the
        // downloading list is empty afterwards.
        assertEquals(1000, new File(Constant.APK_PATH, "left.apk").length());
        assertTrue(DownloadManager.getInstance().getDownloading().isEmpty());
        server.shutdown();
    }
}

/*
 * Runs real downloads from a MockWebServer through OkDownload with LogDownloadListener attached.
 * The first test checks resume after a restart, the installer launch, the home-screen Appicon row
 * the listener writes, and removal of a task. The second test calls onFinish directly to check
 * that a file is recorded once and that its type is copied from the Appicon2 in extra2.
 */
package com.pelsara.jyeducation8.listener;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.pelsara.jyeducation8.TestSupport;
import com.pelsara.jyeducation8.bean.Appicon;
import com.pelsara.jyeducation8.bean.Appicon2;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.db.BaseDao;
import com.pelsara.jyeducation8.db.BaseDaoFactory;
import com.pelsara.jyeducation8.model.ApkModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The download engine as DetailsActivity and Common use it, with LogDownloadListener.
 */
@RunWith(RobolectricTestRunner.class)
public class LogDownloadListenerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Holds 40000 random bytes from a fixed seed, so each run serves the same content and any byte
     * out of place fails the array compare.
     */
    private final byte[] content = new byte[40000];

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(content);
        server.setDispatcher(TestSupport.fileServer(content, 2000));
        TestSupport.newProcess();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.newDownloadProcess();
        server.shutdown();
    }

    /**
     * An Appicon2 for a game: type 0, numbers.apk, and a size of 40000 that matches the served
     * content. It travels with the task as extra2.
     */
    private static Appicon2 game() {
        Appicon2 item = new Appicon2();
        item.setType(0);
        item.setAppname("数字游戏");
        item.setFilename("numbers.apk");
        item.setIconname("numbers.png");
        item.setPackagename("com.example.numbers");
        item.setClassname("com.example.numbers.MainActivity");
        item.setFilesize(40000);
        return item;
    }

    private static List<Appicon> rowsOf(String filename) {
        BaseDao<Appicon> dao = BaseDaoFactory.getInstance().getBaseDao(BaseDao.class, Appicon.class);
        Appicon where = new Appicon();
        where.setFilename(filename);
        return dao.query(where);
    }

    @Test
    public void downloadsResumesAfterARestartAndRecordsTheFinishedApp() throws Exception {
        String url = server.url("/data/serverfiles/numbers.apk").toString();
        ApkModel apk = new ApkModel("数字游戏", url, Constant.APK_PATH);
        OkDownload.getInstance().setFolder(apk.folder);
        final DownloadTask task = OkDownload.request(url, OkGo.get(url)).priority(apk.priority).extra1(apk)
                .extra2(game()).save().register(new LogDownloadListener(app, "ListenerTag-" + url));
        task.start();
        TestSupport.waitFor("some progress", () -> task.progress.currentSize > 4000);
        task.pause();
        assertEquals(Progress.PAUSE, task.progress.status);

        // the app starts again: the task comes back from the database and goes on from there
        TestSupport.newDownloadProcess();
        long done = new File(task.progress.filePath).length();
        assertTrue(done > 0 && done < content.length);
        // restore rebuilds tasks from the rows the download database still marks as downloading,
        // and extra1 must come back as the same ApkModel name.
        final DownloadTask restored = OkDownload.restore(DownloadManager.getInstance().getDownloading()).get(0);
        assertEquals("数字游戏", ((ApkModel) restored.progress.extra1).name);
        restored.register(new LogDownloadListener(app, "ListenerTag-" + url)).start();
        // The wait ends only when the installer intent has also been started, not just when the
        // status reaches FINISH.
        TestSupport.waitFor("the end of the download", () -> restored.progress.status == Progress.FINISH
                && shadowOf(app).peekNextStartedActivity() != null);

        File file = new File(Constant.APK_PATH, "numbers.apk");
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
        server.takeRequest();
        RecordedRequest resumed = server.takeRequest();
        // The first request fetched the beginning, and the second must resume at the bytes already
        // on disk. With 8000 bytes done, its header reads bytes=8000-.
        assertEquals("bytes=" + done + "-", resumed.getHeader("Range"));

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.fromFile(file), install.getData());
        TestSupport.waitFor("the home screen row", () -> rowsOf("numbers.apk").size() == 1);
        Appicon row = rowsOf("numbers.apk").get(0);
        assertEquals("com.example.numbers", row.getPackagename());
        // The row carries the package from extra2 and a redpoint of 1, and the database has
        // assigned it an id.
        assertEquals(Integer.valueOf(1), row.getRedpoint());
        assertTrue(row.getId() > 0);

        // remove(true) deletes the downloaded file as well, and clears the task from the download
        // database and from the task map.
        restored.remove(true);
        assertFalse(file.exists());
        assertTrue(DownloadManager.getInstance().getAll().isEmpty());
        assertNull(OkDownload.getInstance().getTask(url));
    }

    @Test
    public void aFileIsRecordedOnceAndPictureBooksGetTheirType() throws Exception {
        Appicon2 book = game();
        book.setType(1);
        book.setFilename("bear.mp4");
        Progress progress = new Progress();
        progress.tag = "bear";
        progress.extra2 = book;
        LogDownloadListener listener = new LogDownloadListener(app, "bear");
        File file = new File(Constant.VIDEO_PATH, "bear.mp4");

        // onFinish is called by hand with a Progress that has only a tag and extra2, so no
        // download is needed.
        listener.onFinish(file, progress);
        TestSupport.waitFor("the row", () -> rowsOf("bear.mp4").size() == 1);
        listener.onFinish(file, progress);
        // The second call may also write in the background, so a short sleep gives a duplicate row
        // time to appear before the count.
        Thread.sleep(300);

        assertEquals(1, rowsOf("bear.mp4").size());
        assertEquals(Integer.valueOf(1), rowsOf("bear.mp4").get(0).getType());
        // An mp4 is not an APK, so no installer activity is started.
        assertNull("not an APK: no installer", shadowOf(app).getNextStartedActivity());
    }
}

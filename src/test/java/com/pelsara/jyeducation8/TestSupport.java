package com.pelsara.jyeducation8;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.pelsara.jyeducation8.bean.Appicon;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.db.BaseDao;
import com.pelsara.jyeducation8.db.BaseDaoFactory;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import stubserver.StubServer;

/**
 * What the tests share: waiting for background work, a file server, a fresh download process.
 */
public final class TestSupport {

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms looper time and 50 ms real sleep.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Checked after the looper ran, so work posted in the last round counts.
            if (condition.call()) {
                return;
            }
            // Background threads need real time; idleFor only moves the looper's clock.
            Thread.sleep(50);
        }
        fail("timed out waiting for " + what);
    }

    /**
     * The stand-in of the maker's servers on the ports that the tests' settings name (pom.xml),
     * serving the given folder.
     */
    public static StubServer stubServer(File data, String downloadHost, String cdnRange) throws Exception {
        data.mkdirs();
        // The port must match the one that the tests' settings name.
        return new StubServer(data, 18055, "LoopbackStatsKey", downloadHost, cdnRange);
    }

    /**
     * For a test of the market: a new device, and the stand-in of the maker's servers serving a
     * copy of its market data in data.
     */
    public static class Market extends ExternalResource {
        public final File data = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
        public StubServer server;

        @Override
        protected void before() throws Throwable {
            newProcess();
            server = marketServer(data);
        }

        @Override
        protected void after() {
            try {
                // Download tasks are stopped first, while the server can still answer them.
                newDownloadProcess();
                if (server != null) {
                    server.stop();
                }
            } catch (Exception e) {
                // ExternalResource.after cannot throw checked exceptions, so they are wrapped.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The stand-in serving a copy of its market data (stubs/server/www): icons, files and a newer
     * version of the app in update.json.
     */
    public static StubServer marketServer(File data) throws Exception {
        // Files.copy fails on an existing target, so data must not already hold these files.
        copy(new File("stubs/server/www"), data);
        return stubServer(data, "api.vendor.example:8055", "all");
    }

    private static void copy(File from, File to) throws Exception {
        to.mkdirs();
        // from must exist: listFiles gives null for a missing folder, and the loop then throws.
        for (File file : from.listFiles()) {
            if (file.isDirectory()) {
                copy(file, new File(to, file.getName()));
            } else {
                Files.copy(file.toPath(), new File(to, file.getName()).toPath());
            }
        }
    }

    /**
     * The lines that the stub server wrote to one of its record files; none when it wrote none.
     */
    public static List<String> records(File data, String name) throws Exception {
        File file = new File(data, name);
        return file.exists() ? Files.readAllLines(file.toPath()) : new ArrayList<String>();
    }

    /**
     * Records an item in tb_appicon, as LogDownloadListener does when its download finishes.
     */
    public static Appicon record(int type, String name, String file, String packageName) {
        Appicon item = new Appicon();
        if (type == 1) {
            item.init2();
        } else {
            item.init();
        }
        // The id is cleared so that the database assigns one, which then goes back on the item.
        item.setId(null);
        item.setAppname(name);
        item.setFilename(file);
        item.setFilesize(4096);
        item.setPackagename(packageName);
        item.setClassname(packageName + ".MainActivity");
        BaseDao<Appicon> dao = BaseDaoFactory.getInstance().getBaseDao(BaseDao.class, Appicon.class);
        // The cast keeps only the low 32 bits of the row id.
        item.setId((int) dao.insert(item));
        return item;
    }

    /**
     * Every activity started since the last call, in order, by class name, or by action for those
     * of other apps.
     */
    public static List<String> startedActivities() {
        List<String> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Each intent goes to the front, which reverses the order in which they are handed
            // back.
            started.add(0, intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction());
        }
        return started;
    }

    /**
     * A real APK: the resource apk of this app, which the build makes.
     */
    public static byte[] realApk() throws Exception {
        Properties config = new Properties();
        // Without this resource, load gets a null stream and throws.
        config.load(TestSupport.class.getResourceAsStream("/com/android/tools/test_config.properties"));
        return Files.readAllBytes(new File(config.getProperty("android_resource_apk")).toPath());
    }

    /**
     * Clicks the view and lets the main looper run, as ButterKnife's click listeners need before
     * the next click.
     */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Serves content at every path, the rest of it for a Range request, bytesPerTenth bytes every
     * 100 ms (0: at once).
     */
    public static Dispatcher fileServer(final byte[] content, final int bytesPerTenth) {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                // Only the "bytes=N-" form is read, e.g. "bytes=1000-" serves from byte 1000 with
                // status 206.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
                MockResponse response = new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setBody(new Buffer().write(content, from, content.length - from));
                // E.g. 4096 bytes at 512 per tenth take 0.8 s.
                return bytesPerTenth > 0 ? response.throttleBody(bytesPerTenth, 100, TimeUnit.MILLISECONDS) : response;
            }
        };
    }

    /**
     * Gives the app what a new device has, though Robolectric keeps static state from test to
     * test: mounted storage that it may use, with its folders empty, the app's database opened
     * there (as BaseDaoFactory opens it), and no download tasks.
     */
    public static void newProcess() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Downloads stop first, so no task writes into the folders that are emptied next.
        newDownloadProcess();
        // BaseDaoFactory keeps its database in a private field; reflection swaps it for one on the
        // fresh storage.
        Field database = BaseDaoFactory.class.getDeclaredField("mSQLiteDatabase");
        database.setAccessible(true);
        SQLiteDatabase previous = (SQLiteDatabase) database.get(BaseDaoFactory.getInstance());
        // Closed before its file is deleted below.
        if (previous != null) {
            previous.close();
        }
        // Only files are deleted; the folders stay, so paths that the app created earlier still
        // exist.
        deleteFiles(new File(Constant.PATH_BASE));
        // The folder and file name that BaseDaoFactory uses for the app's database.
        File dbDir = new File(Environment.getExternalStorageDirectory(), "simu/db");
        dbDir.mkdirs();
        database.set(BaseDaoFactory.getInstance(), SQLiteDatabase.openOrCreateDatabase(new File(dbDir, "shuxianzi.db"), null));
    }

    private static void deleteFiles(File folder) {
        File[] files = folder.listFiles();
        // A missing folder lists as null and counts as empty.
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                deleteFiles(file);
            } else {
                file.delete();
            }
        }
    }

    /**
     * Pauses and forgets the download tasks of earlier tests, as a new process would have none.
     */
    public static void newDownloadProcess() throws Exception {
        // Paused before the map is cleared, as they cannot be reached afterwards.
        for (DownloadTask task : OkDownload.getInstance().getTaskMap().values()) {
            task.pause();
        }
        OkDownload.getInstance().getTaskMap().clear();
        // Waits for every pool thread to finish, with no time limit.
        while (OkDownload.getInstance().getThreadPool().getActiveCount() > 0) {
            Thread.sleep(20);
        }
        // Runs what the stopping tasks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}

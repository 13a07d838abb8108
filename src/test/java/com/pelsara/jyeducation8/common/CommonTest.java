package com.pelsara.jyeducation8.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.pelsara.jyeducation8.TestSupport;
import com.pelsara.jyeducation8.activity.ParentManageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    private final File data = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        server = TestSupport.marketServer(data);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Whether Common.checkUpdate asks to update when the server offers this update JSON.
     */
    private boolean offers(String update) throws Exception {
        Files.write(new File(data, "update.json").toPath(), update.getBytes(StandardCharsets.UTF_8));
        ShadowDialog.reset();
        Common.checkUpdate(Robolectric.setupActivity(ParentManageActivity.class));
        // the answer comes from loopback within a moment
        for (int i = 0; i < 15 && ShadowDialog.getLatestDialog() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return ShadowDialog.getLatestDialog() != null;
    }

    @Test
    public void anUpdateIsOfferedOnlyWhenItsVersionModelDateAndRangeAllow() throws Exception {
        String newer = "{\"versionCode\": 2, \"versionName\": \"1.1\", \"apkFileName\": \"jyeducation8_1.1.apk\"";
        assertEquals(true, offers(newer + ", \"model\": \"" + Build.MODEL.toLowerCase() + "\", \"date\": \"2999/01/01\"}"));
        assertEquals(false, offers("{\"versionCode\": 1, \"versionName\": \"1.0\", \"apkFileName\": \"a.apk\"}"));
        assertEquals(false, offers(newer + ", \"model\": \"OTHERTABLET\"}"));
        assertEquals(false, offers(newer + ", \"date\": \"2000/01/01\"}"));
        assertEquals(false, offers(newer + ", \"minver\": 2}"));
        assertEquals(false, offers(newer + ", \"maxver\": 0}"));
    }
}

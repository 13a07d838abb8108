/*
 * Tests that Client2's four usage reports reach the stub stats server in call order: app start,
 * download, run and uninstall. The stub logs each report in reports.txt in readable form. Once the
 * server is stopped, a further report returns result false with exception true.
 */
package com.pelsara.jyeducation8.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.pelsara.jyeducation8.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class Client2Test {

    @Test
    public void usageReportsReachTheStatsServerEncrypted() throws Exception {
        File data = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
        StubServer server = TestSupport.stubServer(data, "dl.vendor.example", "all");
        // Client2 is a singleton, so this instance is shared with any other test in the process.
        Client2 client = Client2.getInstance();
        // Device fields common to every report; the mac field is the "02:00" argument passed to
        // each call.
        String device = "#myid=com.pelsara.jyeducation8#myname=儿童应用市场#model=" + Build.MODEL + "#mac=02:00";

        assertTrue(client.appStart("com.pelsara.jyeducation8", "儿童应用市场", "02:00").result);
        // The 4000 passed here shows up as filesize=4000 in the download report.
        assertTrue(client.downloadapk("com.pelsara.jyeducation8", "儿童应用市场", "02:00", "com.example.numbers", "数字", 4000).result);
        assertTrue(client.runapk("com.pelsara.jyeducation8", "儿童应用市场", "02:00", "com.example.numbers", "数字").result);
        assertTrue(client.uninstallapk("com.pelsara.jyeducation8", "儿童应用市场", "02:00", "com.example.numbers", "数字").result);
        server.stop();

        // Each record is the command, then the shared device fields, then the apk fields where the
        // call has them.
        assertEquals(Arrays.asList("appstoreinfosend#start" + device,
                "appstoreinfosend#download" + device + "#apkid=com.example.numbers#apkname=数字#filesize=4000",
                "appstoreinfosend#exec" + device + "#apkid=com.example.numbers#apkname=数字",
                "appstoreinfosend#uninstall" + device + "#apkid=com.example.numbers#apkname=数字"),
                TestSupport.records(data, "reports.txt"));

        // no server: a transport failure, told apart from a refusal
        ResponseEntity down = client.appStart("com.pelsara.jyeducation8", "儿童应用市场", "02:00");
        assertFalse(down.result);
        assertTrue(down.exception);
    }
}

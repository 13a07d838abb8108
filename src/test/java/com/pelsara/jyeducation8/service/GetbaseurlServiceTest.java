/*
 * Tests a service that asks a speed server over TCP for the host to download from and puts the
 * answer in static NetspeedUtil fields. The service sets downloadUrlBase to the answer, and
 * m_flag, which the tests expect as 1 for a download-host reply and 2 for a CDN reply. The tests
 * run against a StubServer that logs each request in speed.txt, or against a raw ServerSocket.
 * waitFor polls until the static fields change, because the answer does not arrive within
 * startCommand. Those fields outlive each test, so tearDown puts them back.
 */
package com.pelsara.jyeducation8.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import com.pelsara.jyeducation8.TestSupport;
import com.pelsara.jyeducation8.netspeed.NetspeedUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GetbaseurlServiceTest {
    /**
     * Folder in the app's cache where the stub server keeps its records, such as speed.txt.
     */
    private final File data = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
    private StubServer server;
    private ServiceController<GetbaseurlService> service;

    @After
    public void tearDown() throws Exception {
        service.destroy();
        if (server != null) {
            server.stop();
        }
        // The statics would otherwise carry this test's answer into the next one, so they are
        // reset to the default base and flag 0.
        NetspeedUtil.downloadUrlBase = "http://api.vendor.example:8055/";
        NetspeedUtil.m_flag = 0;
    }

    /**
     * Counts only the getdownloadip requests in the stub's log and ignores any other lines.
     */
    private int downloadHostRequests() throws Exception {
        int count = 0;
        for (String line : TestSupport.records(data, "speed.txt")) {
            count += line.startsWith("speedserver#getdownloadip#") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void asksTheSpeedServerForTheDownloadHostEveryTenMinutes() throws Exception {
        // The stub answers with a download host whose range is "all"; the CDN test below uses
        // "none".
        server = TestSupport.stubServer(data, "dl.vendor.example:8055", "all");
        service = Robolectric.buildService(GetbaseurlService.class).create().startCommand(0, 1);

        TestSupport.waitFor("the download host", () -> NetspeedUtil.m_flag == 1);
        assertEquals("http://dl.vendor.example:8055/", NetspeedUtil.downloadUrlBase);
        // The exact request on the wire: fields joined by '#', the model taken from Build.MODEL
        // and an empty mac field.
        assertEquals("speedserver#getdownloadip#model=" + Build.MODEL + "#mac=#info=JYEdu8064_1.0",
                TestSupport.records(data, "speed.txt").get(0));

        // Moves the main looper's clock 10 minutes ahead so the scheduled repeat runs and sends a
        // second request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        TestSupport.waitFor("the second question", () -> downloadHostRequests() == 2);
    }

    @Test
    public void readsAReplyThatArrivesInTwoParts() throws Exception {
        // Binds the stub's speed port on loopback directly, standing in for StubServer so the
        // reply can be split. try-with-resources closes it at the end.
        try (final ServerSocket speed = new ServerSocket(StubServer.SPEED_PORT, 50, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                while (true) {
                    try (Socket socket = speed.accept()) {
                        // Reads one request of up to 256 bytes and ignores its content.
                        socket.getInputStream().read(new byte[256]);
                        // The GBK-encoded reply goes out in two writes 200 ms apart, the second
                        // ending in NUL. The service must join both parts before it can parse the
                        // host.
                        socket.getOutputStream().write("ok#dl.vendor.example:8055".getBytes("gbk"));
                        socket.getOutputStream().flush();
                        Thread.sleep(200);
                        socket.getOutputStream().write("#idx=1\0".getBytes("gbk"));
                    } catch (Exception e) {
                        // Closing the server socket makes accept throw, which ends this thread.
                        return;
                    }
                }
            }).start();
            service = Robolectric.buildService(GetbaseurlService.class).create().startCommand(0, 1);

            TestSupport.waitFor("the download host", () -> NetspeedUtil.m_flag == 1);
            assertEquals("http://dl.vendor.example:8055/", NetspeedUtil.downloadUrlBase);
        }
    }

    @Test
    public void takesTheCdnAnswerWhenItsRangeIsNone() throws Exception {
        // With range "none" the reply counts as a CDN host: flag 2 and a base with no port.
        server = TestSupport.stubServer(data, "cdn.vendor.example", "none");
        service = Robolectric.buildService(GetbaseurlService.class).create().startCommand(0, 1);

        TestSupport.waitFor("the cdn host", () -> NetspeedUtil.m_flag == 2);
        assertEquals("http://cdn.vendor.example/", NetspeedUtil.downloadUrlBase);
    }
}

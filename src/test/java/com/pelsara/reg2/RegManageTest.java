/*
 * Tests RegManage and Common against a stub licence server that refuses every registration. Plain,
 * MAC and register2 registration all fail and leave no registerInfo.bin. Automatic registration is
 * kept anyway and passes checkOffline only for the same custom number, model and empty MAC. The
 * second test has AutoRegService write registerInfo.bin with code demo034. It then checks that
 * saveReg1, checkReg1, RegisterManager and the Common helpers read and write that file
 * consistently. The file lives outside the cache, so setUp deletes it before each test.
 */
package com.pelsara.reg2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.pelsara.jyeducation8.TestSupport;
import com.pelsara.jyeducation8.common.Common;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.service.AutoRegService;
import com.pelsara.jyeducation8.socket.ResponseEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import app.register.RegisterInfo;
import app.register.RegisterManager;
import stubserver.StubServer;

/**
 * Registration. This host has no wlan0, so the device's MAC reads as "".
 */
@RunWith(RobolectricTestRunner.class)
public class RegManageTest {
    /**
     * A MAC that differs from this host's empty one, so checks with and without it give different
     * answers.
     */
    private static final String MAC = "02:00:00:aa:bb:cc";
    private final Application app = RuntimeEnvironment.getApplication();
    private final File data = new File(app.getCacheDir(), "server");
    private final File registerInfo = new File(Constant.REGISTER_PATH_BASE, "registerInfo.bin");
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.newProcess();
        // The file sits under Constant.REGISTER_PATH_BASE and survives between tests, so it is
        // removed to start unregistered.
        registerInfo.delete();
        server = TestSupport.stubServer(data, "dl.vendor.example", "all");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void theLicenceServerRefusesAndOnlyAutomaticRegistrationIsKept() throws Exception {
        RegManage reg = new RegManage(app);

        assertFalse(reg.register(4001, 77, "TAB"));
        assertFalse(reg.register(4001, 77, MAC, "TAB"));
        // register2 returns a ResponseEntity carrying the server's message, not just a boolean.
        ResponseEntity second = reg.register2(4001, 77, "TAB");
        assertFalse(second.result);
        assertEquals("licence refused", second.message);
        assertFalse(reg.checkOnline(4001, "TAB"));
        // Nothing was stored after the refusals, so the offline check fails too.
        assertFalse(reg.checkOffline(4001, "TAB"));
        assertFalse(registerInfo.exists());

        // Accepted although the server refuses it: its record below also begins with "refused".
        assertTrue(reg.registerAuto(4002, 78, "TAB"));
        assertTrue(reg.checkOffline(4002, "TAB"));
        assertFalse(reg.checkOffline(4002, "OTHER"));
        // The kept record matches only its own custom number and model.
        assertFalse(reg.checkOffline(4003, "TAB"));
        // The record was kept with the host's empty MAC, so an explicit MAC does not match it.
        assertFalse(reg.checkOffline(4002, MAC, "TAB"));
        assertTrue("a kept record writes registerInfo.bin", registerInfo.exists());

        List<String> requests = TestSupport.records(data, "reports.txt");
        assertEquals("refused cmd1register#custom=4001#mac=#regcode=77#model=TAB", requests.get(0));
        assertEquals("refused cmd1register#custom=4001#mac=" + MAC + "#regcode=77#model=TAB", requests.get(1));
        assertEquals("refused cmd1registerauto#custom=4002#mac=#regcode=78#auto=1#model=TAB", requests.get(3));
        // Only four requests reach the server for these six calls; the entry at index 2 is not
        // checked.
        assertEquals(4, requests.size());
    }

    @Test
    public void registerInfoIsWrittenAndReadWithTheSameKey() throws Exception {
        RegManage reg = new RegManage(app);
        // handleIntent runs the service's work on the test thread, so the file exists when it
        // returns.
        Robolectric.buildIntentService(AutoRegService.class, new Intent()).handleIntent();
        assertTrue("written when missing", registerInfo.exists());
        // The record written on this host holds an empty MAC, so an empty MAC matches.
        assertTrue(reg.checkReg1(""));

        reg.saveReg1(MAC);
        assertTrue(reg.checkReg1(MAC));
        assertFalse(reg.checkReg1("02:00:00:00:00:01"));
        RegisterInfo info = new RegisterManager(app).loadRegisterInfo();
        assertEquals("demo034", info.getCode());
        assertEquals(MAC, info.getMac());

        assertFalse(Common.checkRegister(app));
        // Before saveMac, Common.checkRegister fails; after it, the saved MAC is there to check
        // against.
        Common.saveMac(app, MAC);
        assertTrue(Common.checkRegister(app));
        assertEquals("demo034", Common.getRegisterAgentCode(app));
        assertFalse("no MAC on this host: the code cannot be verified", Common.isRegistered(app, "demo034"));
        assertNotNull(Common.getSavedMacFromFile(app));
        Common.delete_register_info();
        // After delete_register_info, the saved MAC reads back as null.
        assertNull(Common.getSavedMacFromFile(app));
    }
}

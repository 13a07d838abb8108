/*
 * Tests a countdown service that keeps the seconds left in the default SharedPreferences, both as
 * an int and inside a Gson-serialized AddictionEntity that also holds a save time. Each test seeds
 * that state through saveCount, starts the service with Robolectric and lets wall-clock time pass
 * with Thread.sleep. It then reads back what the service saved. The tests cover three paths: the
 * count reaching zero, the service stopping or the device shutting down, and a saved time from an
 * earlier day.
 */
package com.pelsara.jyeducation8.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.pelsara.jyeducation8.activity.FangchenmiWarnActivity;
import com.pelsara.jyeducation8.entity.AddictionEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class FangchenmiServiceTest {
    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. Subtracting it from now dates a
     * save a day earlier.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The application's default preferences, which the service is expected to read and write, so
     * values put here seed it.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * A count of seconds left, saved at the given time, as the service saves it.
     */
    private void saveCount(int seconds, long savedAt) {
        // Only saveTime is set in the JSON copy; the seconds go under the separate int key.
        AddictionEntity saved = new AddictionEntity();
        saved.setSaveTime(savedAt);
        // commit writes synchronously, so the values are in place before the service is built and
        // started.
        prefs.edit().putInt(FangchenmiService.KEY_FCM_TIME_COUNT, seconds)
                .putString(FangchenmiService.KEY_FCM_SET_ALL, new Gson().toJson(saved)).commit();
    }

    private static ServiceController<FangchenmiService> start() {
        // Runs onCreate, then onStartCommand with flags 0 and startId 1.
        return Robolectric.buildService(FangchenmiService.class, new Intent()).create().startCommand(0, 1);
    }

    private AddictionEntity savedState() {
        // Gson gives null for a null string, so this returns null if the service never wrote the
        // key.
        return new Gson().fromJson(prefs.getString(FangchenmiService.KEY_FCM_SET_ALL, null), AddictionEntity.class);
    }

    @Test
    public void atZeroItOpensTheWarningInANewTaskAndCountsAgain() throws Exception {
        // Two seconds left, so zero comes well inside the five-second polling window below.
        saveCount(2, System.currentTimeMillis());
        ServiceController<FangchenmiService> service = start();
        Intent warning = null;
        // Polls every 100 ms, 50 times at most (about 5 s), and stops at the first activity the
        // service starts.
        for (int i = 0; i < 50 && warning == null; i++) {
            Thread.sleep(100);
            warning = shadowOf(app).getNextStartedActivity();
        }
        service.destroy();

        assertNotNull(warning);
        assertEquals(FangchenmiWarnActivity.class.getName(), warning.getComponent().getClassName());
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK; Android refuses
        // the start without it.
        assertTrue((warning.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // After the warning, the count is expected to start again above zero rather than stay at
        // zero.
        assertTrue(prefs.getInt(FangchenmiService.KEY_FCM_TIME_COUNT, 0) > 0);
    }

    @Test
    public void stopAndShutdownSaveTheCountAsJson() throws Exception {
        saveCount(100, System.currentTimeMillis());
        ServiceController<FangchenmiService> service = start();
        // After 1.5 s from 100, the count should be 98 or 99; the check also allows 97 to absorb
        // timing slack.
        Thread.sleep(1500);
        service.destroy();
        int left = prefs.getInt(FangchenmiService.KEY_FCM_TIME_COUNT, -1);
        assertTrue("left " + left, left >= 97 && left <= 99);
        assertEquals(left, savedState().timeCount);
        // The JSON save time must be fresh, within 5 s of now.
        assertTrue(System.currentTimeMillis() - savedState().saveTime < 5000);

        saveCount(100, System.currentTimeMillis());
        service = start();
        app.sendBroadcast(new Intent("android.intent.action.ACTION_SHUTDOWN"));
        // Idling the main looper delivers the broadcast to the service's receiver before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(prefs.getInt(FangchenmiService.KEY_FCM_TIME_COUNT, -1), savedState().timeCount);
        service.destroy();
    }

    @Test
    public void aNewDayStartsTheFullTimeOfTheSavedGear() {
        prefs.edit().putInt("KEY_FCM_SET", 0).commit();
        // A save made a day ago should be treated as a new day, whatever count it held.
        saveCount(100, System.currentTimeMillis() - DAY);
        ServiceController<FangchenmiService> service = start();
        // Destroyed at once, so the count read back is the one the service set on start.
        service.destroy();

        int left = prefs.getInt(FangchenmiService.KEY_FCM_TIME_COUNT, -1);
        // Gear 0 is expected to give 600 seconds; the range allows up to two seconds already
        // counted.
        assertTrue("left " + left, left >= 598 && left <= 600);
    }
}

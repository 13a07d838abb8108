/*
 * Tests the play-time warning screen. Back, home, menu and search are consumed: dispatchKeyEvent
 * returns true for both press and release, and the screen stays open. Its clear button starts
 * CheckDigitDialog for a result, flagged with the FangchenmiWarnActivity extra. Only
 * RESULTCODE_WARN resets the time count, restarts FangchenmiService and closes the screen.
 */
package com.pelsara.jyeducation8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.service.FangchenmiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FangchenmiWarnActivityTest {

    @Test
    public void onlyTheDigitCheckClosesTheWarning() {
        FangchenmiWarnActivity activity = Robolectric.setupActivity(FangchenmiWarnActivity.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A nonzero count makes the later reset to 0 visible.
        prefs.edit().putInt(FangchenmiService.KEY_FCM_TIME_COUNT, 42).commit();

        for (int key : new int[]{KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_HOME, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_SEARCH}) {
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
        }
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_clear).performClick();
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CheckDigitDialog.class.getName(), check.intent.getComponent().getClassName());
        assertTrue(check.intent.getBooleanExtra("FangchenmiWarnActivity", false));

        // a wrong answer gives no result code
        shadowOf(activity).receiveResult(check.intent, 0, null);
        assertFalse(activity.isFinishing());

        shadowOf(activity).receiveResult(check.intent, CheckDigitDialog.RESULTCODE_WARN, null);
        assertEquals(0, prefs.getInt(FangchenmiService.KEY_FCM_TIME_COUNT, -1));
        assertEquals(FangchenmiService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}

/*
 * Tests the play-time setting screen. The seek bar selects a gear, and its label shows either a
 * number of minutes or a fixed string. OK stores the gear under KEY_FCM_SET, resets the
 * KEY_FCM_TIME_COUNT counter to 0, starts FangchenmiService and finishes. Close finishes without
 * storing anything or starting the service.
 */
package com.pelsara.jyeducation8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.service.FangchenmiService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FangchenmiSetActivityTest {

    @Test
    public void dragShowsMinutesAndOkSavesGearAndRestartsCount() {
        FangchenmiSetActivity activity = Robolectric.setupActivity(FangchenmiSetActivity.class);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // A nonzero count makes the reset to 0 visible after OK.
        prefs.edit().putInt(FangchenmiService.KEY_FCM_TIME_COUNT, 99).commit();
        SeekBar seekBar = activity.findViewById(R.id.sb_time);
        TextView time = activity.findViewById(R.id.tv_time);
        // With nothing stored, the bar starts at gear 17.
        assertEquals(17, seekBar.getProgress());

        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The listener is invoked directly with fromUser true, as a drag would call it.
        drag.onProgressChanged(seekBar, 17, true);
        // Gear 17 shows the fixed fcm_jinqingwan string instead of minutes, while gear 3 shows 25
        // minutes.
        assertEquals(activity.getString(R.string.fcm_jinqingwan), time.getText().toString());
        drag.onProgressChanged(seekBar, 3, true);
        assertEquals("25" + activity.getString(R.string.fcm_fenzhong), time.getText().toString());

        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals(3, prefs.getInt(FangchenmiSetActivity.KEY_FCM_SET, -1));
        assertEquals(0, prefs.getInt(FangchenmiService.KEY_FCM_TIME_COUNT, -1));
        assertEquals(FangchenmiService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        FangchenmiSetActivity again = Robolectric.setupActivity(FangchenmiSetActivity.class);
        // A new screen reads the stored gear back, so the bar opens at 3.
        assertEquals(3, ((SeekBar) again.findViewById(R.id.sb_time)).getProgress());
    }

    @Test
    public void closeLeavesWithoutSaving() {
        FangchenmiSetActivity activity = Robolectric.setupActivity(FangchenmiSetActivity.class);
        SeekBar seekBar = activity.findViewById(R.id.sb_time);
        // The bar is moved before closing to show that a changed gear is not stored.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 5, true);

        activity.findViewById(R.id.iv_close).performClick();

        assertTrue(activity.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains(FangchenmiSetActivity.KEY_FCM_SET));
        assertEquals(null, shadowOf(activity).getNextStartedService());
    }
}

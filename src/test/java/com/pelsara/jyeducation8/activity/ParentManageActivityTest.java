/*
 * Opens the parent settings screen, checks that it shows version 1.0, and checks that its
 * play-time button starts FangchenmiSetActivity.
 */
package com.pelsara.jyeducation8.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelsara.jyeducation8.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParentManageActivityTest {

    @Test
    public void showsVersionAndOpensPlayTimeSetting() {
        ParentManageActivity activity = Robolectric.setupActivity(ParentManageActivity.class);

        assertEquals("1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());

        activity.findViewById(R.id.btn_fangchenmi).performClick();
        // The click may post its work to the main looper, so the looper is drained before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FangchenmiSetActivity.class.getName(), next.getComponent().getClassName());
    }
}

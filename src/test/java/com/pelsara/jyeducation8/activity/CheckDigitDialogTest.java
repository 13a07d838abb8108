/*
 * Tests CheckDigitDialog, which shows two different digit pictures and checks that the matching
 * keys are tapped in that order. Each test opens the dialog with a boolean extra that names the
 * caller. It reads the shown digits back from the resource ids of their pictures and then clicks
 * keys. The right pair finishes the dialog with a result code chosen by the caller:
 * RESULTCODE_WARN for FangchenmiWarnActivity, RESULTCODE_MAIN for MainActivity and RESULT_OK for
 * ParentManage. A wrong first digit or a tap on the panel background finishes it with
 * RESULT_CANCELED.
 */
package com.pelsara.jyeducation8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelsara.jyeducation8.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class CheckDigitDialogTest {
    /**
     * Indexed by digit, so KEYS[d] is the key for digit d and a shown digit maps straight to the
     * key to click.
     */
    private static final int[] KEYS = {R.id.iv_shuzi0, R.id.iv_shuzi1, R.id.iv_shuzi2, R.id.iv_shuzi3, R.id.iv_shuzi4,
            R.id.iv_shuzi5, R.id.iv_shuzi6, R.id.iv_shuzi7, R.id.iv_shuzi8, R.id.iv_shuzi9};
    /**
     * Also indexed by digit: PICTURES[d] is the picture for d, and shownDigits does the reverse
     * lookup.
     */
    private static final int[] PICTURES = {R.mipmap.toadmin_pic_0, R.mipmap.toadmin_pic_1, R.mipmap.toadmin_pic_2,
            R.mipmap.toadmin_pic_3, R.mipmap.toadmin_pic_4, R.mipmap.toadmin_pic_5, R.mipmap.toadmin_pic_6,
            R.mipmap.toadmin_pic_7, R.mipmap.toadmin_pic_8, R.mipmap.toadmin_pic_9};

    /**
     * The caller is named by the key of a true boolean extra, not by its value. After setup
     * creates, starts and resumes the activity, window focus is reported as gained, as it is on a
     * device once the window shows.
     */
    private static CheckDigitDialog open(String caller) {
        Intent intent = new Intent().putExtra(caller, true);
        ActivityController<CheckDigitDialog> controller = Robolectric.buildActivity(CheckDigitDialog.class, intent);
        return controller.setup().windowFocusChanged(true).get();
    }

    /**
     * The digits shown, read back from their pictures.
     */
    private static int[] shownDigits(Activity activity) {
        LinearLayout shown = activity.findViewById(R.id.ll3);
        int[] digits = new int[shown.getChildCount()];
        for (int i = 0; i < digits.length; i++) {
            // getCreatedFromResId gives the resource the drawable was loaded from, so a child
            // showing toadmin_pic_7 yields 7. A picture missing from PICTURES leaves the default
            // 0.
            int picture = shadowOf(((ImageView) shown.getChildAt(i)).getDrawable()).getCreatedFromResId();
            for (int d = 0; d < PICTURES.length; d++) {
                if (PICTURES[d] == picture) {
                    digits[i] = d;
                }
            }
        }
        return digits;
    }

    /**
     * The landscape qualifier makes the key layout get checked in landscape.
     */
    @Test
    @Config(qualifiers = "land")
    public void everyKeyIsOnThePanelAndTappingTheShownDigitsInOrderGivesTheCallersResult() {
        CheckDigitDialog dialog = open("FangchenmiWarnActivity");
        // Idling the main looper runs posted work before positions are measured.
        shadowOf(Looper.getMainLooper()).idle();
        View panel = dialog.findViewById(R.id.rlayout);
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        // Bounds are in window coordinates, so each key's rectangle must lie fully inside the
        // panel's.
        Rect bounds = new Rect(at[0], at[1], at[0] + panel.getWidth(), at[1] + panel.getHeight());
        for (int key : KEYS) {
            View view = dialog.findViewById(key);
            view.getLocationInWindow(at);
            assertTrue(view + " at " + at[0] + "," + at[1] + " outside " + bounds,
                    bounds.contains(new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight())));
        }
        int[] digits = shownDigits(dialog);
        // Exactly two digits, and they differ; the wrong-digit test below relies on the digits
        // being in the range 0 to 9.
        assertEquals(2, digits.length);
        assertNotEquals(digits[0], digits[1]);

        dialog.findViewById(KEYS[digits[0]]).performClick();
        dialog.findViewById(KEYS[digits[1]]).performClick();

        assertTrue(dialog.isFinishing());
        assertEquals(CheckDigitDialog.RESULTCODE_WARN, shadowOf(dialog).getResultCode());

        // Each caller gets a fresh dialog, because the first one has already finished.
        assertEquals(CheckDigitDialog.RESULTCODE_MAIN, answer("MainActivity"));
        assertEquals(Activity.RESULT_OK, answer("ParentManage"));
    }

    /**
     * The result that the caller gets when the shown digits are tapped in order.
     */
    private static int answer(String caller) {
        CheckDigitDialog dialog = open(caller);
        int[] digits = shownDigits(dialog);
        dialog.findViewById(KEYS[digits[0]]).performClick();
        dialog.findViewById(KEYS[digits[1]]).performClick();
        return shadowOf(dialog).getResultCode();
    }

    @Test
    public void aWrongFirstDigitOrABackgroundTapClosesWithoutResult() {
        CheckDigitDialog dialog = open("FangchenmiWarnActivity");
        // Adding one modulo 10 always gives another digit in 0 to 9: a shown 9 gives 0, and a
        // shown 4 gives 5.
        int wrong = (shownDigits(dialog)[0] + 1) % 10;
        dialog.findViewById(KEYS[wrong]).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(dialog).getResultCode());

        CheckDigitDialog other = open("FangchenmiWarnActivity");
        // Tapping the panel background closes the dialog just as a wrong key does.
        other.findViewById(R.id.rlayout).performClick();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }
}

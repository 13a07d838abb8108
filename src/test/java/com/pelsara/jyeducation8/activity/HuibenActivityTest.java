/*
 * Tests the picture-book grid. It lists only type 1 records, six to a row, with a red dot on each
 * book not yet opened. Because the reader app is not installed but its APK is in the APK folder,
 * opening the screen starts an ACTION_VIEW to install it. Tapping a book opens it in the reader
 * with its file path. The tap then raises the stored click count to 1, clears the red dot in the
 * database and hides the dot in the grid.
 */
package com.pelsara.jyeducation8.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.TestSupport;
import com.pelsara.jyeducation8.bean.Appicon;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.db.BaseDao;
import com.pelsara.jyeducation8.db.BaseDaoFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HuibenActivityTest {

    @Test
    public void showsTheBooksInSixColumnsAndOpensOneInTheReader() throws Exception {
        TestSupport.newProcess();
        // the reader is missing, but its APK is in the APK folder
        Files.write(new File(Constant.APK_PATH, "HuiBenGuShi.apk").toPath(), TestSupport.realApk());
        // Seven books plus the bear make eight; the app record must not appear in the grid.
        for (int i = 0; i < 7; i++) {
            TestSupport.record(1, "绘本" + i, "book" + i + ".mp4", null);
        }
        final Appicon first = TestSupport.record(1, "小熊过河", "bear.mp4", null);
        TestSupport.record(0, "应用", "app.apk", "com.example.kids.app");

        HuibenActivity activity = Robolectric.setupActivity(HuibenActivity.class);
        final RecyclerView grid = activity.findViewById(R.id.rv_huiben);
        TestSupport.waitFor("the books", () -> grid.getChildCount() == 8);
        // The reader install is the only activity started on opening.
        assertEquals(Arrays.asList(Intent.ACTION_VIEW), TestSupport.startedActivities());
        // Children 0 and 5 share a row, and child 6 starts a new row under child 0, which shows
        // six columns.
        assertEquals("six columns", grid.getChildAt(0).getTop(), grid.getChildAt(5).getTop());
        assertEquals(grid.getChildAt(0).getLeft(), grid.getChildAt(6).getLeft());

        View book = grid.getChildAt(7);
        assertEquals(View.VISIBLE, book.findViewById(R.id.redpoint).getVisibility());
        book.findViewById(R.id.icon).performClick();
        Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.pelsara.huibengushi.activity.DispatchActivity", read.getComponent().getClassName());
        assertEquals(Constant.VIDEO_PATH + "bear.mp4", read.getStringExtra("path_file"));
        // The database update comes after the tap, so the test waits for it and then checks that
        // the row reflects it.
        TestSupport.waitFor("the count", () -> {
            Appicon where = new Appicon();
            where.setId(first.getId());
            BaseDao<Appicon> dao = BaseDaoFactory.getInstance().getBaseDao(BaseDao.class, Appicon.class);
            Appicon stored = dao.query(where).get(0);
            return stored.getClicknum() == 1 && stored.getRedpoint() == 0;
        });
        assertEquals(View.GONE, grid.getChildAt(7).findViewById(R.id.redpoint).getVisibility());
    }
}

/*
 * Robolectric tests of AppmarketActivity against the stub market server, where the Market rule
 * gives each test a fresh device and a server copy of the market data. One test checks the
 * category list, its highlighting and the details intent of an app; another downloads a picture
 * book through DetailsActivity and then finds it on HuibenActivity's shelf. A third checks the
 * start sequence: two services in order, the update question, and one start report recorded by the
 * server. appGrid waits for a loaded grid and is shared with Appmarket0ActivityTest.
 */
package com.pelsara.jyeducation8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okserver.OkDownload;
import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.TestSupport;
import com.pelsara.jyeducation8.bean.Appicon;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.db.BaseDao;
import com.pelsara.jyeducation8.db.BaseDaoFactory;
import com.pelsara.jyeducation8.netspeed.NetspeedUtil;
import com.pelsara.jyeducation8.service.AutoRegService;
import com.pelsara.jyeducation8.service.GetbaseurlService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppmarketActivityTest {
    /**
     * Before each test the rule runs newProcess and starts the server on a copy of
     * stubs/server/www in market.data; afterwards it clears downloads and stops the server.
     */
    @Rule
    public final TestSupport.Market market = new TestSupport.Market();

    /**
     * The app grid of the category shown, once its icons came from the server.
     */
    static RecyclerView appGrid(final android.app.Activity activity, final int apps) throws Exception {
        // Holds only when the grid has exactly the expected number of children and no icon still
        // shows icon_loading; an icon_loaderror picture also passes here, so callers check for it
        // separately.
        TestSupport.waitFor("the icons", () -> {
            RecyclerView grid = activity.findViewById(R.id.recyclerView);
            if (grid == null || grid.getChildCount() != apps) {
                return false;
            }
            for (int i = 0; i < apps; i++) {
                ImageView icon = grid.getChildAt(i).findViewById(R.id.icon);
                if (shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.icon_loading) {
                    return false;
                }
            }
            return true;
        });
        return activity.findViewById(R.id.recyclerView);
    }

    private static TextView row(ListView list, int position) {
        // A new row view from the adapter, so its text and color follow the adapter's current
        // selection.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.name);
    }

    @Test
    public void listsCategoriesAndOpensTheDetailsOfAnApp() throws Exception {
        AppmarketActivity activity = Robolectric.setupActivity(AppmarketActivity.class);
        // setupActivity has run onCreate, so the market files are already copied to
        // APPMARKET_PATH.
        assertTrue(new File(Constant.APPMARKET_PATH, "7.json").exists());
        // The shown version is 1.0, older than the 1.1 that the server offers in the third test.
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());

        ListView categories = activity.findViewById(R.id.listview);
        TestSupport.waitFor("the categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 5);
        assertEquals("益智游戏", row(categories, 0).getText().toString());
        // The selected row has black text and the others white; row 0 is selected on start.
        assertEquals(Color.BLACK, row(categories, 0).getCurrentTextColor());
        assertEquals(Color.WHITE, row(categories, 1).getCurrentTextColor());
        RecyclerView grid = appGrid(activity, 2);
        assertTrue(shadowOf(((ImageView) grid.getChildAt(0).findViewById(R.id.icon)).getDrawable())
                .getCreatedFromResId() != R.mipmap.icon_loaderror);

        // Selecting row 1 moves the black text to it and loads that category's grid.
        shadowOf(categories).performItemClick(1);
        assertEquals(Color.BLACK, row(categories, 1).getCurrentTextColor());
        grid = appGrid(activity, 2);
        grid.getChildAt(0).findViewById(R.id.icon).performClick();
        // The extras come from the first app of the second category in the server's data.
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("快乐识字", details.getStringExtra("appname"));
        assertEquals("hanzi.apk", details.getStringExtra("filename"));
        assertEquals(4096, details.getIntExtra("filesize", 0));

        // The exit button finishes the activity rather than starting another.
        TestSupport.click(activity.findViewById(R.id.exit));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBookDownloadedFromTheMarketIsAmongThePictureBooks() throws Exception {
        AppmarketActivity activity = Robolectric.setupActivity(AppmarketActivity.class);
        ListView categories = activity.findViewById(R.id.listview);
        TestSupport.waitFor("the categories", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 5);
        // Row 3 is the picture-book category whose first item is downloaded below.
        assertEquals("经典绘本", row(categories, 3).getText().toString());
        shadowOf(categories).performItemClick(3);
        appGrid(activity, 2).getChildAt(0).findViewById(R.id.icon).performClick();
        // Robolectric does not start activities itself, so DetailsActivity is built from the
        // captured intent.
        final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The handle button stays disabled until the details have loaded.
        TestSupport.waitFor("the details", () -> details.findViewById(R.id.handle).isEnabled());
        TestSupport.click(details.findViewById(R.id.handle));
        // The book's file in VIDEO_PATH has all 4096 bytes the server sends once its length
        // reaches that.
        TestSupport.waitFor("the book", () -> new File(Constant.VIDEO_PATH, "bear.mp4").length() == 4096);
        // the listener records the finished book on its own thread
        TestSupport.waitFor("the record", () -> BaseDaoFactory.getInstance().getBaseDao(BaseDao.class, Appicon.class)
                .query(new Appicon()).size() == 1);

        // HuibenActivity finds the book through the tb_appicon record written above.
        HuibenActivity books = Robolectric.setupActivity(HuibenActivity.class);
        final RecyclerView shelf = books.findViewById(R.id.rv_huiben);
        TestSupport.waitFor("the book on the shelf", () -> shelf.getChildCount() == 1);
        // Drains the activities started so far, so the next one read is the one the click starts.
        TestSupport.startedActivities();
        shelf.getChildAt(0).findViewById(R.id.icon).performClick();
        Intent read = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // path_file points the player at the downloaded file in VIDEO_PATH.
        assertEquals(Constant.VIDEO_PATH + "bear.mp4", read.getStringExtra("path_file"));
    }

    @Test
    public void startChecksForAnUpdateStartsItsServicesAndReportsTheStart() throws Exception {
        AppmarketActivity activity = Robolectric.setupActivity(AppmarketActivity.class);
        // The services are started in this order: GetbaseurlService, then AutoRegService.
        assertEquals(GetbaseurlService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertEquals(AutoRegService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        TestSupport.waitFor("the update question", () -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog update = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(shadowOf(update).getMessage().toString().contains("最新版本：1.1"));
        TestSupport.click(update.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(TestSupport.startedActivities().contains(DownloadAllActivity.class.getName()));
        String url = NetspeedUtil.downloadUrlBase + "data/app/jyeducation8_1.1.apk";
        // The task map is keyed by download URL, so a task for the 1.1 APK exists once the
        // question is accepted.
        assertTrue(OkDownload.getInstance().getTaskMap().containsKey(url));

        // The server writes one line to reports.txt in market.data for each report it receives.
        TestSupport.waitFor("the start report", () -> TestSupport.records(market.data, "reports.txt").size() == 1);
        // Only the prefix is compared, as the model field that ends the line depends on the
        // device.
        assertTrue(TestSupport.records(market.data, "reports.txt").get(0)
                .startsWith("appstoreinfosend#start#myid=com.pelsara.jyeducation8#myname=儿童应用市场#model="));
    }
}

/*
 * Tests the home screen. The launcher lists it beside the market, and opening it starts
 * FangchenmiService. Installed apps and complete books are paged into grids with one dot per page,
 * and a tap starts the app and counts the click. When the app's activity cannot be started, its
 * APK opens instead. The first launch creates a user with coins and posts it to the market server;
 * it also offers an update, downloads and installs the missing reader app, and lets the buttons
 * open the other screens. Back must be pressed twice to exit. On a later launch the stored user
 * supplies the coins, and no second user is made.
 */
package com.pelsara.jyeducation8.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.TestSupport;
import com.pelsara.jyeducation8.bean.Appicon;
import com.pelsara.jyeducation8.bean.User;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.db.BaseDao;
import com.pelsara.jyeducation8.db.BaseDaoFactory;
import com.pelsara.jyeducation8.dialogFragment.TipUpdateDialog;
import com.pelsara.jyeducation8.netspeed.NetspeedUtil;
import com.pelsara.jyeducation8.service.FangchenmiService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public final TestSupport.Market market = new TestSupport.Market();
    /**
     * The Robolectric application, whose shadow package manager install() adds packages to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /**
     * Queries with an empty User as the filter, which these tests use to read every stored user.
     */
    private static List<User> users() {
        BaseDao<User> dao = BaseDaoFactory.getInstance().getBaseDao(BaseDao.class, User.class);
        return dao.query(new User());
    }

    @Test
    public void theLauncherOffersTheHomeScreenBesideTheMarket() {
        // Only this app's launcher entries are queried; each is compared as class name plus label.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> entries = new ArrayList<>();
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            entries.add(entry.activityInfo.name + " " + entry.loadLabel(app.getPackageManager()));
        }
        assertTrue(entries.toString(), entries.containsAll(Arrays.asList(
                MainActivity.class.getName() + " " + app.getString(R.string.app_name),
                AppmarketActivity.class.getName() + " " + app.getString(R.string.btn_market))));
    }

    @Test
    public void openingTheHomeScreenStartsThePlayTimeLimit() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(FangchenmiService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pagesShowTheInstalledAppsAndCompleteBooksAndATapStartsAnApp() throws Exception {
        // There are eighteen installed apps, one recorded app that is not installed, one complete
        // book (4096 bytes) and one partial book (100 bytes). The eighteen apps fill page 0, and
        // the complete book alone makes page 1, so two pages result; the absent app and the
        // partial book are left out.
        for (int i = 0; i < 18; i++) {
            install("com.example.kids.app" + i);
            TestSupport.record(0, "应用" + i, "app" + i + ".apk", "com.example.kids.app" + i);
        }
        TestSupport.record(0, "没装的", "absent.apk", "com.example.kids.absent");
        Files.write(new File(Constant.VIDEO_PATH, "bear.mp4").toPath(), new byte[4096]);
        TestSupport.record(1, "小熊过河", "bear.mp4", null);
        Files.write(new File(Constant.VIDEO_PATH, "half.mp4").toPath(), new byte[100]);
        TestSupport.record(1, "没下完", "half.mp4", null);
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final ViewPager pager = activity.findViewById(R.id.viewpager);
        RadioGroup dots = activity.findViewById(R.id.radiogroup);
        TestSupport.waitFor("the pages", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        assertEquals(2, dots.getChildCount());
        // Dot ids equal page indexes, so turning to page 1 checks dot 1.
        assertEquals(0, dots.getCheckedRadioButtonId());
        pager.setCurrentItem(1);
        assertEquals(1, dots.getCheckedRadioButtonId());
        assertEquals(1, ((GridView) pager.getChildAt(0)).getAdapter().getCount());

        pager.setCurrentItem(0);
        GridView page = (GridView) pager.getChildAt(0);
        assertEquals(18, page.getAdapter().getCount());
        final Appicon tapped = (Appicon) page.getAdapter().getItem(3);
        // Called to use up earlier starts, so the check after the tap sees only the app it starts.
        TestSupport.startedActivities();
        page.performItemClick(null, 3, 3);
        // The tap starts the record's classname and raises its stored click count to 1.
        assertEquals(Arrays.asList(tapped.getClassname()), TestSupport.startedActivities());
        TestSupport.waitFor("the count", () -> {
            Appicon where = new Appicon();
            where.setId(tapped.getId());
            BaseDao<Appicon> dao = BaseDaoFactory.getInstance().getBaseDao(BaseDao.class, Appicon.class);
            return dao.query(where).get(0).getClicknum() == 1;
        });

        // installed, but its activity cannot be found: the APK opens instead
        install("com.example.kids.gone");
        TestSupport.record(0, "坏了的", "gone.apk", "com.example.kids.gone");
        Files.write(new File(Constant.APK_PATH, "gone.apk").toPath(), TestSupport.realApk());
        final MainActivity again = Robolectric.setupActivity(MainActivity.class);
        final ViewPager pager2 = again.findViewById(R.id.viewpager);
        TestSupport.waitFor("the pages", () -> pager2.getAdapter() != null && pager2.getAdapter().getCount() == 2);
        pager2.setCurrentItem(1);
        File gone = new File(Constant.APK_PATH, "gone.apk");
        // An installer is registered for the APK's view intent so that intent resolves.
        ResolveInfo installer = new ResolveInfo();
        installer.activityInfo = new ActivityInfo();
        installer.activityInfo.packageName = "com.android.packageinstaller";
        installer.activityInfo.name = "com.android.packageinstaller.InstallStart";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(gone), "application/vnd.android.package-archive"), installer);
        TestSupport.startedActivities();
        // With activity checking on, a start that resolves nowhere throws. This makes the app's
        // own class fail, so tapping the broken app at position 1 of page 1 falls back to
        // ACTION_VIEW.
        shadowOf(app).checkActivities(true);
        ((GridView) pager2.getChildAt(0)).performItemClick(null, 1, 1);
        shadowOf(app).checkActivities(false);
        assertEquals(Arrays.asList(Intent.ACTION_VIEW), TestSupport.startedActivities());
    }

    @Test
    public void coinsUpdateReaderButtonsAndTheExitHint() throws Exception {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final TextView coins = activity.findViewById(R.id.coinnum);
        // The first launch makes a user with 1000000000 coins, shows them, stores them and posts
        // /addUser.do once with the coin count and local IP info.
        TestSupport.waitFor("the new user", () -> TestSupport.records(market.data, "posts.txt").size() == 1);
        assertEquals("金币：1000000000", coins.getText().toString());
        assertEquals(Integer.valueOf(1000000000), users().get(0).getGoldcount());
        String post = TestSupport.records(market.data, "posts.txt").get(0);
        assertTrue(post, post.startsWith("/addUser.do ") && post.contains("\"goldcount\":1000000000")
                && post.contains("\"ipinfo\":\"127.0.0.1|本机|\""));

        TestSupport.waitFor("the update question", () -> {
            for (android.app.Fragment fragment : activity.getFragmentManager().getFragments()) {
                if (fragment instanceof TipUpdateDialog) {
                    return true;
                }
            }
            return false;
        });
        // the picture-book reader is missing and has no APK here: it is downloaded
        final String reader = NetspeedUtil.downloadUrlBase + "data/serverfiles/HuiBenGuShi.apk";
        TestSupport.waitFor("the reader download and its install", () -> OkDownload.getInstance().getTask(reader) != null
                && OkDownload.getInstance().getTask(reader).progress.status == Progress.FINISH
                && TestSupport.startedActivities().contains(Intent.ACTION_VIEW));

        // Each button must start its screen, and the started list must keep this order.
        int[] buttons = {R.id.btn_market, R.id.btn_downloadmanage, R.id.btn_parentmanage, R.id.btn_getcoin, R.id.btn_huiben};
        for (int button : buttons) {
            TestSupport.click(activity.findViewById(button));
        }
        assertEquals(Arrays.asList(AppmarketActivity.class.getName(), DownloadAllActivity.class.getName(),
                ParentManageActivity.class.getName(), GetCoinActivity.class.getName(), HuibenActivity.class.getName()),
                TestSupport.startedActivities());

        // The first back press only shows the tip_exit toast; a second one closes the screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(activity.getString(R.string.tip_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        // the user is kept: the coins come from the database
        User user = users().get(0);
        // Changing the stored coins shows that a later launch reads them from the database instead
        // of making a new user.
        user.setGoldcount(1000000010);
        User where = new User();
        where.setId(user.getId());
        BaseDao<User> dao = BaseDaoFactory.getInstance().getBaseDao(BaseDao.class, User.class);
        dao.update(user, where);
        final TextView coins2 = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.coinnum);
        TestSupport.waitFor("the coins", () -> coins2.getText().toString().equals("金币：1000000010"));
        assertEquals(1, users().size());
    }
}

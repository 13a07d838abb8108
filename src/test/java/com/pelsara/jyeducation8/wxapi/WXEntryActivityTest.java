/*
 * Tests coins earned by sharing to WeChat. On GetCoinActivity, each share button stores which
 * target was chosen as a preferences flag, keeping one flag at a time. With WeChat absent, each
 * button shows share_error2. On a successful response, WXEntryActivity reads that flag and adds
 * coins to the user in the database: 10 for the FC flag and 5 for the F flag. It then shows a
 * dialog whose OK button finishes it, and posts /addShared.do to the stub server. Other share
 * codes show a toast and close the activity. WXPayEntryActivity shows a toast for each pay code
 * and closes only on failure.
 */
package com.pelsara.jyeducation8.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.TestSupport;
import com.pelsara.jyeducation8.activity.GetCoinActivity;
import com.pelsara.jyeducation8.bean.User;
import com.pelsara.jyeducation8.db.BaseDao;
import com.pelsara.jyeducation8.db.BaseDaoFactory;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubserver.StubServer;

/**
 * Coins by sharing to WeChat. WeChat's callbacks are its part: the tests call onResp as it would.
 */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
    /**
     * The default preferences that the activities under test read and write the share flags in.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Sets errCode on the given response and returns it, so one helper serves both
     * SendMessageToWX.Resp and PayResp.
     */
    private static BaseResp response(BaseResp resp, int errCode) {
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void eachButtonSharesAndRemembersWhichWhileWeChatIsMissing() {
        GetCoinActivity activity = Robolectric.setupActivity(GetCoinActivity.class);
        String error = activity.getString(R.string.share_error2);

        TestSupport.click(activity.findViewById(R.id.btn_wechat_share_fc));
        assertTrue(prefs.getBoolean("KEY_WX_SHARE_FC", false));
        assertEquals(error, ShadowToast.getTextOfLatestToast());

        TestSupport.click(activity.findViewById(R.id.btn_wechat_share_f));
        assertTrue(prefs.getBoolean("KEY_WX_SHARE_F", false));
        // Pressing the second button removes the first flag, so only the latest choice stays.
        assertFalse(prefs.contains("KEY_WX_SHARE_FC"));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aSuccessfulShareAddsCoinsByWhereItWentAndTellsTheServer() throws Exception {
        TestSupport.newProcess();
        File data = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server");
        StubServer server = TestSupport.stubServer(data, "dl.vendor.example", "all");
        final BaseDao<User> users = BaseDaoFactory.getInstance().getBaseDao(BaseDao.class, User.class);
        // The user starts at 1000 coins, the base for the sums checked below.
        users.insert(new User(null, "kid", "", "", "t", "t", 1000, ""));

        // With the FC flag set, a successful share should add 10 coins: 1000 becomes 1010.
        prefs.edit().putBoolean("KEY_WX_SHARE_FC", true).commit();
        WXEntryActivity timeline = Robolectric.setupActivity(WXEntryActivity.class);
        timeline.onResp(response(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK));
        // Polled because the coins are not yet written when onResp returns.
        TestSupport.waitFor("the coins", () -> users.query(new User()).get(0).getGoldcount() == 1010);
        AlertDialog ok = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        TestSupport.click(ok.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(timeline.isFinishing());
        TestSupport.waitFor("the post", () -> TestSupport.records(data, "posts.txt").size() == 1);
        String post = TestSupport.records(data, "posts.txt").get(0);
        // Each post record is the path, a space, then the JSON body; type 1 and the loopback
        // address in ipinfo are expected here.
        assertTrue(post, post.startsWith("/addShared.do ") && post.contains("\"type\":1")
                && post.contains("\"ipinfo\":\"127.0.0.1|本机|\""));

        // The F flag alone should add 5 coins: 1010 becomes 1015.
        prefs.edit().remove("KEY_WX_SHARE_FC").putBoolean("KEY_WX_SHARE_F", true).commit();
        Robolectric.setupActivity(WXEntryActivity.class).onResp(response(new SendMessageToWX.Resp(), BaseResp.ErrCode.ERR_OK));
        TestSupport.waitFor("the coins", () -> users.query(new User()).get(0).getGoldcount() == 1015);
        server.stop();
    }

    @Test
    public void otherShareAndPayResultsAreToldAndClose() {
        // Each pair maps a share errCode to the string resource expected in the toast.
        int[][] shares = {{BaseResp.ErrCode.ERR_AUTH_DENIED, R.string.errcode_deny},
                {BaseResp.ErrCode.ERR_USER_CANCEL, R.string.errcode_cancel},
                {BaseResp.ErrCode.ERR_SENT_FAILED, R.string.errcode_unknown},
                {BaseResp.ErrCode.ERR_UNSUPPORT, R.string.errcode_unsupported}};
        for (int[] share : shares) {
            WXEntryActivity activity = Robolectric.setupActivity(WXEntryActivity.class);
            activity.onResp(response(new SendMessageToWX.Resp(), share[0]));
            assertEquals(activity.getString(share[1]), ShadowToast.getTextOfLatestToast());
            assertTrue(activity.isFinishing());
        }

        // Each triple holds an errCode, the expected toast and whether the activity finishes (1).
        // Success (0) leaves it open; -1 and -2 close it.
        int[][] pays = {{0, R.string.pay_success, 0}, {-1, R.string.pay_error1, 1}, {-2, R.string.pay_error2, 1}};
        for (int[] pay : pays) {
            WXPayEntryActivity activity = Robolectric.setupActivity(WXPayEntryActivity.class);
            activity.onResp(response(new PayResp(), pay[0]));
            assertEquals(activity.getString(pay[1]), ShadowToast.getTextOfLatestToast());
            assertEquals(pay[2] == 1, activity.isFinishing());
        }
    }
}

/*
 * Handles the result of a WeChat share. The activity hands its launch intent to the app-wide
 * WeChat API object, which calls back into onReq or onResp. A failed or cancelled share shows a
 * toast and closes the activity. A successful share posts a message to mHandler. The handler picks
 * a reward type from two preference flags, shows a confirmation dialog and starts a background
 * thread. That thread adds gold to the first stored User and then reports the share to a server.
 */
package com.pelsara.jyeducation8.wxapi;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.activity.MyApplication;
import com.pelsara.jyeducation8.activity.base.FrameActivity;
import com.pelsara.jyeducation8.bean.User;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.db.BaseDao;
import com.pelsara.jyeducation8.db.BaseDaoFactory;
import com.pelsara.jyeducation8.dialogFragment.ShareOkDialog;
import com.pelsara.jyeducation8.entity.IPAddress;
import com.pelsara.jyeducation8.utility.DateTools;
import com.pelsara.jyeducation8.utility.IPUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.net.HttpURLConnection;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class WXEntryActivity extends FrameActivity implements IWXAPIEventHandler {
	private static final String TAG = "WXEntryActivity";
	private static final int INTERNET_ERROR = 111;
	private static final int WECHAT_SHARE_OK = 112;
	private int mType;
	private Context mContext;
	private SharedPreferences mSharedPreferences;
	private IPAddress m_IPAddress = new IPAddress();
	/**
	 * Runs on the thread that created the activity, so the Toast, the dialog and finish() are safe
	 * to call here.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case INTERNET_ERROR:
				Toast.makeText(mContext, mContext.getString(R.string.tip_network_failed),
						Toast.LENGTH_LONG).show();
				finish();
				break;
			case WECHAT_SHARE_OK:
				int id = R.string.wechat_share_ok;
				// The friend-circle flag is checked before the friend flag, so it wins when both
				// are set. mType is written before the thread starts, which lets the runnable read
				// the value chosen here.
				if (mSharedPreferences.getBoolean(Constant.KEY_WX_SHARE_FC, false)) {
					id = R.string.wechat_share_ok2;
					mType = 1;
					new Thread(mRunnable_addShared).start();
				}
				else if (mSharedPreferences.getBoolean(Constant.KEY_WX_SHARE_F, false)) {
					id = R.string.wechat_share_ok;
					mType = 2;
					new Thread(mRunnable_addShared).start();
				}
				else {
					// With neither flag set, no reward is given and no dialog is shown. The
					// activity is also not finished here.
					break;
				}

				ShareOkDialog
						.newInstance(id).show(getFragmentManager(), TAG);
				break;
			default:
				break;
			}
			return false;
		}
	});
	/**
	 * Runs off the main thread because it does database work and a synchronous OkGo execute()
	 * call. Its two steps have separate try blocks, so a failed gold update still lets the server
	 * report go out.
	 */
	private Runnable mRunnable_addShared = new Runnable() {

		@Override
		public void run() {
			try {
				BaseDao baseDao = BaseDaoFactory.getInstance().getBaseDao(BaseDao.class, User.class);
				if(baseDao != null) {
					List<User> users = baseDao.query(new User());
					if (users != null && users.size() > 0) {
						User user = users.get(0);
						// Reward amount: mType 1 adds 10 gold and any other value adds 5. For
						// example, a stored count of 20 becomes 30 after a friend-circle share.
						int add = 5;
						if(mType == 1) {
							add = 10;
						}
						user.setGoldcount(user.getGoldcount() + add);
						// A fresh User carrying only the id serves as the update condition, so
						// only the row of the first queried user changes.
						User where = new User();
						where.setId(user.getId());
						baseDao.update(user, where);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				getInternetIP();
				JSONObject js = new JSONObject();
				js.put("name", "JYEducation806");
				js.put("type", mType);
				js.put("time", DateTools.getCurrentDateTime());
				// getInternetIP has run just before, so m_IPAddress is never null here.
				js.put("ipinfo", m_IPAddress.toString2());

				String url = getString(R.string.url_addShared);
				Response response = OkGo.<String>post(url)
						.tag(url)
						.upJson(js)
						.execute();
				// The body is logged only for HTTP 200, but the response is closed whenever one
				// was returned.
				if (response != null) {
					int resultCode = response.code();
					if (HttpURLConnection.HTTP_OK == resultCode) {
						ResponseBody body = response.body();
						if (body != null) {
							Log.e(TAG, "mRunnable_addShared:" + body.string());
						}
					}
					response.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private Runnable mRunnable_getInternetIP = new Runnable() {

		@Override
		public void run() {
			getInternetIP();
		}
	};
	/**
	 * Tries three lookup services in order and stops at the first non-null result. If all three
	 * fail, it falls back to an empty IPAddress, so later callers can use m_IPAddress without a
	 * null check.
	 */
	private void getInternetIP() {
		m_IPAddress = null;
		if(m_IPAddress == null) {
			m_IPAddress = IPUtil.getInternetIPAddressSohu();
		}
		if(m_IPAddress == null) {
			m_IPAddress = IPUtil.getInternetIPAddressTaobao();
		}
		if(m_IPAddress == null) {
			m_IPAddress = IPUtil.getInternetIPAddress360();
		}
		if(m_IPAddress == null) {
			m_IPAddress = new IPAddress();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		try {
			// handleIntent parses the WeChat intent and calls onReq or onResp on this activity.
			MyApplication.iwxapi.handleIntent(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent() calls see the newest WeChat callback,
		// not the one that first launched the activity.
		setIntent(intent);
		MyApplication.iwxapi.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		Log.e(TAG, "onReq," + req.toString());
	}

	// 分享结果回调：成功时交给 mHandler 处理奖励，其余情况提示后关闭页面
	@Override
	public void onResp(BaseResp resp) {
		Log.e(TAG, "resp.getType() = " + resp.getType());
		int result = 0;
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_SENT_FAILED:
			result = R.string.errcode_unknown;
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_UNSUPPORT:
			result = R.string.errcode_unsupported;
			Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			Log.e(TAG, "result = " + result);
			// Returns before finish() so the activity stays open while the handler shows the
			// reward dialog.
			mHandler.sendEmptyMessage(WECHAT_SHARE_OK);
			return;
		default:
			result = R.string.errcode_unknown;
			Toast.makeText(this, R.string.errcode_unknown, Toast.LENGTH_LONG).show();
			break;
		}

		Log.e(TAG, "result = " + result);
		finish();
	}
}

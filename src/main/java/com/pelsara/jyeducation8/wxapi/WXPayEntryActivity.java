/*
 * Receives WeChat Pay results, after the app-wide WeChat API object dispatches the launch or new
 * intent into onReq and onResp. Only pay-command responses are acted on. Errors and cancellation
 * show a toast and close the activity, while success shows a toast and leaves it open.
 */
package com.pelsara.jyeducation8.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.activity.MyApplication;
import com.pelsara.jyeducation8.activity.base.FrameActivity;
import com.pelsara.jyeducation8.common.ToastFactory;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends FrameActivity implements IWXAPIEventHandler {
	/**
	 * Uses the same tag string as WXEntryActivity, so logs from both classes appear under one tag.
	 */
	private static final String TAG = "WXEntryActivity";
	private static final int INTERNET_ERROR = 111;
	private Context mContext;
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			switch (message.what) {
			case INTERNET_ERROR:
				Toast.makeText(mContext, mContext.getString(R.string.tip_network_failed),
						Toast.LENGTH_LONG).show();
				finish();
				break;
			default:
				break;
			}
			return false;
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		try {
			MyApplication.iwxapi.handleIntent(getIntent(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		MyApplication.iwxapi.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(BaseReq req) {
		Log.e(TAG, "onReq," + req.toString());
	}

	/*
	 * 微信支付错误码： －1 错误 可能的原因：签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。
	 * 0 成功 展示成功页面 －2 用户取消 无需处理。发生场景：用户不支付了，点击取消，返回APP。
	 */
	@Override
	public void onResp(BaseResp resp) {
		Log.e(TAG, "resp.getType() = " + resp.getType());
		Log.e(TAG, "resp.errCode = " + resp.errCode);
		// Responses of any other type are only logged, and the activity is not finished.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			int result = 0;
			switch (resp.errCode) {
			// Unlike the two failure cases, success does not call finish(). Error codes other than
			// 0, -1 and -2 match no case and get neither a toast nor finish().
			case 0: // 成功 展示成功页面
				ToastFactory.getToast(this, getString(R.string.pay_success)).show();
				break;
			case -1: result = R.string.pay_error1; // 错误
				ToastFactory.getToast(this, getString(result)).show();
				finish();
				break;
			case -2: result = R.string.pay_error2; // 用户取消 无需处理
				ToastFactory.getToast(this, getString(result)).show();
				finish();
				break;
			}
		}
	}
}

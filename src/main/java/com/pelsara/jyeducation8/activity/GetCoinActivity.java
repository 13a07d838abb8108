/*
 * Shares a fixed web page to WeChat, either into a chat or onto the timeline, through the shared
 * MyApplication.iwxapi. Each share builds a webpage message from string resources with a 120 by
 * 120 PNG thumbnail of the launcher icon, then sends it. A false return from sendReq shows an
 * error toast. Before sending, wechat_share_f and wechat_share_fc record in the default
 * SharedPreferences which kind of share was chosen, keeping at most one of the two flags set.
 */
package com.pelsara.jyeducation8.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;

import butterknife.ButterKnife;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.activity.base.FrameActivity;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.common.ToastFactory;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.ByteArrayOutputStream;

public class GetCoinActivity extends FrameActivity {
	private static final String TAG = "GetCoinActivity";

	private SharedPreferences mSharedPreferences;

	/**
	 * Encodes the bitmap as PNG and returns the whole stream as an array. The quality value 100
	 * has no effect because PNG is lossless.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp) {

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);

		byte[] result = output.toByteArray();

		try {
			output.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	public static String buildTransaction(final String type) {
		// The transaction id is the type followed by the current milliseconds, such as "web" plus
		// the time; a null type gives the milliseconds alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	private void shareToTimeline() {
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = this.getString(R.string.share_url);
		WXMediaMessage msg = new WXMediaMessage(webpageObject);
		msg.title = this.getString(R.string.share_title);
		msg.description = this.getString(R.string.share_text);
		Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
		// Scales to 120 by 120 without filtering before encoding the result into thumbData.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, false);
		msg.thumbData = bmpToByteArray(thumbBmp);// 设置缩略图
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("web");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline; // 分享到朋友圈为WXSceneTimeline
		
		// A false return means the request was not handed over, and the user gets the share_error2
		// toast.
		boolean sent = MyApplication.iwxapi.sendReq(req);
		if ( !sent ) {
			ToastFactory.getToast(this, this.getString(R.string.share_error2)).show();
		}
	}

	private void shareToSession() {
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = this.getString(R.string.share_url);
		WXMediaMessage msg = new WXMediaMessage(webpageObject);
		// Differs from shareToTimeline only in its title string and its scene.
		msg.title = this.getString(R.string.share_title2);
		msg.description = this.getString(R.string.share_text);
		Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 120, 120, false);
		msg.thumbData = bmpToByteArray(thumbBmp);// 设置缩略图
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("web");
		req.message = msg;
		// WXSceneSession sends to a chat, while shareToTimeline posts to the timeline.
		req.scene = SendMessageToWX.Req.WXSceneSession;
		
		boolean sent = MyApplication.iwxapi.sendReq(req);
		if ( !sent ) {
			ToastFactory.getToast(this, this.getString(R.string.share_error2)).show();
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_coin);
		
		ButterKnife.bind(this);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		
	}

	void wechat_share_f() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Setting this flag and removing the other leaves at most one share kind recorded. apply
		// writes asynchronously, and the share starts without waiting for it.
		editor.putBoolean(Constant.KEY_WX_SHARE_F, true);
		editor.remove(Constant.KEY_WX_SHARE_FC);
		editor.apply();
		shareToSession();
	}

	void wechat_share_fc() {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// Mirrors wechat_share_f for the timeline: it sets the FC flag, clears the F flag and
		// posts to the timeline.
		editor.putBoolean(Constant.KEY_WX_SHARE_FC, true);
		editor.remove(Constant.KEY_WX_SHARE_F);
		editor.apply();
		shareToTimeline();
	}
}

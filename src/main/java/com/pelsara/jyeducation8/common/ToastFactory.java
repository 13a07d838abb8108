/*
 * Creates short on-screen messages and keeps the latest one in static fields that all three
 * overloads share. When the same Context asks again, the previous message is cancelled first, so
 * rapid requests replace each other instead of piling up. The returned Toast is only built here,
 * and the caller must call show().
 */
package com.pelsara.jyeducation8.common;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast生成工厂,同一Context下先取消上一个Toast,防止Toast过多造成的阻塞
 */
public class ToastFactory {

	private static Context mContext;
	private static Toast mToast;
	
	public static Toast getToast(Context context, String text) {
		// This is an identity comparison, and a new Context is only remembered, so the earlier
		// Toast is left running.
		if (context != mContext) {
			mContext = context;
		} else {
			if (mToast != null)
				mToast.cancel();
		}
		mToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		return mToast;
	}
	
	public static Toast getToast(Context context, String text, int duration) {
		if (context != mContext) {
			mContext = context;
		} else {
			if (mToast != null)
				mToast.cancel();
		}
		mToast = Toast.makeText(context, text, duration);
		mToast.setGravity(Gravity.TOP, 0, 0);
		return mToast;
	}
	
	public static Toast getToast(Context context, int resId, int duration) {
		if (context != mContext) {
			mContext = context;
		} else {
			if (mToast != null)
				mToast.cancel();
		}
		mToast = Toast.makeText(context, context.getString(resId), duration);
		mToast.setGravity(Gravity.TOP, 0, 0);
		return mToast;
	}
}

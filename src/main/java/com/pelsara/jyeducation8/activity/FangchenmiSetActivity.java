/*
 * Lets the user pick a Fangchenmi time limit on a seek bar and saves it as a gear index in the
 * default SharedPreferences. initVariable reads the stored index and initView sets it on the seek
 * bar. Only user drags change it, and pressing OK writes it back, resets the service's count and
 * starts FangchenmiService. Gear p shows GEAR_START + GEAR_STEP * p minutes, while the top gear
 * shows a separate label. Each window focus change rescales the layout from the screen height and
 * moves the time label over the thumb.
 */
package com.pelsara.jyeducation8.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.activity.base.FrameActivity;
import com.pelsara.jyeducation8.service.FangchenmiService;
import com.pelsara.jyeducation8.utility.MyUtility;

public class FangchenmiSetActivity extends FrameActivity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {
	private final String TAG = "FangchenmiSetActivity";
	
	/**
	 * Gear p means 10 + 5p minutes: gear 0 is 10 and gear 16 is 90. GEAR_NUMBER is the seek bar
	 * maximum and equals DEFAULT_GEAR_NUMBER, so the default used when nothing is stored is the
	 * top gear, which shows fcm_jinqingwan instead of minutes.
	 */
	public static final int GEAR_START = 10;
	public static final int GEAR_STEP = 5;
	public static final int GEAR_NUMBER = 17;
	public static final int DEFAULT_GEAR_NUMBER = 17;
	
	/**
	 * This preference key holds the gear index, not a number of minutes.
	 */
	public static final String KEY_FCM_SET = "KEY_FCM_SET";
	
	/**
	 * The current gear starts from the stored value and is saved only on OK, so closing the screen
	 * discards a drag.
	 */
	private int mProgress;
	private RelativeLayout mRLayoutMain;
	private ImageView mIVClose;
	private Button mBtnOk;
	private TextView mTVTime;
	private SeekBar mSBTime;
	private int mScrWidth;
	private int mScrHeight;
	private int mSoundId;
	private SharedPreferences mSharedPreferences;

	private void bindData() {
		
	}
	
	private void initListener() {
		mIVClose.setOnClickListener(this);
		mBtnOk.setOnClickListener(this);
		mSBTime.setOnSeekBarChangeListener(this);
	}
	
	private void initVariable() {
		DisplayMetrics displayMetrics = MyUtility.getDisplayMetrics(this);
		this.mScrWidth = displayMetrics.widthPixels;
		this.mScrHeight = displayMetrics.heightPixels;
		
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		mProgress = mSharedPreferences.getInt(KEY_FCM_SET, DEFAULT_GEAR_NUMBER);
	}

	private void initView() {
		mRLayoutMain = (RelativeLayout)findViewById(R.id.main_layout);
		mIVClose = (ImageView)findViewById(R.id.iv_close);
		mBtnOk = (Button)findViewById(R.id.btn_ok);
		mSBTime = (SeekBar)findViewById(R.id.sb_time);
		mSBTime.setMax(GEAR_NUMBER);
		mSBTime.setProgress(mProgress);
		mTVTime = (TextView)findViewById(R.id.tv_time);
	}

	@SuppressLint("NewApi")
	private void setTimeAndProgress(SeekBar seekBar, int progress) {
		// Places the label's left edge along the track at (width - thumb width) * progress / max.
		// With an 853 px bar, a 53 px thumb and gear 8 of 17, that is 800 * 8 / 17 = 376.47,
		// truncated to 376.
		float percent = (float)progress / seekBar.getMax();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mTVTime.getLayoutParams();
		int w;
		// SeekBar.getThumb needs API 16; older versions use a fixed width of 53 instead.
		if (Build.VERSION.SDK_INT >= 16) {
			w = seekBar.getThumb().getIntrinsicWidth();
		}
		else {
			w = 53;
		}
		layoutParams.leftMargin = (int) ((seekBar.getWidth() - w) * percent);
		mTVTime.setLayoutParams(layoutParams);
		// The top gear gets its own string. Any other gear shows its minute count, for example
		// gear 4 gives 30 followed by fcm_fenzhong.
		if (progress == DEFAULT_GEAR_NUMBER) {
			mTVTime.setText(getString(R.string.fcm_jinqingwan));
		}
		else {
			int time = GEAR_START + GEAR_STEP * progress;
			String str = String.valueOf(time) + getString(R.string.fcm_fenzhong);
			mTVTime.setText(str);
		}
	}
	
	@SuppressLint("NewApi")
	private void setTimeAndProgress(SeekBar seekBar, int width, int progress) {
		float percent = (float)progress / seekBar.getMax();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mTVTime.getLayoutParams();
		int w;
		if (Build.VERSION.SDK_INT >= 16) {
			w = seekBar.getThumb().getIntrinsicWidth();
		}
		else {
			w = 53;
		}
		layoutParams.leftMargin = (int) ((width - w) * percent);
		mTVTime.setLayoutParams(layoutParams);
		if (progress == DEFAULT_GEAR_NUMBER) {
			mTVTime.setText(getString(R.string.fcm_jinqingwan));
		}
		else {
			int time = GEAR_START + GEAR_STEP * progress;
			String str = String.valueOf(time) + getString(R.string.fcm_fenzhong);
			mTVTime.setText(str);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The close icon finishes the screen without saving.
		case R.id.iv_close:
			break;
		case R.id.btn_ok:
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			editor.putInt(KEY_FCM_SET, mProgress);
			// commit writes synchronously, so the new gear is stored before the count is reset and
			// the service is started.
			editor.commit();
			FangchenmiService.resetFcmTimeCount(this);
			startService(new Intent(this, FangchenmiService.class));
			break;
		default:
			// Clicks on other views return early and do not close the screen.
			return;
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fangchenmi_set);
		
		initVariable();
		initView();
		initListener();
		bindData();
        
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags update mProgress and the label; the programmatic setProgress in initView
		// changes neither.
		if (fromUser) {
			mProgress = progress;
			setTimeAndProgress(seekBar, progress);
		}
		
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Runs on every focus change, whether focus is gained or lost. The main layout width is
		// the screen height times 1141/809: a 720 px high screen gives 720 * 1141 / 809 = 1015.48,
		// truncated to 1015. Its height is the screen height minus the status bar.
		int w = (int)(mScrHeight * 1141f / 809);
		FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) mRLayoutMain.getLayoutParams();
		lParams.width = w;
		int statusBarHeight = MyUtility.getStatusBarHeight(this);
		lParams.height = mScrHeight - statusBarHeight;
		mRLayoutMain.setLayoutParams(lParams);
		
		// Child sizes scale by height / 809, so at 720 px the close icon becomes 130 * 0.89 = 115
		// by 72 * 0.89 = 64.
		float factor = mScrHeight / 809f;
		RelativeLayout.LayoutParams layoutParams;
		layoutParams = (RelativeLayout.LayoutParams) mIVClose.getLayoutParams();
		layoutParams.topMargin = (int) (mScrHeight * 0.147f);
		layoutParams.leftMargin = (int) (w * 0.855f);
		layoutParams.width = (int) (factor * 130);
		layoutParams.height = (int) (factor * 72);
		mIVClose.setLayoutParams(layoutParams);
		
		layoutParams = (RelativeLayout.LayoutParams) mBtnOk.getLayoutParams();
		layoutParams.width = (int) (factor * 276);
		layoutParams.height = (int) (factor * 123);
		layoutParams.topMargin = (int) (mScrHeight * 0.7837f);
		mBtnOk.setLayoutParams(layoutParams);
		
		layoutParams = (RelativeLayout.LayoutParams) mSBTime.getLayoutParams();
		// The bar is 80% of the main width, and the same value is passed on to position the label.
		layoutParams.width = (int) (w * 0.8f);
		layoutParams.topMargin = (int) (mScrHeight * 0.555f);
		mSBTime.setLayoutParams(layoutParams);
		
		layoutParams = (RelativeLayout.LayoutParams) mTVTime.getLayoutParams();
		layoutParams.topMargin = (int) (mScrHeight * 0.499f);
		mTVTime.setLayoutParams(layoutParams);
		
		setTimeAndProgress(mSBTime, mSBTime.getLayoutParams().width, mProgress);
	}
}

/*
 * Shows a full-screen Fangchenmi warning that the usual keys cannot dismiss. Key dispatch swallows
 * Search, Home and Menu, and onKeyDown and onKeyUp also swallow Back, so the clear button is the
 * way out. That button opens CheckDigitDialog for a result. When the expected result comes back,
 * the service's count is reset, FangchenmiService is started again and the warning finishes. A
 * receiver for ACTION_CLOSE_SYSTEM_DIALOGS is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.pelsara.jyeducation8.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.activity.base.FrameActivity;
import com.pelsara.jyeducation8.service.FangchenmiService;
import com.pelsara.jyeducation8.utility.MyUtility;

public class FangchenmiWarnActivity extends FrameActivity implements View.OnClickListener {
	private final String TAG = "FangchenmiWarnActivity";
	
	private static final int HINT_SOUND_NUM = 3;

	private int mScrWidth;
	private int mScrHeight;
	private RelativeLayout mRLayoutMain;
	private Button mBtnClear;
	
	private int mHintSoundIndex = 0;
	private int[] mHintSoundIds;
	private SharedPreferences mSharedPreferences;
	/**
	 * Reads the reason extra of close-system-dialogs broadcasts; TextUtils.equals tolerates a
	 * missing, null reason.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
			String SYSTEM_REASON = "reason";
			String SYSTEM_HOME_KEY = "homekey";
			String SYSTEM_HOME_KEY_LONG = "recentapps";

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
					String reason = intent.getStringExtra(SYSTEM_REASON);
					if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
						
					}
					else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
						
					}
				}
			}
		};
	
	private void initHintSound() {
		
	}

	private void initListener() {
		mBtnClear.setOnClickListener(this);
		mRLayoutMain.setOnClickListener(this);
	}
	
	@SuppressLint("NewApi")
	private void initSoundPool() {
		
	}

	private void initVariable() {
		DisplayMetrics displayMetrics = MyUtility.getDisplayMetrics(this);
		this.mScrWidth = displayMetrics.widthPixels;
		this.mScrHeight = displayMetrics.heightPixels;
		
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
	}

	private void initView() {
		mRLayoutMain = (RelativeLayout)findViewById(R.id.main_layout);
		mBtnClear = (Button)findViewById(R.id.btn_clear);
	}
	
	private void playHintSound(int which) {
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the press and the release of these keys are consumed before views or onKeyDown see
		// them. Back is not in this list and goes on to onKeyDown.
		if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_UP) {
			int keyCode = event.getKeyCode();
			if (keyCode == KeyEvent.KEYCODE_SEARCH
	                || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_MENU) {
	            return true;
	        }
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code matches the startActivityForResult call in onClick. RESULTCODE_WARN is
		// what CheckDigitDialog must return before the count is reset and the warning closes.
		if (requestCode == CheckDigitDialog.REQUESTCODE_WARN && resultCode == CheckDigitDialog.RESULTCODE_WARN) {
			FangchenmiService.resetFcmTimeCount(this);
			startService(new Intent(this, FangchenmiService.class));
			// Any other result, such as a cancelled dialog, leaves the warning on screen.
			finish();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_clear:
			Intent intent = new Intent(this, CheckDigitDialog.class);
			// Marks the request with a boolean extra keyed by this activity's name.
			intent.putExtra("FangchenmiWarnActivity", true);
			startActivityForResult(intent, CheckDigitDialog.REQUESTCODE_WARN);
			break;
		case R.id.main_layout:
			playHintSound(mHintSoundIndex);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fangchenmi_warn);
		
		initVariable();
		initView();
		initSoundPool();
		initHintSound();
		initListener();
		
        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
        		Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so the receiver does not outlive the activity that
		// registered it.
		if (mHomeKeyEventReceiver != null) {
        	unregisterReceiver(mHomeKeyEventReceiver);
        }
		super.onDestroy();
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming both the down and up events for Back stops the default handling, which would
		// call onBackPressed and finish.
		if (keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
		return super.onKeyUp(keyCode, event);
	}
	
    @Override         
    protected void onPause() {
    	super.onPause();
    	
 	} 
    
    @Override         
    protected void onResume() {
    	super.onResume();
    	
 	} 
    
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The clear button scales with screen height / 802: at 802 px it is 166 by 155, at 1604 px
		// it is 332 by 310. This runs on every focus change.
		float factor = mScrHeight / 802f;
		RelativeLayout.LayoutParams layoutParams;
		layoutParams = (RelativeLayout.LayoutParams) mBtnClear.getLayoutParams();
		layoutParams.width = (int) (factor * 166);
		layoutParams.height = (int) (factor * 155);
		mBtnClear.setLayoutParams(layoutParams);
	}
}

/*
 * Base for full-screen landscape screens. onCreate asks for external storage permissions on
 * Android 6.0 and later. It then removes the title, sets fullscreen and keep-screen-on flags,
 * locks landscape orientation and hides the navigation bar. requestWindowFeature must come before
 * setContentView, so subclasses are expected to set their layout after calling super.onCreate. The
 * permission request is asynchronous, so onCreate carries on without waiting for the answer.
 */
package com.pelsara.jyeducation8.activity.base;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class FrameActivity extends BaseActivity {
    private void hideNavigationBar() {
        // 全屏并隐藏导航栏,API 19 起使用沉浸式粘性模式
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        // On API 19 and later, sticky immersive mode lets a swipe show the bars briefly before
        // they hide again; older versions only dim them with low profile.
        uiFlags |= Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : View.SYSTEM_UI_FLAG_LOW_PROFILE;
        this.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the window flags are set; the storage scans in subclasses may run before the
        // user has answered.
        this.requestPermissions();


        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        this.hideNavigationBar();
    }

    public void requestPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

            for (String permission : permissions) {
                // The loop stops at the first permission not yet granted, so at most one dialog
                // request is made per onCreate.
                if (this.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    // The whole array is requested once, with request code 101. Results come
                    // back to onRequestPermissionsResult.
                    this.requestPermissions(permissions, 101);
                    break;
                }
            }
        }

    }
}

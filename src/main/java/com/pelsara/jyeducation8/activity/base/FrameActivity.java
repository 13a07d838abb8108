package com.pelsara.jyeducation8.activity.base;

import android.os.Build;
import android.os.Bundle;

/**
 * Base screen with fixed window settings and a storage permission request on newer APIs.
 */
public class FrameActivity extends BaseActivity {
    private void hideNavigationBar() {
        // 全屏并隐藏导航栏,API 19 起使用沉浸式粘性模式
        int uiFlags = Build.VERSION.SDK_INT >= 19 ? 5894 : 1799;
        this.getWindow().getDecorView().setSystemUiVisibility(uiFlags);
    }

    /**
     * The window feature is requested after super.onCreate but before any setContentView in
     * subclasses. Requesting it after the content is set throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestPermissions();


        this.requestWindowFeature(1);
        this.getWindow().setFlags(1024, 1024);
        this.getWindow().addFlags(128);
        this.setRequestedOrientation(0);
        this.hideNavigationBar();
    }

    public void requestPermissions() {
        // Runtime permissions exist only from API 23. Below that, they are granted at install
        // time.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

            for (String permission : permissions) {
                if (this.checkSelfPermission(permission) != 0) {
                    // The whole array is requested once, with request code 101. Results come
                    // back to onRequestPermissionsResult.
                    this.requestPermissions(permissions, 101);
                    break;
                }
            }
        }

    }
}

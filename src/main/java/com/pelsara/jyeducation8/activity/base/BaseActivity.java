/*
 * Base activity offering a resource-string toast helper and a launcher for other installed apps
 * that fades in, or shows a toast if the app cannot be started.
 */
package com.pelsara.jyeducation8.activity.base;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.pelsara.jyeducation8.common.ToastFactory;

public class BaseActivity extends AppCompatActivity {
    public BaseActivity() {
    }

    public void showMsg(int resId) {
        ToastFactory.getToast(this, this.getString(resId)).show();
    }

    public void startLaunchActivityFadein(String packagename) {
        // The result is null when the package is not installed or has no launchable activity,
        // which leads to the failure toast.
        Intent launchIntent = this.getPackageManager().getLaunchIntentForPackage(packagename);
        if (launchIntent != null) {
            this.startActivity(launchIntent);
            this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            ToastFactory.getToast(this, "启动失败").show();
        }

    }
}

/*
 * Shows the app's version name on the parent-management screen and opens FangchenmiSetActivity
 * with a fade, fading again when this screen closes.
 */
package com.pelsara.jyeducation8.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.activity.base.FrameActivity;
import com.pelsara.jyeducation8.utility.MyUtility;

/**
 * Parent management: shows the app's version and opens the play-time setting.
 */
public class ParentManageActivity extends FrameActivity {
    TextView mTV_version;

    /**
     * Opens the play-time setting screen, with a fade in place of the default transition.
     */
    void fangchenmi_set() {
        startActivity(new Intent(this, FangchenmiSetActivity.class));
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before binding and before the version text is written, since those
        // views must exist first.
        setContentView(R.layout.activity_parent_manage);
        ButterKnife.bind(this);
        mTV_version.setText(MyUtility.getVersionName(this));
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the fade replaces the closing transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}

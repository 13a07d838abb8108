package com.pelsara.jyeducation8.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TfcardReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

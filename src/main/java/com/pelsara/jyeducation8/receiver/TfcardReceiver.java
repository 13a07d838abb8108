/*
 * Opens TfcardActivity for every broadcast this receiver gets, without checking the intent's
 * action.
 */
package com.pelsara.jyeducation8.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelsara.jyeducation8.activity.TfcardActivity;

public class TfcardReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent tfcard = new Intent(context, TfcardActivity.class);
        // A receiver's context is not an Activity, and Android refuses startActivity from such a
        // context unless FLAG_ACTIVITY_NEW_TASK is set.
        tfcard.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(tfcard);
    }
}

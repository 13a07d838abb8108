/*
 * Stand-in for OkGo's logger (com.lzy.net:okgo), which no registry reachable here serves.
 */
package com.lzy.okgo.utils;

import android.util.Log;

public class OkLogger {
    private static final String TAG = "OkGo";

    public static void w(String msg) {
        // Logs always, unlike OkGo's logger, which stays silent once its logging is turned off.
        Log.w(TAG, msg);
    }
}

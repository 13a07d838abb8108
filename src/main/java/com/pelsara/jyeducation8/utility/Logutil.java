package com.pelsara.jyeducation8.utility;

import android.util.Log;

/**
 * The app's log under one tag.
 */
public class Logutil {
    private static final String TAG = "JYEducation8";

    /**
     * Every message goes out at error level, whatever its weight.
     */
    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}

/*
 * Stand-in for the support library's ActivityCompat (com.android.support:support-v4), which only
 * Google's Maven repository serves: the permission request goes to the framework's own call.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    /**
     * Framework call only, API 23 and up. The support library also serves older versions.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}

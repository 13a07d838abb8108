/*
 * Stand-in for the support library's ContextCompat (com.android.support:support-v4), which only
 * Google's Maven repository serves: the permission check goes to the framework's own call.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}

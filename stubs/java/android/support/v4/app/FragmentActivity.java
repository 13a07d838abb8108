/*
 * Stand-in for the support library's FragmentActivity (com.android.support:support-v4), which only
 * Google's Maven repository serves. The app uses the framework's own fragments, so this is a plain
 * Activity.
 */
package android.support.v4.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
}

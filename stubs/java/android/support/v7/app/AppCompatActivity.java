/*
 * Stand-in for the support library's AppCompatActivity (com.android.support:appcompat-v7), which
 * only Google's Maven repository serves. The app's theme has no action bar, so nothing is added to
 * FragmentActivity.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
}

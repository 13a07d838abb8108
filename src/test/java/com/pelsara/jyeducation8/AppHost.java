package com.pelsara.jyeducation8;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

/**
 * Runs the app on its host, Robolectric, for the README's start command; it is not one of the
 * tests, and surefire runs it only when named (-Dtest=AppHost). MyApplication starts, then the
 * launcher AppmarketActivity or the activity that -Dapp.activity names (e.g.
 * activity.MainActivity), and the services that they start. When its background work has had some seconds, the texts on the screen
 * go to target/screen.txt and a picture of it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land")
public class AppHost {

    /**
     * A test only so that the Robolectric runner can host the app.
     */
    @Test
    public void run() throws Exception {
        // the device's part: mounted storage, which the user lets the app use
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A name under com.pelsara.jyeducation8, e.g. activity.MainActivity.
        String name = System.getProperty("app.activity", "activity.AppmarketActivity");
        // setup() runs the activity through create, start and resume and makes it visible, so its
        // views have a size for the picture.
        Activity activity = Robolectric.buildActivity(
                Class.forName("com.pelsara.jyeducation8." + name).asSubclass(Activity.class)).setup().get();
        // 80 rounds of 100 ms looper time and 100 ms real sleep: 8 s on the looper clock, about 16
        // s in all.
        for (int i = 0; i < 80; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // the system's part: running the services that the app starts
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (service != null) {
                // The round number serves as the start id, so each start gets its own.
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class),
                        service).create().startCommand(0, i);
            }
            // Real time for the app's worker threads, which idleFor does not give them.
            Thread.sleep(100);
        }

        View screen = activity.getWindow().getDecorView();
        try (PrintWriter out = new PrintWriter("target/screen.txt", "UTF-8")) {
            out.println("== " + name + (activity.isFinishing() ? " (closed)" : ""));
            print(screen, out);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                out.println("== dialog");
                print(dialog.getWindow().getDecorView(), out);
            }
        }
        // Needs the laid-out size; createBitmap throws on a width or height of 0.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void print(View view, PrintWriter out) {
        // Hidden and gone views are left out of the text, along with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

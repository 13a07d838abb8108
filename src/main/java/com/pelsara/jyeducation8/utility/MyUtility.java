/*
 * Static helpers for an Android Context that answer device questions: whether the active network
 * is connected and whether it is Wi-Fi, the version of an installed package, whether a file parses
 * as an APK, and the dp-to-pixel, status-bar and removable-storage sizes and paths. They also
 * start the system installer or the Wi-Fi settings. The two network checks share
 * getActiveNetworkInfo, and the version lookups share isAvailableApplication, which gives null for
 * an empty or unknown package name so that callers fall back to 0 or "". No state is kept between
 * calls.
 */
package com.pelsara.jyeducation8.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;

/**
 * Device helpers: network state, package versions, APK files, screen sizes and storage.
 */
public class MyUtility {

    /**
     * True for a connected network of any type; false when there is no connectivity service or no
     * active network.
     */
    public static boolean isNetworkActive(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * The TYPE_WIFI check means a connected mobile network gives false.
     */
    public static boolean isWifiActive(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Null either when the service is missing or when no network is active, so callers need only
     * one null check.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * Looks up this app's own package, which is normally installed, through the method below.
     */
    public static int getVersionCode(Context context) {
        return getVersionCode(context, context.getPackageName());
    }

    /**
     * 0 when the package is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        PackageInfo info = isAvailableApplication(context, packageName);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = isAvailableApplication(context, context.getPackageName());
        // Gives "" rather than null when the lookup fails, so the result can go straight into a
        // text view.
        return info == null ? "" : info.versionName;
    }

    /**
     * The installed package, or null when it is not installed.
     */
    public static PackageInfo isAvailableApplication(Context context, String packageName) {
        // An empty or null name is rejected before the package manager is asked, which would
        // otherwise have to fail the lookup.
        if (packageName == null || packageName.length() == 0) {
            return null;
        }
        try {
            // Flags 0 ask only for the basic record, which still holds versionCode and
            // versionName.
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * True when the file is there and the package manager can read it as an APK.
     */
    public static boolean checkApkFile(Context context, String filePath) {
        // A missing path or a folder gives false without asking the package manager.
        if (!new File(filePath).isFile()) {
            return false;
        }
        try {
            // getPackageArchiveInfo returns null for a file it cannot parse as a package; any
            // exception is logged and also counts as not an APK.
            return context.getPackageManager().getPackageArchiveInfo(filePath, 0) != null;
        } catch (Exception e) {
            Logutil.e("checkApkFile:" + e.toString());
            return false;
        }
    }

    /**
     * Hands the APK to the system installer.
     */
    public static void openApkFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because startActivity from a Context that is not an Activity, such as a Service
        // or the Application, throws without a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void openWifiSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int dp2px(Context context, float dp) {
        // Rounds half up: 10 dp at density 1.5 gives 15.0 + 0.5 = 15.5, cut to 15; 3 dp gives 4.5
        // + 0.5 = 5.0, cut to 5.
        return (int) (dp * getDisplayMetrics(context).density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        // Asks the platform's own dimen resource by name; 0 when the platform has none.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Root folder of the removable storage (the TF card), or "" when none is mounted.
     */
    public static String getTFCardStoragePath(Context context) {
        if (Build.VERSION.SDK_INT >= 30) {
            StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // The first volume that is both removable and mounted wins; an unmounted card is
            // skipped.
            for (StorageVolume volume : manager.getStorageVolumes()) {
                if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState())) {
                    return volume.getDirectory().getAbsolutePath();
                }
            }
            return "";
        }
        // before API 30 the app's folders include one on each mounted volume
        for (File dir : context.getExternalFilesDirs(null)) {
            // Entries can be null for a volume that is not available, and only a removable one
            // counts.
            if (dir != null && Environment.isExternalStorageRemovable(dir)) {
                String path = dir.getAbsolutePath();
                // Cuts the app's own folder off the path, e.g.
                // "/storage/sdcard1/Android/data/com.example/files" gives "/storage/sdcard1".
                return path.substring(0, path.indexOf("/Android/data/"));
            }
        }
        return "";
    }
}

package com.pelsara.jyeducation8.utility;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;

/**
 * Installing and uninstalling the apps of downloaded APK files.
 */
public class ApkUtils {

    public static void install(Context context, File file) {
        MyUtility.openApkFile(context, file);
    }

    public static void uninstall(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        // Needed when context is not an activity, such as the application context in
        // LogDownloadListener.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True when the app of this APK file is installed.
     */
    public static boolean isAvailable(Context context, File file) {
        String packageName = getPackageName(context, file.getAbsolutePath());
        // An APK whose package cannot be read counts as not installed.
        return packageName != null && MyUtility.isAvailableApplication(context, packageName) != null;
    }

    /**
     * The package name inside the APK file, or null when it cannot be read.
     */
    public static String getPackageName(Context context, String apkPath) {
        // Flags 0 read only the basic package info. The result is null when the file is not a
        // readable APK.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }
}

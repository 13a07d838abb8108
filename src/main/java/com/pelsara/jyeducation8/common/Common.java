/*
 * Static helpers that launch or fetch other apps, probe a server, offer app updates and store the
 * device's registration MAC. callApp launches an installed app by package and class name. For an
 * app that isn't installed, it either opens a valid local apk or queues the apk through OkDownload
 * and shows DownloadAllActivity. checkUpdate uses the same download path for this app's own apk.
 * saveMac writes the AES-encrypted MAC in two places: default SharedPreferences and a file under
 * Constant.REGISTER_PATH_BASE. checkRegister decrypts the preferences copy and compares it with
 * the MAC in the RegisterManager's stored info.
 */
package com.pelsara.jyeducation8.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.activity.DownloadAllActivity;
import com.pelsara.jyeducation8.dialogFragment.OpenWifiDialog;
import com.pelsara.jyeducation8.listener.LogDownloadListener;
import com.pelsara.jyeducation8.model.ApkModel;
import com.pelsara.jyeducation8.netspeed.NetspeedUtil;
import com.pelsara.jyeducation8.security.AES;
import com.pelsara.jyeducation8.utility.DateTools;
import com.pelsara.jyeducation8.utility.MyUtility;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;

import app.device.DeviceMac;
import app.register.RegisterInfo;
import app.register.RegisterManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.io.RandomAccessFile;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

public class Common {

    /**
     * File under Constant.REGISTER_PATH_BASE that saveMac fills with the encrypted MAC and
     * getSavedMacFromFile reads back.
     */
    private static final String FILE_NAME_SAVE_REGISTER_INFO = "REGISTER_INFO.bin";
    /**
     * Preferences key for the same encrypted MAC; saveMac writes it and getSavedMac reads it.
     */
    private static final String KEY_SAVE_REGISTER_INFO = "KEY_SAVE_REGISTER_INFO";
    /**
     * The same key is passed to AES for encrypting in saveMac and decrypting in getSavedMac, so
     * changing it stops values saved earlier from decrypting to the stored MAC.
     */
    private final static String SECRETKEY = "PLACEHOLDERKEY16";
    private final static String TAG = "Common";

    /**
     * A null result from MyUtility.isAvailableApplication means the package is not installed;
     * folder and fileName locate the apk in both branches, and url is used only when a download is
     * needed.
     */
    public static void callApp(Context context, String packageName, String className, String folder, String fileName, String url) {
        if (MyUtility.isAvailableApplication(context, packageName) == null)
            callUninstalledApp(context, folder, fileName, url);
        else
            callInstalledApp(context, packageName, className, folder, fileName);
    }

    /**
     * Deletes any leftover apk at filePath/fileName first, then starts packageName/className with
     * ACTION_MAIN; any failure, such as an unknown component, is printed and swallowed, so the
     * caller gets no signal.
     */
    public static void callInstalledApp(Context context, String packageName, String className, String filePath, String fileName) {
        try {
            File file = new File(filePath, fileName);
            if (file.exists()) {
                boolean ret = file.delete();
                Log.e(TAG, "ret = " + ret);
            }

            Intent intent = new Intent(Intent.ACTION_MAIN);
            // The new-task flag lets this start work when the given context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn = new ComponentName(packageName, className);
            intent.setComponent(cn);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins folder and fileName with exactly one separator: for fileName "x.apk", both "a/b" and
     * "a/b/" give "a/b/x.apk". An existing file that passes MyUtility.checkApkFile is opened for
     * install; any other case leads to the network branch.
     */
    public static void callUninstalledApp(final Context context, String folder, String fileName, String url) {
        String filepath = folder.endsWith(File.separator) ? folder + fileName : folder + File.separator + fileName;
        File file = new File(filepath);
        if (file.exists() && MyUtility.checkApkFile(context, filepath)) {
            MyUtility.openApkFile(context, file);
        } else {
            if (!MyUtility.isNetworkActive(context)) {
                // Casting to Activity for its fragment manager means this branch needs an Activity
                // context; the timestamp gives each dialog its own tag.
                OpenWifiDialog.newInstance(R.string.tip_open_wifi).show(((Activity) context).getFragmentManager(), "dialog" + System.currentTimeMillis());
                return;
            } else {
                // isNetworkActive is already true in this branch, so this only detects a non-Wi-Fi
                // connection; it shows the tip_network_flow_expend toast and then downloads
                // anyway.
                if (!MyUtility.isWifiActive(context) && MyUtility.isNetworkActive(context)) {
                    ToastFactory.getToast(context, context.getString(R.string.tip_network_flow_expend)).show();
                }
                try {
                    // createDownload later reads the model's url, folder and priority, and
                    // attaches the whole model to the task.
                    ApkModel model = new ApkModel(fileName, url, folder);
                    createDownload(context, model);
                    context.startActivity(new Intent(context, DownloadAllActivity.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * True only when the MAC in preferences is non-empty and equals, ignoring case, a non-empty
     * MAC in the stored RegisterInfo. For example, saved "aa:bb" against registered "AA:BB"
     * passes, while a missing RegisterInfo or an empty saved value gives false.
     */
    public static boolean checkRegister(Context context) {
        String mac = getSavedMac(context);
        if (mac != null && mac.length() != 0) {
            RegisterInfo registerInfo = getRegisterInfo(context);
            if (registerInfo != null) {
                String registerMac = registerInfo.getMac();
                if (registerMac != null && registerMac.length() > 0 && registerMac.equalsIgnoreCase(mac)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Probes the URL from the url_remote_base resource and blocks the caller until the request
     * ends or fails.
     */
    public static boolean checkRemoteServer(Context context) {
        String url = context.getString(R.string.url_remote_base);
        return checkServer(url);
    }

    private static boolean checkServer(String url) {
        boolean result = false;
        try {
            GetRequest request = OkGo.get(url);
            Response response = request.tag(url).execute();
            // Only HTTP 200 counts as reachable; any other status, a null response or an exception
            // leaves false, and a returned response is closed to release its connection.
            if (response != null && HttpURLConnection.HTTP_OK == response.code())
                result = true;
            if (response != null)
                response.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Starts its own thread, so it can be called from the UI. It fetches the JSON at
     * url_check_update and reads versionCode, versionName, apkFileName, model, date, mac, minver
     * and maxver. It offers the update only when every gate below passes.
     */
    public static void checkUpdate(final Activity context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = context.getString(R.string.url_check_update);
                    GetRequest request = OkGo.get(url);
                    Response response = request.tag(url).execute();
                    if (response != null && 200 == response.code()) {
                        ResponseBody body = response.body();
                        if (body != null) {
                            // The variable password holds the whole response body, which is parsed
                            // as JSON when it is not empty.
                            String password = body.string();
                            if (password.length() > 0) {
                                JSONObject jsonObject = new JSONObject(password);
                                int versionCode = jsonObject.optInt("versionCode");
                                String versionName = jsonObject.optString("versionName");
                                final String apkName = jsonObject.optString("apkFileName");
                                String versionModel = jsonObject.optString("model");
                                String endDate = jsonObject.optString("date");
                                String versionMac = jsonObject.optString("mac");
                                int minVer = jsonObject.optInt("minver");
                                // With optInt defaults, a missing minver is 0 and a missing maxver
                                // is 65535, so when both are absent any installed code from 0 to
                                // 65535 passes the range check.
                                int maxVer = jsonObject.optInt("maxver", 65535);
                                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
                                // This is the same key as Constant.KEY_APPFIRSTSTART_DATE; when
                                // nothing is saved, today's date in the same yyyy/MM/dd pattern
                                // stands in.
                                String startDate = preferences.getString("KEY_APPSTART_DATE", null);
                                if (TextUtils.isEmpty(startDate))
                                    startDate = DateTools.getCurrentDate("yyyy/MM/dd");

                                // days starts at 1 so that a missing date never blocks the update;
                                // with a date it becomes DateTools.getDiffDays(endDate, startDate)
                                // and must be above 0.
                                int days = 1;
                                if (!TextUtils.isEmpty(endDate))
                                    days = DateTools.getDiffDays(endDate, startDate);

                                // The device model is uppercased with spaces removed, so "Pad X1"
                                // becomes "PADX1"; the server value is only uppercased, so "PAD
                                // X1" from the server would not contain it. An empty server value
                                // falls back to the device model and passes.
                                String model = Build.MODEL.toUpperCase().replace(" ", "");
                                if (TextUtils.isEmpty(versionModel))
                                    versionModel = model;
                                else
                                    versionModel = versionModel.toUpperCase();

                                DeviceMac deviceInfo = new DeviceMac(context);
                                String mac = deviceInfo.getMacAddress();
                                // An empty server mac falls back to this device's MAC so the
                                // contains test passes; otherwise the server string must contain
                                // the device MAC exactly as DeviceMac reports it.
                                if (TextUtils.isEmpty(versionMac))
                                    versionMac = mac;

                                int code = MyUtility.getVersionCode(context);
                                // Example: installed code 12, server versionCode 13, minver 10,
                                // maxver 20, with matching model and mac and days 1, shows the
                                // dialog; installed code 9 fails the range check.
                                if (versionCode > code && versionModel.contains(model) && days > 0 && versionMac.contains(mac) && (code >= minVer && code <= maxVer)) {
                                    String currentVersionString = "当前版本：" + MyUtility.getVersionName(context);
                                    String newVersionString = "最新版本：" + versionName;
                                    String newLineCharacter = "\n";
                                    final AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                                            .setTitle("更新提示").setMessage(currentVersionString + newLineCharacter + newVersionString + newLineCharacter + "确定要更新吗？")
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    try {

                                                        // The apk is fetched from
                                                        // NetspeedUtil.downloadUrlBase plus "data/app/" plus
                                                        // the server's file name and is saved in the
                                                        // external cache folder.
                                                        String url = NetspeedUtil.downloadUrlBase + "data/app/" + apkName;
                                                        String folder = context.getExternalCacheDir().getPath() + File.separator;
                                                        File dir = new File(folder);
                                                        if (!dir.exists())
                                                            dir.mkdirs();
                                                        File file = new File(folder, apkName);
                                                        // A server name such as "../x.apk" resolves outside
                                                        // the cache folder and is refused before any file is
                                                        // opened or downloaded.
                                                        if (!isInsideFolder(dir, file)) {
                                                            Log.e(TAG, "invalid apk file name: " + apkName);
                                                            return;
                                                        }
                                                        // If an existing apk reports the advertised
                                                        // versionCode, it is opened for install at once; a
                                                        // different code, an unreadable archive or an error
                                                        // falls through to a fresh download.
                                                        if (file.exists()) {
                                                            try {
                                                                PackageManager pm = context.getPackageManager();
                                                                PackageInfo info = pm.getPackageArchiveInfo(folder + apkName, PackageManager.GET_ACTIVITIES);
                                                                if (info != null) {
                                                                    long downloadedApkVersionCode = -1;
                                                                    // getLongVersionCode exists only from API 28; older
                                                                    // releases read the int versionCode field.
                                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                                                                        downloadedApkVersionCode = info.getLongVersionCode();
                                                                    } else {
                                                                        downloadedApkVersionCode = info.versionCode;
                                                                    }
                                                                    if (downloadedApkVersionCode == versionCode) {
                                                                        MyUtility.openApkFile(context, file);
                                                                        return;
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        ApkModel model = new ApkModel(apkName, url, folder);
                                                        Common.createDownload(context, model);
                                                        Intent intent = new Intent(context, DownloadAllActivity.class);
                                                        context.startActivity(intent);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            })
                                            .setNegativeButton("取消", null);

                                    // The background thread posts the dialog to the main looper so
                                    // that it is created and shown there; the Cancel button has a
                                    // null listener, so it only dismisses.
                                    Handler handler = new Handler(Looper.getMainLooper(), null);
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            AlertDialog dialog = alertDialog.create();
                                            // Back presses and outside touches do not close the
                                            // dialog; only its two buttons do.
                                            dialog.setCancelable(false);
                                            dialog.show();
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first; the trailing
     * separator stops a sibling such as "cache2/x" from matching base "cache". An IOException
     * counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * setFolder changes the shared OkDownload instance, so a non-null folder here also applies to
     * later requests that pass none; a null folder keeps whatever was set before.
     */
    private static void createDownload(Context context, ApkModel model) {
        GetRequest request = OkGo.get(model.url);
        if (model.folder != null)
            OkDownload.getInstance().setFolder(model.folder);

        // The task is keyed by model.url, carries the model as extra1 and is saved before it
        // starts; the listener tag is also built from the URL.
        DownloadTask task = OkDownload.request(model.url, request)
                .priority(model.priority)
                .extra1(model)
                .save();
        task.register(new LogDownloadListener(context, "ListenerTag-" + model.url))
                .start();

    }

    /**
     * Removes only the register file; the encrypted copy in preferences stays, so checkRegister
     * still reads it.
     */
    public static void delete_register_info() {
        try {
            File file = new File(Constant.REGISTER_PATH_BASE, FILE_NAME_SAVE_REGISTER_INFO);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the code from the stored RegisterInfo, or null when RegisterManager loads none.
     */
    public static String getRegisterAgentCode(Context context) {
        String ret = null;
        RegisterInfo registerInfo = getRegisterInfo(context);
        if (registerInfo != null) {
            ret = registerInfo.getCode();
        }
        return ret;
    }

    private static RegisterInfo getRegisterInfo(Context context) {
        RegisterManager manager = new RegisterManager(context);
        return manager.loadRegisterInfo();
    }

    /**
     * Returns null when nothing is stored and an empty string unchanged; otherwise it returns the
     * AES decryption with SECRETKEY.
     */
    private static String getSavedMac(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String mac = preferences.getString(KEY_SAVE_REGISTER_INFO, null);
        if (mac != null && mac.length() > 0) {
            mac = AES.jdkAES_Decrypt(mac, SECRETKEY);
        }
        return mac;
    }

    /**
     * Reads at most 1024 bytes of the register file as UTF-8 and does not decrypt them, so the
     * result is the ciphertext saveMac wrote. A missing or empty file, or a read error, gives
     * null, and longer content is cut at 1024 bytes.
     */
    public static String getSavedMacFromFile(Context context) {
        String registerCode = null;
        try {
            File file = new File(Constant.REGISTER_PATH_BASE, FILE_NAME_SAVE_REGISTER_INFO);
            if (file.exists()) {
                RandomAccessFile rfile = new RandomAccessFile(file, "rw");
                byte[] bytes = new byte[1024];
                int readed = rfile.read(bytes, 0, bytes.length);
                rfile.close();
                if (readed > 0) {
                    registerCode = new String(bytes, 0, readed, "UTF-8");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return registerCode;
    }


    /**
     * Compares the main Looper with the calling thread's Looper; a thread without a Looper gets
     * null and so false.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * A fresh RegisterManager is built on each call, and its verifyCode result is returned
     * unchanged.
     */
    public static boolean isRegistered(Context context, String code) {
        RegisterManager registerManager = new RegisterManager(context);
        boolean ret = registerManager.verifyCode(code);
        return ret;
    }

    /**
     * Ignores a null or empty mac. It encrypts once and stores the same ciphertext both in
     * preferences, applied asynchronously, and in the register file. The old file is deleted first
     * because RandomAccessFile would only overwrite the leading bytes and keep a longer old tail.
     */
    public static void saveMac(Context context, String mac) {
        if (mac != null && mac.length() != 0) {
            String encryptedMac = AES.jdkAES_Encrypt(mac, SECRETKEY);
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(KEY_SAVE_REGISTER_INFO, encryptedMac);
            editor.apply();
            try {
                File file = new File(Constant.REGISTER_PATH_BASE, FILE_NAME_SAVE_REGISTER_INFO);
                if (file.exists()) {
                    file.delete();
                }
                // No folder is created here, so if REGISTER_PATH_BASE is missing the write throws;
                // the exception is printed and only the preferences copy remains.
                RandomAccessFile rfile = new RandomAccessFile(file, "rw");
                byte[] bytes = encryptedMac.getBytes("UTF-8");
                rfile.write(bytes);
                rfile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

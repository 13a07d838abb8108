/*
 * Shows a detail page for one downloadable item, either an app package or a picture-book video
 * file, built from Intent extras, and runs two buttons whose meaning depends on m_status.
 * check_button_status looks at installed packages and local files to choose download, install, run
 * or update, and onResume calls it again so changes made by an installer or uninstaller show on
 * return. handleButton and clickDelete branch on that status: they start an OkDownload task and
 * open DownloadAllActivity, launch the app or player, uninstall, or show DeleteFileDialog, while
 * the public deleteFile removes the stored file and resets to download. The main button stays
 * disabled until m_init_count reaches 2 and an INIT_OK message arrives; both the background scan
 * of unfinished downloads and showAppInfo add to that count. Download, run and uninstall reports
 * go to Client2 on a small thread pool.
 */
package com.pelsara.jyeducation8.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import butterknife.ButterKnife;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.activity.base.FrameActivity;
import com.pelsara.jyeducation8.bean.Appicon;
import com.pelsara.jyeducation8.bean.Appicon2;
import com.pelsara.jyeducation8.common.Common;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.dialogFragment.DeleteFileDialog;
import com.pelsara.jyeducation8.dialogFragment.DownloadTipDialog2;
import com.pelsara.jyeducation8.listener.LogDownloadListener;
import com.pelsara.jyeducation8.model.ApkModel;
import com.pelsara.jyeducation8.netspeed.NetspeedUtil;
import com.pelsara.jyeducation8.service.AutoRegService;
import com.pelsara.jyeducation8.socket.Client2;
import com.pelsara.jyeducation8.utility.ApkUtils;
import com.pelsara.jyeducation8.utility.Logutil;
import com.pelsara.jyeducation8.utility.MyUtility;
import com.pelsara.jyeducation8.view.IAppiconView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;

import app.device.DeviceMac;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements IAppiconView so that showAppicons can replace the Intent-built m_data with a record
 * delivered as a list.
 */
public class DetailsActivity extends FrameActivity implements IAppiconView {

    private static final String TAG = "DetailsActivity";
    private String m_filename;
    private int m_type;
    /**
     * Overwritten in initVariable with screen width / 40 pixels, so the value 20 only holds until
     * onCreate runs.
     */
    private int txtsize = 20;
    /**
     * 数据
     */
    private Appicon m_data = new Appicon();
    ImageView m_icon;
    TextView mTv_filesize;
    TextView mTv_name;
    TextView mTv_intro;

    //----------------------------------------------------------------
    //别注释这些常值
    private static final int STATUS_DOWNLOAD = 0;
    private static final int STATUS_INSTALL = 1;
    private static final int STATUS_RUN = 2;
    private static final int STATUS_UPDATE = 3;
    /**
     * Holds one of the four STATUS_ constants. check_button_status and deleteFile write it, and
     * both click handlers read it.
     */
    private int m_status;
    //----------------------------------------------------------------
    Button mBtn_handle;
    /**
     * Bound to the main button by the view binding. When the file name is already among the
     * unfinished downloads, it only opens DownloadAllActivity, so the same file never gets a
     * second task.
     */
    void handleButton() {
        if (m_data == null) {
            return;
        }
        if (m_status == STATUS_INSTALL) {
            if (m_data.getType() == Constant.APPICON_TYPE_APP) {
                // Same path that check_button_status passed to checkApkFile when it chose the
                // install status.
                String filePath = Constant.APK_PATH + m_data.getFilename();
                MyUtility.openApkFile(this, new File(filePath));
            }
            if (m_data.getType() == Constant.APPICON_TYPE_HUIBEN) {
            }
        }
        if (m_status == STATUS_RUN) {
            try {
                if (m_data.getType() == Constant.APPICON_TYPE_APP) {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // With no class name, the package name alone is passed to
                    // startLaunchActivityFadein. Otherwise an explicit component of package and
                    // class is started.
                    if (TextUtils.isEmpty(m_data.getClassname())) {
                        startLaunchActivityFadein(m_data.getPackagename());
                    } else {
                        intent.setComponent(new ComponentName(m_data.getPackagename(), m_data.getClassname()));
                        startActivity(intent);
                    }
                    // Reported only after the launch call returns. If startActivity throws, the
                    // catch below skips the report.
                    sendInfo2server_runapk(m_data.getPackagename(), m_data.getAppname());
                }
                if (m_data.getType() == Constant.APPICON_TYPE_HUIBEN) {
                    runHuiben(m_data);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logutil.e("Exception:" + e.toString());
            }
            return;
        }
        if (m_status == STATUS_DOWNLOAD || m_status == STATUS_UPDATE) {
            // mListFilenames is filled on a background thread, but this button is enabled only
            // after that scan has added to m_init_count, so a click always sees the finished list.
            if (mListFilenames.contains(m_data.getFilename())) {
                try {
                    Intent intent2 = new Intent(this, DownloadAllActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.e(TAG, "已在下载列表中");
                return;
            }
            // Sent before the task is created, so a download that fails to start has still been
            // reported.
            sendInfo2server_downloadapk(m_data.getPackagename(), m_data.getAppname(), m_data.getFilesize());
            try {
                // The last path segment of this URL is the item's filename, which is exactly what
                // getFilename extracts from stored task URLs, so a later detail page finds this
                // download in mListFilenames.
                String base = NetspeedUtil.downloadUrlBase + "data/serverfiles/";
                String url = base + m_data.getFilename();
                // Copy of the item that rides on the task as extra2, so the download list can show
                // its metadata.
                Appicon2 appicon2 = new Appicon2();
                appicon2.setType(m_data.getType());
                appicon2.setIconname(m_data.getIconname());
                appicon2.setFilename(m_data.getFilename());
                appicon2.setPackagename(m_data.getPackagename());
                appicon2.setClassname(m_data.getClassname());
                appicon2.setAppname(m_data.getAppname());
                appicon2.setIntro(m_data.getIntro());
                appicon2.setDownloadnum(m_data.getDownloadnum());
                appicon2.setCost(m_data.getCost());
                appicon2.setFilesize(m_data.getFilesize());

                // Picture books are saved under VIDEO_PATH, the same folder that
                // check_button_status and deleteFile read.
                String folder = Constant.APK_PATH;
                if (m_data.getType() == Constant.APPICON_TYPE_HUIBEN) {
                    folder = Constant.VIDEO_PATH;
                }
                // Files with this name prefix get a tip dialog instead of a task, and
                // DownloadAllActivity is not opened.
                if (appicon2.getFilename().startsWith("xiaoxuetongbudiandu")) {
                    DownloadTipDialog2.show(this);
                } else {
                    createDownload(new ApkModel(m_data.getAppname(), url, folder), appicon2);
                    Intent intent2 = new Intent(this, DownloadAllActivity.class);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    Button mBtn_delete;
    /**
     * Bound to the second button. Install status asks about deleting the package file. Run or
     * update uninstalls an app after reporting it, or asks about deleting a picture book. Download
     * status does nothing, because the button is disabled there.
     */
    void clickDelete() {
        if (m_data == null) {
            return;
        }
        if (m_status == STATUS_INSTALL) {
            DeleteFileDialog.newInstance(R.string.tip_remove).show(getFragmentManager(), TAG);
        }
        if (m_status == STATUS_RUN || m_status == STATUS_UPDATE) {
            if (m_data.getType() == Constant.APPICON_TYPE_APP) {
                sendInfo2server_uninstallapk(m_data.getPackagename(), m_data.getAppname());
                ApkUtils.uninstall(DetailsActivity.this, m_data.getPackagename());
            }
            if (m_data.getType() == Constant.APPICON_TYPE_HUIBEN) {
                DeleteFileDialog.newInstance(R.string.tip_remove).show(getFragmentManager(), TAG);
            }
        }
    }

    /**
     * Picks the folder by type. Only when File.delete succeeds are the buttons reset to the
     * download state with delete disabled; otherwise nothing changes.
     */
    public void deleteFile() {
        if (m_data != null) {
            String filePath = Constant.APK_PATH + m_data.getFilename();
            if (m_data.getType() == Constant.APPICON_TYPE_HUIBEN) {
                filePath = Constant.VIDEO_PATH + m_data.getFilename();
            }
            File file = new File(filePath);
            if (file.delete()) {
                mBtn_handle.setText(R.string.btn_download);
                mBtn_delete.setText(R.string.btn_delete);
                mBtn_delete.setEnabled(false);
                m_status = STATUS_DOWNLOAD;
            }
        }
    }

    /**---------------------------------------------------*/

    TextView mTV_version;
    private Context mContext;
    /**
     * Five threads used only for the Client2 reports. onDestroy calls shutdownNow, which
     * interrupts running reports and drops queued ones.
     */
    private ExecutorService m_pool;

    /**
     * Must run after ButterKnife.bind, because it sets sizes on the bound views. Missing string
     * extras become null and missing int extras become 0, for example filesize and version.
     */
    private void initVariable() {
        mContext = this;
        m_pool = Executors.newFixedThreadPool(5);
        m_status = STATUS_DOWNLOAD;

        mListFilenames = new ArrayList<>();
        DisplayMetrics dm = MyUtility.getDisplayMetrics(this);
        mScrWidth = dm.widthPixels;
        // Example: 800 px width gives 800 / 20 / 2 = 20 px body text, and names and buttons get 25
        // px.
        txtsize = mScrWidth / 20 / 2;

        // activity之间的数据传递
        Intent intent = getIntent();
        if (intent != null) {
            m_filename = getIntent().getStringExtra("filename");//获取传过来的值
            m_type = getIntent().getIntExtra("type", 0);
            m_data.setType(m_type);
            m_data.setAppname(intent.getStringExtra("appname"));
            m_data.setIconname(intent.getStringExtra("iconname"));
            m_data.setFilename(intent.getStringExtra("filename"));
            m_data.setSignature(intent.getStringExtra("signature"));
            m_data.setFilesize(intent.getIntExtra("filesize", 0));
            m_data.setPackagename(intent.getStringExtra("packagename"));
            m_data.setClassname(intent.getStringExtra("classname"));
            m_data.setIntro(intent.getStringExtra("intro"));
            //---------------------------------------------------------
            m_data.setVersion(intent.getIntExtra("version", 0));
        }

        // Sizes are raw pixels derived from screen width, so text scales with the device instead
        // of with the font setting.
        mTv_filesize.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);
        mTv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize + 5);
        mTv_intro.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize);

        mBtn_handle.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize + 5);
        mBtn_handle.setPadding(5, 5, 5, 5);
        // Both buttons start disabled. The Handler enables this one, and check_button_status
        // enables delete when there is something to remove.
        mBtn_handle.setEnabled(false);
        mBtn_delete.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtsize + 5);
        mBtn_delete.setPadding(5, 5, 5, 5);
        mBtn_delete.setEnabled(false);
    }

    private void initView() {
        mTV_version = (TextView)findViewById(R.id.tv_version);
    }

    private int mScrHeight;

    /**
     * For an app: installed means run, or update when one of the version rules applies. Not
     * installed means install if checkApkFile accepts the stored package, else download. Any
     * exception is swallowed and the previous status stays.
     */
    private void check_button_status() {
        try {
            if (m_data != null) {
                if (m_data.getType() == Constant.APPICON_TYPE_APP) {    //说明是应用程序
                    if (MyUtility.isAvailableApplication(this, m_data.getPackagename()) != null) {
                        mBtn_handle.setText(R.string.btn_txt_run);
                        mBtn_delete.setText(R.string.btn_uninstall);
                        mBtn_delete.setEnabled(true);
                        m_status = STATUS_RUN;
                        //---------------------------------------------------------------------------------------------
                        if (m_data.getPackagename().equals("com.zmy.characterlearning") && MyUtility.getVersionCode(mContext, m_data.getPackagename()) < 5
                                || m_data.getPackagename().equals("com.vanhon.bishunguize") && MyUtility.getVersionCode(mContext, m_data.getPackagename()) < 4) {
                            mBtn_handle.setText(R.string.btn_txt_update);
                            mBtn_delete.setText(R.string.btn_uninstall);
                            mBtn_delete.setEnabled(true);
                            m_status = STATUS_UPDATE;
                        }
                        // Independent second rule, either one is enough for update. Example:
                        // installed versionCode 3 and version extra 5 give update.
                        int current_version = MyUtility.getVersionCode(mContext, m_data.getPackagename());
                        if (current_version < m_data.getVersion()) {
                            mBtn_handle.setText(R.string.btn_txt_update);
                            mBtn_delete.setText(R.string.btn_uninstall);
                            mBtn_delete.setEnabled(true);
                            m_status = STATUS_UPDATE;
                        }
                        //---------------------------------------------------------------------------------------------
                    } else {
                        if (MyUtility.checkApkFile(this, Constant.APK_PATH + m_data.getFilename())) {
                            mBtn_handle.setText(R.string.btn_txt_install);
                            mBtn_delete.setText(R.string.btn_delete);
                            mBtn_delete.setEnabled(true);
                            m_status = STATUS_INSTALL;
                        } else {
                            mBtn_handle.setText(R.string.btn_download);
                            mBtn_delete.setText(R.string.btn_delete);
                            mBtn_delete.setEnabled(false);
                            m_status = STATUS_DOWNLOAD;
                        }
                    }
                }
                if (m_data.getType() == Constant.APPICON_TYPE_HUIBEN) {    //说明是绘本
                    String filePath = Constant.VIDEO_PATH + m_data.getFilename();
                    File f = new File(filePath);
                    // An exact size match is required, so a partial file is not playable. Example:
                    // filesize 1000000 with 600000 bytes on disk leaves the status unchanged.
                    // Without a match this branch never changes the status.
                    if (f.exists() && f.length() == m_data.getFilesize()) {
                        mBtn_handle.setText(R.string.btn_txt_bofang);
                        mBtn_delete.setText(R.string.btn_delete);
                        mBtn_delete.setEnabled(true);
                        m_status = STATUS_RUN;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs off the main thread on m_pool. Each report carries this app's package name and label,
     * the MAC address from DeviceMac, and the item's package, name and, here, size.
     */
    private void sendInfo2server_downloadapk(final String apkPackagename, final String apkName, final int apkFilesize) {
        m_pool.execute(new Runnable() {
            @Override
            public void run() {
                DeviceMac deviceMac = new DeviceMac(getApplicationContext());
                String macaddr = deviceMac.getMacAddress();
                Client2.getInstance().downloadapk(getPackageName(), getString(R.string.app_name), macaddr, apkPackagename, apkName, apkFilesize);
            }
        });
    }

    private void sendInfo2server_runapk(final String apkPackagename, final String apkName) {
        m_pool.execute(new Runnable() {
            @Override
            public void run() {
                DeviceMac deviceMac = new DeviceMac(getApplicationContext());
                String macaddr = deviceMac.getMacAddress();
                Client2.getInstance().runapk(getPackageName(), getString(R.string.app_name), macaddr, apkPackagename, apkName);
            }
        });
    }

    private void sendInfo2server_uninstallapk(final String apkPackagename, final String apkName) {
        m_pool.execute(new Runnable() {
            @Override
            public void run() {
                DeviceMac deviceMac = new DeviceMac(getApplicationContext());
                String macaddr = deviceMac.getMacAddress();
                Client2.getInstance().uninstallapk(getPackageName(), getString(R.string.app_name), macaddr, apkPackagename, apkName);
            }
        });
    }

    /**
     * Passes the local file path as the "path_file" extra to a fixed component in another package.
     * If that app is absent, startActivity throws and the catch swallows it.
     */
    private void runHuiben(Appicon appicon) {
        if (appicon != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.putExtra("path_file", Constant.VIDEO_PATH + appicon.getFilename());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName componentName = new ComponentName("com.pelsara.huibengushi", "com.pelsara.huibengushi.activity.DispatchActivity");
                intent.setComponent(componentName);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); //淡入
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**---------------------------------------------------*/

    ProgressBar mPB_loading;

    /**
     * Number of finished init steps. The download scan and showAppInfo each add one, and
     * showAppicons adds one more when it receives data.
     */
    private final AtomicInteger m_init_count = new AtomicInteger();
    private static final int INIT_OK = 10;
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The first INIT_OK arrives with the count at 1 and is ignored, and the second enables
            // the button. The Handler is created with the activity on the main thread, so these
            // view calls run there.
            if (msg.what == INIT_OK && m_init_count.get() >= 2) {
                mBtn_handle.setEnabled(true);
                mPB_loading.setVisibility(View.GONE);
            }
            return false;
        }
    });


    /**---------------------------------------------------*/

    private List<String> mListFilenames;
    /**
     * Restores unfinished tasks from OkDownload's stored records on a new thread and collects the
     * last path segment of each URL, for the duplicate check in handleButton.
     */
    private void getDownloadingFilenames() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DownloadTask> tasks = OkDownload.restore(DownloadManager.getInstance().getDownloading());
                for (DownloadTask task : tasks) {
                    String url = task.progress.url;
                    String filename = getFilename(url);
                    mListFilenames.add(filename);
                }
                m_init_count.incrementAndGet();
                mHandler.sendEmptyMessage(INIT_OK);
            }
        }).start();
    }

    /**
     * Example: ".../data/serverfiles/a.apk" gives "a.apk". With no slash, lastIndexOf returns -1
     * and substring(0) returns the whole string.
     */
    private String getFilename(String s) {
        int len = s.lastIndexOf("/");
        return s.substring(len+1);
    }


    /**
     * Starts AutoRegService on every onCreate.
     */
    private void startAutoReg() {
        Intent intent = new Intent(this, AutoRegService.class);
        startService(intent);
    }

    /**---------------------------------------------------*/

    private void createDownload(ApkModel apk, final Appicon2 appicon2) {
        //同一个downurl（即保存的文件路径一致）只能同时存在一次下载
        GetRequest request = OkGo.get(apk.url);//这里需要用户指定当前的请求方式

        //------------设置文件保存的路径---------------------
        if (apk.folder != null) {
            // Changes the default folder of the shared OkDownload instance, not just this task, so
            // it stays set for later tasks that don't set one.
            OkDownload.getInstance().setFolder(apk.folder);
        }
        //------------------------------------------------
        OkDownload.request(apk.url, request)
                .priority(apk.priority)
                .extra1(apk) //可以额外封装我们自己的东西，方式的泄露，不推荐使用
                .extra2(appicon2)
                .save()
                .register(new LogDownloadListener(this, "ListenerTag-" + apk.url))
                .start();
    }

    /**---------------------------------------------------*/

    private void modifyDownloadnum() {
        // Posts the item's filename. Every callback is empty and convertResponse returns null, so
        // the response is discarded.
        try {
            String url = "http://api.vendor.example:8055/modifyDownloadnumByFilename.do";
            PostRequest request = OkGo.post(url);
            request.params("filename", m_data.getFilename());
            Callback<String> cb = new Callback<String>() {
                @Override
                public void onStart(Request<String, ? extends Request> request) {
                }

                @Override
                public void onSuccess(Response<String> response) {
                }

                @Override
                public void onCacheSuccess(Response<String> response) {
                }

                @Override
                public void onError(Response<String> response) {
                }

                @Override
                public void onFinish() {
                }

                @Override
                public void uploadProgress(Progress progress) {
                }

                @Override
                public void downloadProgress(Progress progress) {
                }

                @Override
                public String convertResponse(okhttp3.Response response) {
                    return null;
                }
            };
            request.execute(cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**---------------------------------------------------*/

    private int mScrWidth;

    /**
     * Order matters: views are bound before initVariable sizes them, and the scan starts before
     * showAppInfo so both init steps can count toward enabling the button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        ButterKnife.bind(this);
        initVariable();
        initView();
        getDownloadingFilenames();
        showAppInfo();
        startAutoReg();
    }

    /**
     * Refreshes the version label on each start as the app's versionName, "#", then
     * NetspeedUtil.m_flag.
     */
    @Override
    protected void onStart() {
        super.onStart();
        //-------------------------------------------------------
        mTV_version.setText(MyUtility.getVersionName(this)+ "#" + NetspeedUtil.m_flag);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on every resume, so installs, uninstalls or finished downloads from other
        // screens update the buttons.
        check_button_status();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the report threads with the activity.
        m_pool.shutdownNow();
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the fade transition on every finish call.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); //淡入
    }

    @Override
    public void showAppicons(List<Appicon> appicons) {
        // An empty list changes nothing. Otherwise only the first record is used, and it replaces
        // m_data as a whole.
        if (appicons.size() > 0) {
            Appicon appicon = appicons.get(0);
            m_data = appicon;
            check_button_status();
            //----------------------------------------------
            if (appicon.getType() == Constant.APPICON_TYPE_APP || appicon.getType() == Constant.APPICON_TYPE_HUIBEN) {
            }
            //----------------------------------------------
            String apkSize = Formatter.formatFileSize(this, appicon.getFilesize());
            mTv_filesize.setText(getString(R.string.tv_text_filesize, String.valueOf(apkSize)));
            mTv_name.setText(appicon.getAppname());
            mTv_intro.setText(appicon.getIntro());
            //----------------------------------------------
            RequestOptions options = new RequestOptions();
            options.timeout(30000);
            options.centerCrop();
            options.placeholder(R.mipmap.icon_loading);
            options.error(R.mipmap.icon_loaderror);
            // Icon decoded as a square one fifth of screen width. Example: 800 px gives 160 px.
            int downIconSize = mScrWidth / 5;
            options.override(downIconSize, downIconSize);
            // The signature goes into Glide's cache key, so a new signature makes Glide load the
            // icon again instead of reusing the cached copy.
            if (!TextUtils.isEmpty(appicon.getSignature())) {
                options.signature(new ObjectKey(appicon.getSignature()));
            }
            options.format(DecodeFormat.PREFER_RGB_565); //以RGB的565的方式来编码图片，这种模式比默认的ARGB8888模式更节省内存,默认是8888
            // Icons come from the base in the url_remote_base string resource, while downloads use
            // NetspeedUtil.downloadUrlBase.
            String base = getString(R.string.url_remote_base) + "data/serverfiles/";
            String url = base + appicon.getIconname();
            // Off the main thread the icon is skipped, but the init step below still counts.
            if (Common.isMainThread()) {
                Glide.with(this).load(url).apply(options).into(m_icon);
            }
            //-----------------------------------------------
            m_init_count.incrementAndGet();
            mHandler.sendEmptyMessage(INIT_OK);
        }
    }

    /**
     * Renders the Intent-built m_data at startup. The intro is set only when non-empty, so
     * otherwise the layout's own text stays.
     */
    public void showAppInfo() {
        if (m_data != null) {
            check_button_status();
            //----------------------------------------------
            String apkSize = Formatter.formatFileSize(this, m_data.getFilesize());
            mTv_filesize.setText(getString(R.string.tv_text_filesize, String.valueOf(apkSize)));
            mTv_name.setText(m_data.getAppname());
            if (!TextUtils.isEmpty(m_data.getIntro())) {
                mTv_intro.setText(m_data.getIntro());
            }
            //----------------------------------------------
            RequestOptions options = new RequestOptions();
            options.timeout(30000);
            options.centerCrop();
            options.placeholder(R.mipmap.icon_loading);
            options.error(R.mipmap.icon_loaderror);
            int downIconSize = mScrWidth / 5;
            options.override(downIconSize, downIconSize);
            if (!TextUtils.isEmpty(m_data.getSignature())) {
                options.signature(new ObjectKey(m_data.getSignature()));
            }
            options.format(DecodeFormat.PREFER_RGB_565); //以RGB的565的方式来编码图片，这种模式比默认的ARGB8888模式更节省内存,默认是8888
            String base = getString(R.string.url_remote_base) + "data/serverfiles/";
            String url = base + m_data.getIconname();
            if (Common.isMainThread()) {
                Glide.with(this).load(url).apply(options).into(m_icon);
            }
            //-----------------------------------------------
            m_init_count.incrementAndGet();
            // One of the two steps the Handler waits for.
            mHandler.sendEmptyMessage(INIT_OK);
        }
    }

}

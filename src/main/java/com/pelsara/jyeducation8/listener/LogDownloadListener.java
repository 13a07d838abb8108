/*
 * Receives the callbacks of a download task and logs each one under the task's tag. On finish, a
 * file whose name ends in .apk, in any letter case, is handed to ApkUtils.install. If the task's
 * extra2 holds an Appicon2, a background thread copies it into a new Appicon row marked as
 * finished, unless a row with the same file name already exists.
 */
package com.pelsara.jyeducation8.listener;

import android.content.Context;
import android.util.Log;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadListener;
import com.pelsara.jyeducation8.bean.Appicon;
import com.pelsara.jyeducation8.bean.Appicon2;
import com.pelsara.jyeducation8.common.Constant;
import com.pelsara.jyeducation8.db.BaseDao;
import com.pelsara.jyeducation8.db.BaseDaoFactory;
import com.pelsara.jyeducation8.utility.ApkUtils;

import java.io.File;

/**
 * Logs a download. When it finishes, an APK goes to the installer, and the app or picture book that
 * DetailsActivity put in extra2 is recorded in tb_appicon for the home screen and the picture books.
 */
public class LogDownloadListener extends DownloadListener {
    private static final String TAG = "LogDownloadListener";
    private Context mContext;

    public LogDownloadListener(Context context, Object tag) {
        super(tag);
        // The application's context, so that a task outliving its screen does not hold it.
        mContext = context.getApplicationContext();
    }

    @Override
    public void onStart(Progress progress) {
        Log.d(TAG, "onStart: " + progress.tag);
    }

    @Override
    public void onProgress(Progress progress) {
        Log.d(TAG, "onProgress: " + progress.tag + " " + progress.currentSize + "/" + progress.totalSize);
    }

    @Override
    public void onError(Progress progress) {
        Log.e(TAG, "onError: " + progress.tag + " " + progress.exception);
    }

    @Override
    public void onFinish(File file, final Progress progress) {
        Log.d(TAG, "onFinish: " + progress.tag + " " + file);
        // Lower-casing the name first means "X.APK" also counts.
        if (file.getName().toLowerCase().endsWith(".apk")) {
            ApkUtils.install(mContext, file);
        }
        if (progress.extra2 instanceof Appicon2) {
            // The database lookup and insert run off the callback's thread; progress is final so
            // that the thread can read extra2.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    record((Appicon2) progress.extra2);
                }
            }).start();
        }
    }

    @Override
    public void onRemove(Progress progress) {
        Log.d(TAG, "onRemove: " + progress.tag);
    }

    /**
     * Adds the downloaded item to tb_appicon, once per file.
     */
    private static void record(Appicon2 item) {
        BaseDao<Appicon> dao = BaseDaoFactory.getInstance().getBaseDao(BaseDao.class, Appicon.class);
        // Without a dao, nothing is recorded.
        if (dao == null) {
            return;
        }
        Appicon where = new Appicon();
        where.setFilename(item.getFilename());
        // The probe sets only filename, so only that column goes into the where clause.
        if (!dao.query(where).isEmpty()) {
            return;
        }
        Appicon appicon = new Appicon();
        // The null check comes first because comparing a null Integer with an int would unbox it
        // and throw.
        if (item.getType() != null && item.getType() == Constant.APPICON_TYPE_HUIBEN) {
            appicon.init2();
        } else {
            appicon.init();
        }
        // Set after init or init2 so that toValues leaves the id column out and SQLite assigns a
        // new row id.
        appicon.setId(null);
        appicon.setAppname(item.getAppname());
        appicon.setClassname(item.getClassname());
        appicon.setCost(item.getCost());
        appicon.setDownloadnum(item.getDownloadnum());
        appicon.setFilename(item.getFilename());
        appicon.setIconname(item.getIconname());
        appicon.setIntro(item.getIntro());
        appicon.setPackagename(item.getPackagename());
        appicon.setFilesize(item.getFilesize());
        // Set to 1 here because this runs only after the download has finished.
        appicon.setDownloadfinish(1);
        dao.insert(appicon);
    }
}

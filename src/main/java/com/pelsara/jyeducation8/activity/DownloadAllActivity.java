/*
 * Shows the download tasks in a list and lets the user pause, start or remove all of them through
 * the OkDownload task manager. onCreate reads the screen metrics and builds the adapter, finds the
 * views, loads the adapter's data on a worker thread and registers for the all-tasks-ended
 * callback. When the adapter reports a finished item, a worker thread asks the download database
 * for tasks still downloading. If none come back, it posts a message that the main-thread handler
 * turns into finish(). onDestroy clears pending messages and undoes both registrations.
 */
package com.pelsara.jyeducation8.activity;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.activity.base.FrameActivity;
import com.pelsara.jyeducation8.adapter.DownloadAdapter;
import com.pelsara.jyeducation8.dialogFragment.RemoveAllDialog;
import com.pelsara.jyeducation8.netspeed.NetspeedUtil;
import com.pelsara.jyeducation8.utility.MyUtility;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.OkLogger;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.task.XExecutor;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadAllActivity extends FrameActivity implements XExecutor.OnAllTaskEndListener,
        DownloadAdapter.OnFinishListener {
    private static final String TAG = "DownloadAllActivity";

    private static final int WHAT_DOWNLOAD_FINISH_ALL = 10;

    private Button mBtn_del_all;
    private Button mBtn_pause_all;
    private Button mBtn_start_all;

    private TextView mTV_version;
    private TextView mTV_warning;

    private RecyclerView recyclerView;
    private DownloadAdapter adapter;

    private OkDownload okDownload;

    private int mScrWidth;
    private int mScrHeight;

    /**
     * Built during construction on the main thread, so its messages run there. Returning false
     * also lets Handler.handleMessage run, which does nothing by default.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == WHAT_DOWNLOAD_FINISH_ALL) {
                finish();
            }
            return false;
        }
    });

    /**
     * Runs on a worker thread started by onFinish. It only signals the handler and never touches
     * views.
     */
    private Runnable mRunnableCheckDownload = new Runnable() {
        @Override
        public void run() {
            List<Progress> downloading = DownloadManager.getInstance().getDownloading();
            List<DownloadTask> tasks = OkDownload.restore(downloading);

            // An empty list means nothing is still in progress, so the screen closes; otherwise it
            // stays open.
            if (tasks.size() == 0) {
                mHandler.sendEmptyMessage(WHAT_DOWNLOAD_FINISH_ALL);
            }
        }
    };

    //读取数据库中的任务数据
    private void bindData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Loads off the main thread, then notifies on the UI thread, because RecyclerView
                // adapters must be notified from the main thread. The argument 2 is the same one
                // removeAllTask passes to updateData.
                adapter.getData(2);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();

    }

    private void initListener() {
        okDownload.addOnAllTaskEndListener(this);
    }

    private void initVariable() {
        DisplayMetrics displayMetrics = MyUtility.getDisplayMetrics(this);
        mScrWidth = displayMetrics.widthPixels;
        mScrHeight = displayMetrics.heightPixels;

        okDownload = OkDownload.getInstance();

        adapter = new DownloadAdapter(this);
        adapter.setFinishListener(this);
    }
    private void initView() {
        recyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);
        mBtn_del_all = (Button) this.findViewById(R.id.removeAll);
        mBtn_pause_all = (Button) this.findViewById(R.id.pauseAll);
        mBtn_start_all = (Button) this.findViewById(R.id.startAll);

        // Integer division makes the pixel text size follow the screen width: a 1080 px wide
        // screen gives 1080 / 45 = 24 px. mScrWidth must already be set by initVariable.
        mBtn_del_all.setTextSize(TypedValue.COMPLEX_UNIT_PX, mScrWidth / 45);
        mBtn_pause_all.setTextSize(TypedValue.COMPLEX_UNIT_PX, mScrWidth / 45);
        mBtn_start_all.setTextSize(TypedValue.COMPLEX_UNIT_PX, mScrWidth / 45);

        mTV_version = (TextView) this.findViewById(R.id.tv_version);
        mTV_warning = (TextView) this.findViewById(R.id.tv_warning);
    }

    //移除所有任务：已完成的保留文件，其余的连同文件一起删除
    private void removeAll() {
        // Both loops walk a HashMap copy of OkDownload's task map, so removing tasks does not
        // change the map being iterated.
        Map<String, DownloadTask> taskMap = okDownload.getTaskMap();
        //当前需要删除的是那些任务类
        Map<String, DownloadTask> taskMap2 = new HashMap<>(taskMap);

        //先删除数据>，再删除文件
        for (Map.Entry<String, DownloadTask> entry : taskMap2.entrySet()) {
            DownloadTask task = entry.getValue();
            // A null entry is logged with its tag and skipped rather than dereferenced.
            if (task == null) {
                OkLogger.w("can't find task with tag = " + entry.getKey());
                continue;
            }
            Progress progress = task.progress;
            // Finished tasks go in this first pass and all others in the second. The two status
            // tests are complements, each checked when its pass runs.
            if (progress.status == Progress.FINISH) {
                task.remove(false);
            }
        }
        for (Map.Entry<String, DownloadTask> entry : taskMap2.entrySet()) {
            DownloadTask task = entry.getValue();
            if (task == null) {
                OkLogger.w("can't find task with tag = " + entry.getKey());
                continue;
            }
            Progress progress = task.progress;
            if (progress.status != Progress.FINISH) {
                task.remove(true);
            }
        }
    }

    //检查存储权限，未授权时显示警告
    private void requestPermission() {
        // Runtime permission checks exist from API 23. Below that, the warning keeps the
        // visibility the layout gives it.
        if (Build.VERSION.SDK_INT >= 23) {
            String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};

            // With several permissions, only the last one's result would decide visibility; the
            // array holds just one.
            for (String perm : perms) {
                int checkSelfPermission = this.checkSelfPermission(perm);
                if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                    mTV_warning.setVisibility(View.VISIBLE);
                } else {
                    mTV_warning.setVisibility(View.GONE);
                }
            }
        }
    }

    //-----------------------------------[override START]
    @Override
    public void finish() {
        super.finish();
        // Replaces the default exit animation with a fade; it has to come right after
        // super.finish() to apply to this transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onAllTaskEnd() {

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_all);

        // Order matters: initView needs mScrWidth from initVariable, bindData needs the adapter
        // and the RecyclerView, and initListener needs okDownload.
        initVariable();
        initView();
        bindData();
        initListener();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending finish message so finish() is not called after destruction, then
        // releases the listener and adapter registrations made earlier.
        mHandler.removeCallbacksAndMessages(null);
        okDownload.removeOnAllTaskEndListener(this);
        adapter.unRegister();
    }
    @Override
    public void onFinish() {
        // Moves the database query off the calling thread; its outcome comes back through
        // mHandler.
        new Thread(mRunnableCheckDownload).start();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows each time the screen returns to the foreground.
        adapter.notifyDataSetChanged();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // The label reads as the version name, then '#', then NetspeedUtil.m_flag. The permission
        // warning is rechecked on every start.
        mTV_version.setText(MyUtility.getVersionName(this)+"#"+ NetspeedUtil.m_flag);
        requestPermission();
    }
    //-----------------------------------[override END]

    public void pauseAll(View view) {
        okDownload.pauseAll();
    }

    public void removeAll(View view) {
        // Only asks for confirmation; the removal itself is in removeAllTask.
        RemoveAllDialog.newInstance(R.string.tip_removeall).show(getFragmentManager(), TAG);
    }

    public void removeAllTask() {
        // Unlike bindData, this runs on the caller's thread: removal, a reload with the same
        // argument 2, then a single notify.
        removeAll();
        adapter.updateData(2);
        adapter.notifyDataSetChanged();
    }

    public void startAll(View view) {
        okDownload.startAll();
    }
}

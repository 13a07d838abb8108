/*
 * Shows OkDownload tasks in a RecyclerView, one row per task, with row controls to start, pause,
 * install or uninstall, remove and restart. getData loads all, finished or in-progress tasks from
 * DownloadManager according to type and sorts them, loading tasks first and higher priority next;
 * updateData reloads and then notifies the list. Each bind registers a ListDownloadListener under
 * a tag built from type and the task's tag, so progress callbacks repaint only the holder still
 * carrying that exact tag. unRegister removes listeners by rebuilding tags from the current type.
 * A finished download notifies an optional OnFinishListener and reloads the list.
 */
package com.pelsara.jyeducation8.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.pelsara.jyeducation8.R;
import com.pelsara.jyeducation8.customview.NumberProgressBar;
import com.pelsara.jyeducation8.model.ApkModel;
import com.pelsara.jyeducation8.utility.ApkUtils;
import com.pelsara.jyeducation8.utility.MyUtility;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.ViewHolder> {
    /**
     * Values for type passed to getData or updateData; any other value loads no new list.
     */
    private static final int TYPE_ALL = 0;
    private static final int TYPE_FINISH = 1;
    public static final int TYPE_ING = 2;
    private static final String TAG = "DownloadAdapter";

    private OnFinishListener finishListener;

    /**
     * Tasks currently shown; null until getData runs, which getItemCount reports as zero items.
     */
    private List<DownloadTask> m_values;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Last list type loaded; it is also part of every listener tag, so unRegister only matches
     * listeners bound while type had its current value.
     */
    private int type;

    public DownloadAdapter(Context context) {
        this.context = context;

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Example: type 2 and a task tag "a.apk" give "2_a.apk", keeping listeners from lists of
     * different types apart on the same task.
     */
    private String createTag(DownloadTask downloadTask) {
        return type + "_" + downloadTask.progress.tag;
    }

    private class ListDownloadListener extends DownloadListener {
        private ViewHolder holder;

        ListDownloadListener(Object tag, ViewHolder viewHolder) {
            super(tag);
            this.holder = viewHolder;
        }

        @Override
        public void onProgress(Progress progress) {
            // Compared by reference, and createTag builds a new String on every bind, so once the
            // holder is rebound only the listener from its latest bind keeps repainting it.
            if (tag == holder.getTag()) {
                holder.refresh(progress);
            }
        }

        @Override
        public void onError(Progress progress) {
            // Only an error whose message starts with "breakpoint file does not exist" restarts
            // the task found by tag in OkDownload; every other error is only printed and logged.
            Throwable throwable = progress.exception;
            if (throwable != null) {
                throwable.printStackTrace();

                String message = throwable.getMessage();

                Log.e(TAG, "onError:" + message);

                if (message != null && message.startsWith("breakpoint file does not exist")) {
                    DownloadTask task = OkDownload.getInstance().getTask(progress.tag);

                    if (task != null) {
                        try {
                            task.restart();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, "onError重新下载出错：" + progress.tag);
                            Log.e(TAG, e.toString());
                        }
                    }
                }
            }
        }

        @Override
        public void onFinish(File file, Progress progress) {

            // Notifies the listener, shows the finished file's path, then reloads the list, which
            // rebinds rows and registers new listeners.
            if (finishListener != null) {
                finishListener.onFinish();
            }

            if (progress != null) {
                Toast.makeText(context, "下载完成:" + progress.filePath, Toast.LENGTH_SHORT).show();
            }
            // Reloads with the adapter's current type, so in the in-progress list the finished
            // task drops out.
            updateData(type);
        }

        /**
         * Removal and start need no row update here.
         */
        @Override
        public void onRemove(Progress progress) {

        }

        @Override
        public void onStart(Progress progress) {

        }
    }

    @Override
    public int getItemCount() {
        return m_values == null ? 0 : m_values.size();
    }

    public void getData(int type) {
        this.type = type;

        if (type == TYPE_ALL) {
            m_values = OkDownload.restore(DownloadManager.getInstance().getAll());
        }
        if (type == TYPE_FINISH) {
            m_values = OkDownload.restore(DownloadManager.getInstance().getFinished());
        }
        if (type == TYPE_ING) {
            m_values = OkDownload.restore(DownloadManager.getInstance().getDownloading());
        }

        // 根据优先级排序
        Collections.sort(m_values, new Comparator<DownloadTask>() {
            // Orders by descending priority: a task with priority 5 comes before one with 3.
            public int compare(DownloadTask kv1, DownloadTask kv2) {
                int k1 = kv1.progress.priority;
                int k2 = kv2.progress.priority;

                return k1 > k2 ? -1 : k1 < k2 ? 1 : 0;
            }
        });

        // 根据任务状态排序, 下载中的在上面
        Collections.sort(m_values, new Comparator<DownloadTask>() {
            // Collections.sort is stable, so this second pass moves LOADING tasks to the top while
            // keeping the priority order from the first pass within each group; e.g. [5 paused, 3
            // loading, 1 loading] becomes [3, 1, 5].
            public int compare(DownloadTask task1, DownloadTask task2) {
                if (task1.progress.status == Progress.LOADING && task2.progress.status == Progress.LOADING) {
                    return 0;
                }

                if (task1.progress.status == Progress.LOADING && task2.progress.status != Progress.LOADING) {
                    return -1;
                }

                if (task1.progress.status != Progress.LOADING && task2.progress.status == Progress.LOADING) {
                    return 1;
                }

                return 0;
            }
        });
    }

    /**
     * Registers the listener before storing the tag, then setTask clears the auto-resume flag,
     * bind fills the names, and refresh paints the current progress at once instead of waiting for
     * a callback.
     */
    public void onBindViewHolder(DownloadAdapter.ViewHolder holder, int position) {
        DownloadTask task = m_values.get(position);
        String tag = createTag(task);
        task.register(new ListDownloadListener(tag, holder));
        holder.setTag(tag);
        holder.setTask(task);
        holder.bind();
        holder.refresh(task.progress);
    }

    public DownloadAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        // Inflated with the parent so layout params apply, but not attached; RecyclerView attaches
        // it.
        View view = inflater.inflate(R.layout.item_download_manager, parent, false);

        return new DownloadAdapter.ViewHolder(view);
    }

    public void setFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public interface OnFinishListener {
        void onFinish();
    }

    /**
     * Unregisters, from every task OkDownload holds, the tag built with the current type;
     * listeners added under another type are not matched.
     */
    public void unRegister() {
        for (DownloadTask task : OkDownload.getInstance().getTaskMap().values()) {
            task.unRegister(createTag(task));
        }
    }

    public void updateData(int type) {
        getData(type);
        notifyDataSetChanged();
    }

    /**
     * Row holder; its view fields and click methods are wired by
     * DownloadAdapter$ViewHolder_ViewBinding.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView name;

        TextView priority;

        TextView downloadSize;

        TextView netSpeed;

        NumberProgressBar pbProgress;

        Button download;

        private DownloadTask m_task;
        /**
         * Tag of the listener registered at the latest bind, compared by reference in onProgress.
         */
        private String tag;
        // Set once an errored task has been continued since its bind, so that its next errors do
        // not start it again and again.
        private boolean m_resumed;

        ViewHolder(View convertView) {
            super(convertView);
            ButterKnife.bind(this, convertView);
        }

        /**
         * extra1 must be null or an ApkModel, or the cast throws; with a model its name is the
         * title, otherwise the file name is.
         */
        void bind() {
            Progress progress = m_task.progress;

            ApkModel apkModel = (ApkModel) progress.extra1;

            if (apkModel != null) {
                name.setText(apkModel.name);
                priority.setText(progress.fileName);
            } else {
                name.setText(progress.fileName);
            }
        }

        public String getTag() {
            return tag;
        }

        /**
         * Called at bind, from progress callbacks and after a button tap; repaints the sizes,
         * status text, button label and progress bar from the given Progress.
         */
        void refresh(Progress progress) {
            String downloadSizeText = Formatter.formatFileSize(context, progress.currentSize);
            String totalSizeText = Formatter.formatFileSize(context, progress.totalSize);

            downloadSize.setText(downloadSizeText + "/" + totalSizeText);

            priority.setText(progress.fileName);

            switch (progress.status) {

                case Progress.PAUSE:

                    netSpeed.setText("暂停中");

                    download.setText("继续");

                    break;

                case Progress.NONE:

                    netSpeed.setText("停止");

                    download.setText("下载");
                    break;

                case Progress.ERROR:

                    netSpeed.setText("暂停中");

                    download.setText("下载");

                    // 有网络且已下载部分内容时自动继续下载，每次绑定只继续一次
                    if (m_task != null && !m_resumed && MyUtility.isNetworkActive(context) && progress.currentSize > 0) {
                        // The flag is set before start, so a refresh caused by a further error
                        // from this start finds it set and does not start again.
                        m_resumed = true;
                        try {
                            m_task.start();
                        } catch (Exception e) {
                            Log.e(TAG, "继续下载出错：" + progress.tag);
                            Log.e(TAG, e.toString());
                        }
                    }

                    break;

                case Progress.WAITING:
                    netSpeed.setText("等待中");

                    download.setText("等待");

                    break;

                case Progress.FINISH:
                    netSpeed.setText("下载完成");

                    download.setText("完成");

                    // Only ".apk" and ".APK" endings switch the label to install; other spellings
                    // keep the finished label.
                    if (progress.fileName.endsWith(".apk") || progress.fileName.endsWith(".APK")) {
                        download.setText("安装");
                    }

                    break;

                case Progress.LOADING:
                    String formatNetSpeed = Formatter.formatFileSize(context, progress.speed);
                    netSpeed.setText(String.format("%s/s", formatNetSpeed));

                    download.setText("暂停");

                    break;

            }

            // 必须保证顺序
            pbProgress.setMax(10000);
            // fraction is scaled to the 0 to 10000 range; e.g. 0.4567 gives 4567.
            pbProgress.setProgress((int) (progress.fraction * 10000));
        }

        /**
         * Asks for confirmation; on yes the task is removed with true and the list reloaded.
         * Errors while building or showing the dialog are only printed.
         */
        void remove() {
            try {
                (new AlertDialog.Builder(context))
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle(R.string.prompt_loading_title)
                        .setMessage(R.string.tip_remove)
                        .setPositiveButton(R.string.btn_text_yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                                m_task.remove(true);
                                updateData(type);
                            }
                        }).create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * On confirmation restarts the task; unlike remove, the list is not reloaded here and
         * errors are not caught.
         */
        void restart() {
            (new AlertDialog.Builder(context))
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(R.string.prompt_loading_title)
                    .setMessage(R.string.tip_restart)
                    .setPositiveButton(R.string.btn_text_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            ViewHolder.this.m_task.restart();
                        }
                    }).create().show();
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        /**
         * Each new task gets a fresh allowance of one automatic resume in refresh.
         */
        void setTask(DownloadTask downloadTask) {
            this.m_task = downloadTask;
            this.m_resumed = false;
        }

        /**
         * Acts on the current status: NONE, PAUSE and ERROR start, LOADING pauses, WAITING does
         * nothing. For a finished .apk it uninstalls the package from ApkUtils.getPackageName when
         * ApkUtils.isAvailable returns true, otherwise installs the file.
         */
        public void start() {
            Progress progress = m_task.progress;

            switch (progress.status) {

                case Progress.NONE:
                    m_task.start();
                    break;

                case Progress.LOADING:
                    m_task.pause();
                    break;

                case Progress.PAUSE:
                    m_task.start();
                    break;

                case Progress.ERROR:
                    m_task.start();
                    break;

                case Progress.FINISH:
                    if (progress.fileName.endsWith(".apk") || progress.fileName.endsWith(".APK")) {

                        if (ApkUtils.isAvailable(context, new File(progress.filePath))) {
                            ApkUtils.uninstall(context, ApkUtils.getPackageName(context, progress.filePath));
                        } else {
                            ApkUtils.install(context, new File(progress.filePath));
                        }
                    }
                    break;

            }

            // Repaints right away from the same Progress object instead of waiting for a listener
            // callback.
            refresh(progress);
        }
    }
}

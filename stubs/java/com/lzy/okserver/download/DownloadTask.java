/*
 * Stand-in for OkServer's download task (com.lzy.net:okserver), which no registry reachable here
 * serves: downloads its URL through OkGo's okhttp3 client into its folder, resumes a paused file
 * with an HTTP Range request, keeps its Progress in the download table, and calls its listeners on
 * the main thread.
 */
package com.lzy.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.OkLogger;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.task.XExecutor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask implements XExecutor.PriorityRunnable {
    private static final long REFRESH_MILLIS = 300;

    public final Progress progress;
    private final Map<Object, DownloadListener> listeners = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object runLock = new Object();
    private volatile boolean removed;

    public DownloadTask(String tag, String url, String folder) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = url;
        progress.folder = folder;
        // The file name here comes only from the URL's last path segment and is fixed when the
        // task is made, with "download" when that segment is empty. OkServer's task names the file
        // once the response arrives: it takes the Content-Disposition header first and the URL
        // after that, and falls back to a name built from the current time.
        progress.fileName = fileNameOf(url);
        progress.filePath = new File(folder, progress.fileName).getAbsolutePath();
        progress.status = Progress.NONE;
        progress.date = System.currentTimeMillis();
    }

    /**
     * A task for a download saved by an earlier process; one that was running there is paused.
     */
    public DownloadTask(Progress saved) {
        progress = saved;
        if (saved.status == Progress.WAITING || saved.status == Progress.LOADING) {
            saved.status = Progress.PAUSE;
        }
    }

    private static String fileNameOf(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        String name = httpUrl == null ? url.substring(url.lastIndexOf('/') + 1)
                : httpUrl.pathSegments().get(httpUrl.pathSize() - 1);
        return name.length() == 0 ? "download" : name;
    }

    public DownloadTask priority(int priority) {
        progress.priority = priority;
        return this;
    }

    public DownloadTask extra1(Serializable extra1) {
        progress.extra1 = extra1;
        return this;
    }

    public DownloadTask extra2(Serializable extra2) {
        progress.extra2 = extra2;
        return this;
    }

    public DownloadTask save() {
        if (!removed) {
            DownloadManager.getInstance().replace(progress);
        }
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        listeners.put(listener.tag, listener);
        return this;
    }

    public void unRegister(String tag) {
        listeners.remove(tag);
    }

    @Override
    public int getPriority() {
        return progress.priority;
    }

    /**
     * Queues the download; a task that is queued, running or finished is left as it is.
     */
    public void start() {
        synchronized (progress) {
            if (progress.status == Progress.WAITING || progress.status == Progress.LOADING
                    || progress.status == Progress.FINISH) {
                OkLogger.w("the task with tag " + progress.tag + " is already " + progress.status);
                return;
            }
            progress.status = Progress.WAITING;
            progress.exception = null;
        }
        save();
        post(START);
        OkDownload.getInstance().getThreadPool().execute(this);
    }

    public void pause() {
        synchronized (progress) {
            if (progress.status == Progress.WAITING) {
                OkDownload.getInstance().getThreadPool().remove(this);
            } else if (progress.status != Progress.LOADING) {
                return;
            }
            progress.status = Progress.PAUSE;
            progress.speed = 0;
        }
        save();
        post(PROGRESS);
    }

    /**
     * Downloads the file again from its start.
     */
    public void restart() {
        pause();
        synchronized (runLock) {
            new File(progress.filePath).delete();
            progress.currentSize = 0;
            progress.fraction = 0;
            progress.totalSize = -1;
            progress.status = Progress.NONE;
        }
        save();
        start();
    }

    public DownloadTask remove(boolean isDeleteFile) {
        pause();
        removed = true;
        if (isDeleteFile) {
            synchronized (runLock) {
                new File(progress.filePath).delete();
            }
        }
        DownloadManager.getInstance().delete(progress.tag);
        OkDownload.getInstance().removeTask(progress.tag);
        post(REMOVE);
        return this;
    }

    @Override
    public void run() {
        synchronized (runLock) {
            synchronized (progress) {
                if (progress.status != Progress.WAITING) {
                    return;
                }
                progress.status = Progress.LOADING;
            }
            try {
                download();
            } catch (Exception e) {
                fail(e);
            }
        }
    }

    private void download() throws IOException {
        File file = new File(progress.filePath);
        long start = progress.currentSize;
        if (start > 0 && !file.exists()) {
            throw new IOException("breakpoint file does not exist");
        }
        file.getParentFile().mkdirs();
        // This sends a bare GET built from the URL alone, so any headers, parameters or method set
        // on the OkGo request given to OkDownload.request are dropped. OkServer's task keeps that
        // request in its Progress and sends it, adding only the Range header.
        Request.Builder request = new Request.Builder().url(progress.url);
        if (start > 0) {
            request.header("Range", "bytes=" + start + "-");
        }
        Response response = OkGo.getInstance().getOkHttpClient().newCall(request.build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + progress.url);
            }
            if (response.code() != 206) {
                start = 0;
            }
            ResponseBody body = response.body();
            progress.totalSize = body.contentLength() < 0 ? -1 : start + body.contentLength();
            progress.currentSize = start;
            RandomAccessFile out = new RandomAccessFile(file, "rw");
            try {
                out.setLength(start);
                out.seek(start);
                copy(body.byteStream(), out);
            } finally {
                out.close();
            }
        } finally {
            response.close();
        }
        synchronized (progress) {
            if (progress.status != Progress.LOADING) {
                save();
                return;
            }
            if (progress.totalSize >= 0 && progress.currentSize < progress.totalSize) {
                throw new IOException("the connection ended before the file did");
            }
            progress.status = Progress.FINISH;
            progress.totalSize = progress.currentSize;
            progress.fraction = 1;
            progress.speed = 0;
        }
        save();
        post(FINISH);
    }

    /**
     * Writes the body to the file until it ends or the task stops loading.
     */
    private void copy(InputStream in, RandomAccessFile out) throws IOException {
        byte[] buffer = new byte[8192];
        long lastTime = System.currentTimeMillis();
        long lastSize = progress.currentSize;
        int count;
        while (progress.status == Progress.LOADING && (count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
            progress.currentSize += count;
            if (progress.totalSize > 0) {
                progress.fraction = (float) progress.currentSize / progress.totalSize;
            }
            long now = System.currentTimeMillis();
            if (now - lastTime >= REFRESH_MILLIS) {
                progress.speed = (progress.currentSize - lastSize) * 1000 / (now - lastTime);
                lastTime = now;
                lastSize = progress.currentSize;
                save();
                post(PROGRESS);
            }
        }
    }

    private void fail(Exception e) {
        synchronized (progress) {
            if (progress.status != Progress.LOADING) {
                return;
            }
            progress.status = Progress.ERROR;
            progress.exception = e;
            progress.speed = 0;
        }
        save();
        post(ERROR);
    }

    private static final int START = 0;
    private static final int PROGRESS = 1;
    private static final int ERROR = 2;
    private static final int FINISH = 3;
    private static final int REMOVE = 4;

    private void post(final int event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners.values()) {
                    switch (event) {
                        case START:
                            listener.onStart(progress);
                            break;
                        case PROGRESS:
                            listener.onProgress(progress);
                            break;
                        case ERROR:
                            listener.onProgress(progress);
                            listener.onError(progress);
                            break;
                        case FINISH:
                            listener.onProgress(progress);
                            listener.onFinish(new File(progress.filePath), progress);
                            break;
                        case REMOVE:
                            listener.onRemove(progress);
                            break;
                    }
                }
            }
        });
    }
}

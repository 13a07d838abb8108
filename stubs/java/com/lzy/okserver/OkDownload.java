/*
 * Stand-in for OkServer's download manager (com.lzy.net:okserver), which no registry reachable
 * here serves: the tasks of this process by tag, the folder new tasks save to, and the thread pool
 * they run in.
 */
package com.lzy.okserver;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.task.XExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OkDownload {
    private static final OkDownload instance = new OkDownload();

    private final Map<String, DownloadTask> taskMap = new ConcurrentHashMap<>();
    private final XExecutor threadPool = new XExecutor(3);
    /**
     * Null until setFolder, unlike OkServer, which starts with a download folder on external
     * storage.
     */
    private String folder;

    public static OkDownload getInstance() {
        return instance;
    }

    /**
     * The task of this tag, made with the request when there is none yet.
     */
    public static DownloadTask request(String tag, Request request) {
        DownloadTask task = instance.taskMap.get(tag);
        if (task == null) {
            // Only the request's URL is kept, unlike OkServer, whose task downloads through the
            // request with its parameters.
            task = new DownloadTask(tag, request.getUrl(), instance.folder);
            DownloadTask earlier = instance.taskMap.putIfAbsent(tag, task);
            if (earlier != null) {
                task = earlier;
            }
        }
        return task;
    }

    /**
     * The tasks of these saved downloads: the one this process already has for a tag, or one made
     * from the saved progress.
     */
    public static List<DownloadTask> restore(List<Progress> progressList) {
        List<DownloadTask> tasks = new ArrayList<>();
        for (Progress progress : progressList) {
            DownloadTask task = instance.taskMap.get(progress.tag);
            if (task == null) {
                task = new DownloadTask(progress);
                DownloadTask earlier = instance.taskMap.putIfAbsent(progress.tag, task);
                if (earlier != null) {
                    task = earlier;
                }
            }
            tasks.add(task);
        }
        return tasks;
    }

    public OkDownload setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    public String getFolder() {
        return folder;
    }

    public XExecutor getThreadPool() {
        return threadPool;
    }

    public DownloadTask getTask(String tag) {
        return taskMap.get(tag);
    }

    public Map<String, DownloadTask> getTaskMap() {
        return taskMap;
    }

    public void removeTask(String tag) {
        taskMap.remove(tag);
    }

    public void startAll() {
        for (DownloadTask task : taskMap.values()) {
            if (task.progress.status != Progress.FINISH) {
                task.start();
            }
        }
    }

    public void pauseAll() {
        for (DownloadTask task : taskMap.values()) {
            task.pause();
        }
    }

    public void addOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        threadPool.addOnAllTaskEndListener(listener);
    }

    public void removeOnAllTaskEndListener(XExecutor.OnAllTaskEndListener listener) {
        threadPool.removeOnAllTaskEndListener(listener);
    }
}

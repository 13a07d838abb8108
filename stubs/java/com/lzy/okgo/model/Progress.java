/*
 * Stand-in for OkGo's download progress (com.lzy.net:okgo), which no registry reachable here
 * serves: the state of one download, as DownloadManager keeps it in SQLite.
 */
package com.lzy.okgo.model;

import java.io.Serializable;

public class Progress implements Serializable {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    public float fraction;
    public long totalSize = -1;
    public long currentSize;
    public transient long speed;
    public volatile int status;
    public int priority;
    public long date;
    public Serializable extra1;
    public Serializable extra2;
    public transient Throwable exception;
}

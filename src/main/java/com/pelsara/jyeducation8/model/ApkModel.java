package com.pelsara.jyeducation8.model;

import java.io.Serializable;

/**
 * A file to download: its name as shown, its URL, the folder it goes to and its priority in the
 * download queue. Kept with the download task, so it must stay serializable.
 */
public class ApkModel implements Serializable {
    public String name;
    public String url;
    public String folder;
    /**
     * Not set by the constructor, so 0 unless assigned before queueing.
     */
    public int priority;

    public ApkModel(String name, String url, String folder) {
        this.name = name;
        this.url = url;
        this.folder = folder;
    }
}

/*
 * Holds four strings for one app: its display name, apk file name, launch class name and icon
 * name. They are set together by the constructor and can be changed one by one through the
 * setters.
 */
package com.pelsara.jyeducation8.bean;

public class Appinfo {
    private String appname;
    private String classname;
    private String filename;
    private String iconname;

    /**
     * The argument order is appname, filename, classname, iconname, which differs from the field
     * order, so callers must pass the file name second and the class name third.
     */
    public Appinfo(String appname, String filename, String classname, String iconname) {
        this.appname = appname;
        this.classname = classname;
        this.filename = filename;
        this.iconname = iconname;
    }

    public String getAppname() {
        return appname;
    }

    public String getClassname() {
        return classname;
    }

    public String getFilename() {
        return filename;
    }

    public String getIconname() {
        return iconname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setIconname(String iconname) {
        this.iconname = iconname;
    }
}

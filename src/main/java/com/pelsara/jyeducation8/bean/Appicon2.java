/*
 * A Serializable holder for ten of the fields Appicon has. It lacks id, click count, download
 * progress, red point, version, the model filters and the signature. It has no table mapping and
 * no reset method, so each field stays null until its setter runs. All fields are String or
 * Integer, which Java serialization can write, so an instance can be serialized as a whole.
 */
package com.pelsara.jyeducation8.bean;

import java.io.Serializable;

public class Appicon2 implements Serializable {
    private String appname;
    private String classname;
    private Integer cost;
    private Integer downloadnum;
    private String filename;
    private String iconname;
    private String intro;
    private String packagename;
    private Integer type;//软件类型:0应用 1绘本
    /**
     * A plain Integer with no unit fixed here; callers must agree on the unit used for
     * Appicon.filesize.
     */
    private Integer filesize;

    public Appicon2() {
    }

    public String getAppname() {
        return appname;
    }

    public String getClassname() {
        return classname;
    }

    public Integer getCost() {
        return cost;
    }

    public Integer getDownloadnum() {
        return downloadnum;
    }

    public String getFilename() {
        return filename;
    }

    public String getIconname() {
        return iconname;
    }

    public String getIntro() {
        return intro;
    }

    public String getPackagename() {
        return packagename;
    }

    public Integer getType() {
        return type;
    }

    public Integer getFilesize() {
        return filesize;
    }


    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setCost(Integer cost) {
        this.cost = cost;
    }

    public void setDownloadnum(Integer downloadnum) {
        this.downloadnum = downloadnum;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setIconname(String iconname) {
        this.iconname = iconname;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setFilesize(Integer filesize) {
        this.filesize = filesize;
    }
}

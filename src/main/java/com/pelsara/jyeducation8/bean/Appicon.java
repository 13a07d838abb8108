/*
 * Holds one app-or-picture-book entry that the DbTable annotation ties to table tb_appicon, with
 * only id bound to a column by DbField. Setters fill values one at a time, while init and init2
 * reset most of them at once and differ only in the type they set, 0 or 1. These match
 * Constant.APPICON_TYPE_APP and APPICON_TYPE_HUIBEN. Getters return the stored boxed values as
 * they are, so a field that is never set or reset stays null.
 */
package com.pelsara.jyeducation8.bean;

import com.pelsara.jyeducation8.annotation.DbField;
import com.pelsara.jyeducation8.annotation.DbTable;

@DbTable("tb_appicon")
public class Appicon {
    private String appname;
    private String classname;
    private Integer clicknum;
    private Integer cost;
    private Integer downloadnum;
    private String filename;
    private String iconname;
    /**
     * The only field here with a DbField annotation, naming its column id.
     */
    @DbField("id")
    private Integer id;
    private String intro;
    private String packagename;
    /**
     * init sets this to 0 and init2 sets it to 1, the same values as Constant.APPICON_TYPE_APP and
     * Constant.APPICON_TYPE_HUIBEN.
     */
    private Integer type;
    private Integer filesize;
    private Integer downloadfinish;
    private Integer redpoint;
    private Integer version;
    /**
     * includeModel, excludeModel and signature are not touched by init or init2, so a reset keeps
     * their earlier values, or null on a new object.
     */
    private String includeModel;
    private String excludeModel;
    private String signature;

    public Appicon() {
    }

    public String getAppname() {
        return appname;
    }

    public String getClassname() {
        return classname;
    }

    public Integer getClicknum() {
        return clicknum;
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

    public Integer getId() {
        return id;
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

    public Integer getDownloadfinish() {
        return downloadfinish;
    }

    public Integer getFilesize() {
        return filesize;
    }


    public Integer getRedpoint() {
        return redpoint;
    }

    public Integer getVersion() {
        return version;
    }


    public String getIncludeModel() {
        return this.includeModel;
    }

    public String getExcludeModel() {
        return this.excludeModel;
    }

    public String getSignature() {
        return this.signature;
    }

    /**
     * Resets the counters and id to 0 and the strings to empty, sets redpoint, cost and version to
     * 1, and sets type to 0; the two model strings and signature keep whatever they held.
     */
    public void init() {
        this.id = 0;
        this.type = 0;
        this.iconname = "";
        this.filename = "";
        this.redpoint = 1;
        this.packagename = "";
        this.classname = "";
        this.appname = "";
        this.clicknum = 0;
        this.intro = "";
        this.downloadnum = 0;
        this.cost = 1;
        this.downloadfinish = 0;
        this.filesize = 0;
        this.version = 1;
    }

    /**
     * Same reset as init except that type becomes 1; for example new Appicon() followed by init2()
     * gives id 0, type 1, cost 1, version 1, and includeModel still null.
     */
    public void init2() {
        this.id = 0;
        this.type = 1;
        this.iconname = "";
        this.filename = "";
        this.redpoint = 1;
        this.packagename = "";
        this.classname = "";
        this.appname = "";
        this.clicknum = 0;
        this.intro = "";
        this.downloadnum = 0;
        this.cost = 1;
        this.downloadfinish = 0;
        this.filesize = 0;
        this.version = 1;
    }


    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setClassname(String classname) {
        this.classname = classname;
    }

    public void setClicknum(Integer clicknum) {
        this.clicknum = clicknum;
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

    public void setId(Integer id) {
        this.id = id;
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


    public void setDownloadfinish(Integer downloadfinish) {
        this.downloadfinish = downloadfinish;
    }

    public void setFilesize(Integer filesize) {
        this.filesize = filesize;
    }


    public void setRedpoint(Integer redpoint) {
        this.redpoint = redpoint;
    }


    public void setVersion(Integer version) {
        this.version = version;
    }

    public void setIncludeModel(String includeModel) {
        this.includeModel = includeModel;
    }

    public void setExcludeModel(String excludeModel) {
        this.excludeModel = excludeModel;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}

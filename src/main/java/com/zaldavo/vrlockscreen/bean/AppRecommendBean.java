/*
 * Holds one recommended app's fields as a plain mutable bean: name, package name, icon and ad
 * URLs, intro, status, order and creation time. Each field has only a getter and a setter, and
 * there is no other logic.
 */
package com.zaldavo.vrlockscreen.bean;

public class AppRecommendBean {

    /**
     * No setter checks its argument, so null strings and any int or long value are stored as
     * given. Fields that are never set read as null or 0.
     */
    private int id;
    private String appName;
    private String packageName;
    private String iconUrl;
    private String appIntro;
    private String advUrl;
    private int status;
    private int appOrder;
    private long createTime;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setAppIntro(String appIntro) {
        this.appIntro = appIntro;
    }

    public String getAppIntro() {
        return appIntro;
    }

    public void setAdvUrl(String advUrl) {
        this.advUrl = advUrl;
    }

    public String getAdvUrl() {
        return advUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public void setAppOrder(int appOrder) {
        this.appOrder = appOrder;
    }

    public int getAppOrder() {
        return appOrder;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return createTime;
    }

}

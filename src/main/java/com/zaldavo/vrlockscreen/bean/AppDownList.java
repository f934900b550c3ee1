package com.zaldavo.vrlockscreen.bean;

/**
 * One started APK download: the app's name, its list position, and whether it has ended
 * (finished, failed or cancelled). A new entry has not ended.
 */
public class AppDownList {

    private String appname;
    private int position;
    private boolean state = false;

    public AppDownList(String appname, int position) {
        this.appname = appname;
        this.position = position;
    }

    public String getAppname() {
        return appname;
    }

    public int getPosition() {
        return position;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}

package com.zaldavo.vrlockscreen.bean;

/**
 * One started APK download: the app's name and whether it has ended (finished, failed or
 * cancelled). A new entry has not ended. Entries are found by name, so the list position the
 * download was started from is not kept.
 */
public class AppDownList {

    private String appname;
    private boolean state = false;

    public AppDownList(String appname, int position) {
        this.appname = appname;
    }

    public String getAppname() {
        return appname;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}

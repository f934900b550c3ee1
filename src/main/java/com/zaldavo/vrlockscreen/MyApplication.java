package com.zaldavo.vrlockscreen;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.yolanda.nohttp.NoHttp;

/**
 * Initialises what the app uses without initialising it: Fresco and NoHttp.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        NoHttp.initialize(this);
    }
}

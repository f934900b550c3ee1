// Plain stand-in for Umeng push (com.umeng.message.PushAgent), written for this app:
// the push service is not rebuilt, so the calls are accepted and nothing is registered or sent.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        return instance;
    }

    public void enable() {
    }

    public void onAppStart() {
    }
}

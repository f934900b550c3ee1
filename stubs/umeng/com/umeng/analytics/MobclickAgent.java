// Plain stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), written for this app:
// the analytics service is not rebuilt, so the calls are accepted and nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }
}

/*
 * Writes info-level messages to the Android log under the tag FPLog.
 */
package com.zaldavo.vrlockscreen.log;

import android.util.Log;

public class FPLog {
    public static void log(String msg) {
        Log.i("FPLog", msg);
    }
}

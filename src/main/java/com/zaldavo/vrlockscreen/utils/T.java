package com.zaldavo.vrlockscreen.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类
 */
public class T {

    /**
     * duration takes Toast.LENGTH_SHORT (0) or Toast.LENGTH_LONG (1).
     */
    public static void show(Context context, CharSequence message, int duration) {
        Toast.makeText(context, message, duration).show();
    }
}

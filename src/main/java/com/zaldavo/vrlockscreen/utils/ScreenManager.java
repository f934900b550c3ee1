/*
 * Keeps one process-wide stack of activities so all of them can be finished at once.
 * getScreenManager creates the singleton and its stack, pushActivity records each activity, and
 * popAllActivity finishes and removes every entry.
 */
package com.zaldavo.vrlockscreen.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 栈管理，用于一次关闭所有解锁界面
 */
public class ScreenManager {
    private static Stack<Activity> activityStack;
    private static ScreenManager instance;

    private ScreenManager() {
    }

    public static synchronized ScreenManager getScreenManager() {
        if (instance == null) {
            // Instance and stack are created together under the class lock, so any instance a
            // caller holds already has its stack.
            instance = new ScreenManager();
            activityStack = new Stack<Activity>();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * Finishes every pushed activity, newest first, and empties the stack.
     */
    public void popAllActivity() {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            // Pushing the same activity twice is harmless: after the first finish(), isFinishing()
            // is true for the second entry, which is skipped.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}

/*
 * Reports Home and recent-apps presses by listening for the ACTION_CLOSE_SYSTEM_DIALOGS broadcast
 * and reading its "reason" extra. setOnHomeBtnPressListener must come before start, because it
 * creates the receiver that start registers. stop unregisters that receiver. A reason that matches
 * neither constant produces no callback.
 */
package com.zaldavo.vrlockscreen.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Home 键监听：系统在按下 Home 或最近任务键时发出 ACTION_CLOSE_SYSTEM_DIALOGS
 */
public class specialKeyListen {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private Context mContext;
    private IntentFilter mFilter;
    private OnHomeBtnPressLitener mListener;
    private InnerRecevier mRecevier;

    public interface OnHomeBtnPressLitener {
        void onHomeBtnPress();

        void onHomeBtnLongPress();
    }

    public specialKeyListen(Context context) {
        mContext = context;
        mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    public void setOnHomeBtnPressListener(OnHomeBtnPressLitener listener) {
        mListener = listener;
        mRecevier = new InnerRecevier();
    }

    /**
     * Does nothing until a listener has been set.
     */
    public void start() {
        if (mRecevier != null) {
            mContext.registerReceiver(mRecevier, mFilter);
        }
    }

    /**
     * Unregistering a receiver that isn't registered throws IllegalArgumentException, which is
     * swallowed here, so stop may be called without start or more than once.
     */
    public void stop() {
        if (mRecevier != null) {
            try {
                mContext.unregisterReceiver(mRecevier);
            } catch (IllegalArgumentException e) {
                // not registered
            }
        }
    }

    /**
     * As an inner class, the receiver reads the outer mListener when each broadcast arrives, not
     * when the receiver was created.
     */
    class InnerRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            // A broadcast with no reason extra, or one that arrives while the listener is null, is
            // dropped.
            if (reason == null || mListener == null) {
                return;
            }
            // The comparison is exact and case-sensitive; for example, reason "homekey" calls
            // onHomeBtnPress, and only "recentapps" reaches the long-press callback.
            if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                mListener.onHomeBtnPress();
            } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                mListener.onHomeBtnLongPress();
            }
        }
    }
}

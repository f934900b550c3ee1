package com.zaldavo.vrlockscreen.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 屏蔽 Home 键：在系统层加一个全屏透明窗口，Home 之后它仍在最上层，
 * 并把触摸和按键交给被锁定的 Activity
 */
public class HomeKeyLocker {
    private OverlayView mOverlay;
    private WindowManager mWindowManager;

    /**
     * Nothing happens for a null activity or while already locked. Without the overlay permission
     * the window cannot be added and nothing is locked.
     */
    public void lock(Activity activity) {
        if (activity == null || mOverlay != null) {
            return;
        }
        mWindowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);
        OverlayView overlay = new OverlayView(activity);
        try {
            mWindowManager.addView(overlay, lp);
            mOverlay = overlay;
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void unlock() {
        if (mOverlay != null) {
            try {
                mWindowManager.removeView(mOverlay);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mOverlay = null;
        }
    }

    private static class OverlayView extends FrameLayout {
        private Activity activity;

        OverlayView(Activity activity) {
            super(activity);
            this.activity = activity;
            setFocusableInTouchMode(true);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            return activity.dispatchTouchEvent(ev);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            return activity.dispatchKeyEvent(event);
        }
    }
}

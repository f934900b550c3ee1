/*
 * Shows dialog_screen_setting as a sheet docked to the bottom of the screen. getInstance hands out
 * one shared fragment. onCreateDialog builds the Dialog once through initDialog and reuses it, and
 * dismiss drops it so the next showing builds it again.
 */
package com.zaldavo.vrlockscreen.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaldavo.vrlockscreen.R;

/**
 * Bottom sheet with the lock screen on/off switch (ServiceSwitch, which stores "lockscreen_on"
 * and starts or stops the lock screen service itself).
 */
public class ScreenSettingFragment extends DialogFragment {
    /**
     * volatile so the double-checked lock in getInstance sees a fully built fragment on every
     * thread.
     */
    private static volatile ScreenSettingFragment fragment = null;
    private Dialog dialog;

    public static ScreenSettingFragment getInstance() {
        if (fragment == null) {
            synchronized (ScreenSettingFragment.class) {
                if (fragment == null) {
                    fragment = new ScreenSettingFragment();
                }
            }
        }
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reused between showings until dismiss clears it.
        if (dialog == null)
            this.initDialog();
        return dialog;
    }

    private void initDialog() {
        WindowManager windowManager = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_screen_setting, null);

        dialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            dialogWindow.setGravity(Gravity.BOTTOM);
            lp.x = 0;
            lp.y = 0;
            // Stretches the window to the full display width. With bottom gravity and zero
            // offsets, the sheet sits flush along the bottom edge.
            lp.width = display.getWidth();
            dialogWindow.setAttributes(lp);
        }
    }

    public void dismiss() {
        if (dialog != null)
            dialog.dismiss();
        // Nulled even when no dialog was shown, so onCreateDialog inflates a fresh view the next
        // time.
        dialog = null;
    }
}

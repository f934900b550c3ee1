/*
 * Shows a dialog inflated from a layout, anchored to the bottom of the screen at full display
 * width, with no listeners or data attached here. getInstance shares one instance. onCreateDialog
 * builds the dialog through initDialog only when none is held, and dismiss and onDismiss clear it
 * so the next show builds it again.
 */
package com.zaldavo.vrlockscreen.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zaldavo.vrlockscreen.R;

//选择安全锁解锁音效弹出框
public class RingtoneSettingFragment extends DialogFragment {
    /**
     * Created lazily by getInstance; volatile so the double-checked lock publishes a fully built
     * object.
     */
    private static volatile RingtoneSettingFragment fragment = null;
    private Display display;
    private View view;
    private Dialog dialog;

    public static RingtoneSettingFragment getInstance() {
        if (fragment == null) {
            synchronized (RingtoneSettingFragment.class) {
                if (fragment == null) {
                    fragment = new RingtoneSettingFragment();
                }
            }
        }
        return fragment;
    }

    public RingtoneSettingFragment() {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built once per show: dismiss() and onDismiss clear it.
        if(dialog == null)
            this.initDialog();
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only the default cancel handling; a cancel is followed by onDismiss, which clears the
        // references.
        super.onCancel(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Also closed by Back or a touch outside; the instance is static, so it lets go of the
        // activity's dialog and views.
        this.dialog = null;
        view = null;
    }

    /**
     * 初始化Dialog
     */
    private void initDialog() {
        WindowManager windowManager = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_ringtone_setting, null);

        dialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
        // A touch outside cancels the dialog.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        Window dialogWindow = dialog.getWindow();
        if(dialogWindow != null) {
            // Pinned to the bottom and widened to the display width so it spans the screen.
            dialogWindow.setGravity(Gravity.BOTTOM);
            lp.x = 0;
            lp.y = 0;
            lp.width = display.getWidth();
            dialogWindow.setAttributes(lp);
        }
    }

    /**
     * 关闭Dialog
     */
    public void dismiss() {
        // Unlike onDismiss, this leaves view set; the next initDialog replaces it.
        if(dialog != null)
            dialog.dismiss();
        dialog = null;
    }
}

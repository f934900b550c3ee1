/*
 * Shows a bottom-anchored dialog for choosing lock protection: a switch for none, and panels for
 * pattern, PIN, and fingerprint with pattern or PIN. initDialog finds the views and attaches the
 * listeners before building the dialog. initData then reads "password_type", "pattern_password"
 * and "pin_password" from the default SharedPreferences, sets the switch, and hides the
 * fingerprint panel when FingerprintCore reports no support. Each choice records its number in
 * clickIndex and starts an activity from the host activity with its own request code, but when a
 * pattern or PIN is already stored it starts ChangePasswordTypeActivity instead. getInstance
 * shares one instance, and refreshData and setSwitchState reload the stored values.
 */
package com.zaldavo.vrlockscreen.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.core.FingerprintCore;
import com.zaldavo.vrlockscreen.switchbutton.NoPassWordWifiSwitch;
import com.zaldavo.vrlockscreen.ui.ChangePasswordTypeActivity;
import com.zaldavo.vrlockscreen.ui.GestureEditActivity;
import com.zaldavo.vrlockscreen.ui.PinEditActivity;

//密码保护选择弹出框
public class ChangePasswordFragment extends DialogFragment {
    private static volatile ChangePasswordFragment fragment = null;
    /**
     * Static and replaced with a new object on each dialog build; initData asks it whether to show
     * the fingerprint panel.
     */
    private static FingerprintCore mFingerprintCore;
    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;
    private Display display;
    private View view;
    private Dialog dialog;
    private NoPassWordWifiSwitch noPasswordSwitch;
    private LinearLayout showPasswordContent;
    private LinearLayout fingerContent;
    private RelativeLayout fingerImagePassword;
    private RelativeLayout imagePassword;
    private RelativeLayout numberPassword;
    private RelativeLayout fingerNumberPassword;
    /**
     * Copies of the stored preference values, null when absent; the listeners test them to decide
     * whether a password is already set.
     */
    private String passwordType;
    private String patternString;
    private String pinString;
    private int clickIndex = -1;//记录点击的是哪个选项，0代表无密码；1代表图案密码；2代表数字密码；3代表指纹图案密码；4代表指纹数字密码

    private void initFingerprintCore() {
        mFingerprintCore = new FingerprintCore(getActivity());
    }

    /**
     * Returns the same instance on every call, so clickIndex and the loaded values carry over
     * between shows.
     */
    public static ChangePasswordFragment getInstance() {
        if (fragment == null) {
            synchronized (ChangePasswordFragment.class) {
                if (fragment == null) {
                    fragment = new ChangePasswordFragment();
                }
            }
        }
        return fragment;
    }

    public ChangePasswordFragment() {

    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Built once per show. dismiss() and onDismiss clear it, so the next show rebuilds it and
        // rereads the preferences.
        if(dialog == null)
            this.initDialog();
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // Also closed by Back or a touch outside, which do not go through dismiss().
        dialog = null;
    }

    /**
     * 初始化数据
     */
    private void initDialog() {
        WindowManager windowManager = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_change_password, null);
        // Order matters: the listeners in initEvent need the views found in initView, and initData
        // needs both mFingerprintCore and the views.
        initFingerprintCore();
        initView();
        initEvent();
        dialog = new Dialog(getActivity(), R.style.ActionSheetDialogStyle);
        // A touch outside cancels the dialog, which leads to onDismiss and clears the field.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        android.view.WindowManager.LayoutParams lp = window.getAttributes();
        Window dialogWindow = dialog.getWindow();
        if(dialogWindow != null) {
            // Pinned to the bottom and widened to the display width so it spans the screen as a
            // sheet.
            dialogWindow.setGravity(Gravity.BOTTOM);
            lp.x = 0;
            lp.y = 0;
            lp.width = display.getWidth();
            dialogWindow.setAttributes(lp);
        }
        initData();
    }

    private void initView() {
        noPasswordSwitch = (NoPassWordWifiSwitch)view.findViewById(R.id.noPasswordSwitch);
        showPasswordContent = (LinearLayout)view.findViewById(R.id.showPasswordContent);
        fingerContent = (LinearLayout)view.findViewById(R.id.fingerContent);
        imagePassword = (RelativeLayout)view.findViewById(R.id.imagePassword);
        numberPassword = (RelativeLayout)view.findViewById(R.id.numberPassword);
        fingerImagePassword = (RelativeLayout)view.findViewById(R.id.fingerImagePassword);
        fingerNumberPassword = (RelativeLayout)view.findViewById(R.id.fingerNumberPassword);
    }

    private void initEvent() {
        noPasswordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning the switch on means no password. If a password is stored, the choice
                // goes through ChangePasswordTypeActivity with request 66; otherwise the stored
                // values are cleared at once.
                if(b) {
                    clickIndex = 0;
                    // A password counts as set only when type "1" has a pattern stored or type "2"
                    // has a PIN stored; for example, type "2" with no PIN saved falls to the else
                    // branch.
                    if((passwordType != null && passwordType.equals("1") && patternString != null) || (passwordType != null && passwordType.equals("2") && pinString != null)) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), ChangePasswordTypeActivity.class);
                        // Started from the activity, so the result goes to the activity's
                        // onActivityResult, not to this fragment. Request 66 is shared with the
                        // pattern and PIN options, and clickIndex tells them apart.
                        getActivity().startActivityForResult(intent, 66);
                    } else {
                        // Type "0" means no password. putString with a null value removes the key,
                        // so both stored codes are deleted; commit writes synchronously.
                        mEditor.putString("password_type", "0");
                        mEditor.putString("pin_password", null);
                        mEditor.putString("pattern_password", null);
                        mEditor.commit();
                    }
                    //开启动画
                    ObjectAnimator m_AlphaOut = ObjectAnimator.ofFloat(showPasswordContent, "alpha", 1.0f, 0.0f);
                    m_AlphaOut.setDuration(500);
                    m_AlphaOut.addListener(new AnimatorListenerAdapter() {
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationStart(animation);
                            showPasswordContent.setVisibility(View.GONE);
                        }
                    });
                    m_AlphaOut.start();
                } else {
                    // Turning the switch off writes nothing; it only reveals the options, which
                    // become visible at the start of the 500 ms fade.
                    ObjectAnimator m_AlphaIn = ObjectAnimator.ofFloat(showPasswordContent, "alpha", 0.0f, 1.0f);
                    m_AlphaIn.setDuration(500);
                    m_AlphaIn.addListener(new AnimatorListenerAdapter() {
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            showPasswordContent.setVisibility(View.VISIBLE);
                        }
                    });
                    m_AlphaIn.start();
                }
            }
        });

        imagePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickIndex = 1;
                if((passwordType != null && passwordType.equals("1") && patternString != null) || (passwordType != null && passwordType.equals("2") && pinString != null)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ChangePasswordTypeActivity.class);
                    getActivity().startActivityForResult(intent, 66);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GestureEditActivity.class);
                    // Request 44 asks for a new pattern when no password exists; request 55 below
                    // does the same for a PIN.
                    getActivity().startActivityForResult(intent, 44);
                }
            }
        });

        numberPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickIndex = 2;
                if((passwordType != null && passwordType.equals("1") && patternString != null) || (passwordType != null && passwordType.equals("2") && pinString != null)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ChangePasswordTypeActivity.class);
                    getActivity().startActivityForResult(intent, 66);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PinEditActivity.class);
                    getActivity().startActivityForResult(intent, 55);
                }
            }
        });

        fingerImagePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickIndex = 3;
                // The fingerprint options use request 88 for the confirmation step instead of 66;
                // clickIndex 3 or 4 tells which option it was.
                if((passwordType != null && passwordType.equals("1") && patternString != null) || (passwordType != null && passwordType.equals("2") && pinString != null)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ChangePasswordTypeActivity.class);
                    getActivity().startActivityForResult(intent, 88);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), GestureEditActivity.class);
                    // The "finger" extra asks for fingerprint along with the pattern; this uses
                    // request 99, and the PIN version below uses 77.
                    intent.putExtra("finger", true);
                    getActivity().startActivityForResult(intent, 99);
                }
            }
        });

        fingerNumberPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickIndex = 4;
                if((passwordType != null && passwordType.equals("1") && patternString != null) || (passwordType != null && passwordType.equals("2") && pinString != null)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ChangePasswordTypeActivity.class);
                    getActivity().startActivityForResult(intent, 88);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), PinEditActivity.class);
                    intent.putExtra("finger", true);
                    getActivity().startActivityForResult(intent, 77);
                }
            }
        });
    }

    private void initData() {
        // Loaded before setSwitchState, which reads the values only when mPref is set.
        mPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        this.setSwitchState();

        // Sets visibility directly at build time, without the fade the listener uses.
        if(noPasswordSwitch.isChecked()) {
            showPasswordContent.setVisibility(View.GONE);
        } else {
            showPasswordContent.setVisibility(View.VISIBLE);
        }

        // This only hides the panel; when fingerprint is supported, the panel keeps the visibility
        // the layout gives it.
        if(!mFingerprintCore.isSupport()) {
            fingerContent.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化开关状态
     */
    public void setSwitchState() {
        // Without preferences the fields keep whatever they held before. A fresh editor is taken
        // on each call, and the no-password branch uses it.
        if(mPref != null) {
            mEditor = mPref.edit();
            passwordType = mPref.getString("password_type", null);
            patternString = mPref.getString("pattern_password", null);
            pinString = mPref.getString("pin_password", null);
        }

        // The switch is on when no type is stored or the type is "0"; for example, "1" turns it
        // off and leaves the options available.
        if((passwordType != null && !passwordType.equalsIgnoreCase("0"))) {
            noPasswordSwitch.setChecked(false);
        } else {
            noPasswordSwitch.setChecked(true);
        }
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Rereads the three values without touching the switch; mPref must have been set by
        // initData first.
        passwordType = mPref.getString("password_type", null);
        patternString = mPref.getString("pattern_password", null);
        pinString = mPref.getString("pin_password", null);
    }

    /**
     * 返回选择的是哪个选项
     */
    public int getClickIndex() {
        // Starts at -1; each option's listener overwrites it with its own number, so it holds the
        // last one chosen.
        return clickIndex;
    }

    /**
     * 关闭Dialog
     */
    public void dismiss() {
        // Clearing dialog makes the next onCreateDialog build a new one with freshly read values.
        if(dialog != null)
            dialog.dismiss();
        dialog = null;
    }
}

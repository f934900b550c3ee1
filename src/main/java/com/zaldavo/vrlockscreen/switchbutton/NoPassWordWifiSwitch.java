/*
 * Shows whether password_type holds something other than "0", read from the default shared
 * preferences. Unlike its sibling switches it never writes back, so toggling it changes only what
 * is displayed.
 */
package com.zaldavo.vrlockscreen.switchbutton;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

/**
 * 按 password_type 显示状态："0" 时关闭，其他值或未设置时打开
 */
public class NoPassWordWifiSwitch extends SwitchButton {

    /**
     * Read only in the constructors; setChecked never uses it.
     */
    private SharedPreferences sharedPreferences;


    public NoPassWordWifiSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The null default separates a missing key from a stored value. A non-string value stored
        // under this key makes getString throw ClassCastException.
        String passwordType = sharedPreferences.getString("password_type", null);
        if (passwordType != null) {
            boolean typeBoolean = false;
            // Only the text "0" turns the switch off; "1" or "abc" both show it on.
            if (passwordType.equalsIgnoreCase("0")) {
                typeBoolean = false;
            } else {
                typeBoolean = true;
            }
            setChecked(typeBoolean);
        } else {
            setChecked(true);

        }
    }

    public NoPassWordWifiSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String passwordType = sharedPreferences.getString("password_type", null);
        if (passwordType != null) {
            boolean typeBoolean = false;
            if (passwordType.equalsIgnoreCase("0")) {
                typeBoolean = false;
            } else {
                typeBoolean = true;
            }
            setChecked(typeBoolean);
        } else {
            setChecked(true);
        }
    }

    public NoPassWordWifiSwitch(Context context) {
        super(context);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String passwordType = sharedPreferences.getString("password_type", null);
        if (passwordType != null) {
            boolean typeBoolean = false;
            if (passwordType.equalsIgnoreCase("0")) {
                typeBoolean = false;
            } else {
                typeBoolean = true;
            }
            setChecked(typeBoolean);
        } else {
            setChecked(true);
        }

    }

    /**
     * Adds nothing to the superclass, so no preference changes when the user toggles the switch.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);


    }
}

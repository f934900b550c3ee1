/*
 * Keeps a switch in step with the boolean preference change_image_wifi, reading it at construction
 * and writing every change back with a synchronous commit.
 */
package com.zaldavo.vrlockscreen.switchbutton;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

/**
 * 是否修改 wifi强度图片
 */
public class ChangeTimeWifiSwitch extends SwitchButton {
    private SharedPreferences sharedPreferences;
    /**
     * Still null while the superclass constructor runs, so any setChecked call made then changes
     * only the view and writes nothing.
     */
    private SharedPreferences.Editor editor;

    public ChangeTimeWifiSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        // A missing key reads as false, and the setChecked below writes the value back, so the key
        // exists after the first construction.
        boolean changeWifiImage = sharedPreferences.getBoolean("change_image_wifi", false);
        setChecked(changeWifiImage);

    }

    public ChangeTimeWifiSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        boolean changeWifiImage = sharedPreferences.getBoolean("change_image_wifi", false);
        setChecked(changeWifiImage);

    }

    public ChangeTimeWifiSwitch(Context context) {
        super(context);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        boolean changeWifiImage = sharedPreferences.getBoolean("change_image_wifi", false);
        setChecked(changeWifiImage);

    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (editor != null) {
            editor.putBoolean("change_image_wifi", checked);

            editor.commit();
        }
    }
}

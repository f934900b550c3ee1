/*
 * Mirrors the string preference ringtone_list in a switch: construction reads it, and every later
 * setChecked writes "1" or "0" back with a synchronous commit.
 */
package com.zaldavo.vrlockscreen.switchbutton;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

/**
 * ringtone_list 开关，"1" 打开，"0" 关闭
 */
public class RingtoneListSwitch extends SwitchButton {
    private SharedPreferences sharedPreferences;
    /**
     * Null during the superclass constructor, so setChecked calls made from there update only the
     * view.
     */
    private SharedPreferences.Editor editor;

    public RingtoneListSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        // A missing key defaults to "0" and shows off. Any other text shows on, so a stored "2" is
        // displayed on and the setChecked below rewrites it as "1".
        String ringtoneList = sharedPreferences.getString("ringtone_list", "0");
        boolean ringtoneListOn = false;
        if (ringtoneList.equalsIgnoreCase("0")) {
            ringtoneListOn = false;

        } else {
            ringtoneListOn = true;

        }
        setChecked(ringtoneListOn);

    }

    public RingtoneListSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        String ringtoneList = sharedPreferences.getString("ringtone_list", "0");
        boolean ringtoneListOn = false;
        if (ringtoneList.equalsIgnoreCase("0")) {
            ringtoneListOn = false;

        } else {
            ringtoneListOn = true;

        }
        setChecked(ringtoneListOn);

    }

    public RingtoneListSwitch(Context context) {
        super(context);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        String ringtoneList = sharedPreferences.getString("ringtone_list", "0");
        boolean ringtoneListOn = false;
        if (ringtoneList.equalsIgnoreCase("0")) {
            ringtoneListOn = false;

        } else {
            ringtoneListOn = true;

        }
        setChecked(ringtoneListOn);

    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (editor != null) {
            // commit writes on the calling thread, so the stored value is current before this
            // returns. It runs on every call, including the one from the constructor.
            editor.putString("ringtone_list", checked ? "1" : "0");
            editor.commit();
        }
    }
}

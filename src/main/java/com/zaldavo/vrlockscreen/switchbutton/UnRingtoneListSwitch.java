/*
 * Mirrors the string preference un_ringtone_list in a switch, reading it at construction and
 * writing "1" or "0" back on every setChecked. Apart from the key, it behaves like the
 * ringtone_list switch.
 */
package com.zaldavo.vrlockscreen.switchbutton;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

/**
 * un_ringtone_list 开关，"1" 打开，"0" 关闭
 */
public class UnRingtoneListSwitch extends SwitchButton {
    private SharedPreferences sharedPreferences;
    /**
     * Null while the superclass constructor runs, so early setChecked calls change only the view.
     */
    private SharedPreferences.Editor editor;

    public UnRingtoneListSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        // A missing key reads as "0" and shows off. Any other text, for example "yes", shows on
        // and is rewritten at once as "1" by the setChecked below.
        String unRingtoneList = sharedPreferences.getString("un_ringtone_list", "0");
        boolean unRingtoneListOn = false;
        if (unRingtoneList.equalsIgnoreCase("0")) {
            unRingtoneListOn = false;

        } else {
            unRingtoneListOn = true;

        }
        setChecked(unRingtoneListOn);

    }

    public UnRingtoneListSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        String unRingtoneList = sharedPreferences.getString("un_ringtone_list", "0");
        boolean unRingtoneListOn = false;
        if (unRingtoneList.equalsIgnoreCase("0")) {
            unRingtoneListOn = false;

        } else {
            unRingtoneListOn = true;

        }
        setChecked(unRingtoneListOn);

    }

    public UnRingtoneListSwitch(Context context) {
        super(context);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        String unRingtoneList = sharedPreferences.getString("un_ringtone_list", "0");
        boolean unRingtoneListOn = false;
        if (unRingtoneList.equalsIgnoreCase("0")) {
            unRingtoneListOn = false;

        } else {
            unRingtoneListOn = true;

        }
        setChecked(unRingtoneListOn);

    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (editor != null) {
            // The value is stored as text, not a boolean, which is why the constructors compare
            // against "0"; commit saves it synchronously on each call.
            editor.putString("un_ringtone_list", checked ? "1" : "0");
            editor.commit();
        }
    }
}

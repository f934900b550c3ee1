/*
 * Keeps a switch in step with the boolean preference vibrate, reading it when the view is built
 * and committing every change.
 */
package com.zaldavo.vrlockscreen.switchbutton;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

/**
 * 是否震动
 */
public class VibrateSwitch extends SwitchButton {
    private SharedPreferences sharedPreferences;
    /**
     * Assigned after the superclass constructor, so any setChecked call it triggers only updates
     * the view.
     */
    private SharedPreferences.Editor editor;

    public VibrateSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        // A missing key means off; the setChecked below also commits it, so the key exists after
        // the first construction.
        boolean vibrate = sharedPreferences.getBoolean("vibrate", false);
        setChecked(vibrate);
    }

    public VibrateSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        boolean vibrate = sharedPreferences.getBoolean("vibrate", false);
        setChecked(vibrate);

    }

    public VibrateSwitch(Context context) {
        super(context);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        boolean vibrate = sharedPreferences.getBoolean("vibrate", false);
        setChecked(vibrate);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        if (editor != null) {
            editor.putBoolean("vibrate", checked);
            // commit writes on the calling thread, so the value is saved before setChecked
            // returns.
            editor.commit();
        }
    }
}

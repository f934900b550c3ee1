/*
 * Ties a switch to the boolean preference lockscreen_on and to the lock screen service. Each
 * setChecked stores the state, then starts or stops the service through an intent with the action
 * Lockscreen_ACTION, limited to this app. Because the constructors call setChecked with the stored
 * value, inflating the view starts or stops the service to match it.
 */
package com.zaldavo.vrlockscreen.switchbutton;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

/**
 * 锁屏服务开关，切换时启动或停止服务
 */
public class ServiceSwitch extends SwitchButton {
    /**
     * Used by setChecked to start and stop the service; it is assigned before the constructors
     * call setChecked.
     */
    private Context context;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public ServiceSwitch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        boolean serviceOn = sharedPreferences.getBoolean("lockscreen_on", false);
        setChecked(serviceOn);


    }

    public ServiceSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        boolean serviceOn = sharedPreferences.getBoolean("lockscreen_on", false);
        setChecked(serviceOn);

    }

    public ServiceSwitch(Context context) {
        super(context);
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();
        boolean serviceOn = sharedPreferences.getBoolean("lockscreen_on", false);
        setChecked(serviceOn);

    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Calls that arrive before editor is assigned, such as from the superclass constructor,
        // skip both the write and the service call, so context is never used while it is still
        // null.
        if (editor != null) {
            editor.putBoolean("lockscreen_on", checked);

            editor.commit();
            if (checked) {
                Intent intent = new Intent();
                intent.setAction("Lockscreen_ACTION");

                // Setting the package limits the intent to this app; Android rejects service
                // intents that name neither a component nor a package.
                intent.setPackage(context.getPackageName());
                context.startService(intent);
            } else {
                Intent intent = new Intent();
                intent.setAction("Lockscreen_ACTION");

                intent.setPackage(context.getPackageName());
                context.stopService(intent);
            }


        }
    }
}

package com.zaldavo.vrlockscreen.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.zaldavo.vrlockscreen.ui.LockScreenActivity;

/**
 * Lock screen service, started and stopped with the action "Lockscreen_ACTION". While it runs,
 * every screen-off shows LockScreenActivity, as long as the pref "lockscreen_on" is true.
 */
public class LockScreenService extends Service {

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && isLockScreenOn()) {
                Intent lockIntent = new Intent(context, LockScreenActivity.class);
                lockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(lockIntent);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // SCREEN_OFF is only delivered to receivers registered in code.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Service1 keeps restarting this service; it stops again while the switch is off.
        if (!isLockScreenOn()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    private boolean isLockScreenOn() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("lockscreen_on", false);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

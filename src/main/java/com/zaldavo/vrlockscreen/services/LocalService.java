package com.zaldavo.vrlockscreen.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zaldavo.vrlockscreen.utils.HomeKeyLocker;

/**
 * 直接调用这个锁屏处理
 */
public class LocalService extends Service {

    private HomeKeyLocker homeKeyLocker;

    public Activity lockedActivity;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder();
    }

    /**
     * Hands the service to a bound caller, which passes its activity with setActivity.
     */
    public class LocalBinder extends Binder {
        public LocalService getService() {
            return LocalService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start lifts the previous lock and creates a new locker for lockedActivity. setActivity
        // must be called first to pass an activity.
        unLock();
        homeKeyLocker = new HomeKeyLocker();
        homeKeyLocker.lock(lockedActivity);
        // The service is not recreated after the system kills it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This step matches onRelease: it unlocks and drops both references so the activity is not
        // held.
        if (null != homeKeyLocker) {
            homeKeyLocker.unlock();
            homeKeyLocker = null;
            lockedActivity = null;
        }
    }

    /**
     * The locker is kept, so lock() can lock again later.
     */
    public void unLock() {
        if (null != homeKeyLocker) {
            homeKeyLocker.unlock();
        }
    }

    public void lock() {
        // This does nothing until onStartCommand has created the locker, or after onRelease.
        if (null != homeKeyLocker) {
            homeKeyLocker.lock(lockedActivity);
        }
    }

    public void onRelease() {
        if (null != homeKeyLocker) {
            homeKeyLocker.unlock();
            homeKeyLocker = null;
            lockedActivity = null;
        }
    }

    public void setActivity(Activity activity) {
        lockedActivity = activity;
    }
}

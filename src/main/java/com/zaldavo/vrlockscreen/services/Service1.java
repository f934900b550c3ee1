/*
 * When created, logs its start and passes the lock-screen service's class name first to
 * LockScreenUtils.keepLockscreenService, then to PackageUtils.setComponentDefault. It does no
 * other work and cannot be bound.
 */
package com.zaldavo.vrlockscreen.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.marswin89.marsdaemon.PackageUtils;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;

/**
 *
 * 1号双进程守护 Service
 */
public class Service1 extends Service {
    /**
     * Fully qualified class name, given as a string to both helper calls.
     */
    private static final String SERVICE_CLASS_NAME = "com.zaldavo.vrlockscreen.services.LockScreenService";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("lockscreen", "service 1 start");
        LockScreenUtils.keepLockscreenService(this, SERVICE_CLASS_NAME);
        PackageUtils.setComponentDefault(this, SERVICE_CLASS_NAME);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service can only be started.
        return null;
    }
}

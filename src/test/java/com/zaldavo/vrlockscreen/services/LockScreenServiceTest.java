/*
 * Drives LockScreenService the way the switch does. ServiceSwitch sends a Lockscreen_ACTION
 * intent, which must resolve to the service, and the service is then built and started with that
 * same intent. Screen-off broadcasts are sent and the main looper idled to see whether
 * LockScreenActivity is launched. Once switched off, the service stops itself and a screen-off
 * shows nothing. Service1 starts the service again by class name when the lockscreen_on preference
 * is true.
 */
package com.zaldavo.vrlockscreen.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.zaldavo.vrlockscreen.switchbutton.ServiceSwitch;
import com.zaldavo.vrlockscreen.ui.LockScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The service the switch's Lockscreen_ACTION intent reaches, started with that intent. */
    private ServiceController<LockScreenService> startBySwitch(boolean on) {
        // Checking the switch starts the service and unchecking it stops the service, so the
        // intent is read from the started or the stopped queue to match.
        new ServiceSwitch(app).setChecked(on);
        Intent intent = on ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
        assertEquals("Lockscreen_ACTION", intent.getAction());
        // The action alone, with no class set, must resolve to LockScreenService, which confirms
        // the manifest's intent filter.
        assertEquals(LockScreenService.class.getName(),
                app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        // create followed by startCommand with startId 1 runs onStartCommand with the switch's own
        // intent.
        return Robolectric.buildService(LockScreenService.class, intent).create().startCommand(0, 1);
    }

    private void screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The screen-off receiver runs only once the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenOffShowsLockScreenOverTheKeyguard() {
        ServiceController<LockScreenService> service = startBySwitch(true);
        screenOff();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), shown.getComponent().getClassName());
        // An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        service.destroy();
        // After destroy the receiver no longer fires, so no further activity is queued.
        screenOff();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void switchedOffStopsAndShowsNothing() {
        ServiceController<LockScreenService> service = startBySwitch(false);
        // Started with the switch-off intent, the service calls stopSelf.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // Kept running (Service1) while the switch is off: a screen-off shows nothing.
        screenOff();
        assertNull(shadowOf(app).getNextStartedActivity());
        // Service1 starts it again by class name.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("lockscreen_on", true).commit();
        Robolectric.buildService(Service1.class).create();
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}

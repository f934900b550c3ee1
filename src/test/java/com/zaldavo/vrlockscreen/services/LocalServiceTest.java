/*
 * Tests that LocalService, once it is given an activity, adds one window overlay whose key events
 * go to that activity. It also checks that starting the service again still leaves a single
 * overlay, and that destroying the service removes it. The window manager's view count is the
 * measure throughout. The baseline is taken after the activity is set up, so the activity's own
 * window is not counted.
 */
package com.zaldavo.vrlockscreen.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalServiceTest {

    /**
     * A minimal activity that keeps and consumes the last key event dispatched to it, so the test
     * can see where the overlay forwarded a key.
     */
    public static class Locked extends Activity {
        KeyEvent key;

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            key = event;
            return true;
        }
    }

    @Test
    public void startedServiceKeepsHomeOnItsActivity() {
        Locked activity = Robolectric.buildActivity(Locked.class).setup().get();
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));
        ServiceController<LocalService> service = Robolectric.buildService(LocalService.class).create();
        int before = windows.getViews().size();
        service.startCommand(0, 1);
        assertEquals(before, windows.getViews().size()); // no activity: nothing to lock

        service.get().setActivity(activity);
        service.startCommand(0, 2);
        List<View> views = windows.getViews();
        assertEquals(before + 1, views.size());
        KeyEvent home = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME);
        // The overlay is taken to be the last view added. A HOME key sent into it must arrive at
        // Locked as the very same instance.
        views.get(views.size() - 1).dispatchKeyEvent(home);
        assertSame(home, activity.key);
        service.startCommand(0, 3); // started again: still one overlay, and destroy removes it
        assertEquals(before + 1, windows.getViews().size());
        // After destroy the count is back to the baseline, so the overlay is not left attached.
        service.destroy();
        assertEquals(before, windows.getViews().size());
    }
}

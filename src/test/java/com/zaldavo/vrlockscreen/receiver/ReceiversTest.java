/*
 * Checks that the manifest registers Receiver1, Receiver2 and FingerPrintReceiver, and that three
 * push actions reach a receiver that logs under PushReceiver.TAG. Each class also gets an explicit
 * broadcast. The logs are read only after the main looper is idled, and they come in the order the
 * actions were sent.
 */
package com.zaldavo.vrlockscreen.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    @Test
    public void manifestRoutesBroadcastsToTheReceivers() {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> receiver : new Class<?>[]{Receiver1.class, Receiver2.class, FingerPrintReceiver.class}) {
            // The test fails here if no registered receiver is an instance of this class.
            assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(w -> receiver.isInstance(w.getBroadcastReceiver())));
            app.sendBroadcast(new Intent(app, receiver));
        }
        for (String action : new String[]{"com.ixintui.action.MESSAGE", "com.ixintui.action.RESULT", "com.ixintui.action.notification.CLICK"}) {
            app.sendBroadcast(new Intent(action).putExtra("com.ixintui.MESSAGE", "hello").putExtra("com.ixintui.COMMAND", "register"));
        }
        // Broadcasts wait on the main looper until it is idled, so the log entries do not exist
        // before this.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(PushReceiver.TAG);
        // There is one entry per action: the message text, then the command, then the click.
        assertEquals(3, logs.size());
        assertTrue(logs.get(0).msg.contains("hello"));
        assertTrue(logs.get(1).msg.contains("register"));
        assertTrue(logs.get(2).msg.startsWith("notification click"));
    }
}

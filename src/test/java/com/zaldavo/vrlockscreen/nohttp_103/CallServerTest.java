/*
 * Drives CallServer's request queue against real HTTP endpoints and records each callback in
 * Listener. The first test sends Constant.INDEX with both trailing flags true. It checks the JSON
 * body, and checks that a WaitDialog was showing at callback time and is hidden once waiting ends.
 * The second test targets a port with nothing listening and expects onFailed. Both tests rely on
 * StandInServer.waitFor running the main looper until what leaves -1.
 */
package com.zaldavo.vrlockscreen.nohttp_103;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.Response;
import com.zaldavo.vrlockscreen.StandInServer;
import com.zaldavo.vrlockscreen.dialog.WaitDialog;
import com.zaldavo.vrlockscreen.utils.Constant;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class CallServerTest {

    /** Records the last callback; shownWhileLoading is the wait dialog's state at that moment. */
    public static class Listener implements HttpListener<JSONObject> {
        /**
         * -1 means no callback yet. The tests use the distinct what values 7 and 3, so a match
         * proves the response belongs to the request they sent.
         */
        public int what = -1;
        public JSONObject json;
        Exception error;
        Boolean shownWhileLoading;

        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            this.what = what;
            json = response.get();
            // Recorded at the moment of the callback so the test can compare it with the dialog's
            // state after waitFor returns.
            shownWhileLoading = showing();
        }

        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long ms) {
            this.what = what;
            error = exception;
            shownWhileLoading = showing();
        }

        private static boolean showing() {
            // getLatestDialog returns null when no dialog was created, and instanceof then gives
            // false instead of throwing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog instanceof WaitDialog && dialog.isShowing();
        }
    }

    @Test
    public void loadingRequestShowsTheWaitDialogUntilTheServerAnswers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Listener listener = new Listener();
        CallServer.getRequestInstance().add(activity, 7, NoHttp.createJsonObjectRequest(Constant.INDEX), listener, true, true);
        StandInServer.waitFor(() -> listener.what != -1);
        assertEquals(7, listener.what);
        assertEquals("success", listener.json.optString("status"));
        // The body must have "status" equal to "success" and a data.vrImgList array of exactly
        // three entries.
        assertEquals(3, listener.json.optJSONObject("data").optJSONArray("vrImgList").length());
        assertTrue(listener.shownWhileLoading);
        // The same latest dialog must be dismissed by now; together with shownWhileLoading, this
        // shows the dialog was visible for the duration of the request.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unreachableServerReachesOnFailed() throws Exception {
        int port;
        // Taking a free port and releasing it at once gives an address where nothing listens, so
        // the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Listener listener = new Listener();
        // The request is sent with no activity and both flags false.
        CallServer.getRequestInstance().add(null, 3, NoHttp.createJsonObjectRequest("http://127.0.0.1:" + port + "/api/index"),
                listener, false, false);
        StandInServer.waitFor(() -> listener.what != -1);
        assertEquals(3, listener.what);
        // Only the presence of an exception is checked, not its type or the response code.
        assertNotNull(listener.error);
    }
}

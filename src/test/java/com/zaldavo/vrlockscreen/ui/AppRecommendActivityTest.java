/*
 * Exercises AppRecommendActivity's paged app list. Pages arrive as the pull-to-refresh list is
 * dragged, a row's button downloads an APK and offers it for install, and an installed app's
 * button opens it. Failures are made by swapping the JVM's default ProxySelector so that chosen
 * URIs go to a closed or a stalling local port. connectFailed counts the refusals in a shared
 * static counter that the tests wait on. Each swap returns an AutoCloseable that restores the
 * previous selector, so it is used in try-with-resources. Background work is awaited with
 * StandInServer.waitFor, and UI updates that were posted are applied by idling the main looper.
 */
package com.zaldavo.vrlockscreen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.StandInServer;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AppRecommendActivityTest {

    /**
     * Shared by every selector installed below. Tests reset it, or take a baseline, before waiting
     * for it to grow.
     */
    static final AtomicInteger refused = new AtomicInteger();

    /** Until closed, the requests it picks go to a closed port, as to a server that cannot be reached. */
    static AutoCloseable unreachable(Predicate<URI> which) throws IOException {
        int port;
        // Binding port 0 takes a free port, and closing the socket at once leaves nothing
        // listening there, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        return proxy(port, which);
    }

    /** Until closed, the requests it picks go to an HTTP proxy on this local port. */
    static AutoCloseable proxy(int port, Predicate<URI> which) {
        // An HTTP-type proxy makes URLConnection send the request to this local address.
        Proxy to = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port));
        // Kept so the closer can put it back. Without that, later tests would still be routed
        // here.
        ProxySelector old = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only the URIs the predicate picks are redirected; every other request connects
                // directly.
                return List.of(which.test(uri) ? to : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
                // Called when a connection to the chosen proxy fails. The count is the test's
                // signal that the refused request was actually made.
                refused.incrementAndGet();
            }
        });
        return () -> ProxySelector.setDefault(old);
    }

    private AppRecommendActivity activity;
    private PullToRefreshListView pull;
    private ListView list;

    private void start() {
        activity = Robolectric.buildActivity(AppRecommendActivity.class).setup().get();
        pull = activity.findViewById(R.id.applist);
        list = pull.getRefreshableView();
    }

    private int apps() {
        // Header and footer rows are included in getCount, so they are subtracted, and no adapter
        // yet means zero apps. For example, 2 apps with one header and one footer give 4 − 1 − 1 =
        // 2.
        return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private View row(int app) {
        shadowOf(Looper.getMainLooper()).idle();
        // Child views exist only for visible rows, so the app index is shifted by the header count
        // and by the first visible position. Idling first lets pending adapter changes lay out the
        // rows.
        return list.getChildAt(app + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    private int icon(int app) {
        View row = list.getChildAt(app + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        // Reads which mipmap resource the row's button image was created from. This is how the
        // test tells the download, install and open states apart.
        return shadowOf(((ImageView) row.findViewById(R.id.down_image)).getDrawable()).getCreatedFromResId();
    }

    /** Drags the list up by a finger, slowly, and lets it come to rest. */
    private void drag() {
        long down = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f;
        // All events share one downTime: a single finger goes down at the centre of the list.
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            // Four moves, 200 ms apart and 30 px higher each time, carry the finger up 120 px
            // slowly instead of flinging.
            pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 200 * step, MotionEvent.ACTION_MOVE, x, y - 30 * step, 0));
        }
        // Lifting at the last move's point, 1000 ms after the down, ends the drag.
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, x, y - 120, 0));
    }

    /** Taps an app's button and, off Wi-Fi, confirms the download. */
    private void download(int app) throws InterruptedException {
        Thread.sleep(600); // LockScreenUtils.isFastDoubleClick drops taps within 500 ms
        ShadowAlertDialog.reset();
        row(app).findViewById(R.id.down_image).performClick();
        // The dialogs were reset before the tap, so the dialog read here can only be the one this
        // tap opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private ShadowActivity.IntentForResult installOffer() {
        ShadowActivity.IntentForResult[] offer = new ShadowActivity.IntentForResult[1];
        // The install request is started only after a download in the background, so it is polled
        // for. The one-element array carries the request out of the lambda.
        StandInServer.waitFor(() -> (offer[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        return offer[0];
    }

    @Test
    public void loadsPagesDownloadsAndOpensApps() throws Exception {
        start();
        StandInServer.waitFor(() -> apps() == 2); // page 0; page 1 once a drag ends on the last row
        drag();
        StandInServer.waitFor(() -> apps() == 3);
        drag(); // page 2 is empty: nothing more
        // Gives the empty page time to return, then idles so that any update is applied before the
        // count is checked again.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, apps());
        assertEquals("Teal Torch", ((TextView) row(2).findViewById(R.id.app_name)).getText().toString());

        download(0);
        ShadowActivity.IntentForResult install = installOffer();
        File apk = new File(LockScreenUtils.getApkDownLoadPath(activity), "Purple Notes.apk");
        assertTrue(apk.length() > 0);
        // The install offer is started for a result with request code 333, the same code the retry
        // tests check.
        assertEquals(333, install.requestCode);
        assertEquals(Uri.fromFile(apk), install.intent.getData());
        assertEquals("application/vnd.android.package-archive", install.intent.getType());
        ProgressBar bar = row(0).findViewById(R.id.progress);
        // The finished row shows 100 and hides its bar, while the other row stays at 0 with its
        // download icon, so progress is kept per row.
        assertEquals(100, bar.getProgress());
        assertEquals(View.GONE, bar.getVisibility());
        assertEquals(R.mipmap.apk_install, icon(0));
        assertEquals(0, ((ProgressBar) row(1).findViewById(R.id.progress)).getProgress());
        assertEquals(R.mipmap.app_down, icon(1));

        // Gives the package manager a launchable main activity for this package, so the app counts
        // as installed.
        ComponentName main = new ComponentName("org.example.orangeclock", "org.example.orangeclock.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // Returning from the installer, here with RESULT_CANCELED, makes the activity check again,
        // and row 1 then shows the open icon.
        shadowOf(activity).receiveResult(install.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.mipmap.app_open, icon(1));
        // Waits past the 500 ms double-tap guard, as download does.
        Thread.sleep(600);
        row(1).findViewById(R.id.down_image).performClick();
        // The tap launches the package's launcher activity.
        assertEquals(main, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void failedPageIsAskedAgainAndFailedDownloadCanBeRetried() throws Exception {
        refused.set(0);
        // Only page 1 requests are refused; page 0 still loads normally.
        try (AutoCloseable down = unreachable(uri -> "page=1".equals(uri.getQuery()))) {
            start();
            StandInServer.waitFor(() -> apps() == 2);
            drag();
            // Waits until the page 1 request was really tried and refused, then lets the failure
            // reach the UI before the selector is restored.
            StandInServer.waitFor(() -> refused.get() > 0);
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The failed page added no rows. The next drag asks for page 1 again, and this time its
        // row arrives.
        assertEquals(2, apps());
        drag();
        StandInServer.waitFor(() -> apps() == 3);

        try (AutoCloseable down = unreachable(uri -> uri.getPath().endsWith("/app1.apk"))) {
            // A baseline, so that only refusals caused by this download count.
            int before = refused.get();
            download(0); // its row waits, then shows the download button again
            // Both must hold: the request was refused, and the row has gone back to the download
            // icon.
            StandInServer.waitFor(() -> refused.get() > before && icon(0) == R.mipmap.app_down);
        }
        // With the selector restored, the same row downloads and the install offer follows.
        download(0);
        assertEquals(333, installOffer().requestCode);
    }

    @Test
    public void reopenedWhileADownloadRunsThatThenFails() throws Exception {
        start();
        StandInServer.waitFor(() -> apps() == 2);
        // This socket accepts the download but answers only when the test writes, which holds the
        // download open under the test's control. The timeout bounds accept if no request ever
        // comes.
        try (ServerSocket stall = new ServerSocket(0); AutoCloseable via = proxy(stall.getLocalPort(), uri -> uri.getPath().endsWith("/app1.apk"))) {
            stall.setSoTimeout(15000);
            download(0);
            shadowOf(Looper.getMainLooper()).idle();
            try (Socket running = stall.accept()) {
                // Reads the request before answering with a 500, which fails the download.
                running.getInputStream().read(new byte[8192]);
                running.getOutputStream().write("HTTP/1.1 500 Error\r\nContent-Length: 0\r\n\r\n".getBytes());
            }
            // Polls up to 1500 × 10 ms, that is 15 s, until the failure has posted work to the
            // main looper. The looper is not idled, so that work stays pending.
            for (int i = 0; i < 1500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                Thread.sleep(10); // the failure waits on the main looper while the screen is opened again
            }
            // A new activity is built while the old one's failure is still queued. The new list
            // must still show row 0 with its download icon.
            start();
            StandInServer.waitFor(() -> apps() == 2 && icon(0) == R.mipmap.app_down);
        }
        // The failed download does not block a later download of the same row.
        download(0);
        assertEquals(333, installOffer().requestCode);
    }
}

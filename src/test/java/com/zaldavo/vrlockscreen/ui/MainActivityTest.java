/*
 * Exercises MainActivity, the app's launcher screen, against the test server. It covers the
 * panorama index list with its banner, the one-per-row and two-per-row modes, pull-to-refresh, the
 * first-run overlay and Back exit, banner web pages, the update download with its signature check,
 * and failing or empty index answers. launch builds the activity from the manifest's launcher
 * intent, and waitForList polls until index rows appear. answer installs a JDK ResponseCache that
 * returns canned JSON for chosen server paths, and tearDown removes it after each test. The
 * helpers are package-visible and static.
 */
package com.zaldavo.vrlockscreen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.StandInServer;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void tearDown() {
        // The cache is a JVM-wide default, so leaving it set would answer requests in later tests.
        ResponseCache.setDefault(null);
    }

    /** Answers the given server paths with the given bodies (JDK HttpURLConnection's cache hook); others go on. */
    static void answer(final Map<String, String> bodies) {
        // HttpURLConnection consults the default ResponseCache before the network, and a null
        // answer lets the request go out normally.
        ResponseCache.setDefault(new ResponseCache() {
            @Override
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                // Only the URI path is matched, so query strings are ignored; the map's own get
                // decides the answer.
                final String body = bodies.get(uri.getPath());
                return body == null ? null : new CacheResponse() {
                    @Override
                    public Map<String, List<String>> getHeaders() {
                        Map<String, List<String>> h = new HashMap<>();
                        // HttpURLConnection keeps the status line under the null header key, which
                        // makes the canned answer read as a 200.
                        h.put(null, List.of("HTTP/1.1 200 OK"));
                        return h;
                    }

                    @Override
                    public InputStream getBody() {
                        return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
                    }
                };
            }

            @Override
            public CacheRequest put(URI uri, URLConnection conn) {
                // Nothing is ever stored, so real responses never become canned ones.
                return null;
            }
        });
    }

    /** Starts the manifest's launcher activity from the launcher intent, as Android does. */
    static MainActivity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent is limited to this package and resolved through the package manager,
        // so the manifest decides which activity starts.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, info.activityInfo.name);
        // The cast throws ClassCastException if the manifest's launcher is not a MainActivity.
        return (MainActivity) Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
                .setup().get();
    }

    static ListView list(Activity activity) {
        // PullToRefreshListView wraps the real ListView, and the adapter and header rows live on
        // the inner one.
        return ((PullToRefreshListView) activity.findViewById(R.id.list_view)).getRefreshableView();
    }

    /** Waits until the index has been shown: list rows beyond the banner head. */
    static void waitForList(Activity activity) {
        final ListView list = list(activity);
        // The adapter appears only after the index arrives, and the count must exceed the headers
        // so at least one panorama row exists.
        StandInServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Advancing the main looper by 100 ms lets posted work run before child rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherShowsIndexTogglesModesReloadsAndExits() throws Exception {
        MainActivity main = launch();
        waitForList(main);
        ListView list = list(main);
        // Header rows (the banner head among them) + 3 panoramas two per row.
        int heads = list.getHeaderViewsCount();
        // Three panoramas at two per row fill two rows.
        assertEquals(heads + 2, list.getAdapter().getCount());
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        assertEquals(2, banner.getAdapter().getCount());
        // getChildAt counts only visible children, so the first panorama row comes right after the
        // header rows.
        View row = list.getChildAt(heads);
        assertEquals("Blue Sky", ((TextView) row.findViewById(R.id.item_left).findViewById(R.id.item_title)).getText());
        assertEquals("Green Meadow", ((TextView) row.findViewById(R.id.item_right).findViewById(R.id.item_title)).getText());

        // sort switches to one per row (3 rows), and a second click switches back.
        main.findViewById(R.id.sort).performClick();
        assertEquals(heads + 3, list.getAdapter().getCount());
        main.findViewById(R.id.sort).performClick();
        assertEquals(heads + 2, list.getAdapter().getCount());

        // Pull down reloads the index: a like counted meanwhile on the server shows.
        int likes = ImagePreviewActivityTest.indexCount(3, "likeCount");
        // A like for panorama 3 is sent straight to the server, outside the activity.
        ImagePreviewActivityTest.server("/api/like?id=3", null);
        PullToRefreshListView pull = main.findViewById(R.id.list_view);
        pull.setRefreshing();
        assertTrue(pull.isRefreshing());
        StandInServer.waitFor(() -> !pull.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Panorama 3 is the left item of the second row, at child heads + 1.
        TextView red = list.getChildAt(heads + 1).findViewById(R.id.item_left).findViewById(R.id.item_like_count);
        assertEquals(String.valueOf(likes + 1), red.getText());

        // The first-run overlay shows once; Back closes it, then two Backs exit.
        assertEquals(View.VISIBLE, main.findViewById(R.id.first_dialog).getVisibility());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals(View.GONE, main.findViewById(R.id.first_dialog).getVisibility());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // After the overlay is closed, the first Back only shows the out_clicked toast, and the
        // next one finishes.
        assertEquals(main.getString(R.string.out_clicked), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
        // A fresh launch must not show the overlay again, so its shown state outlives the
        // activity.
        assertEquals(View.GONE, launch().findViewById(R.id.first_dialog).getVisibility());
    }

    @Test
    public void bannerClickOpensItsWebPage() throws Exception {
        MainActivity main = launch();
        waitForList(main);
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0);
        // Clicking the first banner page must start WebViewActivity with the banner URL, and that
        // WebView must load exactly this URL.
        banner.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        String url = System.getProperty("vrlockscreen.server") + "/files/banner.html";
        assertEquals(url, web.getStringExtra("weburl"));
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** Update offered, confirmed: the APK downloads with a progress notification, then its signature decides. */
    static File confirmUpdate(MainActivity main) {
        // The last dialog is remembered so the wait can tell when a new one, the update offer,
        // appears.
        Dialog before = ShadowDialog.getLatestDialog();
        // Advancing the main looper two seconds runs main-thread work posted with a delay of up to
        // that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandInServer.waitFor(() -> ShadowDialog.getLatestDialog() != before);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File apk = new File(LockScreenUtils.getDownLoadPath(main), main.getString(R.string.app_name) + ".apk");
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling id 100 first drops any notification left from an earlier launch in the same
        // test, so the wait only sees this download's.
        nm.cancel(100);
        // Done when the progress notification reads 100, the file with the .nohttp suffix is gone,
        // and the APK is either deleted or has an activity queued for it.
        StandInServer.waitFor(() -> shadowOf(nm).getNotification(100) != null
                && shadowOf(nm).getNotification(100).extras.getInt("android.progress") == 100
                && !new File(apk.getPath() + ".nohttp").exists()
                && (!apk.exists() || shadowOf(main).peekNextStartedActivity() != null));
        return apk;
    }

    @Test
    public void updateDownloadsApkAndDeletesOneNotSignedAsThisApp() throws Exception {
        MainActivity main = launch();
        File apk = confirmUpdate(main);
        // Without signatures set up, the check refuses the APK: it is deleted and nothing is
        // started.
        assertFalse(apk.exists());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void signatureCheckRefusesForeignApkAndInstallsOwn() throws Exception {
        MainActivity main = launch();
        String path = new File(LockScreenUtils.getDownLoadPath(main), main.getString(R.string.app_name) + ".apk").getAbsolutePath();
        PackageInfo archive = new PackageInfo();
        archive.packageName = main.getPackageName();
        // The archive and the installed app get different signatures, so the first update must be
        // refused.
        archive.signatures = new Signature[]{new Signature("0badc0de")};
        shadowOf(main.getPackageManager()).setPackageArchiveInfo(path, archive);
        PackageInfo own = shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName());
        own.signatures = new Signature[]{new Signature("5a5a5a5a")};
        assertFalse(confirmUpdate(main).exists());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Giving the app the archive's signatures makes them match, so the next update keeps the
        // APK and starts ACTION_VIEW on its file URI.
        own.signatures = archive.signatures;
        MainActivity again = launch();
        File apk = confirmUpdate(again);
        assertTrue(apk.exists());
        Intent install = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
    }

    @Test
    public void offlineFailedAndEmptyIndex() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, the empty text must show net_unavilable and the list gets no
        // adapter.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = launch();
        StandInServer.waitFor(() -> text(offline, R.id.empty_text).equals(offline.getString(R.string.net_unavilable)));
        assertNull(list(offline).getAdapter());

        shadowOf(cm).setActiveNetworkInfo(network);
        // A fail status in the index answer must show server_exception.
        answer(Map.of("/api/index", "{\"status\":\"fail\",\"data\":{}}"));
        MainActivity main = launch();
        StandInServer.waitFor(() -> text(main, R.id.empty_text).equals(main.getString(R.string.server_exception)));
        assertNull(list(main).getAdapter());

        // A successful but empty index hides the banner and leaves the list without an adapter.
        answer(Map.of("/api/index", "{\"status\":\"success\",\"data\":{\"bannerList\":[],\"vrImgList\":[]}}"));
        MainActivity empty = launch();
        StandInServer.waitFor(() -> empty.findViewById(R.id.banner).getVisibility() == View.GONE);
        assertNull(list(empty).getAdapter());
        assertEquals("", text(empty, R.id.empty_text));
    }

    private static String likeCount(ListView list, int image) {
        // ListView children cover only the visible rows, so the header count is added and the
        // first visible position subtracted; in one-per-row mode, image n is panorama row n.
        View row = list.getChildAt(list.getHeaderViewsCount() + image - list.getFirstVisiblePosition());
        return ((TextView) row.findViewById(R.id.item_like_count)).getText().toString();
    }

    @Test
    public void singleModeTapSkipsHeaderRowsShowsLikesAndEmptyDownUrlOffersNoUpdate() throws Exception {
        // A one-element array lets the anonymous map record, from inside get, whether the update
        // check was requested.
        final boolean[] asked = new boolean[1];
        answer(new HashMap<String, String>() {
            @Override
            public String get(Object path) {
                // Every path the cache looks up passes through this get, and the canned update has
                // an empty downUrl and share texts T and D.
                asked[0] |= "/api/testupdate".equals(path);
                return "/api/testupdate".equals(path) ? "{\"status\":\"success\",\"data\":{\"share_title\":\"T\","
                        + "\"share_desc\":\"D\",\"downUrl\":\"\",\"version\":\"9\",\"content\":\"c\",\"enContent\":\"c\"}}" : null;
            }
        });
        MainActivity main = launch();
        waitForList(main);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandInServer.waitFor(() -> asked[0]);
        // Half a second more after the request gives a dialog time to show; none may appear for an
        // empty downUrl.
        long settle = System.currentTimeMillis() + 500;
        StandInServer.waitFor(() -> System.currentTimeMillis() > settle);
        assertNull(ShadowDialog.getLatestDialog());

        main.findViewById(R.id.sort).performClick();
        ListView list = list(main);
        // In one-per-row mode, list position headers + 1 is the second panorama, and the preview
        // must get position 1, counted without the headers.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
        Intent preview = shadowOf(main).getNextStartedActivity();
        assertEquals(1, preview.getIntExtra("position", -1));
        // Liked in the preview: the one-per-row list shows the new count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int likes = Integer.parseInt(likeCount(list, 1));
        // A result of 1 carrying the position marks that panorama as liked, so its shown count
        // must rise by one.
        shadowOf(main).receiveResult(preview, 1, new Intent().putExtra("position", 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(String.valueOf(likes + 1), likeCount(list, 1));
        assertTrue(preview.getStringExtra("currentFile").endsWith("/files/pano2.jpg"));
        // The share texts from the update answer are passed on to the preview.
        assertEquals("T", preview.getStringExtra("share_title"));
        assertEquals("D", preview.getStringExtra("share_desc"));
        // A tap at list position 0 must also open the preview, with position 0.
        list.performItemClick(null, 0, 0);
        assertEquals(0, shadowOf(main).getNextStartedActivity().getIntExtra("position", -1));
    }
}

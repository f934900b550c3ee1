/*
 * Covers ImagePreviewActivity as opened from a tap on the main list: the panorama, clock and
 * weather, counted previews, likes, share, setting the image as lock screen, and the image show.
 * It also covers an already-cached like and loads that stall or fail. Counts are checked against
 * the server's own JSON through server, indexImage, indexCount and waitForCount, and compared with
 * baselines taken when a test starts. main and preview are used in turn: main brings up the list
 * and clears its dialogs, and preview taps a tile and builds the activity from the intent that tap
 * started. The static helpers are shared with FullImageViewShowTest.
 */
package com.zaldavo.vrlockscreen.ui;

import static com.zaldavo.vrlockscreen.ui.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.StandInServer;
import com.zaldavo.vrlockscreen.sql.DownloadDao;
import com.zaldavo.vrlockscreen.utils.ACache;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ResponseCache;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/** From a row of the main list to preview, like, share, set as lock screen and the image show. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePreviewActivityTest {

    @After
    public void tearDown() {
        // These static weather fields outlive any activity, and a test sets them, so they are
        // cleared after every test.
        LockScreenActivity.nowTemImgLock = LockScreenActivity.nowTemTextLock = LockScreenActivity.nowTemCodeLock = "";
        // Removes any default ResponseCache a test installed, so its answers cannot reach later
        // tests.
        ResponseCache.setDefault(null);
    }

    /** The stand-in server's data for a call, read directly. */
    static JSONObject server(String path, String form) throws Exception {
        // The base URL comes from the vrlockscreen.server system property.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("vrlockscreen.server") + path).openConnection();
        // Writing a body with setDoOutput makes HttpURLConnection send a POST. A null form leaves
        // the request as a GET.
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // Only the response's data object is returned.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        }
    }

    /** A catalogue image as the server's INDEX tells it now. */
    static JSONObject indexImage(int id) throws Exception {
        JSONArray images = server("/api/index", null).getJSONArray("vrImgList");
        for (int i = 0; i < images.length(); i++) {
            if (images.getJSONObject(i).getInt("id") == id) return images.getJSONObject(i);
        }
        // No match fails the test instead of returning null.
        throw new AssertionError("no image " + id);
    }

    static int indexCount(int id, String name) throws Exception {
        return indexImage(id).getInt(name);
    }

    static void waitForCount(int id, String name, int count) {
        // Polls the server until the count matches. Checked exceptions are rethrown as assertion
        // errors, because the lambda cannot throw them.
        StandInServer.waitFor(() -> {
            try {
                return indexCount(id, name) == count;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    static void click(View view) throws InterruptedException {
        Thread.sleep(1100); // past the app's double-click guards
        view.performClick();
    }

    static byte[] read(File file) {
        try {
            // Returns null when the file is missing or unreadable, so waits that compare bytes
            // keep polling instead of throwing.
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            return null;
        }
    }

    /** Main list up, update check answered (it brings the share texts) and dismissed, first-run overlay closed. */
    static MainActivity main() throws Exception {
        MainActivity main = MainActivityTest.launch();
        MainActivityTest.waitForList(main);
        // Moves the main looper two seconds ahead, so work posted with a delay has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandInServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Closes the first-run overlay that covers the list.
        main.findViewById(R.id.close_dialog).performClick();
        return main;
    }

    /** Taps the right tile of the first row (image index 1, id 2) and opens the preview it asks for. */
    static ImagePreviewActivity preview(MainActivity main) throws Exception {
        // The header count is skipped to reach the first data row, whose right tile is tapped.
        click(MainActivityTest.list(main).getChildAt(MainActivityTest.list(main).getHeaderViewsCount()).findViewById(R.id.item_right));
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The list opens the preview for a result with request code 11.
        assertEquals(11, started.requestCode);
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, started.intent).setup().get();
        VrPanoramaView pano = preview.findViewById(R.id.pano_view);
        // The preview counts as ready once the VR view has a bitmap and the progress overlay is
        // gone.
        StandInServer.waitFor(() -> pano.getBitmap() != null && preview.findViewById(R.id.progress_lay).getVisibility() == View.GONE);
        return preview;
    }

    @Test
    public void rowOpensPreviewThatCountsLikesSharesAndSets() throws Exception {
        LockScreenActivity.nowTemImgLock = "0"; // weather as the lock screen last fetched it
        LockScreenActivity.nowTemTextLock = "21";
        LockScreenActivity.nowTemCodeLock = "Sunny";
        MainActivity main = main();
        int previews = server("/api/preview", "id=2").getInt("previewCount");
        int likes = indexCount(2, "likeCount");
        int downloads = indexCount(2, "downCount");

        // The panorama of the tapped row in the VR view, clock and weather filled, preview counted.
        ImagePreviewActivity preview = preview(main);
        // The decoded panorama is 1024 pixels wide.
        assertEquals(1024, ((VrPanoramaView) preview.findViewById(R.id.pano_view)).getBitmap().getWidth());
        // The clock text is copied from LockScreenActivity's static time.
        assertEquals(LockScreenActivity.nowTimeLock, text(preview, R.id.time));
        assertTrue(text(preview, R.id.time).length() > 0);
        // The temperature is shown with ℃ appended, so "21" becomes "21℃".
        assertEquals("21℃", text(preview, R.id.today_temperature));
        assertEquals("Sunny", text(preview, R.id.today_temperature_code));
        long settle = System.currentTimeMillis() + 1000; // counting is the only way to read the count
        StandInServer.waitFor(() -> System.currentTimeMillis() > settle);
        // Expect +2, since each /api/preview call counts one: one from the activity and one from
        // this read itself.
        assertEquals(previews + 2, server("/api/preview", "id=2").getInt("previewCount"));

        // Like is cached, sent, and the main list's count for that tile goes up.
        click(preview.findViewById(R.id.preview_like_lay));
        // The like is stored in the cache as "like" under the image id.
        assertEquals("like", ACache.get(preview).getAsString("2"));
        assertEquals(1, shadowOf(preview).getResultCode());
        // Hands the preview's result back to main as if returning from it, so main updates the
        // tile.
        shadowOf(main).receiveResult(new Intent(main, ImagePreviewActivity.class), 1, shadowOf(preview).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View tile = MainActivityTest.list(main).getChildAt(MainActivityTest.list(main).getHeaderViewsCount()).findViewById(R.id.item_right);
        // The tile shows the baseline plus one without reloading the list.
        assertEquals(String.valueOf(likes + 1), ((TextView) tile.findViewById(R.id.item_like_count)).getText());
        waitForCount(2, "likeCount", likes + 1);

        // Share opens ShareDetailActivity with the texts.
        click(preview.findViewById(R.id.preview_share_lay));
        ShadowActivity.IntentForResult share = shadowOf(preview).getNextStartedActivityForResult();
        // Share opens for a result with request code 33, and the bottom bar is hidden until it
        // returns.
        assertEquals(33, share.requestCode);
        assertEquals(View.GONE, preview.findViewById(R.id.id_bottom_lay).getVisibility());
        ShareDetailActivity detail = Robolectric.buildActivity(ShareDetailActivity.class, share.intent).setup().get();
        assertEquals("Green Meadow", text(detail, R.id.share_image_title));
        assertEquals("VR Lock Screen", text(detail, R.id.share_title_text));
        assertEquals("Panoramas on your lock screen.", text(detail, R.id.share_desc_text));
        // Cancelling the share brings the bottom bar back.
        shadowOf(preview).receiveResult(share.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.id_bottom_lay).getVisibility());

        // Set writes panorama and cover, counts the download, stores "image" and opens the lock screen.
        click(preview.findViewById(R.id.image_setting_lay));
        // Set saves the panorama, plus a copy with a _cover suffix, under the download path, both
        // named after the title.
        File pano = new File(LockScreenUtils.getDownLoadPath(preview), "Green Meadow.jpg");
        File cover = new File(LockScreenUtils.getDownLoadPath(preview), "Green Meadow_cover.jpg");
        assertTrue(pano.length() > 0);
        byte[] coverBytes = read(new File("stubs/server/data/files/cover2.jpg"));
        // The cover is written in the background, so its bytes are polled until they equal the
        // server's cover2.jpg.
        StandInServer.waitFor(() -> Arrays.equals(coverBytes, read(cover)));
        DownloadDao dao = DownloadDao.getInstance();
        dao.openDatabase();
        // After set, unhasInfo returns false for the image URL, so the download is recorded.
        assertFalse(dao.unhasInfo(preview.getIntent().getStringExtra("currentFile")));
        dao.closeDatabase();
        assertEquals(pano.getAbsolutePath(), PreferenceManager.getDefaultSharedPreferences(preview).getString("image", null));
        assertEquals(LockScreenActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        // The set button's text changes to the setted string.
        assertEquals(preview.getString(R.string.setted), text(preview, R.id.setting_image_text));
        waitForCount(2, "downCount", downloads + 1);

        // The image show's banner pages through the downloaded panoramas.
        ImageShowActivity show = Robolectric.buildActivity(ImageShowActivity.class).setup().get();
        // The banner pager is the first child of the image container.
        ViewPager pager = (ViewPager) ((ViewGroup) show.findViewById(R.id.image)).getChildAt(0);
        // The page count equals the number of files in the download folder, which is one after
        // this single set.
        assertEquals(LockScreenUtils.getFiles(show).size(), pager.getAdapter().getCount());
        assertEquals(1, pager.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After a short idle the pager has created its single page view.
        assertEquals(1, pager.getChildCount());
    }

    @Test
    public void likeAlreadyCachedIsNotSentAgain() throws Exception {
        MainActivity main = main();
        // "like" is cached for id 2 before the preview opens, so the tap must neither set a result
        // nor send a like.
        ACache.get(main).put("2", "like");
        int likes = indexCount(2, "likeCount");
        ImagePreviewActivity preview = preview(main);
        click(preview.findViewById(R.id.preview_like_lay));
        assertNull(shadowOf(preview).getResultIntent());
        // Waits half a second, so any request would have landed before the comparison.
        long settle = System.currentTimeMillis() + 500;
        StandInServer.waitFor(() -> System.currentTimeMillis() > settle);
        assertEquals(likes, indexCount(2, "likeCount"));
    }

    private static ActivityController<ImagePreviewActivity> previewOf(String path) {
        String url = System.getProperty("vrlockscreen.server") + path;
        // The same server URL is passed as both the panorama and the thumbnail.
        return Robolectric.buildActivity(ImagePreviewActivity.class, new Intent().putExtra("fromplace", 1)
                .putExtra("currentFile", url).putExtra("currentTitle", "Slow").putExtra("currentThumb", url)).setup();
    }

    /** Set before the panorama is in does nothing; left while loading, it reaches no view; one that won't decode closes. */
    @Test
    public void setWaitsForTheImageLeftLoaderShowsNothingAndUndecodableCloses() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        // get is overridden so that it runs for each path looked up. It holds pano2 until the gate
        // opens, and answers broken.jpg with text that is not an image.
        MainActivityTest.answer(new HashMap<String, String>() {
            @Override
            public String get(Object path) {
                // The loop waits again if the wait ends while the gate is still closed.
                while ("/files/pano2.jpg".equals(path) && gate.getCount() > 0) {
                    try {
                        gate.await(); // holds the loader, like a slow network
                    } catch (InterruptedException ignored) {
                    }
                }
                return "/files/broken.jpg".equals(path) ? "not an image" : null;
            }
        });
        ActivityController<ImagePreviewActivity> slow = previewOf("/files/pano2.jpg");
        // Tapped while the load is held back, set stores nothing and starts nothing.
        slow.get().findViewById(R.id.image_setting_lay).performClick();
        assertNull(PreferenceManager.getDefaultSharedPreferences(slow.get()).getString("image", null));
        assertNull(shadowOf(slow.get()).getNextStartedActivity());

        // The activity is torn down before the load is released, so the finished loader must not
        // put its bitmap into the view.
        slow.pause().stop().destroy();
        gate.countDown();
        // The loader task is read by reflection so the test can wait for it to finish.
        AsyncTask<?, ?, ?> loader = ReflectionHelpers.getField(slow.get(), "backgroundImageLoaderTaskUrl");
        StandInServer.waitFor(() -> loader.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(((VrPanoramaView) slow.get().findViewById(R.id.pano_view)).getBitmap());

        // An image that won't decode makes the activity show a toast and finish.
        ImagePreviewActivity broken = previewOf("/files/broken.jpg").get();
        StandInServer.waitFor(broken::isFinishing);
        assertEquals(broken.getString(R.string.loading_faile), ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives LockScreenActivity under Robolectric with native graphics to check what it shows, how it
 * unlocks, when it swaps panoramas and how it works with LocalService. Tests write solid-colour
 * JPEG panoramas into the download folder and point the default SharedPreferences at them or at
 * password settings. They then build the activity and read back the panorama view, text views,
 * started intents and shadow state. Weather, index counts and panorama files come from the server
 * named by the vrlockscreen.server property, and StandInServer.waitFor polls for results that
 * arrive on other threads. unlockThrough holds the cancel-then-succeed sequence that the password
 * tests share.
 */
package com.zaldavo.vrlockscreen.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.StandInServer;
import com.zaldavo.vrlockscreen.bean.RecommendBean;
import com.zaldavo.vrlockscreen.download.DownLoader;
import com.zaldavo.vrlockscreen.receiver.BatteryReceiver;
import com.zaldavo.vrlockscreen.services.LocalService;
import com.zaldavo.vrlockscreen.sql.DownloadDao;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;
import com.zaldavo.vrlockscreen.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenActivityTest {

    /**
     * The Robolectric application, used for preferences, system services and the shadow receiver
     * list.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // These are static fields, so they can carry values from an earlier test; each test starts
        // with them and the static local image URL cleared.
        LockScreenActivity.nowTemImgLock = LockScreenActivity.nowTemTextLock = LockScreenActivity.nowTemCodeLock = "";
        Utils.LOCAL_IMAGE_URL = null;
    }

    /** A solid-colour 2:1 panorama in the download folder, as a set or downloaded one lies there. */
    private static String pano(Context context, String title, int color) throws IOException {
        // 200 by 100 gives the 2:1 shape, and the pixel (100, 50) that shownColor reads is its
        // centre.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        String path = LockScreenUtils.getDownLoadPath(context) + "/" + title + ".jpg";
        try (FileOutputStream out = new FileOutputStream(path)) {
            // JPEG at quality 90 can shift the colour slightly, which is why shownColor tests a
            // channel against a threshold instead of comparing exact values.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return path;
    }

    private static Bitmap shownBitmap(Activity activity) {
        final VrPanoramaView view = (VrPanoramaView) activity.findViewById(R.id.pano_view);
        // The view gets its bitmap some time after setup() returns, so this polls until the bitmap
        // is set.
        StandInServer.waitFor(() -> view.getBitmap() != null);
        return view.getBitmap();
    }

    private static int shownColor(Activity activity) {
        int pixel = shownBitmap(activity).getPixel(100, 50);
        // Maps a pixel to RED or BLUE when that channel exceeds 200; for example, a pixel read
        // back as (250, 2, 0) gives Color.RED. Any other pixel is returned unchanged, so a failing
        // assert shows the real value.
        return Color.red(pixel) > 200 ? Color.RED : Color.blue(pixel) > 200 ? Color.BLUE : pixel;
    }

    @Test
    public void showsStoredPanoramaTimeWeatherAndStatusBar() throws IOException {
        // commit writes synchronously, so the preference is in place before setup() builds the
        // activity.
        prefs.edit().putString("image", pano(app, "Red", Color.RED)).commit();
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
        LockScreenActivity activity = controller.get();
        assertEquals(Color.RED, shownColor(activity));

        assertTrue(((TextView) activity.findViewById(R.id.time)).getText().toString().matches("\\d\\d:\\d\\d"));
        // The static nowTimeLock must hold the same string that the clock view shows.
        assertEquals(LockScreenActivity.nowTimeLock, ((TextView) activity.findViewById(R.id.time)).getText().toString());
        assertEquals(new SimpleDateFormat("EEEE", Locale.US).format(new Date()), LockScreenActivity.nowWeekLock);
        final TextView temperature = (TextView) activity.findViewById(R.id.today_temperature);
        // Weather arrives asynchronously from the server; the test expects 21℃, Sunny and
        // condition code 0, which must select the img0 mipmap.
        StandInServer.waitFor(() -> "21℃".equals(temperature.getText().toString()));
        assertEquals("Sunny", ((TextView) activity.findViewById(R.id.today_temperature_code)).getText().toString());
        assertEquals("0", LockScreenActivity.nowTemImgLock);
        assertEquals(R.mipmap.img0, shadowOf(((ImageView) activity.findViewById(R.id.today_temperature_img))
                .getDrawable()).getCreatedFromResId());

        // The battery receiver is registered while the activity is resumed and must be gone after
        // pause.
        assertTrue(hasBatteryReceiver());
        controller.pause();
        assertFalse(hasBatteryReceiver());
    }

    private boolean hasBatteryReceiver() {
        // Reports whether any receiver registered on the shadow application is a BatteryReceiver;
        // other receivers are ignored.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.getBroadcastReceiver() instanceof BatteryReceiver) {
                return true;
            }
        }
        return false;
    }

    /** LocalImagePrevActivity's picked image comes as extras; with no image at all, the bundled one. */
    @Test
    public void pickedLocalImageAndBundledAsset() throws IOException {
        // With no image preference and no extras, the shown bitmap is 1024 wide: the bundled
        // asset, not a 200-wide test panorama.
        assertEquals(1024, shownBitmap(Robolectric.buildActivity(LockScreenActivity.class).setup().get()).getWidth());
        Intent intent = new Intent(app, LockScreenActivity.class).putExtra("local_image", true)
                .putExtra("local_image_url", Uri.fromFile(new File(pano(app, "Picked", Color.RED))).toString());
        assertEquals(Color.RED, shownColor(Robolectric.buildActivity(LockScreenActivity.class, intent).setup().get()));
    }

    /** Back stays; without a password the unlock button finishes, with the unlock vibration. */
    @Test
    public void unlockWithoutPassword() {
        prefs.edit().putBoolean("vibrate", true).commit();
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        // Back must be swallowed, so the activity is not finishing afterwards.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.lock_unlock).performClick();
        assertTrue(activity.isFinishing());
        // No password type is stored, so no password screen may be started, and with vibrate on
        // the click must start the vibrator.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
    }

    /** Unlocks through the started password screen; returns its intent. */
    private Intent unlockThrough(Class<?> screen, int result) {
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        activity.findViewById(R.id.lock_unlock).performClick();
        // The first click starts the password screen for a result, and its class must be the
        // expected screen.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // A result of 0 must leave the lock screen open, so the second click can start the screen
        // again.
        shadowOf(activity).receiveResult(started, 0, null);
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.lock_unlock).performClick();
        started = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The caller's result code decides this attempt; every caller passes 1, which must finish
        // the activity.
        shadowOf(activity).receiveResult(started, result, null);
        assertTrue(activity.isFinishing());
        // The second started intent is returned so callers can check the extras handed to the
        // password screen.
        return started;
    }

    @Test
    public void unlockWithPattern() throws IOException {
        String image = pano(app, "Blue", Color.BLUE);
        // password_type "1" selects the pattern screen; the pattern, the line visibility and the
        // current image path must all reach it as extras.
        prefs.edit().putString("password_type", "1").putString("pattern_password", "0124")
                .putBoolean("pattern_line_show", false).putString("image", image).commit();
        Intent started = unlockThrough(PatternLockActivity.class, 1);
        assertEquals("0124", started.getStringExtra("pattern_password"));
        assertFalse(started.getBooleanExtra("pattern_line_show", true));
        assertEquals(image, started.getStringExtra("current_image"));
    }

    @Test
    public void unlockWithPin() {
        // password_type "2" selects the PIN screen; with no image preference, current_image stays
        // absent.
        prefs.edit().putString("password_type", "2").putString("pin_password", "1234").commit();
        Intent started = unlockThrough(PinLockActivity.class, 1);
        assertEquals("1234", started.getStringExtra("pin_password"));
        assertNull(started.getStringExtra("current_image"));
    }

    /** A fingerprint password counts once confirmed (password_type = its type); it falls back to its own pattern. */
    @Test
    public void fingerprintPasswordAndNoPassword() {
        // Both a PIN and fingerprint pattern settings are stored, and password_type picks between
        // them. "2" gives the PIN 1111, and "1" gives 3456 from finger_pattern_password because no
        // pattern_password is set.
        prefs.edit().putString("password_type", "2").putString("pin_password", "1111")
                .putString("finger_password_type", "1").putString("finger_pattern_password", "3456").commit();
        assertEquals("1111", unlockThrough(PinLockActivity.class, 1).getStringExtra("pin_password"));
        prefs.edit().putString("password_type", "1").commit();
        assertEquals("3456", unlockThrough(PatternLockActivity.class, 1).getStringExtra("pattern_password"));

        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(Context.FINGERPRINT_SERVICE));
        // With detected hardware and one enrolled fingerprint, a successful match must finish the
        // activity without any click.
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        fingerprints.authenticationSucceeds();
        assertTrue(activity.isFinishing());

        // password_type "0" means no password, so a single click finishes.
        prefs.edit().putString("password_type", "0").commit();
        activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        activity.findViewById(R.id.lock_unlock).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryOpensAfterUnlockWithTheDownloadedPanoramas() throws IOException {
        String image = pano(app, "Red", Color.RED);
        String blue = pano(app, "Blue", Color.BLUE);
        prefs.edit().putString("image", image).putString("password_type", "2").putString("pin_password", "1234").commit();
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        // The gallery button also asks for the PIN first; only after the success result does the
        // gallery start.
        activity.findViewById(R.id.lock_gallery).performClick();
        Intent pin = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PinLockActivity.class.getName(), pin.getComponent().getClassName());
        shadowOf(activity).receiveResult(pin, 1, null);
        assertTrue(activity.isFinishing());

        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullImageViewShow.class.getName(), gallery.getComponent().getClassName());
        assertTrue(gallery.getBooleanExtra("fromLockScreenView", false));
        // imageList is a parcelable array list whose first element is itself the
        // List<RecommendBean>, and the unchecked cast relies on that layout.
        List<RecommendBean> list = (List<RecommendBean>) gallery.getExtras().getParcelableArrayList("imageList").get(0);
        assertEquals(2, list.size());
        assertEquals(-100, list.get(0).getId());
        // Sets are compared so the test does not depend on the order of the two images.
        assertEquals(new HashSet<>(Arrays.asList(image, blue)), new HashSet<>(Arrays.asList(list.get(0).getImg(), list.get(1).getImg())));
    }

    /** change_image_time "1" = every 3 hours; with change_image_wifi only on Wi-Fi. Then the server's next panorama is set. */
    @Test
    public void changeImageIntervalAndWifiOnly() throws Exception {
        // Saved under the name of catalogue image 1 but painted red, so it can be told apart from
        // the image the change brings in.
        String blueSky = pano(app, "Blue Sky", Color.RED); // catalogue image 1, in use
        // Four hours back exceeds the three-hour interval, so a change is due as soon as the
        // network allows it.
        long fourHoursAgo = System.currentTimeMillis() - 4 * 3600000L;
        prefs.edit().putString("image", blueSky).putString("change_image_time", "1").putBoolean("change_image_wifi", true)
                .putLong("last_change_image_time", fourHoursAgo).commit();
        // The server's download count for index entry 2 before the change, checked again after it.
        int downloads = ImagePreviewActivityTest.indexCount(2, "downCount");
        // Mobile data (Robolectric's default network): the image stays.
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
        assertEquals(Color.RED, shownColor(controller.get()));
        assertEquals(blueSky, prefs.getString("image", null));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Switching the active network to connected Wi-Fi lets the next newIntent run the change.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        controller.newIntent(new Intent(app, LockScreenActivity.class)); // the next screen-off
        String meadow = LockScreenUtils.getDownLoadPath(app) + "/Green Meadow.jpg";
        String url = System.getProperty("vrlockscreen.server") + "/files/pano2.jpg";
        DownloadDao.initializeInstance(app);
        DownloadDao dao = DownloadDao.getInstance();
        // Polls until three things hold: the image preference points at the new file, the
        // DownloadDao row for the pano2 URL is FINISH, and a non-empty cover exists. The database
        // is opened and closed around each single read.
        StandInServer.waitFor(() -> {
            dao.openDatabase();
            int state = dao.getOneState(url);
            dao.closeDatabase();
            return meadow.equals(prefs.getString("image", null)) && state == DownLoader.FINISH
                    && new File(LockScreenUtils.getDownLoadPath(app), "Green Meadow_cover.jpg").length() > 0;
        });
        // The downloaded bytes must match the server's file exactly.
        assertArrayEquals(ImagePreviewActivityTest.read(new File("stubs/server/data/files/pano2.jpg")), ImagePreviewActivityTest.read(new File(meadow)));
        // With only the new panorama and its cover left, the replaced Blue Sky file is no longer
        // in the folder.
        assertEquals(2, new File(LockScreenUtils.getDownLoadPath(app)).list().length); // panorama and cover
        // The server must count exactly one more download of entry 2.
        ImagePreviewActivityTest.waitForCount(2, "downCount", downloads + 1);

        // The view still holds the old bitmap here; another newIntent must load the new preference
        // into it.
        Bitmap before = shownBitmap(controller.get());
        controller.newIntent(new Intent(app, LockScreenActivity.class));
        VrPanoramaView view = (VrPanoramaView) controller.get().findViewById(R.id.pano_view);
        StandInServer.waitFor(() -> view.getBitmap() != before);
        BitmapFactory.Options asShown = new BitmapFactory.Options();
        // RGB_565 decoding gives the expected pixel the same precision as the bitmap the view
        // shows.
        asShown.inPreferredConfig = Bitmap.Config.RGB_565;
        assertEquals(BitmapFactory.decodeFile(meadow, asShown).getPixel(100, 50), view.getBitmap().getPixel(100, 50));
        // Not due again yet.
        controller.newIntent(new Intent(app, LockScreenActivity.class));
        // The change has just happened, so fewer than three hours have passed and the meadow
        // stays.
        assertEquals(meadow, prefs.getString("image", null));
    }

    /** The change-image job's DownLoader (size unknown, as it makes it): paused, it stops; started again, it completes the file. */
    @Test
    public void changeImageDownLoaderPausesAndResumes() throws Exception {
        String url = System.getProperty("vrlockscreen.server") + "/files/pano1.jpg";
        byte[] whole = ImagePreviewActivityTest.read(new File("stubs/server/data/files/pano1.jpg"));
        File file = new File(LockScreenUtils.getDownLoadPath(app), "Paused.jpg");
        // The same URL is given twice, with one thread and a size of 0.
        DownLoader loader = new DownLoader(url, url, file.getPath(), "Paused", 1, 0, app, null, null);
        // Stored progress for this URL is cleared first, so the download starts from byte zero
        // rather than resuming an earlier run.
        loader.deleteAllInfo();
        loader.getDownloadInfo();
        loader.download();
        loader.pause();
        // The 500 ms sleep gives the worker time to stop and record PAUSE; the file must still be
        // incomplete.
        Thread.sleep(500);
        assertEquals(DownLoader.PAUSE, loader.state);
        assertFalse(Arrays.equals(whole, ImagePreviewActivityTest.read(file)));
        // A second download() continues from the stored progress and must end with the whole file.
        loader.download();
        StandInServer.waitFor(() -> loader.state == DownLoader.FINISH);
        assertArrayEquals(whole, ImagePreviewActivityTest.read(file));

        // Two threads for a size not known: one range, and both loaders' states stored.
        String url3 = System.getProperty("vrlockscreen.server") + "/files/pano3.jpg";
        File file3 = new File(LockScreenUtils.getDownLoadPath(app), "Two.jpg");
        DownLoader two = new DownLoader(url3, url3, file3.getPath(), "Two", 2, 0, app, null, null);
        two.getDownloadInfo();
        two.download();
        StandInServer.waitFor(() -> two.state == DownLoader.FINISH);
        assertArrayEquals(ImagePreviewActivityTest.read(new File("stubs/server/data/files/pano3.jpg")), ImagePreviewActivityTest.read(file3));
        DownloadDao dao = DownloadDao.getInstance();
        dao.openDatabase();
        // Two threads were asked for, but with the size unknown only one range row is stored; the
        // first loader's FINISH state must still be there too.
        assertEquals(1, dao.getInfos(url3).size());
        assertEquals(DownLoader.FINISH, dao.getOneState(url3));
        assertEquals(DownLoader.FINISH, dao.getOneState(url));
        dao.closeDatabase();
    }

    /** While it shows, LocalService keeps Home on it; the lock is lifted for the password screen and on unlock. */
    @Test
    public void homeKeyLockedWhileShowing() {
        ServiceController<LocalService> service = Robolectric.buildService(LocalService.class).create();
        // The service is created but not started, and bindService is made to return its own binder
        // so the activity binds to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocalService.class), service.get().onBind(null));
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        prefs.edit().putString("password_type", "2").putString("pin_password", "1234").commit();
        ActivityController<LockScreenActivity> controller = Robolectric.buildActivity(LockScreenActivity.class).setup();
        LockScreenActivity activity = controller.get();
        int before = windows.getViews().size();
        // Running the posted main-thread work completes the bind; the service then holds this
        // activity, and a start request is queued.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(activity, service.get().lockedActivity);
        assertEquals(LocalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        service.startCommand(0, 1); // Android runs the start
        // The start adds exactly one window, the Home lock.
        assertEquals(before + 1, windows.getViews().size());

        activity.findViewById(R.id.lock_unlock).performClick();
        assertEquals(before, windows.getViews().size()); // lifted before the PIN screen opens
        // The unlock click also stops the service.
        assertEquals(LocalService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 0, null);
        // Coming back to the lock screen must bind and start the service again, and the next start
        // command re-adds the window.
        controller.pause().resume(); // back on the lock screen after a wrong PIN
        shadowOf(Looper.getMainLooper()).idle();
        service.startCommand(0, 2);
        assertEquals(before + 1, windows.getViews().size());

        activity.findViewById(R.id.lock_unlock).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 1, null);
        assertTrue(activity.isFinishing());
        // A success result finishes the activity and removes the lock window.
        assertEquals(before, windows.getViews().size());
    }
}

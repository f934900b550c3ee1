/*
 * Shows the lock screen over the keyguard and decides how it is dismissed. onCreate and each
 * onNewIntent run showLockScreen, which may ask for a new panorama, decodes the current one on a
 * background task, refreshes the clock and weather, and may play a sound. Network replies come
 * back through serverListener and weatherListener, told apart by request id. unlock() reads the
 * password type and either finishes at once or starts a password screen for a result. unlockDone
 * is the single exit: it releases the Home lock, plays feedback, may open the gallery and
 * finishes. The Home lock is held through a bound LocalService from onResume until another screen
 * opens.
 */
package com.zaldavo.vrlockscreen.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.bean.ImageBean;
import com.zaldavo.vrlockscreen.bean.RecommendBean;
import com.zaldavo.vrlockscreen.core.FingerprintCore;
import com.zaldavo.vrlockscreen.download.DownLoader;
import com.zaldavo.vrlockscreen.nohttp_103.CallServer;
import com.zaldavo.vrlockscreen.nohttp_103.HttpListener;
import com.zaldavo.vrlockscreen.services.LocalService;
import com.zaldavo.vrlockscreen.sql.DownloadDao;
import com.zaldavo.vrlockscreen.statusbar.StatusBarView;
import com.zaldavo.vrlockscreen.utils.Constant;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;
import com.zaldavo.vrlockscreen.utils.TimeUtil;
import com.zaldavo.vrlockscreen.utils.Utils;
import com.zaldavo.vrlockscreen.utils.Weather;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.Response;
import com.yolanda.nohttp.tools.NetUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The lock screen: the chosen panorama with clock, weather and status bar. Unlocking follows the
 * pref "password_type". The static fields keep the last time and weather for the preview screens.
 */
public class LockScreenActivity extends Activity {

    /**
     * Refreshed by every showTime call, so other screens can show the lock screen's last time.
     */
    public static String nowTimeLock = "";
    public static String nowDayLock = "";
    public static String nowWeekLock = "";
    /**
     * Weather icon code, temperature and text, written by weatherListener; static, so a new
     * instance shows the last weather before its own requests return.
     */
    public static String nowTemImgLock = "";
    public static String nowTemTextLock = "";
    public static String nowTemCodeLock = "";

    /**
     * Request code for both password screens; onActivityResult unlocks only for this code together
     * with result 1.
     */
    private static final int REQUEST_UNLOCK = 1;
    /**
     * Fallback when no downloaded or picked image is available; openImage tells it apart by this
     * exact name.
     */
    private static final String ASSET_IMAGE = "local.jpg";
    /**
     * change_image_time "0".."3" = off, 3, 6 and 12 hours.
     */
    private static final int[] CHANGE_IMAGE_HOURS = {0, 3, 6, 12};

    private SharedPreferences sharedPreferences;
    private VrPanoramaView panoWidgetView;
    /**
     * Shared by every load; set to mono input in initViews before the first load.
     */
    private VrPanoramaView.Options panoOptions = new VrPanoramaView.Options();
    /**
     * The bitmap last handed to the panorama view; while it is non-null and the source is
     * unchanged, loadPano skips decoding.
     */
    private Bitmap panoBmp = null;
    /**
     * Only the newest task is kept; loadPano cancels the old one before starting another.
     */
    private ImageLoaderTask imageLoaderTask = null;
    private TextView todayTime, todayTem, todayTemCode, todayDay, todayWeek;
    private ImageView todayImg;
    private StatusBarView statusBarView;
    private GestureDetector gestureDetector;
    /**
     * Created lazily in onResume, and only while a fingerprint password is active.
     */
    private FingerprintCore fingerprintCore = null;

    /**
     * What the panorama view shows: a file path, a content uri or the asset name.
     */
    private String shownSource = null;
    /**
     * Local path of the shown panorama, null for the asset or a picked content uri.
     */
    private String currentImage = null;
    /**
     * Set by the gallery button; cleared when a password screen fails or is cancelled, so a later
     * unlock does not open the gallery.
     */
    private boolean openGalleryAfterUnlock = false;
    /**
     * Stops a late forecast reply from overwriting the current weather; reset by every
     * loadWeather.
     */
    private boolean nowWeatherLoaded = false;
    /**
     * The server's share texts (testupdate) for the gallery.
     */
    private String shareTitle = "", shareDescription = "";
    /**
     * The last interval change's download; its panorama shows once it is no longer downloading.
     */
    private static DownLoader changeImageLoader = null;
    private LocalService localService = null;
    /**
     * True from a successful bindService until releaseHomeKey; the connection callback checks it,
     * so a connection arriving after release does nothing.
     */
    private boolean homeKeyBound = false;

    /**
     * Registered only between onResume and onPause, so the clock ticks each minute only while the
     * screen is visible.
     */
    private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showTime();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows above the keyguard, dismisses a keyguard that has no secure lock, and hides the
        // status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_lock_screen);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Must run before showLockScreen, because showTime and showWeather write into the views
        // found here.
        initViews();
        showLockScreen();
        // Request id 3 fetches the share texts for the gallery; serverListener stores them.
        CallServer.getRequestInstance().add(this, 3, LockScreenUtils.serverhead(NoHttp.createJsonObjectRequest(Constant.testupdate), null), serverListener, true, false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The service starts this screen again on every screen-off.
        setIntent(intent);
        // showLockScreen reads getIntent(), so the new intent must be set first; the panorama is
        // decoded again only when its source changed.
        showLockScreen();
    }

    private void initViews() {
        panoWidgetView = (VrPanoramaView) findViewById(R.id.pano_view);
        panoWidgetView.setFullscreenButtonEnabled(false);
        panoWidgetView.setVrModeButtonEnabled(false);
        panoWidgetView.setInfoButtonEnabled(false);
        // Every panorama is loaded as a single image rather than a stereo pair.
        panoOptions.inputType = VrPanoramaView.Options.TYPE_MONO;

        Typeface thintypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
        Typeface normaltypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
        todayTime = (TextView) findViewById(R.id.time);
        todayTime.setTypeface(thintypeFace);
        todayImg = (ImageView) findViewById(R.id.today_temperature_img);
        todayTem = (TextView) findViewById(R.id.today_temperature);
        todayTem.setTypeface(normaltypeFace);
        todayTemCode = (TextView) findViewById(R.id.today_temperature_code);
        todayTemCode.setTypeface(normaltypeFace);
        todayDay = (TextView) findViewById(R.id.today_day);
        todayDay.setTypeface(normaltypeFace);
        todayWeek = (TextView) findViewById(R.id.today_week);
        todayWeek.setTypeface(normaltypeFace);
        statusBarView = (StatusBarView) findViewById(R.id.status_bar);

        findViewById(R.id.lock_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unlock();
            }
        });
        findViewById(R.id.lock_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery leads on to the settings, so it opens only after unlocking.
                openGalleryAfterUnlock = true;
                unlock();
            }
        });
        // 80 dp in pixels; at density 3 an upward swipe must cover more than 240 px.
        final float minDistance = 80 * getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only an upward fling longer than minDistance and more vertical than horizontal
                // unlocks; e1 can be null when the down event was not seen.
                if (e1 != null && e1.getY() - e2.getY() > minDistance && Math.abs(velocityY) > Math.abs(velocityX)) {
                    unlock();
                    return true;
                }
                return false;
            }
        });
    }

    private void showLockScreen() {
        Intent intent = getIntent();
        // A picked local image from the intent is stored in Utils.LOCAL_IMAGE_URL, where it stays
        // the fallback for later showings.
        if (intent != null && intent.getBooleanExtra("local_image", false)
                && intent.getStringExtra("local_image_url") != null) {
            Utils.LOCAL_IMAGE_URL = intent.getStringExtra("local_image_url");
        }
        // This only sends a request; any new image is set later in serverListener, so the loadPano
        // below still uses the current one.
        changeImageIfDue();
        loadPano();
        showTime();
        showWeather();
        loadWeather();
        // "1" plays the notification sound each time the screen is shown; the default "0" stays
        // silent.
        if ("1".equals(sharedPreferences.getString("ringtone_list", "0"))) {
            playNotificationSound();
        }
    }

    /**
     * Pref "image" when that file exists and is not still downloading, else the picked local
     * image, else the bundled asset.
     */
    private void loadPano() {
        String image = sharedPreferences.getString("image", null);
        String source;
        // changeImage points "image" at its target before the download ends, so while
        // changeImageLoader is downloading the fallback is shown rather than a partial file.
        if (image != null && new File(image).isFile() && (changeImageLoader == null || !changeImageLoader.isDownloading())) {
            source = image;
            currentImage = image;
        } else {
            source = Utils.LOCAL_IMAGE_URL != null ? Utils.LOCAL_IMAGE_URL : ASSET_IMAGE;
            currentImage = null;
        }
        // The same source is already decoded, which keeps repeated screen-off showings from
        // decoding again.
        if (source.equals(shownSource) && panoBmp != null) {
            return;
        }
        shownSource = source;
        // cancel(true) makes the old task end in onCancelled, which recycles its bitmap, instead
        // of in onPostExecute.
        if (imageLoaderTask != null) {
            imageLoaderTask.cancel(true);
        }
        imageLoaderTask = new ImageLoaderTask();
        imageLoaderTask.execute(source);
    }

    private InputStream openImage(String source) throws IOException {
        // Checked in order: the exact asset name, then content: or file: URIs through the
        // resolver, and anything else as a plain file path.
        if (source.equals(ASSET_IMAGE)) {
            return getAssets().open(ASSET_IMAGE);
        } else if (source.startsWith("content:") || source.startsWith("file:")) {
            return getContentResolver().openInputStream(Uri.parse(source));
        }
        return new FileInputStream(source);
    }

    /**
     * Decodes the panorama off the main thread, halved until it is at most 4096 pixels wide.
     */
    class ImageLoaderTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... sources) {
            InputStream istr = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // First pass reads only the dimensions; the stream is closed and opened again
                // because this pass consumed it.
                options.inJustDecodeBounds = true;
                istr = openImage(sources[0]);
                BitmapFactory.decodeStream(istr, null, options);
                istr.close();
                int sampleSize = 1;
                // Doubles until the sampled width is at most 4096: an 8192 px wide image gives
                // 8192/1 > 4096, then 8192/2 = 4096, so sampleSize 2.
                while (options.outWidth / sampleSize > 4096) {
                    sampleSize *= 2;
                }
                options = new BitmapFactory.Options();
                options.inSampleSize = sampleSize;
                // RGB_565 uses two bytes per pixel instead of four and drops alpha, which a
                // panorama does not need.
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                istr = openImage(sources[0]);
                return BitmapFactory.decodeStream(istr, null, options);
            } catch (IOException e) {
                // An unreadable source yields null, and onPostExecute then keeps the current
                // panorama.
                return null;
            } finally {
                try {
                    if (istr != null) {
                        istr.close();
                    }
                } catch (IOException e) {
                }
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            // The activity is going away and the bitmap will not be shown, so it is freed at once.
            if (isFinishing()) {
                bitmap.recycle();
                return;
            }
            // The old bitmap is left to the collector: the view may still draw it.
            panoWidgetView.loadImageFromBitmap(bitmap, panoOptions);
            panoBmp = bitmap;
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            // A cancelled decode that still produced a bitmap frees it here, since nothing else
            // holds it.
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * When the chosen interval has passed, asks the server's list (what 2) for the panorama after
     * the current one. With change_image_wifi set, this waits for Wi-Fi.
     */
    private void changeImageIfDue() {
        // Request id 2; serverListener checks again whether a change is due when the reply
        // arrives.
        if (isChangeImageDue()) {
            CallServer.getRequestInstance().add(this, 2, LockScreenUtils.serverhead(NoHttp.createJsonObjectRequest(Constant.INDEX), null), serverListener, true, false);
        }
    }

    private boolean isChangeImageDue() {
        // Index 0 (off), or any value outside 1..3, turns automatic changes off.
        int index = Integer.parseInt(sharedPreferences.getString("change_image_time", "0"));
        if (index <= 0 || index >= CHANGE_IMAGE_HOURS.length) {
            return false;
        }
        long now = System.currentTimeMillis();
        long last = sharedPreferences.getLong("last_change_image_time", 0);
        if (last == 0) {
            // The interval counts from the first time it is seen switched on.
            sharedPreferences.edit().putLong("last_change_image_time", now).commit();
            return false;
        }
        // Index 2 needs 6 h, that is 21,600,000 ms, since the last change; with change_image_wifi
        // on and no Wi-Fi it stays due and is tried again on the next showing.
        return now - last >= CHANGE_IMAGE_HOURS[index] * 3600000L
                && !(sharedPreferences.getBoolean("change_image_wifi", false) && !NetUtil.isWifiConnected());
    }

    /**
     * Saves the list's panorama after the one in use (the one whose URL and title name pref
     * "image"; the first when none does) as Set does: old records and files cleared, cover and
     * panorama downloaded, the download counted.
     */
    private void changeImage(List<RecommendBean> beans) {
        boolean chinese = LockScreenUtils.isChineseLanguage(this);
        String image = sharedPreferences.getString("image", null);
        int next = 0;
        // Each entry's would-be save path is compared with the pref; without a match next stays 0,
        // and with three entries and a match at index 2 it wraps to 0.
        for (int i = 0; i < beans.size(); i++) {
            if (LockScreenUtils.checkSDFilePath(this, beans.get(i).getImg(), chinese ? beans.get(i).getTitle() : beans.get(i).getEnTitle()).equals(image)) {
                next = (i + 1) % beans.size();
            }
        }
        RecommendBean bean = beans.get(next);
        String title = chinese ? bean.getTitle() : bean.getEnTitle();
        String target = LockScreenUtils.checkSDFilePath(this, bean.getImg(), title);
        // Stored in the static field so loadPano, even in a new instance, can tell that this file
        // is still downloading.
        changeImageLoader = new DownLoader(bean.getImg(), bean.getSquareThumbUrl(), target, title, 1, 0, getApplicationContext(), null, null);
        // Old records and files are cleared before the new download info is created and the cover
        // and panorama are fetched.
        changeImageLoader.deleteAllInfo();
        LockScreenUtils.deleteAllFiles(this);
        changeImageLoader.getDownloadInfo();
        changeImageLoader.downloadCover(bean.getSquareThumbUrl(), LockScreenUtils.checkSDFilePath(this, bean.getSquareThumbUrl(), title + "_cover"));
        changeImageLoader.download();
        // Resets the interval clock and names the new target at once; loadPano's download check
        // covers the time until the file is complete.
        sharedPreferences.edit().putString("image", target).putLong("last_change_image_time", System.currentTimeMillis()).commit();

        // Reports the download to the server with id 4; no listener is given, so the reply is not
        // read.
        Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.DOWNLOAD, RequestMethod.POST);
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("id", bean.getId() + "");
        maps.put("timestamp", System.currentTimeMillis() + "");
        request.add("id", maps.get("id"));
        request.add("timestamp", maps.get("timestamp"));
        CallServer.getRequestInstance().add(this, 4, LockScreenUtils.serverhead(request, maps), null, true, false);
    }

    /**
     * The server's list (what 2) while a change is still due, and the share texts (what 3).
     */
    private HttpListener<JSONObject> serverListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            try {
                // Any status other than "success" drops the reply; malformed JSON is dropped by
                // the catch below.
                if (!response.get().getString("status").equals("success")) {
                    return;
                }
                JSONObject data = response.get().getJSONObject("data");
                // Checked again because time has passed since the request; a reply that arrives
                // when no change is due is ignored.
                if (what == 2 && isChangeImageDue()) {
                    List<RecommendBean> beans = JSON.parseArray(data.getJSONArray("vrImgList").toString(), RecommendBean.class);
                    if (!beans.isEmpty()) {
                        changeImage(beans);
                    }
                } else if (what == 3) {
                    shareTitle = data.getString("share_title");
                    shareDescription = data.getString("share_desc");
                }
            } catch (JSONException e) {
            }
        }

        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        }
    };

    /**
     * Downloaded panoramas in LockScreenUtils.getFiles order, without the asset.
     */
    private List<String> getPanoramaPaths() {
        List<String> paths = new ArrayList<String>();
        List<ImageBean> files = LockScreenUtils.getFiles(this);
        for (ImageBean bean : files) {
            // Leaves out the bundled asset's cover entry, so an empty list means nothing has been
            // downloaded.
            if (!bean.getPath().equals("local_cover.jpg")) {
                paths.add(bean.getPath());
            }
        }
        LockScreenUtils.cleanBitmapList(files);
        return paths;
    }

    private void showTime() {
        nowTimeLock = TimeUtil.getTime();
        nowDayLock = TimeUtil.getCurDayOne(this);
        nowWeekLock = TimeUtil.getCurDayDetail(this, TimeUtil.getCurDay());
        todayTime.setText(nowTimeLock);
        todayDay.setText(nowDayLock);
        todayWeek.setText(nowWeekLock);
    }

    private void showWeather() {
        if (!nowTemImgLock.equals("") && !nowTemTextLock.equals("") && !nowTemCodeLock.equals("")) {
            // The weather code picks the mipmap named "img" plus that code.
            todayImg.setImageResource(getResources().getIdentifier("img" + nowTemImgLock, "mipmap", getPackageName()));
            todayTem.setText(nowTemTextLock + "℃");
            todayTemCode.setText(nowTemCodeLock);
        }
    }

    /**
     * Asks for today's forecast (what 0) and the current weather (what 1), by the last known
     * location when there is one, else by IP.
     */
    private void loadWeather() {
        if (!NetUtil.isNetworkAvailable()) {
            return;
        }
        // Cleared so a forecast from this round can show until the current weather arrives.
        nowWeatherLoaded = false;
        Location location = null;
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers count; with no provider or no last fix, both requests go by IP
        // instead.
        String provider = locationManager == null ? null : locationManager.getBestProvider(new Criteria(), true);
        if (provider != null) {
            location = locationManager.getLastKnownLocation(provider);
        }
        if (location != null) {
            Weather.initWeatherFromLocation(this, location, weatherListener);
            Weather.initNowWeatherFromLocation(this, location, weatherListener);
        } else {
            Weather.initWeatherFromIP(this, weatherListener);
            Weather.initNowWeatherFromIP(this, weatherListener);
        }
    }

    private HttpListener<JSONObject> weatherListener = new HttpListener<JSONObject>() {
        @Override
        public void onSucceed(int what, Response<JSONObject> response) {
            try {
                // Both requests share this listener; what 1 carries the current weather and what 0
                // the daily forecast.
                JSONObject result = response.get().getJSONArray("results").getJSONObject(0);
                if (what == 1) {
                    JSONObject now = result.getJSONObject("now");
                    nowTemImgLock = now.getString("code");
                    nowTemTextLock = now.getString("temperature");
                    nowTemCodeLock = now.getString("text");
                    nowWeatherLoaded = true;
                } else if (what == 0 && !nowWeatherLoaded) {
                    // Today's forecast stands in until the current weather arrives.
                    JSONObject today = result.getJSONArray("daily").getJSONObject(0);
                    nowTemImgLock = today.getString("code_day");
                    nowTemTextLock = today.getString("high");
                    nowTemCodeLock = today.getString("text_day");
                }
                showWeather();
            } catch (JSONException e) {
            }
        }

        @Override
        public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        }
    };

    /**
     * True once FingerAuthActivity made finger_password_type ("1" pattern, "2" PIN) the stored
     * password_type; false when unconfirmed or when another type ("0": no password) was chosen.
     */
    private boolean isFingerPassword() {
        String fingerType = sharedPreferences.getString("finger_password_type", null);
        // Both must hold: a finger type of "2" with password_type "1" gives false, and unlock then
        // uses pattern_password.
        return ("1".equals(fingerType) || "2".equals(fingerType))
                && fingerType.equals(sharedPreferences.getString("password_type", null));
    }

    /**
     * No password, pattern ("1") or PIN ("2"). With a fingerprint password, the finger is read
     * while this screen shows (see onResume) and unlocking here opens its own pattern or PIN.
     */
    private void unlock() {
        String passwordType = sharedPreferences.getString("password_type", null);
        boolean finger = isFingerPassword();
        if ("1".equals(passwordType)) {
            // The fingerprint keys are read only while the fingerprint password is the active one.
            startPasswordScreen("1", sharedPreferences.getString(finger ? "finger_pattern_password" : "pattern_password", null));
        } else if ("2".equals(passwordType)) {
            startPasswordScreen("2", sharedPreferences.getString(finger ? "finger_pin_password" : "pin_password", null));
        } else {
            // Any other type, including null and "0", unlocks without asking.
            unlockDone();
        }
    }

    private void startPasswordScreen(String type, String password) {
        Intent intent;
        if (type.equals("1")) {
            intent = new Intent(this, PatternLockActivity.class);
            intent.putExtra("pattern_password", password);
            intent.putExtra("pattern_line_show", sharedPreferences.getBoolean("pattern_line_show", true));
        } else {
            intent = new Intent(this, PinLockActivity.class);
            intent.putExtra("pin_password", password);
        }
        intent.putExtra("current_image", currentImage);
        // The Home lock is lifted before the password screen opens; if that screen comes back
        // without success, onResume binds again.
        releaseHomeKey();
        startActivityForResult(intent, REQUEST_UNLOCK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both password screens answer 1 when the password was right.
        if (requestCode == REQUEST_UNLOCK && resultCode == 1) {
            // Any other result, including Back on the password screen, keeps the lock screen up.
            unlockDone();
        } else {
            openGalleryAfterUnlock = false;
        }
    }

    private void unlockDone() {
        // Also reached from the fingerprint callback and the no-password path, so the lock is
        // released here as well; after the first call this does nothing.
        releaseHomeKey();
        if ("1".equals(sharedPreferences.getString("un_ringtone_list", "0"))) {
            playNotificationSound();
        }
        // A 100 ms buzz on unlock when the "vibrate" pref is on.
        if (sharedPreferences.getBoolean("vibrate", false)) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(100);
            }
        }
        if (openGalleryAfterUnlock) {
            openGalleryAfterUnlock = false;
            // Started before finish, so the gallery opens from this screen as the lock screen
            // closes.
            openGallery();
        }
        finish();
    }

    private void playNotificationSound() {
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(),
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (RuntimeException e) {
            // A missing or broken sound must not take the lock screen down.
        }
    }

    /**
     * Opens FullImageViewShow on the downloaded panoramas (id -100), or on the bundled asset
     * (id -101) when there are none. The list goes in a 1-element list, as FullImageViewShow
     * unpacks it.
     */
    private void openGallery() {
        ArrayList<RecommendBean> beans = new ArrayList<RecommendBean>();
        String currentUrl = null;
        List<String> paths = getPanoramaPaths();
        // Nothing downloaded: the gallery gets one entry for the bundled asset instead.
        if (paths.isEmpty()) {
            beans.add(new RecommendBean(-101, "local", "local", null, "local_cover.jpg", null));
        }
        for (String path : paths) {
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            String title = dot > 0 ? name.substring(0, dot) : name;
            // The cover sits beside the file, with "_cover" before the extension: /dir/abc.jpg
            // gives /dir/abc_cover.jpg; a name without a dot gives /dir/abc_cover.
            String cover = path.substring(0, path.length() - name.length()) + title + "_cover" + name.substring(title.length());
            beans.add(new RecommendBean(-100, title, title, null, path, new File(cover).exists() ? cover : null));
            // For the panorama on screen, its download URL is looked up by title and passed on as
            // currentUrl.
            if (path.equals(currentImage)) {
                DownloadDao.initializeInstance(this);
                DownloadDao downloadDao = DownloadDao.getInstance();
                downloadDao.openDatabase();
                currentUrl = downloadDao.getUrlString(title);
                downloadDao.closeDatabase();
            }
        }
        // Raw list, because the bean list is nested as its single element.
        ArrayList imageList = new ArrayList();
        imageList.add(beans);
        Intent intent = new Intent(this, FullImageViewShow.class);
        intent.putExtra("fromLockScreenView", true);
        intent.putExtra("currentUrl", currentUrl);
        intent.putParcelableArrayListExtra("imageList", imageList);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_desc", shareDescription);
        startActivity(intent);
    }

    private FingerprintCore.AuthenticateCallback fingerCallback = new FingerprintCore.AuthenticateCallback() {
        @Override
        public void onAuthenticateSuccess() {
            unlockDone();
        }

        @Override
        public void onAuthenticateFailed() {
            Toast.makeText(LockScreenActivity.this, getString(R.string.lock_finger_wrong), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every touch before the views do, and its result is ignored, so the
        // buttons still get their clicks.
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Back does not leave the lock screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * While this screen shows, LocalService keeps Home on it (HomeKeyLocker).
     */
    private ServiceConnection homeKeyConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A connection arriving after releaseHomeKey, or after a failed bind, is ignored.
            if (homeKeyBound) {
                localService = ((LocalService.LocalBinder) service).getService();
                localService.setActivity(LockScreenActivity.this);
                // Started as well as bound, which is why releaseHomeKey both unbinds and stops it.
                startService(new Intent(LockScreenActivity.this, LocalService.class));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            localService = null;
        }
    };

    /**
     * Lifts the Home lock before another screen opens and when this one goes.
     */
    private void releaseHomeKey() {
        // homeKeyBound is cleared first, so repeated calls unbind only once.
        if (homeKeyBound) {
            homeKeyBound = false;
            if (localService != null) {
                localService.onRelease();
                localService = null;
            }
            unbindService(homeKeyConnection);
            stopService(new Intent(this, LocalService.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!homeKeyBound) {
            // If bindService returns false, homeKeyBound stays false and the next onResume tries
            // again.
            homeKeyBound = bindService(new Intent(this, LocalService.class), homeKeyConnection, Context.BIND_AUTO_CREATE);
        }
        LockScreenUtils.hideSystemUI(this);
        statusBarView.registerReceiver();
        registerReceiver(timeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        showTime();
        // The reader runs only while this screen is in front; onPause cancels it.
        if (isFingerPassword()) {
            if (fingerprintCore == null) {
                fingerprintCore = new FingerprintCore(this);
            }
            if (fingerprintCore.isSupport()) {
                fingerprintCore.startAuthenticate(fingerCallback);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        statusBarView.unregisterReceiver();
        // Paired with the registrations in onResume.
        unregisterReceiver(timeReceiver);
        if (fingerprintCore != null) {
            fingerprintCore.cancelAuthenticate();
        }
    }

    @Override
    protected void onDestroy() {
        // Released before the view shuts down, because the activity might otherwise still hold the
        // bound service.
        releaseHomeKey();
        super.onDestroy();
        if (imageLoaderTask != null) {
            imageLoaderTask.cancel(true);
        }
        // The view is stopped before the bitmap is recycled, since until then it may still draw
        // it.
        panoWidgetView.pauseRendering();
        panoWidgetView.shutdown();
        if (panoBmp != null && !panoBmp.isRecycled()) {
            panoBmp.recycle();
            panoBmp = null;
        }
    }
}

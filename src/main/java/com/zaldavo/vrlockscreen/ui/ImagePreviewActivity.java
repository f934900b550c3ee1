/*
 * Shows one panoramic image full screen in a VR panorama view, loaded from either a URL or a local
 * file, with buttons to make it the lock screen wallpaper, share it or like it. onCreate reads the
 * intent extras, then initUi starts a background loader chosen by the source. The loader decodes
 * into the shared panoBmp field, hands it to the view and posts a message to MyHandler, which on
 * the UI thread hides the spinner, fills in time and weather, and closes the screen on failure.
 * Choosing the wallpaper saves its path under the "image" preference, which setBottomLay checks on
 * every resume; like state is kept in ACache under the image id.
 */
package com.zaldavo.vrlockscreen.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.download.DownLoader;
import com.zaldavo.vrlockscreen.nohttp_103.CallServer;
import com.zaldavo.vrlockscreen.utils.ACache;
import com.zaldavo.vrlockscreen.utils.Constant;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;
import com.zaldavo.vrlockscreen.utils.NoDoubleClickListener;
import com.zaldavo.vrlockscreen.utils.TimeUtil;
import com.zaldavo.vrlockscreen.utils.specialKeyListen;
import com.r0adkll.slidr.Slidr;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.tools.NetUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ImagePreviewActivity extends Activity {
    private Context context = this;
    private ACache mCache;
    private AnimationDrawable animationDrawable;
    private TextView todayTime, todayTem, todayTemCode, todayDay, todayWeek, settingText;
    private ImageView todayImg, closeBtn, likeBtn, imageLoading, settingImage;
    private Typeface thintypeFace, normaltypeFace;
    private RelativeLayout settingLay, closeLay, likeLay, shareLay, progress_lay;
    private LinearLayout bottom_lay;
    /**
     * Created in onCreate on the main thread, so the loaders' messages are handled on the UI
     * thread even though they are sent from background threads.
     */
    private MyHandler errorHandle;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private VrPanoramaView panoWidgetView;
    private VrPanoramaView.Options panoOptions = new VrPanoramaView.Options();
    /**
     * At most one task of each kind runs: handleIntentLocal and handleIntentUrl cancel the
     * previous one before starting another, and onDestroy cancels both.
     */
    private ImageLoaderTaskLocal backgroundImageLoaderTaskLocal = null;
    private ImageLoaderTaskUrl backgroundImageLoaderTaskUrl = null;

    /**
     * Server id of the image from the "id" extra; -1 when the extra is absent, which makes
     * downloadCount send nothing. Its decimal string is also the ACache key for the like state.
     */
    private int id = -1;

    private String currentFile = null, currentTitle = null, currentThumbFile = null, currentSettingImage = null, shareTitle, shareDescription;
    private boolean isalreadyExist = false;
    /**
     * Written by whichever loader runs, recycled by the next load and by onDestroy; downloadImage
     * saves it to storage and the wallpaper button waits for it to be non-null when the image
     * comes from a URL.
     */
    private Bitmap panoBmp = null;
    private int positionFromActivity = -1;

    /**
     * Copied from the "state" extra; no code here reads it again.
     */
    private int state;

    /**
     * Content-Length of the last successful URL response, passed on to DownLoader; stays 0 when
     * the header is missing or the image is local.
     */
    private long fileSize = 0l;

    private Animation likeAnimation;

    /**
     * Where the image comes from: 1 means currentFile is a URL, 2 means it is a local file path.
     * Any other value starts no loader, so the spinner keeps running until the screen is left.
     */
    private int fromwhatActivity = 1;
    /**
     * True while the shown image is the saved wallpaper, or when there is no file to save; the
     * wallpaper button does nothing while it is true.
     */
    private boolean isCurrentSetting = false;

    private specialKeyListen mHomeListen = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen with no title; onResume also hides the system bars each time the screen
        // comes back.
        getWindow().setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_preview);
        // Lets the user swipe the screen away as well as using the close button, back key or home
        // key.
        Slidr.attach(this);

        initHomeListen();

        mCache = ACache.get(this);

        // 喜欢的动画
        likeAnimation = AnimationUtils.loadAnimation(this, R.anim.likescaleanim);

        thintypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Thin.ttf");
        normaltypeFace = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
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

        // umeng
        PushAgent.getInstance(context).onAppStart();

        errorHandle = new MyHandler();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();
        // Only a first read; setBottomLay reads this preference again each time it runs.
        currentSettingImage = sharedPreferences.getString("image", null);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // A missing "fromplace" gives 0, which selects neither loader in initUi.
            fromwhatActivity = bundle.getInt("fromplace", 0);
            positionFromActivity = bundle.getInt("position");
            currentFile = bundle.getString("currentFile");
            currentTitle = bundle.getString("currentTitle");
            currentThumbFile = bundle.getString("currentThumb");
            isalreadyExist = bundle.getBoolean("isAlreadyexist");
            state = bundle.getInt("state");

            shareTitle = bundle.getString("share_title");
            shareDescription = bundle.getString("share_desc");
            id = bundle.getInt("id", -1);
        }

        // Must run after the extras are read, because initUi picks the loader from
        // fromwhatActivity and the like icon from id.
        initUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap can be large; recycling it here frees its pixel memory at once instead of
        // waiting for the activity to be collected.
        if (panoBmp != null && !panoBmp.isRecycled()) {
            panoBmp.recycle();
            panoBmp = null;
            System.gc();
        }
        // Rendering is stopped before the view is shut down, and the loaders are cancelled
        // afterwards; their isCancelled checks keep a late decode from reaching the shut-down
        // view.
        panoWidgetView.pauseRendering();
        panoWidgetView.shutdown();
        if (backgroundImageLoaderTaskUrl != null) {
            backgroundImageLoaderTaskUrl.cancel(true);
        }
        if (backgroundImageLoaderTaskLocal != null) {
            backgroundImageLoaderTaskLocal.cancel(true);
        }
    }

    /**
     * Pressing or long-pressing home closes the preview, so it is not left behind the launcher.
     * The listener only reports while running, between onResume and onPause.
     */
    private void initHomeListen() {
        mHomeListen = new specialKeyListen(this);
        mHomeListen.setOnHomeBtnPressListener(new specialKeyListen.OnHomeBtnPressLitener() {
            @Override
            public void onHomeBtnPress() {
                finish();
            }

            @Override
            public void onHomeBtnLongPress() {
                finish();
            }
        });
    }

    private void initUi() {
        panoWidgetView = (VrPanoramaView) findViewById(R.id.pano_view);
        // The view's own fullscreen, VR mode and info buttons are turned off so only this screen's
        // controls remain.
        panoWidgetView.setFullscreenButtonEnabled(false);
        panoWidgetView.setVrModeButtonEnabled(false);
        panoWidgetView.setInfoButtonEnabled(false);

        bottom_lay = (LinearLayout) findViewById(R.id.id_bottom_lay);
        settingLay = (RelativeLayout) findViewById(R.id.image_setting_lay);
        closeBtn = (ImageView) findViewById(R.id.preview_close);
        closeLay = (RelativeLayout) findViewById(R.id.preview_close_lay);
        likeLay = (RelativeLayout) findViewById(R.id.preview_like_lay);
        shareLay = (RelativeLayout) findViewById(R.id.preview_share_lay);
        likeBtn = (ImageView) findViewById(R.id.preview_like);
        settingImage = (ImageView) findViewById(R.id.setting_image);
        settingText = (TextView) findViewById(R.id.setting_image_text);


        progress_lay = (RelativeLayout) findViewById(R.id.progress_lay);
        imageLoading = (ImageView) findViewById(R.id.image_loading);

        // A cached value of "like" shows the liked icon; any other value, or none, shows the
        // unliked one. Example: for id 42 the key is "42".
        if (mCache.getAsString(id + "") != null) {
            if (mCache.getAsString(id + "").equals("like")) {
                likeBtn.setImageResource(R.mipmap.likeed);
            } else {
                likeBtn.setImageResource(R.mipmap.unlike);
            }
        } else {
            likeBtn.setImageResource(R.mipmap.unlike);
        }

        // The loading drawable animates until MyHandler stops it and hides progress_lay once a
        // load ends, whether it worked or not.
        animationDrawable = (AnimationDrawable) imageLoading.getDrawable();
        animationDrawable.start();

        if (fromwhatActivity == 1) {
            handleIntentUrl();
        } else if (fromwhatActivity == 2) {
            handleIntentLocal();
        }

        // Runs after the loader is started; it only depends on the preference and the extras, not
        // on the image having loaded.
        setBottomLay();
        closeLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Time-based guard against a second tap closing twice or reacting to a tap meant
                // for the next screen.
                if (!LockScreenUtils.isFastDoubleClick()) {
                    finish();
                }
            }
        });
        // A press is ignored while this image is already the current one, and while a URL image
        // has not loaded yet (there is nothing to save). isCurrentSetting is recomputed by
        // setBottomLay on every resume.
        settingLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isCurrentSetting && (fromwhatActivity != 1 || panoBmp != null)) {
                    if (fromwhatActivity == 1) {
                        // Without a network the download count and the save to storage are both
                        // skipped, but the preference is still written below.
                        if (NetUtil.isNetworkAvailable()) {
                            downloadCount();
                            downloadImage();
                        }
                    }
                    // Stores the path built from currentFile and currentTitle by checkSDFilePath;
                    // for URL images setBottomLay builds the same value to decide whether this
                    // image is the current wallpaper.
                    editor.putString("image", LockScreenUtils.checkSDFilePath(context, currentFile, currentTitle));
                    editor.commit();
                    settingImage.setImageResource(R.mipmap.setting_image_dis);
                    settingText.setText(getResources().getString(R.string.setted));
                    MobclickAgent.onEvent(ImagePreviewActivity.this, "update_wallpaper");
                    isCurrentSetting = true;
                    // Opens the lock screen so the new wallpaper is seen at once; setResult(1)
                    // tells the caller that something changed.
                    startActivity(new Intent(ImagePreviewActivity.this, LockScreenActivity.class));
                    setResult(1);
                }
            }
        });
        shareLay.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (!LockScreenUtils.isFastDoubleClick()) {
                    if (NetUtil.isNetworkAvailable()) {
                        if (currentFile != null && currentTitle != null) {
                            // The bottom bar is hidden while the share screen is open and shown
                            // again in onActivityResult for request code 33.
                            bottom_lay.setVisibility(View.GONE);
                            Intent intent = new Intent(ImagePreviewActivity.this, ShareDetailActivity.class);
                            intent.putExtra("id", id);
                            intent.putExtra("title", currentTitle);
                            intent.putExtra("share_title", shareTitle);
                            intent.putExtra("share_desc", shareDescription);
                            startActivityForResult(intent, 33);
                            overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
                        }
                    } else {
                        Toast.makeText(ImagePreviewActivity.this, getString(R.string.net_unavilable), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        likeLay.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                if (!LockScreenUtils.isFastDoubleClick()) {
                    if (currentFile != null && currentTitle != null) {
                        String key = id + "";
                        // No cached entry means the image has never been liked on this device. The
                        // cache is only written after the network check, so a tap with no network
                        // leaves it unset and the next tap tries again.
                        if (mCache.getAsString(key) == null) {
                            // 第一次点击
                            if (NetUtil.isNetworkAvailable()) {
                                likeBtn.setImageResource(R.mipmap.likeed);
                                likeBtn.startAnimation(likeAnimation);
                                mCache.put(key, "like");

                                Intent intent = new Intent();
                                intent.putExtra("position", positionFromActivity);
                                // The caller gets back the list position it passed in, so it can
                                // update that entry.
                                setResult(1, intent);

                                // 网络访问，喜欢的照片
                                Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.LIKE + "?id=" + key);
                                Map<String, String> maps = new HashMap<String, String>();
                                maps.put("id", key);
                                // The id is sent both in the query string and in the map given to
                                // serverhead; no listener is passed, so the response is not used
                                // here.
                                LockScreenUtils.serverhead(request, maps);
                                CallServer.getRequestInstance().add(ImagePreviewActivity.this, 0, request, null, true, false);
                            } else {
                                Toast.makeText(ImagePreviewActivity.this, getString(R.string.net_unavilable), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // A value of "like" means it is already liked and a tap changes
                            // nothing; likes cannot be taken back from this screen.
                            if (mCache.getAsString(key).equals("like")) {
                                // 已点过喜欢 do nothing
                            } else {
                                // 取消喜欢 重新点
                                if (NetUtil.isNetworkAvailable()) {
                                    likeBtn.setImageResource(R.mipmap.likeed);
                                    likeBtn.startAnimation(likeAnimation);
                                    mCache.put(key, "like");

                                    Intent intent = new Intent();
                                    intent.putExtra("position", positionFromActivity);
                                    setResult(1, intent);

                                    // 网络访问，喜欢的照片
                                    Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.LIKE + "?id=" + key);
                                    Map<String, String> maps = new HashMap<String, String>();
                                    maps.put("id", key);
                                    LockScreenUtils.serverhead(request, maps);
                                    CallServer.getRequestInstance().add(ImagePreviewActivity.this, 0, request, null, true, false);
                                } else {
                                    Toast.makeText(ImagePreviewActivity.this, getString(R.string.net_unavilable), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Decides whether the wallpaper button is enabled by comparing the saved "image" path with
     * this image's path: for URL images the path is built by checkSDFilePath, for local images it
     * is currentFile itself. With no saved wallpaper the button is enabled unless there is no file
     * at all, since then there is nothing to save.
     */
    private void setBottomLay() {
        currentSettingImage = sharedPreferences.getString("image", null);
        if (currentSettingImage != null) {
            String temp = null;
            if (fromwhatActivity == 1) {
                temp = LockScreenUtils.checkSDFilePath(context, currentFile, currentTitle);
            } else if (fromwhatActivity == 2) {
                temp = currentFile;
            }
            if (currentSettingImage.equals(temp)) {
                isCurrentSetting = true;
                settingImage.setImageResource(R.mipmap.setting_image_dis);
                settingText.setText(getResources().getString(R.string.setted));
            } else {
                isCurrentSetting = false;
                settingImage.setImageResource(R.mipmap.setting_image);
                settingText.setText(getResources().getString(R.string.setting));
            }
        } else {
            if (currentFile == null) {
                isCurrentSetting = true;
                settingImage.setImageResource(R.mipmap.setting_image_dis);
                settingText.setText(getResources().getString(R.string.setted));
            } else {
                isCurrentSetting = false;
                settingImage.setImageResource(R.mipmap.setting_image);
                settingText.setText(getResources().getString(R.string.setting));
            }
        }
    }

    private void downloadCount() {
        // Without a server id there is nothing to count, so no request is made.
        if (id != -1) {
            // 下载统计
            Request<JSONObject> request = NoHttp.createJsonObjectRequest(Constant.DOWNLOAD, RequestMethod.POST);
            Map<String, String> maps = new HashMap<String, String>();
            maps.put("id", id + "");
            // The same id and timestamp go into the POST body and into the map handed to
            // serverhead, and the request returned by serverhead is the one sent.
            maps.put("timestamp", System.currentTimeMillis() + "");
            request.add("id", id + "");
            request.add("timestamp", maps.get("timestamp"));
            request = LockScreenUtils.serverhead(request, maps);
            CallServer.getRequestInstance().add(this, 0, request, null, true, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LockScreenUtils.hideSystemUI(this);
        MobclickAgent.onResume(this);
        // Runs on every resume so the button matches the saved preference after coming back from
        // the lock screen or another screen.
        setBottomLay();

        // Paired with stop in onPause, so home presses are only reported while this screen is in
        // front.
        mHomeListen.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        mHomeListen.stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 33 is the request code used for the share screen; the bottom bar it hid is shown again
        // whatever the result.
        if (requestCode == 33) {
            bottom_lay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnvalue = false;
        switch (keyCode) {
            // Back always closes the preview and the event is consumed; all other keys go to the
            // default handling.
            case KeyEvent.KEYCODE_BACK:
                finish();
                returnvalue = true;
                break;
            default:
                returnvalue = super.onKeyDown(keyCode, event);
                break;
        }
        return returnvalue;
    }

    // 下载当前的大图和封面图
    private void downloadImage() {
        // Called only for URL images, after panoBmp has loaded and with a network. No download
        // path or no title means nothing is saved.
        String root = LockScreenUtils.getDownLoadPath(context);
        if (root != null && currentTitle != null) {
            String type = judgeImage(currentFile);
            // Example: title "lake" and a file ending "lake.JPG" give root + "/lake.jpg"; the
            // cover of the thumbnail ".../t.png" becomes root + "/lake_cover.png". When the name
            // has none of the listed extensions judgeImage gives "" and the name has no extension.
            final String target = root + "/" + currentTitle + type;
            final String thumbtarget = root + "/" + currentTitle + "_cover" + judgeImage(currentThumbFile);
            final DownLoader downLoader = new DownLoader(currentFile, currentThumbFile, target, currentTitle, 1, fileSize, context, null, editor);

            // 重新对下表做judgement
            downLoader.deleteAllInfo();
            LockScreenUtils.deleteAllFiles(this);
            downLoader.getDownloadInfo();
            // 判断cover是否已经存在
            File file = new File(thumbtarget);
            // The cover is only downloaded when no file exists yet at its target, so choosing the
            // same image again does not fetch it a second time.
            if (!file.exists()) {
                downLoader.downloadCover(currentThumbFile, thumbtarget);
            }
            // The downloader's database is closed before the main image is written; the image
            // itself is written from the decoded bitmap in memory, not downloaded again here.
            downLoader.closeDB();

            LockScreenUtils.saveBitmapToSD(ImagePreviewActivity.this, currentFile, target, panoBmp);
        }
    }

    /**
     * Returns the extension with its dot, lowercased, of the last path segment ending in a dot and
     * one of the listed extensions. Returns "" when no segment does.
     */
    private String judgeImage(String path) {
        // Segments are checked from last to first and the regex must match a whole segment, so
        // "x.jpg?v=1" does not match while "b.png" in "a/b.png/c" does, giving ".png". Mixed case
        // such as "Jpg" is not in the list and does not match.
        String[] spilt = path.split("/");

        String s = "";
        for (int i = spilt.length - 1; i >= 0; i--) {
            if (spilt[i].matches("(.*)\\.(jpg|png|jpeg|JPG|PNG|JPEG)")) {
                // For "view.PNG" this gives ".png", for "view.jpeg" ".jpeg".
                String type = spilt[i].substring(spilt[i].lastIndexOf('.'));
                s = type.toLowerCase();
                break;
            }
        }
        return s;
    }

    private void handleIntentLocal() {
        // Both sources are shown as a single mono panorama, not as a stereo pair.
        panoOptions.inputType = VrPanoramaView.Options.TYPE_MONO;
        if (backgroundImageLoaderTaskLocal != null) {
            backgroundImageLoaderTaskLocal.cancel(true);
        }
        Uri file = null;
        // A path that does not exist on disk leaves the Uri null, and the loader then shows the
        // bundled default image instead of failing.
        if (currentFile != null) {
            File localFile = new File(currentFile);
            if (localFile.exists()) {
                file = Uri.parse(currentFile);
            }
        }
        backgroundImageLoaderTaskLocal = new ImageLoaderTaskLocal();
        backgroundImageLoaderTaskLocal.execute(Pair.create(file, panoOptions));
    }

    // 读取网络请求的数据
    private void handleIntentUrl() {
        panoOptions.inputType = VrPanoramaView.Options.TYPE_MONO;
        if (backgroundImageLoaderTaskUrl != null) {
            backgroundImageLoaderTaskUrl.cancel(true);
        }
        // With no URL no task is started, and the spinner keeps running.
        if (currentFile != null) {
            Uri file = Uri.parse(currentFile);
            backgroundImageLoaderTaskUrl = new ImageLoaderTaskUrl();
            backgroundImageLoaderTaskUrl.execute(Pair.create(file, panoOptions));
        }
    }

    /**
     * Decodes a local file, or the bundled default when no Uri is given, and hands it to the
     * panorama view. A file that cannot be opened or decoded ends the preview through closePano.
     */
    class ImageLoaderTaskLocal extends AsyncTask<Pair<Uri, VrPanoramaView.Options>, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Pair<Uri, VrPanoramaView.Options>... fileInformation) {
            HttpURLConnection conn = null;
            VrPanoramaView.Options panoOptions = null;  // It's safe to use null VrPanoramaView.Options.
            InputStream istr = null;
            if (fileInformation == null || fileInformation.length < 1
                    || fileInformation[0] == null || fileInformation[0].first == null) {
                // 加载默认图片
                AssetManager assets = getAssets();
                // The default asset is decoded with null options, so the view uses its own
                // defaults.
                try {
                    istr = assets.open("local_cover.jpg");
                } catch (IOException e) {
                }
            } else {
                try {
                    // The Uri was parsed from a plain path, so getPath gives that path back.
                    istr = new FileInputStream(new File(fileInformation[0].first.getPath()));
                    panoOptions = fileInformation[0].second;
                } catch (IOException e) {
                }
            }

            // The previous bitmap is freed before decoding a new one, so two full panoramas are
            // never kept at once by this field.
            if (panoBmp != null) {
                panoBmp.recycle();
                panoBmp = null;
            }

            if (istr != null) {
                panoBmp = BitmapFactory.decodeStream(istr);
                // Once onDestroy has cancelled the task its view is shut down and is handed
                // nothing. A stream that does not decode fails like one that does not open.
                if (panoBmp != null && !isCancelled()) {
                    setPano(panoBmp, panoOptions);
                } else if (!isCancelled()) {
                    closePano();
                }
            } else {
                closePano();
            }
            // The stream is closed whether or not decoding worked; close errors are ignored
            // because the bitmap is already decoded by then.
            try {
                if (conn != null) {
                    conn.disconnect();
                }
                if (istr != null) {
                    istr.close();
                }
            } catch (IOException e) {

            }
            // The result is always true and nothing reads it; success or failure is reported only
            // through the message sent by setPano or closePano.
            return true;
        }
    }

    /**
     * Downloads and decodes the image at currentFile, the same address that was passed in as the
     * Uri, and hands it to the panorama view. A connection error, a status other than 200 or a
     * body that does not decode ends the preview through closePano.
     */
    class ImageLoaderTaskUrl extends AsyncTask<Pair<Uri, VrPanoramaView.Options>, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Pair<Uri, VrPanoramaView.Options>... fileInformation) {
            HttpURLConnection conn = null;
            VrPanoramaView.Options panoOptions = null;  // It's safe to use null VrPanoramaView.Options.
            InputStream istr = null;
            if (fileInformation == null || fileInformation.length < 1
                    || fileInformation[0] == null || fileInformation[0].first == null) {
                // 加载默认图片
                AssetManager assets = getAssets();
                try {
                    istr = assets.open("local_cover.jpg");
                } catch (IOException e) {
                }
            } else {
                try {
                    URL url = new URL(currentFile);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    // Asking for an unencoded body means Content-Length is the byte size of the
                    // image itself, which is what fileSize is meant to hold.
                    conn.setRequestProperty("Accept-Encoding", "identity");
                    // Only the connect step is limited to 5000 ms; reading the body has no limit
                    // set here.
                    conn.setConnectTimeout(5000);
                    int code = conn.getResponseCode();
                    if (code == 200) {
                        String leng = conn.getHeaderField("Content-Length");
                        if (leng != null) {
                            // Example: a header of "2097152" sets fileSize to 2097152; a missing
                            // header keeps the previous value.
                            fileSize = Long.parseLong(leng);
                        }
                        istr = conn.getInputStream();
                        panoOptions = fileInformation[0].second;
                    }
                } catch (IOException e) {
                }
            }
            // Same as the local task: the old bitmap is freed before decoding the new one.
            if (panoBmp != null) {
                panoBmp.recycle();
                panoBmp = null;
            }

            if (istr != null) {
                panoBmp = BitmapFactory.decodeStream(istr);
                // Once onDestroy has cancelled the task its view is shut down and is handed
                // nothing. A stream that does not decode fails like one that does not open.
                if (panoBmp != null && !isCancelled()) {
                    setPano(panoBmp, panoOptions);
                } else if (!isCancelled()) {
                    closePano();
                }
            } else {
                closePano();
            }
            try {
                if (conn != null) {
                    // The connection is released after the stream is closed or not opened, on
                    // every path through the method.
                    conn.disconnect();
                }
                if (istr != null) {
                    istr.close();
                }
            } catch (IOException e) {

            }
            return true;
        }
    }

    /**
     * Called from the background loaders: message 2 makes MyHandler show an error and finish. The
     * view is still given panoBmp, which may be null here.
     */
    private void closePano() {
        Message msg = errorHandle.obtainMessage();
        msg.what = 2;
        errorHandle.sendMessage(msg);
        // panoOptions here is the activity field, not the loader's local options.
        panoWidgetView.loadImageFromBitmap(panoBmp, panoOptions);
    }

    /**
     * Message 1 only makes MyHandler hide the spinner and fill in time and weather; the bitmap is
     * handed to the view straight from the calling thread.
     */
    private void setPano(final Bitmap panoBmp, final VrPanoramaView.Options panoOptions) {
        Message msg = errorHandle.obtainMessage();
        msg.what = 1;
        errorHandle.sendMessage(msg);
        panoWidgetView.loadImageFromBitmap(panoBmp, panoOptions);
    }


    /**
     * Runs on the main thread for both outcomes of a load; msg.what is 1 when an image was shown
     * and 2 when loading failed.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            progress_lay.setVisibility(View.GONE);
            animationDrawable.stop();
            // Time, date, weekday and weather are copied from static fields that the lock screen
            // fills. The time fields are also set by the next check, so this block mainly matters
            // for the weather.
            if (!LockScreenActivity.nowTimeLock.equals("") && !LockScreenActivity.nowDayLock.equals("")
                    && !LockScreenActivity.nowWeekLock.equals("") && !LockScreenActivity.nowTemImgLock.equals("")
                    && !LockScreenActivity.nowTemTextLock.equals("") && !LockScreenActivity.nowTemCodeLock.equals("")) {
                todayTime.setText(LockScreenActivity.nowTimeLock);
                todayDay.setText(LockScreenActivity.nowDayLock);
                todayWeek.setText(LockScreenActivity.nowWeekLock);
                // The icon is found by name: a weather code "3" looks up the mipmap resource
                // "img3" in this package.
                todayImg.setImageResource(getResources().getIdentifier("img" + LockScreenActivity.nowTemImgLock, "mipmap", getPackageName()));
                todayTem.setText(LockScreenActivity.nowTemTextLock + "℃");
                todayTemCode.setText(LockScreenActivity.nowTemCodeLock);
            }
            if (!LockScreenActivity.nowTimeLock.equals("") && !LockScreenActivity.nowDayLock.equals("")
                    && !LockScreenActivity.nowWeekLock.equals("")) {
                todayTime.setText(LockScreenActivity.nowTimeLock);
                todayDay.setText(LockScreenActivity.nowDayLock);
                todayWeek.setText(LockScreenActivity.nowWeekLock);
            } else {
                LockScreenActivity.nowTimeLock = TimeUtil.getTime();
                LockScreenActivity.nowDayLock = TimeUtil.getCurDayOne(ImagePreviewActivity.this);
                LockScreenActivity.nowWeekLock = TimeUtil.getCurDayDetail(ImagePreviewActivity.this, TimeUtil.getCurDay());
                todayTime.setText(LockScreenActivity.nowTimeLock);
                todayDay.setText(LockScreenActivity.nowDayLock);
                todayWeek.setText(LockScreenActivity.nowWeekLock);
            }
            // The weather row is only filled when all three weather values are non-empty;
            // otherwise it keeps its layout defaults.
            if (!LockScreenActivity.nowTemImgLock.equals("") && !LockScreenActivity.nowTemTextLock.equals("")
                    && !LockScreenActivity.nowTemCodeLock.equals("")) {
                todayImg.setImageResource(getResources().getIdentifier("img" + LockScreenActivity.nowTemImgLock, "mipmap", getPackageName()));
                todayTem.setText(LockScreenActivity.nowTemTextLock + "℃");
                todayTemCode.setText(LockScreenActivity.nowTemCodeLock);
            }
            if (msg.what == 1) {
                if (fromwhatActivity == 1) {
                }
            } else if (msg.what == 2) {
                // The toast text depends on where the image came from; the screen is closed in
                // either case, including when no source was set.
                if (fromwhatActivity == 1) {
                    Toast.makeText(context, getResources().getString(R.string.loading_faile), Toast.LENGTH_SHORT).show();
                } else if (fromwhatActivity == 2) {
                    Toast.makeText(context, getResources().getString(R.string.loading_img_faile), Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        }
    }
}

/*
 * Previews a panorama image passed in through the "url" extra, and lets the user set it as the
 * lock-screen wallpaper or pick another image from the gallery. onCreate makes the window full
 * screen, attaches Slidr, and finds the views in initViews, which decodes the passed URI through
 * MediaStore and shows it in the panorama widget. It then installs the click listeners in
 * initEvent and posts one message to MyHandler to fill the clock and weather overlay. The url
 * field and isCurrentSetting flag are shared: an accepted 2:1 pick replaces url and clears the
 * flag, while the setting button stores url, sets the flag and launches LockScreenActivity.
 */
package com.zaldavo.vrlockscreen.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;
import com.zaldavo.vrlockscreen.utils.NoDoubleClickListener;
import com.zaldavo.vrlockscreen.utils.TimeUtil;
import com.zaldavo.vrlockscreen.utils.Utils;
import com.r0adkll.slidr.Slidr;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class LocalImagePrevActivity extends Activity {

    private VrPanoramaView panoWidgetView;
    /**
     * Never changed here, so every load uses the widget's default options.
     */
    private VrPanoramaView.Options panoOptions = new VrPanoramaView.Options();

    /**
     * Only the bitmap decoded from the launch intent is kept here and recycled in onDestroy.
     */
    private Bitmap bitmap;
    /**
     * URI string of the image on screen: first from the intent, then replaced by each accepted
     * gallery pick.
     */
    private String url;

    private RelativeLayout preview_close_lay;
    private RelativeLayout image_setting_lay;
    private RelativeLayout preview_select_lay;

    private ImageView settingImage;
    private TextView settingText;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    private TextView todayWeek;
    private TextView todayDay;
    private TextView todayTemCode;
    private TextView todayTem;
    private ImageView todayImg;
    private TextView todayTime;
    private Typeface thintypeFace;
    private Typeface normaltypeFace;

    private MyHandler myHandler;

    /**
     * True once the image on screen has been set as wallpaper; it blocks setting it again until a
     * new image is accepted.
     */
    private boolean isCurrentSetting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_local_image_prev);

        // Slidr lets the user swipe the activity away.
        Slidr.attach(this);

        initViews();
        initEvent();

        // Exactly one message is sent, so the overlay is filled once at creation; handleMessage
        // does not schedule another.
        myHandler = new MyHandler();
        Message msg = myHandler.obtainMessage();
        myHandler.sendMessage(msg);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not just at creation, so the system UI is hidden again after
        // returning from the gallery picker.
        LockScreenUtils.hideSystemUI(this);
    }

    private void initViews() {
        panoWidgetView = (VrPanoramaView) findViewById(R.id.pano_view);
        panoWidgetView.setFullscreenButtonEnabled(false);
        panoWidgetView.setVrModeButtonEnabled(false);
        panoWidgetView.setInfoButtonEnabled(false);

        preview_close_lay = (RelativeLayout) findViewById(R.id.preview_close_lay);
        image_setting_lay = (RelativeLayout) findViewById(R.id.image_setting_lay);
        preview_select_lay = (RelativeLayout) findViewById(R.id.preview_select_lay);

        settingImage = (ImageView) findViewById(R.id.setting_image);
        settingText = (TextView) findViewById(R.id.setting_image_text);

        // Both fonts are loaded from assets once per creation; the time uses the thin face and the
        // other labels use the regular one.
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

        Intent intent = getIntent();
        // A decoding IOException is swallowed, leaving the panorama empty while url still holds
        // the passed value.
        if (intent != null) {
            url = intent.getStringExtra("url");
            Uri uri = Uri.parse(url);

            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                panoWidgetView.loadImageFromBitmap(bitmap, panoOptions);
            } catch (IOException e) {
            }
        }

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();

    }

    private void initEvent() {
        preview_close_lay.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                finish();
            }
        });
        image_setting_lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on an image that is already set does nothing.
                if (!isCurrentSetting) {
                    // The "image" preference gets whatever LockScreenUtils.checkSDFilePath returns
                    // for url with an empty third argument, while Utils.LOCAL_IMAGE_URL keeps the
                    // raw url.
                    editor.putString("image", LockScreenUtils.checkSDFilePath(LocalImagePrevActivity.this, url, ""));
                    editor.commit();
                    Utils.LOCAL_IMAGE_URL = url;
                    // Switches the button to its disabled "set" look.
                    settingImage.setImageResource(R.mipmap.setting_image_dis);
                    settingText.setText(getResources().getString(R.string.setted));

                    MobclickAgent.onEvent(LocalImagePrevActivity.this, "update_wallpaper");
                    isCurrentSetting = true;
                    // LockScreenActivity learns both that a local image is in use and its URI;
                    // result code 1 goes back to the caller when this activity finishes.
                    Intent intent = new Intent(LocalImagePrevActivity.this, LockScreenActivity.class);
                    intent.putExtra("local_image", true);
                    intent.putExtra("local_image_url", url);
                    startActivity(intent);
                    setResult(1);
                }

            }
        });
        preview_select_lay.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Opens the system image picker; the choice comes back to onActivityResult with
                // request code 100.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, 100);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks are ignored.
        if (resultCode == RESULT_OK) {
            // Only request code 100, the gallery pick, is handled.
            if (requestCode == 100) {
                Uri uri = data.getData();

                if (uri != null) {
                    try {
                        Bitmap photoBmp = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                        // If decoding returns null, nothing happens and the earlier image stays.
                        if (photoBmp != null) {
                            //判断图片宽高比是否为2:1
                            int height = photoBmp.getHeight();
                            // A zero height is rejected first.
                            if (height == 0) {
                                Toast.makeText(this, "您选择的图片不符合要求,请重新选择", Toast.LENGTH_LONG).show();
                            } else {
                                int width = photoBmp.getWidth();
                                // Only an exact 2:1 is accepted: 4096x2048 is, while 5000x2048 and
                                // 3000x2048 are rejected.
                                if (width != 2 * height) {
                                    Toast.makeText(this, "您选择的图片不符合要求,请重新选择", Toast.LENGTH_LONG).show();
                                } else {
                                    // For an accepted pick, url moves to the new image, the button
                                    // returns to its settable look, and clearing the flag allows
                                    // it to be set.
                                    url = uri.toString();
                                    settingImage.setImageResource(R.mipmap.setting_image);
                                    settingText.setText(getResources().getString(R.string.setting));
                                    isCurrentSetting = false;
                                    // photoBmp is not stored in bitmap, so onDestroy leaves it
                                    // alone.
                                    panoWidgetView.loadImageFromBitmap(photoBmp, panoOptions);
                                }
                            }
                        }
                    } catch (IOException e) {
                        // An IOException while decoding shows the same message as a wrong ratio.
                        Toast.makeText(this, "您选择的图片不符合要求,请重新选择", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the intent's bitmap and asks for a collection; the null check makes repeated
        // calls harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
            System.gc();
        }
        // The widget's rendering is paused before it is shut down.
        panoWidgetView.pauseRendering();
        panoWidgetView.shutdown();

        if (myHandler != null) {
            // A null token removes every pending message and callback, so handleMessage cannot
            // touch views after destruction.
            myHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 消息处理机制 用于刷新页面的时间和天气
     */
    public class MyHandler extends Handler {

        /**
         * Reads the static strings on LockScreenActivity, where an empty string means the value is
         * not yet known.
         */
        @Override
        public void handleMessage(Message msg) {
            // When all six values are known, everything is shown here; the blocks below then set
            // the same values again.
            if (LockScreenActivity.nowTimeLock.equals("") ||
                    LockScreenActivity.nowDayLock.equals("") ||
                    LockScreenActivity.nowWeekLock.equals("") ||
                    LockScreenActivity.nowTemImgLock.equals("") ||
                    LockScreenActivity.nowTemTextLock.equals("") ||
                    LockScreenActivity.nowTemCodeLock.equals("")) {
            } else {

                todayTime.setText(LockScreenActivity.nowTimeLock);
                todayDay.setText(LockScreenActivity.nowDayLock);
                todayWeek.setText(LockScreenActivity.nowWeekLock);
                todayImg.setImageResource(
                        getResources().getIdentifier("img"
                                        + LockScreenActivity.nowTemImgLock,
                                "mipmap", getPackageName()));
                todayTem.setText(LockScreenActivity.nowTemTextLock + "℃");
                todayTemCode.setText(LockScreenActivity.nowTemCodeLock);
            }

            // If the time, day or week is missing, all three are recomputed from TimeUtil and
            // written back to the LockScreenActivity fields, so other readers see them too.
            if (LockScreenActivity.nowTimeLock.equals("") ||
                    LockScreenActivity.nowDayLock.equals("") ||
                    LockScreenActivity.nowWeekLock.equals("")) {
                LockScreenActivity.nowTimeLock = TimeUtil.getTime();
                LockScreenActivity.nowDayLock = TimeUtil.getCurDayOne(LocalImagePrevActivity.this);
                LockScreenActivity.nowWeekLock = TimeUtil.getCurDayDetail(
                        LocalImagePrevActivity.this, TimeUtil.getCurDay());

                todayTime.setText(LockScreenActivity.nowTimeLock);
                todayDay.setText(LockScreenActivity.nowDayLock);
                todayWeek.setText(LockScreenActivity.nowWeekLock);
            } else {
                todayTime.setText(LockScreenActivity.nowTimeLock);
                todayDay.setText(LockScreenActivity.nowDayLock);
                todayWeek.setText(LockScreenActivity.nowWeekLock);
            }

            // Weather has no local fallback: if the icon, temperature or code is empty, the
            // weather views keep their layout defaults.
            if (LockScreenActivity.nowTemImgLock.equals("") ||
                    LockScreenActivity.nowTemTextLock.equals("") ||
                    LockScreenActivity.nowTemCodeLock.equals("")) {
            } else {
                // The icon is found by resource name, so a nowTemImgLock of "12" looks up mipmap
                // "img12" in this package.
                todayImg.setImageResource(
                        getResources().getIdentifier("img"
                                        + LockScreenActivity.nowTemImgLock,
                                "mipmap", getPackageName()));
                // The temperature gets ℃ appended, so "23" is shown as "23℃".
                todayTem.setText(LockScreenActivity.nowTemTextLock + "℃");
                todayTemCode.setText(LockScreenActivity.nowTemCodeLock);
            }

        }

    }
}

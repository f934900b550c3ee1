/*
 * Shows a full-screen pattern-unlock screen over the keyguard and finishes with result code 1 once
 * the drawn pattern is accepted. onCreate sets the window type and flags, reads the expected
 * pattern, background image path and line-visibility flag from the launching Intent, and then
 * calls initView. initView loads a background through the FastBlur transform and builds a
 * GestureContentView whose callback shows the error text or closes the screen. The lifecycle
 * methods pair analytics, system-UI hiding and the status bar receiver across resume and pause.
 */
package com.zaldavo.vrlockscreen.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.gesturepassword.GestureContentView;
import com.zaldavo.vrlockscreen.gesturepassword.GestureDrawline;
import com.zaldavo.vrlockscreen.statusbar.StatusBarView;
import com.zaldavo.vrlockscreen.utils.FastBlur;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;
import com.zaldavo.vrlockscreen.utils.ScreenManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class PatternLockActivity extends AppCompatActivity {

    private GestureContentView mGestureContentView;

    private FrameLayout mGestureContainer;
    
    private ImageView imageView;

    /**
     * Expected pattern from the "pattern_password" extra; it stays null when the extra is absent
     * and is handed to GestureContentView unchanged.
     */
    private String patternString = null;
    
    private TextView passwordTrip;

    /**
     * Wallpaper path from the "current_image" extra; null selects the bundled asset in initView.
     */
    private String currentFile = null;
    
    private StatusBarView statusBarView;
    
    /**
     * Defaults to true, and the "pattern_line_show" extra read in onCreate can override it.
     */
    private boolean isShowPatternLine = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Show fullscreen above the keyguard
        getWindow().setType(2004);
        getWindow().setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
        getWindow().setType(1024);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        setContentView(R.layout.activity_pattern_lock);
        // Registers the activity with ScreenManager before anything else, so the popAllActivity
        // call in dispatchKeyEvent can reach this screen.
        ScreenManager.getScreenManager().pushActivity(PatternLockActivity.this);
        Intent intent = getIntent();
        if(intent!=null){
            patternString = intent.getStringExtra("pattern_password");
            currentFile = intent.getStringExtra("current_image");
            // A missing "pattern_line_show" extra keeps the lines visible, because the default
            // passed here is true.
            isShowPatternLine = intent.getBooleanExtra("pattern_line_show",true);
        }
        initView();
    }

    private void initView(){
        passwordTrip = (TextView)findViewById(R.id.pattern_trip);
        imageView = (ImageView) findViewById(R.id.blue_background);
        statusBarView = (StatusBarView) findViewById(R.id.status_bar);
        // With no image path, the bundled asset local.jpg is decoded as a bitmap, run through
        // FastBlur with 60.0F, and shown as the background.
        if(currentFile == null){
            Uri uri = Uri.parse("file:///android_asset/local.jpg");
            Glide.with(PatternLockActivity.this).load(uri).asBitmap()
                    .transform(new FastBlur(PatternLockActivity.this, 60.0F))
                    .into(imageView);

        } else {

            // Inserts "_cover" before the last four characters, assuming an extension such as
            // ".jpg": "/x/a.jpg" becomes "/x/a_cover.jpg". A path shorter than four characters
            // makes substring throw.
            String coverPath = currentFile.substring(0,currentFile.length()-4)+ "_cover"+ currentFile.substring(currentFile.length()-4,currentFile.length());

            File imageFile = new File(coverPath);
            // Falls back to the original file when no cover variant exists on disk.
            if(!imageFile.exists()) {
                imageFile = new File(currentFile);
            }
            Glide.with(PatternLockActivity.this).load(imageFile).asBitmap()
                    .transform(new FastBlur(PatternLockActivity.this, 60.0F))
                    .into(imageView);


        }
        mGestureContainer = (FrameLayout) findViewById(R.id.gesture_container);

        // The expected pattern goes to the view, which reports back through the three callbacks
        // below. Only checkedSuccess closes the screen.
        mGestureContentView = new GestureContentView(this, true,isShowPatternLine,true,patternString, new GestureDrawline.GestureCallBack() {

            @Override
            public void onGestureCodeInput(String inputCode) {
                // Rejects input shorter than four characters here. Longer input does nothing in
                // this callback, and its outcome arrives through checkedSuccess or checkedFail.
                if (!isInputPassValidate(inputCode)) {
                    passwordTrip.setText(getString(R.string.password_wrong));
                    Animation shakeAnimation = AnimationUtils.loadAnimation(PatternLockActivity.this,R.anim.shake);
                    passwordTrip.startAnimation(shakeAnimation);
                    // Passes 1000L so the drawn lines are cleared by the view rather than
                    // immediately by this callback.
                    mGestureContentView.clearDrawlineState(1000L);
                }
            }

            @Override
            public void checkedSuccess() {
                // Result code 1 tells the caller the unlock succeeded.
                setResult(1);
                finish();
            }

            @Override
            public void checkedFail() {
                passwordTrip.setText(getString(R.string.password_wrong));
                Animation shakeAnimation = AnimationUtils.loadAnimation(PatternLockActivity.this,R.anim.shake);
                passwordTrip.startAnimation(shakeAnimation);
                mGestureContentView.clearDrawlineState(1000L);
            }
        });
        // The view attaches itself to this container, which must already be found in the inflated
        // layout.
        mGestureContentView.setParentView(mGestureContainer);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on the first ACTION_DOWN of BACK, so auto-repeat and the key-up event do not
        // call popAllActivity again.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
            ScreenManager.getScreenManager().popAllActivity();
        }
        // The event still goes to super, so the normal back handling and onBackPressed run after
        // popAllActivity.
        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    private boolean isInputPassValidate(String inputPassword) {
        // Null, empty, or one to three characters all count as invalid; for example "123" returns
        // false and "1234" returns true.
        if (TextUtils.isEmpty(inputPassword) || inputPassword.length() < 4) {
            return false;
        }
        return true;
    }

    public void onWindowFocusChanged(boolean pHasWindowFocus) {
        super.onWindowFocusChanged(pHasWindowFocus);
        // On losing focus, broadcasts ACTION_CLOSE_SYSTEM_DIALOGS to ask system dialogs such as
        // the notification shade to close.
        if (!pHasWindowFocus) {
            Intent intent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            this.sendBroadcast(intent);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        LockScreenUtils.hideSystemUI(this);
        // The receiver is registered only while the activity is resumed, and onPause unregisters
        // it, so the two calls must stay paired.
        statusBarView.registerReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        statusBarView.unregisterReceiver();
    }
}

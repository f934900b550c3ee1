/*
 * Shows a full-screen PIN-unlock screen over the keyguard and finishes with result code 1 when the
 * PinView accepts the entry. onCreate configures the window, reads the expected PIN and wallpaper
 * path from the launching Intent, and calls initView. initView gives the PIN to the PinView with
 * this activity as listener and loads a background through FastBlur. PinView reports results
 * through onPinCorrect and onPinWrong. Back-key handling, focus loss and the lifecycle calls are
 * the same as on the pattern screen.
 */
package com.zaldavo.vrlockscreen.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.pinpassword.PinEntryAuthenticationListener;
import com.zaldavo.vrlockscreen.pinpassword.PinView;
import com.zaldavo.vrlockscreen.statusbar.StatusBarView;
import com.zaldavo.vrlockscreen.utils.FastBlur;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;
import com.zaldavo.vrlockscreen.utils.ScreenManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class PinLockActivity extends Activity implements PinEntryAuthenticationListener {

    private PinView pinView;
    private ImageView imageView;
    /**
     * Expected PIN from the "pin_password" extra; it may be null and is passed unchanged to
     * setModeAuthenticate.
     */
    private String pinString = null;
    private TextView pinTrip;
    private String currentFile = null;
    private StatusBarView statusBarView;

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

        setContentView(R.layout.activity_pin_lock);
        // Registration with ScreenManager lets the popAllActivity call in dispatchKeyEvent reach
        // this screen.
        ScreenManager.getScreenManager().pushActivity(PinLockActivity.this);
        Intent intent = getIntent();
        if(intent!=null){
            pinString = intent.getStringExtra("pin_password");
            currentFile = intent.getStringExtra("current_image");
        }

        initView();

    }

    private void initView(){
        imageView = (ImageView) findViewById(R.id.blue_background);
        pinView = (PinView)findViewById(R.id.pinView);
        // Registers this activity as the listener, so onPinCorrect and onPinWrong below receive
        // the outcome of each entry.
        pinView.setModeAuthenticate(this,pinString);
        statusBarView = (StatusBarView) findViewById(R.id.status_bar);
        pinTrip = (TextView) findViewById(R.id.pinTrip);
        if(currentFile == null){
            Uri uri = Uri.parse("file:///android_asset/local.jpg");
            Glide.with(PinLockActivity.this).load(uri).asBitmap()
                    .transform(new FastBlur(PinLockActivity.this, 60.0F))
                    .into(imageView);

        } else {

            // Same cover-path rule as the pattern screen: "/x/a.png" becomes "/x/a_cover.png", and
            // a string shorter than four characters makes substring throw.
            String coverPath = currentFile.substring(0,currentFile.length()-4)+ "_cover"+ currentFile.substring(currentFile.length()-4,currentFile.length());

            File imageFile = new File(coverPath);
            // Uses the original image when no "_cover" variant exists.
            if(!imageFile.exists()) {
                imageFile = new File(currentFile);
            }
            Glide.with(PinLockActivity.this).load(imageFile).asBitmap()
                    .transform(new FastBlur(PinLockActivity.this, 60.0F))
                    .into(imageView);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first BACK press runs popAllActivity; repeats and key-up events pass straight
        // through to super.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0){
            ScreenManager.getScreenManager().popAllActivity();
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onPinCorrect() {
        // Result code 1 signals a successful unlock to the caller.
        setResult(1);
        finish();
    }

    @Override
    public void onPinWrong() {
        // Only sets the error text; unlike the pattern screen, there is no shake animation and no
        // reset here.
        pinTrip.setText(getString(R.string.password_wrong));
    }



    public void onWindowFocusChanged(boolean pHasWindowFocus) {
        super.onWindowFocusChanged(pHasWindowFocus);
        // Losing focus broadcasts ACTION_CLOSE_SYSTEM_DIALOGS, asking system dialogs such as the
        // notification shade to close.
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
        // Registered here and unregistered in onPause, so the status bar receiver is active only
        // while the screen is resumed.
        statusBarView.registerReceiver();
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        statusBarView.unregisterReceiver();
    }
}

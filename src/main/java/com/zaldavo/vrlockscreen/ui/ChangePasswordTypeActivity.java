/*
 * Confirms the current pattern or PIN before the caller lets the password be changed. onCreate
 * reads the type and both stored passwords from the default preferences. It then either builds a
 * pattern view in verify mode against the stored pattern, or shows the layout's PinView in
 * authenticate mode against the stored PIN. Both report back through callbacks: a match sets
 * result 1 and finishes, and a mismatch shows a shaking error text and leaves the user on the
 * screen to try again. onResume and onPause only forward lifecycle events to the analytics agent.
 */
package com.zaldavo.vrlockscreen.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.gesturepassword.GestureContentView;
import com.zaldavo.vrlockscreen.gesturepassword.GestureDrawline;
import com.zaldavo.vrlockscreen.pinpassword.PinEntryAuthenticationListener;
import com.zaldavo.vrlockscreen.pinpassword.PinView;
import com.umeng.analytics.MobclickAgent;

/**
 * Asks for the current pattern (password_type "1") or PIN ("2") before the password may be
 * changed; returns result 1 when it matches, or at once when no password is set.
 */
public class ChangePasswordTypeActivity extends AppCompatActivity implements PinEntryAuthenticationListener {

    private TextView passwordTip;
    private GestureContentView mGestureContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password_type);
        passwordTip = (TextView) findViewById(R.id.password_tip);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String passwordType = sharedPreferences.getString("password_type", null);
        String patternString = sharedPreferences.getString("pattern_password", null);
        String pinString = sharedPreferences.getString("pin_password", null);

        // The type alone is not enough: type "1" with no stored pattern falls through to the last
        // branch, and the activity returns 1 without asking.
        if ("1".equals(passwordType) && patternString != null) {
            passwordTip.setText(getString(R.string.pw_verify_pattern));
            // The stored pattern is passed as the expected code, so each finished drawing ends in
            // checkedSuccess or checkedFail rather than onGestureCodeInput.
            mGestureContentView = new GestureContentView(this, true, true, true, patternString, new GestureDrawline.GestureCallBack() {
                @Override
                public void onGestureCodeInput(String inputCode) {
                }

                @Override
                public void checkedSuccess() {
                    setResult(1);
                    finish();
                }

                @Override
                public void checkedFail() {
                    // The same error text is used for a wrong PIN; the failed drawing is cleared
                    // so the user can draw again.
                    showWrong();
                    mGestureContentView.clearDrawlineState(1000L);
                }
            });
            // The pattern view is attached to the layout's container only on this path, so it
            // never appears for a PIN or when no password is set.
            mGestureContentView.setParentView((FrameLayout) findViewById(R.id.gesture_container));
        } else if ("2".equals(passwordType) && pinString != null) {
            passwordTip.setText(getString(R.string.pw_verify_pin));
            PinView pinView = (PinView) findViewById(R.id.pinView);
            pinView.setVisibility(View.VISIBLE);
            // This activity is the listener, so onPinCorrect and onPinWrong below receive this
            // view's results.
            pinView.setModeAuthenticate(this, pinString);
        } else {
            // With no usable password there is nothing to check, so this reports success at once
            // and the caller goes on to set a new one.
            setResult(1);
            finish();
        }
    }

    /**
     * Shared by the wrong-pattern and wrong-PIN paths; the activity stays open for another try.
     */
    private void showWrong() {
        passwordTip.setText(getString(R.string.password_wrong));
        passwordTip.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
    }

    @Override
    public void onPinCorrect() {
        setResult(1);
        finish();
    }

    @Override
    public void onPinWrong() {
        showWrong();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts the analytics session; onPause ends it.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

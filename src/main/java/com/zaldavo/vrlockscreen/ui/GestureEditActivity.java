/*
 * Records a new pattern in two rounds. All of the logic sits in the callback's onGestureCodeInput,
 * which works as a small state machine. While mFirstPassword is null the next drawing is the first
 * round; once it is set, the next drawing is the confirmation. Drawings shorter than four
 * characters are refused in either round. On a match, the one editor opened in onCreate writes
 * either the plain or the fingerprint keys, chosen by the finger flag, then commits and returns
 * result 1. No stored pattern is given to the view, so checkedSuccess and checkedFail stay empty.
 */
package com.zaldavo.vrlockscreen.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.gesturepassword.GestureContentView;
import com.zaldavo.vrlockscreen.gesturepassword.GestureDrawline;
import com.umeng.analytics.MobclickAgent;

/**
 * Sets the pattern password: drawn once, then again to confirm. Like PinEditActivity, the bool
 * extra "finger" stores it as the fingerprint screen's fallback instead of the plain password.
 */
public class GestureEditActivity extends AppCompatActivity {

    private GestureContentView mGestureContentView;
    private TextView mTextTip;
    /**
     * Taken from the intent's "finger" extra; false when the extra or the intent is absent.
     */
    private boolean finger;
    /**
     * The first drawing, held until a second one confirms it; null means the next drawing starts
     * the first round.
     */
    private String mFirstPassword = null;

    /**
     * Opened once here and committed only after a confirmed pattern, so leaving midway writes
     * nothing.
     */
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gesture_edit);

        editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        Intent intent = getIntent();
        if (intent != null) {
            finger = intent.getBooleanExtra("finger", false);
        }

        mTextTip = (TextView) findViewById(R.id.gesture_tip);
        // Passing null as the stored pattern means nothing is verified, and every finished drawing
        // arrives in onGestureCodeInput.
        mGestureContentView = new GestureContentView(this, false, true, true, null, new GestureDrawline.GestureCallBack() {
            @Override
            public void onGestureCodeInput(String inputCode) {
                // A short drawing is refused in either round without touching mFirstPassword, so a
                // short confirmation keeps the first pattern and the user can simply draw again.
                if (inputCode.length() < 4) {
                    showTip(getString(R.string.pw_pattern_too_short));
                    mGestureContentView.clearDrawlineState(1000L);
                } else if (mFirstPassword == null) {
                    mFirstPassword = inputCode;
                    mTextTip.setText(getString(R.string.pw_pattern_again));
                    // A delay of 0 clears the grid at once so the confirmation starts blank,
                    // unlike the 1000 ms error paths.
                    mGestureContentView.clearDrawlineState(0L);
                } else if (inputCode.equals(mFirstPassword)) {
                    Toast.makeText(GestureEditActivity.this, getString(R.string.password_done), Toast.LENGTH_SHORT).show();
                    if (!finger) {
                        // A plain pattern: type "1" plus pattern_password, which the lock screen
                        // and ChangePasswordTypeActivity read.
                        editor.putString("password_type", "1");
                        editor.putString("pattern_password", inputCode);
                        // A plain pattern replaces a fingerprint password, which the lock screen would prefer.
                        editor.remove("finger_password_type");
                    } else {
                        // The fingerprint keys leave password_type and pattern_password alone;
                        // FingerAuthActivity copies them over only after a finger is recognised.
                        editor.putString("finger_password_type", "1");
                        editor.putString("finger_pattern_password", inputCode);
                    }
                    editor.commit();
                    // Result 1 tells the caller the pattern was saved; leaving by Back gives no
                    // result.
                    setResult(1);
                    finish();
                } else {
                    // A second drawing that differs starts the setup over.
                    mFirstPassword = null;
                    showTip(getString(R.string.password_confirm_wrong));
                    mGestureContentView.clearDrawlineState(1000L);
                }
            }

            @Override
            public void checkedSuccess() {
            }

            @Override
            public void checkedFail() {
            }
        });
        // The view shows nothing until it is attached to the layout's container here.
        mGestureContentView.setParentView((FrameLayout) findViewById(R.id.gesture_container));
    }

    private void showTip(String tip) {
        mTextTip.setText(tip);
        mTextTip.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}

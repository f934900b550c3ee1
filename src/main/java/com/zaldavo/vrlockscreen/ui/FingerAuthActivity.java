package com.zaldavo.vrlockscreen.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.core.FingerprintCore;
import com.umeng.analytics.MobclickAgent;

/**
 * Runs after a pattern or PIN for fingerprint unlocking was set: asks for a fingerprint and, once
 * one is recognised, makes that pattern or PIN the stored password and returns result 1. Without a
 * sensor or an enrolled finger it returns 0.
 */
public class FingerAuthActivity extends AppCompatActivity implements FingerprintCore.AuthenticateCallback {

    private FingerprintCore mFingerprintCore;
    private TextView fingerTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finger_auth);
        fingerTip = (TextView) findViewById(R.id.finger_tip);
        mFingerprintCore = new FingerprintCore(this);
        if (!mFingerprintCore.isSupport()) {
            fingerTip.setText(getString(R.string.pw_finger_unsupported));
            Toast.makeText(this, getString(R.string.pw_finger_unsupported), Toast.LENGTH_SHORT).show();
            setResult(0);
            finish();
        }
    }

    @Override
    public void onAuthenticateSuccess() {
        // The edit screen has just stored finger_password_type ("1" pattern, "2" PIN) and its
        // password. It also becomes the stored password, so the settings row shows its type and a
        // later change asks for it first (SettingActivity refreshes the dialog after this result).
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String type = sharedPreferences.getString("finger_password_type", null);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if ("1".equals(type)) {
            editor.putString("password_type", type);
            editor.putString("pattern_password", sharedPreferences.getString("finger_pattern_password", null));
        } else if ("2".equals(type)) {
            editor.putString("password_type", type);
            editor.putString("pin_password", sharedPreferences.getString("finger_pin_password", null));
        }
        editor.commit();
        Toast.makeText(this, getString(R.string.password_done), Toast.LENGTH_SHORT).show();
        setResult(1);
        finish();
    }

    @Override
    public void onAuthenticateFailed() {
        fingerTip.setText(getString(R.string.pw_finger_wrong));
        fingerTip.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (!isFinishing()) {
            mFingerprintCore.startAuthenticate(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        mFingerprintCore.cancelAuthenticate();
    }
}

/*
 * Lets the user choose a four-digit PIN by typing it twice, then saves it to default
 * SharedPreferences and finishes with result code 1. The flag mIsFirstInput switches the screen
 * between a capture phase and a confirm phase. mFirstPassword holds the first entry until the
 * second entry is compared with it. Both the TextWatcher, which reacts as soon as four characters
 * are typed, and the keyboard DONE action run the same checks. The "finger" extra chooses which
 * preference keys receive the PIN. The home-key listener and the soft keyboard are started in
 * onResume and stopped in onPause.
 */
package com.zaldavo.vrlockscreen.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.utils.specialKeyListen;
import com.r0adkll.slidr.Slidr;
import com.umeng.analytics.MobclickAgent;

public class PinEditActivity extends AppCompatActivity {

    private EditText editText;
    private ImageView backBtn;

    private TextView mTextReset;
    private TextView mTextTip;
    /**
     * From the "finger" extra; true writes the finger_* preference keys instead of the main
     * password keys.
     */
    private boolean finger;
    /**
     * True while the first PIN is being captured. It is set to false only after mFirstPassword has
     * been filled, so confirm-phase code can rely on mFirstPassword not being null.
     */
    private boolean mIsFirstInput = true;
    private String mFirstPassword = null;

    private SharedPreferences sharedPreferences;
    /**
     * One editor is reused for every save; nothing is written to disk until commit is called.
     */
    private SharedPreferences.Editor editor;
    /**
     * Created in initHomeListen, then started in onResume and stopped in onPause. onCreate must
     * run initHomeListen before those lifecycle calls use it.
     */
    private specialKeyListen mHomeListen = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_pin_edit);
        // Slidr lets the user close the activity by swiping it away.
        Slidr.attach(this);

        sharedPreferences = PreferenceManager .getDefaultSharedPreferences(this);
        editor = sharedPreferences.edit();
        Intent intent = getIntent();
        if(intent!=null){
            finger = intent.getBooleanExtra("finger",false);
        }

        initHomeListen();
        setUpViews();
    }


    /**
     * Both home callbacks finish the activity, so leaving with the home key abandons a
     * half-entered PIN without saving.
     */
    private void initHomeListen(){
        mHomeListen = new specialKeyListen(this);
        mHomeListen.setOnHomeBtnPressListener(new specialKeyListen.OnHomeBtnPressLitener() {
            @Override
            public void onHomeBtnPress() {
                PinEditActivity.this.finish();
            }
            @Override
            public void onHomeBtnLongPress() {
                PinEditActivity.this.finish();

            }
        });
    }

    private void setUpViews() {
        backBtn = (ImageView) findViewById(R.id.back);


        mTextReset = (TextView) findViewById(R.id.gesture_reset);
        mTextTip = (TextView) findViewById(R.id.gesture_tip);
        editText = (EditText)findViewById(R.id.pin_edit);
        editText.addTextChangedListener(new EditChangedListener());
        // Focuses the field so the soft keyboard shown in onResume targets it.
        editText.requestFocus();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager m = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                // Hides the keyboard before finishing so it does not stay on screen over the
                // previous activity.
                m.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                finish();
            }
        });

        mTextReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text first re-enters onTextChanged while the old phase is still
                // set. Empty text matches no length check there, so nothing is captured. Then the
                // state returns to the capture phase. mFirstPassword is not cleared, but it is
                // overwritten by the next capture.
                editText.setText("");
                mIsFirstInput = true;
                mTextReset.setText("");
                mTextReset.setClickable(false);
                mTextTip.setText(getString(R.string.pin_password_set));
            }
        });

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Only a trimmed length of exactly four proceeds; anything else just shows the
                    // set-PIN prompt again.
                    if (editText.getText().toString().trim().length() == 4){
                        if (mIsFirstInput) {
                            // This capture usually happened already in onTextChanged when the
                            // fourth character was typed. This branch covers DONE being pressed
                            // while still in the capture phase.
                            mFirstPassword = editText.getText().toString().trim();
                            mTextTip.setText(getString(R.string.pin_password_again));
                            editText.setText("");
                        } else {

                            // Compares trimmed strings, so " 1234" confirms "1234".
                            if (mFirstPassword.equals(editText.getText().toString().trim())){
                                Toast.makeText(PinEditActivity.this, getString(R.string.password_done), Toast.LENGTH_SHORT).show();
                                // Main mode stores password_type "2" with pin_password and removes
                                // finger_password_type. Finger mode stores only the finger_* keys
                                // and leaves the main keys unchanged.
                                if(!finger){
                                    editor.putString("password_type", "2");
                                    editor.putString("pin_password", editText.getText().toString().trim());
                                    editor.remove("finger_password_type");
                                } else {
                                    editor.putString("finger_password_type", "2");
                                    editor.putString("finger_pin_password", editText.getText().toString().trim());
                                }
                                // commit writes synchronously before finish, so the caller that
                                // reads preferences after result 1 sees the new PIN.
                                editor.commit();

                                InputMethodManager m = (InputMethodManager) editText.getContext()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                                m.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                                setResult(1);
                                finish();
                                return true;
                            } else {
                                mTextTip.setText(getString(R.string.password_confirm_wrong));
                                Animation shakeAnimation = AnimationUtils.loadAnimation(PinEditActivity.this, R.anim.shake);
                                mTextTip.startAnimation(shakeAnimation);
                                // On a mismatch, only the confirm field is cleared and the first
                                // PIN is kept. The user retries the confirmation or taps reset to
                                // start over.
                                editText.setText("");
                            }
                        }
                        // Reached after a capture or a failed confirmation; in both cases the next
                        // entry is treated as a confirmation.
                        mIsFirstInput = false;
                    } else {
                        mTextTip.setText(getString(R.string.pin_password_set));
                    }
                    editText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // Forces the keyboard back up, since handling DONE may otherwise leave it
                    // hidden.
                    imm.showSoftInput(editText,InputMethodManager.SHOW_FORCED);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Watches the field on every edit. Its own setText("") calls re-enter onTextChanged with empty
     * text, which matches neither length check.
     */
    private class EditChangedListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            if (mIsFirstInput) {
                // Any edit during the capture phase shows the reset option, including the
                // empty-text call caused by clearing the field.
                mTextReset.setClickable(true);
                mTextReset.setText(getString(R.string.password_reset));
                if (editText.getText().toString().trim().length() == 4 && mIsFirstInput){
                        mFirstPassword = editText.getText().toString().trim();
                        mTextTip.setText(getString(R.string.pin_password_again));
                        // Clearing the field before setting mIsFirstInput to false means the
                        // nested onTextChanged call still runs the capture branch. That call sees
                        // zero characters and does nothing further.
                        editText.setText("");
                        mIsFirstInput = false;
                        editText.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                        imm.showSoftInput(editText,InputMethodManager.SHOW_FORCED);
                }

            } else {
                // Example: the first entry was "4821"; typing "4821" saves and finishes, while
                // "4812" shakes the tip and clears the field once the fourth digit is typed.
                if (editText.getText().toString().trim().length() == 4){
                    if (mFirstPassword.equals(editText.getText().toString().trim())){
                        Toast.makeText(PinEditActivity.this, getString(R.string.password_done), Toast.LENGTH_SHORT).show();
                        if(!finger){
                            editor.putString("password_type", "2");
                            editor.putString("pin_password", editText.getText().toString().trim());
                            editor.remove("finger_password_type");
                        } else {
                            editor.putString("finger_password_type", "2");
                            editor.putString("finger_pin_password", editText.getText().toString().trim());
                        }
                        editor.commit();

                        InputMethodManager m = (InputMethodManager) editText.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);

                        m.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                        setResult(1);
                        finish();
                    } else {
                        mTextTip.setText(getString(R.string.password_confirm_wrong));
                        Animation shakeAnimation = AnimationUtils.loadAnimation(PinEditActivity.this, R.anim.shake);
                        mTextTip.startAnimation(shakeAnimation);
                        editText.setText("");
                    }
                }

            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (editText!=null){
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText,InputMethodManager.SHOW_FORCED);
        }
        // Must follow initHomeListen from onCreate; otherwise mHomeListen is null here.
        mHomeListen.start();
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        if (editText!=null){
            InputMethodManager m = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);

            m.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        // Stopped in onPause so home-key callbacks are handled only while the screen is in the
        // foreground.
        mHomeListen.stop();
    }
}

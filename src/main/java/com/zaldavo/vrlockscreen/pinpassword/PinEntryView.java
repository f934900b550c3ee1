/*
 * Shows four PIN dots and turns keypad keys passed to sendKey into either a two-pass PIN setup or
 * a check against a given PIN. A mode must be chosen first with setModeSetup or
 * setModeAuthenticate. sendKey then routes each key to that mode's handler, which fills dot slots
 * through the shared charIndex and digit arrays. When the fourth digit lands,
 * processKeyEntryComplete advances the state or compares the digits and notifies the registered
 * listener. On failure it plays the shake animation and clears the slots. Listeners are optional,
 * and each call to one is null-checked.
 */
package com.zaldavo.vrlockscreen.pinpassword;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaldavo.vrlockscreen.R;

public class PinEntryView extends LinearLayout {

    /**
     * Mode values; -1 in mode means neither has been chosen yet, which sendKey rejects.
     */
    public static final int MODE_SETUP = 2;
    public static final int MODE_AUTHENTICATE = 1;
    /**
     * STATE_INITIAL collects the first entry and STATE_CONFIRM the repeat; authentication only
     * uses STATE_INITIAL.
     */
    private static final int STATE_INITIAL = 1;
    private static final int STATE_CONFIRM = 2;
    private static final String TAG = "PinEntryView";
    private LinearLayout entry;
    private Context context;
    private int mode = -1;
    private int state;
    private PinEntrySetupListener setupListener;
    private PinEntryAuthenticationListener authenticationListener;
    /**
     * Digits of the first (or authentication) entry and of the setup confirmation; unsetVariables
     * fills both with -1.
     */
    private int[] pinArray = new int[4];
    private int[] pinConfirmArray = new int[4];
    private String pin;
    /**
     * Index of the last filled slot, from -1 (none) to 3; a digit increments it before writing,
     * delete decrements it.
     */
    private int charIndex = -1;
    private ImageView[] imgViews = new ImageView[4];

    public PinEntryView(Context context) {
        super(context);
        this.init(context);
    }

    public PinEntryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(context);
    }

    public PinEntryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.init(context);
    }

    public void setModeSetup() {
        this.unsetVariables();
        this.mode = MODE_SETUP;
        this.state = STATE_INITIAL;
    }

    /**
     * A match needs pin to equal the four entered digits joined as text, e.g. "0429".
     */
    public void setModeAuthenticate(String pin) {
        this.mode = MODE_AUTHENTICATE;
        this.unsetVariables();
        this.state = STATE_INITIAL;
        this.pin = pin;
    }

    public void setSetupListener(PinEntrySetupListener setupListener) {
        this.setupListener = setupListener;
    }

    public void setupAuthenticationListener(PinEntryAuthenticationListener authenticationListener) {
        this.authenticationListener = authenticationListener;
    }

    /**
     * Entry point for keypad presses; callers must handle the checked Exception thrown while mode
     * is still -1.
     */
    public void sendKey(PinTextViews key) throws Exception {
        if (this.mode == -1) {
            throw new Exception("Mode is not set");
        } else {
            this.processKey(key);
        }
    }

    /**
     * The inflated layout must contain pin_entry and pe0 to pe3.
     */
    private void init(Context context) {
        this.context = context;
        // The view is inflated without a parent, so these params decide its size inside this
        // LinearLayout.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        View view = inflate(this.getContext(), R.layout.pin_entry, null);
        this.entry = (LinearLayout)view.findViewById(R.id.pin_entry);
        this.imgViews[0] = (ImageView)view.findViewById(R.id.pe0);
        this.imgViews[1] = (ImageView)view.findViewById(R.id.pe1);
        this.imgViews[2] = (ImageView)view.findViewById(R.id.pe2);
        this.imgViews[3] = (ImageView)view.findViewById(R.id.pe3);
        this.addView(view, params);
    }

    private void processKey(PinTextViews key) {
        if (this.mode == MODE_SETUP) {
            this.processKeyForSetup(key);
        } else if (this.mode == MODE_AUTHENTICATE) {
            this.processKeyForAuthentication(key);
        }
    }

    private void processKeyForSetup(PinTextViews key) {
        // Ordinals 0-9 are digit keys and the stored digit equals the ordinal, so TEXTVIEW_7
        // stores 7; ordinal 10 is delete.
        switch(key.ordinal()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                if (this.charIndex == -1 && this.state == STATE_INITIAL) {
                }

                // Only slots 0-3 exist: from -1 to 2 the index advances and the digit goes into
                // the array for the current state.
                if (this.charIndex >= -1 && this.charIndex <= 2) {
                    ++this.charIndex;
                    this.imgViews[this.charIndex].setImageResource(R.mipmap.pin_enter_dot);
                    if (this.state == STATE_INITIAL) {
                        this.pinArray[this.charIndex] = key.ordinal();
                    } else if (this.state == STATE_CONFIRM) {
                        this.pinConfirmArray[this.charIndex] = key.ordinal();
                    }
                } else {
                    // All four slots were already full and handled; the digit is ignored.
                    break;
                }

                // Fourth digit: keys 1,2,3,4 take charIndex from -1 up to 3, and the entry is
                // handed off for checking.
                if (this.charIndex == 3) {
                    this.imgViews[this.charIndex].setSelected(true);
                    this.imgViews[this.charIndex].setImageResource(R.mipmap.pin_enter_dot);
                    this.processKeyEntryComplete();
                }
                break;
            case 10:
                // Delete empties the current dot and steps back; the old digit stays in the array
                // until overwritten, and nothing happens when no digit is entered.
                if (this.charIndex > -1) {
                    this.imgViews[this.charIndex].setSelected(false);
                    this.imgViews[this.charIndex].setImageResource(R.mipmap.pin_dot);
                    --this.charIndex;
                }
        }

    }

    private void processKeyEntryComplete() {
        boolean pinEqual;
        if (this.mode == MODE_SETUP) {
            if (this.state == STATE_INITIAL) {
                // Switching to STATE_CONFIRM before clearing the slots makes the next four digits
                // go to pinConfirmArray.
                this.state = STATE_CONFIRM;
                if (this.setupListener != null) {
                    this.setupListener.onPinEntered(this.getString(this.pinArray));
                }

                // Resets charIndex to -1 so the confirmation starts again at slot 0.
                this.unsetAllPins();
            } else if (this.state == STATE_CONFIRM) {
                // onPinConfirmed fires before the comparison, so it is reported even when the two
                // entries differ.
                if (this.setupListener != null) {
                    this.setupListener.onPinConfirmed(this.getString(this.pinConfirmArray));
                }

                pinEqual = true;
                String setPin = "";

                // Builds setPin while comparing and stops at the first difference, so setPin is
                // complete only when pinEqual stays true: 1234 against 1235 stops at i=3 with
                // setPin "123", which is then discarded.
                for(int i = 0; i < 4; ++i) {
                    setPin = setPin + this.pinArray[i];
                    if (this.pinArray[i] != this.pinConfirmArray[i]) {
                        pinEqual = false;
                        break;
                    }
                }

                // On a match charIndex stays at 3, so further digits are ignored by the handler's
                // range check.
                if (pinEqual) {
                    if (this.setupListener != null) {
                        this.setupListener.onPinSet(setPin);
                    }
                } else {
                    this.presentErrorUI();
                    if (this.setupListener != null) {
                        this.setupListener.onPinMismatch();
                    }

                    // A mismatch restarts setup from the first entry with both digit arrays
                    // cleared.
                    this.state = STATE_INITIAL;
                    this.unsetAllPins();
                    this.unsetVariables();
                }
            }
        } else if (this.mode == MODE_AUTHENTICATE) {
            // getString joins the four digits, e.g. {0,4,2,9} gives "0429"; this.pin must be
            // non-null here or this throws NullPointerException.
            pinEqual = this.pin.equalsIgnoreCase(this.getString(this.pinArray));
            if (pinEqual) {
                if (this.authenticationListener != null) {
                    this.authenticationListener.onPinCorrect();
                }
            } else {
                // The slots are cleared before onPinWrong, so the listener is called with the view
                // already reset for a retry.
                this.presentErrorUI();
                this.unsetAllPins();
                this.unsetVariables();
                if (this.authenticationListener != null) {
                    this.authenticationListener.onPinWrong();
                }
            }
        }

    }

    /**
     * Same slot logic as setup, but every digit goes to pinArray and each filled dot is also
     * marked selected.
     */
    private void processKeyForAuthentication(PinTextViews key) {
        switch(key.ordinal()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                if (this.charIndex == -1 && this.state == STATE_INITIAL) {
                }

                if (this.charIndex >= -1 && this.charIndex <= 2) {
                    ++this.charIndex;
                    this.imgViews[this.charIndex].setSelected(true);
                    this.imgViews[this.charIndex].setImageResource(R.mipmap.pin_enter_dot);
                    this.pinArray[this.charIndex] = key.ordinal();
                } else {
                    break;
                }

                if (this.charIndex == 3) {
                    this.imgViews[this.charIndex].setSelected(true);
                    this.imgViews[this.charIndex].setImageResource(R.mipmap.pin_enter_dot);
                    this.processKeyEntryComplete();
                }
                break;
            case 10:
                if (this.charIndex > -1) {
                    this.imgViews[this.charIndex].setSelected(false);
                    this.imgViews[this.charIndex].setImageResource(R.mipmap.pin_dot);
                    --this.charIndex;
                }
        }

    }

    private void presentErrorUI() {
        ImageView[] views = this.imgViews;
        int count = views.length;

        for(int i = 0; i < count; ++i) {
            ImageView iv = views[i];
        }

        // Animates the whole dot container rather than the individual dots.
        Animation shakeAnimation = AnimationUtils.loadAnimation(this.context, R.anim.shake);
        this.entry.startAnimation(shakeAnimation);
    }

    private void unsetAllPins() {
        // charIndex resets at once, while the dot images are reset on the UI thread 20 ms later.
        this.charIndex = -1;
        this.postDelayed(new Runnable() {
            public void run() {
                ImageView[] views = PinEntryView.this.imgViews;
                int count = views.length;

                for(int i = 0; i < count; ++i) {
                    ImageView ivs = views[i];
                    ivs.setSelected(false);
                    ivs.setImageResource(R.mipmap.pin_dot);
                }

            }
        }, 20L);
    }

    /**
     * Marks every digit as -1; charIndex and the dot images are left unchanged.
     */
    private void unsetVariables() {
        for(int i = 0; i < 4; ++i) {
            this.pinArray[i] = -1;
            this.pinConfirmArray[i] = -1;
        }

    }

    /**
     * Concatenates each int's decimal form with no separator, so a -1 entry would appear as "-1"
     * in the text.
     */
    private String getString(int[] array) {
        String text = "";

        for(int i = 0; i < array.length; ++i) {
            text = text + array[i];
        }

        return text;
    }
}

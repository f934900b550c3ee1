/*
 * Builds a number pad in code under a PinEntryView and routes every key press to it. The
 * constructor lays out KEYS three per row. Each live key is tagged with the PinTextViews constant
 * at that ordinal and sent through onButtonClick to pinEntryView.sendKey. setModeAuthenticate
 * hands the listener and the expected pin to the PinEntryView.
 */
package com.zaldavo.vrlockscreen.pinpassword;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldavo.vrlockscreen.R;

/**
 * A PinEntryView with a keypad under it (1-9, then 0 and delete). Each key is tagged with its
 * PinTextViews value and sends it to the PinEntryView.
 */
public class PinView extends LinearLayout implements PinKeyboardListener {

    /** Keypad order, row by row; -1 leaves a cell empty, 10 is delete. */
    private static final int[] KEYS = {1, 2, 3, 4, 5, 6, 7, 8, 9, -1, 0, 10};

    private PinEntryView pinEntryView;

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        pinEntryView = new PinEntryView(context);
        addView(pinEntryView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // 16 dp above and below each key, converted to pixels, e.g. 32 px at density 2.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            // A new row starts every third key, so the 12 entries give four rows.
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            TextView key = new TextView(context);
            key.setGravity(Gravity.CENTER);
            key.setTextColor(Color.WHITE);
            key.setTextSize(28);
            key.setPadding(0, padding, 0, padding);
            // The -1 cell gets no text, tag or listener but still takes a third of its row,
            // keeping 0 and delete in the middle and right columns.
            if (KEYS[i] >= 0) {
                // The key value is used as the enum ordinal, so the constant at ordinal 10 is the
                // one sent for delete.
                final PinTextViews keyType = PinTextViews.values()[KEYS[i]];
                key.setTag(keyType);
                key.setText(KEYS[i] == 10 ? context.getString(R.string.pw_delete) : String.valueOf(KEYS[i]));
                key.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onButtonClick(keyType);
                    }
                });
            }
            row.addView(key, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /** Checks each four-digit entry against pin and tells listener whether it matched. */
    public void setModeAuthenticate(PinEntryAuthenticationListener listener, String pin) {
        pinEntryView.setupAuthenticationListener(listener);
        pinEntryView.setModeAuthenticate(pin);
    }

    @Override
    public void onButtonClick(PinTextViews keytype) {
        // Any exception from sendKey is printed and swallowed, so it does not leave the click
        // handler.
        try {
            pinEntryView.sendKey(keytype);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

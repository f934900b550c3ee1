/*
 * Callback carrying which keypad key, a digit or delete, was pressed.
 */
package com.zaldavo.vrlockscreen.pinpassword;

public interface PinKeyboardListener {
    void onButtonClick(PinTextViews keytype);
}

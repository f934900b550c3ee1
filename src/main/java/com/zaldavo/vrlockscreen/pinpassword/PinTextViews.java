/*
 * Keypad keys; PinEntryView treats ordinals 0-9 as the digits and ordinal 10 as delete.
 */
package com.zaldavo.vrlockscreen.pinpassword;

public enum PinTextViews {
    TEXTVIEW_0,
    TEXTVIEW_1,
    TEXTVIEW_2,
    TEXTVIEW_3,
    TEXTVIEW_4,
    TEXTVIEW_5,
    TEXTVIEW_6,
    TEXTVIEW_7,
    TEXTVIEW_8,
    TEXTVIEW_9,
    TEXTVIEWDELETE
}

/*
 * Tells the caller whether a completed four-digit entry matched the expected PIN.
 */
package com.zaldavo.vrlockscreen.pinpassword;

public interface PinEntryAuthenticationListener {
    void onPinCorrect();
    void onPinWrong();
}

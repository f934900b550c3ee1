/*
 * Receives setup events: first entry, confirmation entry, mismatch, and the final PIN.
 */
package com.zaldavo.vrlockscreen.pinpassword;

public interface PinEntrySetupListener {
    void onPinEntered(String pin);
    void onPinConfirmed(String pin);
    void onPinMismatch();
    void onPinSet(String pin);
}

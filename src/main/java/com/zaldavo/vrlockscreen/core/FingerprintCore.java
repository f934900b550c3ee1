/*
 * Wraps FingerprintManager for a fingerprint check with one listener. isSupport tells whether a
 * check can run. startAuthenticate cancels any running check, starts a new one under a fresh
 * CancellationSignal and turns the system callbacks into AuthenticateCallback calls;
 * cancelAuthenticate stops it. Only one check is held at a time, through mCancellationSignal.
 */
package com.zaldavo.vrlockscreen.core;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.zaldavo.vrlockscreen.log.FPLog;

/**
 * Fingerprint check through the system FingerprintManager.
 */
public class FingerprintCore {

    public interface AuthenticateCallback {
        void onAuthenticateSuccess();
        /** A finger was read but not recognised; the check goes on. */
        void onAuthenticateFailed();
    }

    private FingerprintManager mFingerprintManager;
    private CancellationSignal mCancellationSignal;

    public FingerprintCore(Context context) {
        // Null where the service is absent, so isSupport must pass before startAuthenticate, which
        // uses it unchecked.
        mFingerprintManager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    /** True when there is a fingerprint sensor and at least one finger is enrolled. */
    public boolean isSupport() {
        return mFingerprintManager != null && mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    /** Starts listening for a finger; results arrive on the main thread. */
    public void startAuthenticate(final AuthenticateCallback callback) {
        // Cancels a still-running check first so the previous one stops reporting.
        cancelAuthenticate();
        mCancellationSignal = new CancellationSignal();
        FPLog.log("startAuthenticate");
        // No CryptoObject is passed, so this is a plain presence check, not tied to a key.
        mFingerprintManager.authenticate(null, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                FPLog.log("onAuthenticationSucceeded");
                callback.onAuthenticateSuccess();
            }

            @Override
            public void onAuthenticationFailed() {
                FPLog.log("onAuthenticationFailed");
                callback.onAuthenticateFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Errors, including the cancel that cancelAuthenticate causes, are only logged;
                // the caller's callback is not told.
                FPLog.log("onAuthenticationError " + errorCode + " " + errString);
            }
        }, null);
    }

    public void cancelAuthenticate() {
        if (mCancellationSignal != null) {
            FPLog.log("cancelAuthenticate");
            mCancellationSignal.cancel();
            // Cleared so a second call does nothing.
            mCancellationSignal = null;
        }
    }
}

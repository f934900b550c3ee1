/*
 * Robolectric tests drive the password settings flow from SettingActivity through the editor,
 * confirm and fingerprint activities, then check the stored preferences and which input the lock
 * screens accept. openDialog builds SettingActivity and opens the password dialog, and a dialog
 * click starts an activity for a result. next() checks that request's code and class and builds
 * the activity, and finish() hands its result code back to SettingActivity. draw() and keys()
 * simulate pattern gestures and PIN key presses. The settings and dialog fields are shared by the
 * helpers, so openDialog (or a direct build of settings) must come before click, next, finish or
 * clickRow.
 */
package com.zaldavo.vrlockscreen.ui;

import static com.zaldavo.vrlockscreen.ui.MainActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.fragments.ChangePasswordFragment;
import com.zaldavo.vrlockscreen.pinpassword.PinTextViews;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

/**
 * SettingActivity's password row opens ChangePasswordFragment, whose rows start the edit,
 * confirm and fingerprint screens; their results are handed back as Android would. The lock
 * screens then accept only what was stored.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The application's default preferences, where the screens store their results; tests seed
     * keys here before opening the dialog and read them back after finish().
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Set by openDialog or directly by a test; next(), finish() and clickRow() all read it, so it
     * must be set before they are called.
     */
    private ActivityController<SettingActivity> settings;
    private Dialog dialog;

    @After
    public void tearDown() {
        // Both the activity and the dialog fragment keep static instances: end them as Android would.
        if (settings != null) settings.pause().stop().destroy();
    }

    /**
     * Advances the paused main looper by ms and runs the tasks that become due, so posted clicks
     * and delayed tip or visibility changes happen before the next assertion; idle(0) runs only
     * what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts SettingActivity and clicks its "password" row. */
    private void openDialog() {
        settings = Robolectric.buildActivity(SettingActivity.class).setup();
        clickRow("password");
        // The dialog is read from the fragment's static instance rather than looked up through a
        // FragmentManager.
        dialog = ChangePasswordFragment.getInstance().getDialog();
        assertTrue(dialog.isShowing());
    }

    /** Clicks the row with this key in the settings list that shows. */
    private void clickRow(String key) {
        ListView list = (ListView) settings.get().findViewById(android.R.id.list);
        // Scans every adapter position because non-Preference items can sit between rows; a key
        // found twice would be clicked twice, since the loop does not stop at the first match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        // Lets the click's posted work, such as showing the dialog or starting an activity, run
        // before the caller asserts.
        idle(0);
    }

    private void click(int id) {
        dialog.findViewById(id).performClick();
    }

    /** Takes the next activity SettingActivity started for a result and starts it. */
    private <T extends Activity> T next(int request, Class<T> cls) {
        // If nothing was started for a result, r is null and the next line fails with a
        // NullPointerException rather than an assertion message.
        ShadowActivity.IntentForResult r = shadowOf(settings.get()).getNextStartedActivityForResult();
        assertEquals(request, r.requestCode);
        assertEquals(cls.getName(), r.intent.getComponent().getClassName());
        // The activity is built with the exact intent the app sent, so extras such as "finger"
        // reach it.
        return Robolectric.buildActivity(cls, r.intent).setup().get();
    }

    /** Hands a finished activity's result back to SettingActivity. */
    private void finish(Activity activity) {
        assertTrue(activity.isFinishing());
        // Delivers the activity's own result code, with no data intent, to SettingActivity's
        // request that was started with this intent, which is how SettingActivity learns to go on
        // to its next step.
        shadowOf(settings.get()).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), null);
    }

    /** Draws through the given points (1-9, row by row) on the activity's pattern pad. */
    private static void draw(Activity activity, int... points) {
        // The pad is the first child of gesture_container; children 0 to 8 are the nine points,
        // which is why a point p maps to child p - 1, and child 9 is the view that receives the
        // touches.
        ViewGroup pad = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.gesture_container)).getChildAt(0);
        View line = pad.getChildAt(9);
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            View p = pad.getChildAt(points[i] - 1);
            // Each event hits the centre of a point in pad coordinates; the first event is DOWN
            // and the rest are MOVE, so draw(a, 1, 2, 3) sends DOWN over child 0 and MOVEs over
            // children 1 and 2.
            line.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    p.getLeft() + p.getWidth() / 2f, p.getTop() + p.getHeight() / 2f, 0));
        }
        // UP ends the gesture, and the second of idling afterwards lets any delayed tip update or
        // pad reset run before the next drawing.
        line.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(1000);
    }

    /** Presses the PinView's keys. */
    private static void keys(Activity activity, String digits) {
        View pinView = activity.findViewById(R.id.pinView);
        for (char c : digits.toCharArray()) {
            // Each digit indexes PinTextViews by ordinal: '7' - '0' is 7, so the key view is the
            // one tagged with the constant at position 7.
            pinView.findViewWithTag(PinTextViews.values()[c - '0']).performClick();
        }
    }

    /** The device's fingerprint sensor (its state is static in Robolectric, reset per test). */
    private ShadowFingerprintManager sensor() {
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    private void fingerprintDevice() {
        sensor().setIsHardwareDetected(true);
        // Both calls are needed: the fingerprint rows are offered only with hardware and at least
        // one enrolled finger, as fingerprintNeedsHardwareAndAnEnrolledFinger checks.
        sensor().setDefaultFingerprints(1);
    }

    @Test
    public void patternIsSetThenUnlocksOnlyWithIt() {
        openDialog();
        click(R.id.imagePassword);
        // With no password stored, the pattern row goes straight to GestureEditActivity under
        // request 44.
        GestureEditActivity edit = next(44, GestureEditActivity.class);
        draw(edit, 1, 2, 3);
        // Three points are refused as too short and are not kept as the first drawing, so the next
        // drawing counts as the first.
        assertEquals(app.getString(R.string.pw_pattern_too_short), text(edit, R.id.gesture_tip));
        draw(edit, 1, 2, 3, 6);
        // A second drawing different from the first shows the mismatch tip and clears the first
        // drawing.
        draw(edit, 1, 4, 7, 8);
        assertEquals(app.getString(R.string.password_confirm_wrong), text(edit, R.id.gesture_tip));
        draw(edit, 1, 4, 7, 8); // starts over: this is a first drawing again
        assertFalse(edit.isFinishing());
        // Nothing is stored until the confirming drawing matches.
        assertNull(prefs.getString("password_type", null));
        draw(edit, 1, 4, 7, 8);
        finish(edit);
        assertEquals("1", prefs.getString("password_type", null));
        idle(100);
        // The row's type label is read after idling, because SettingActivity updates it only after
        // the result arrives.
        assertEquals(app.getString(R.string.password_type2), text(settings.get(), R.id.type));
        // A type change rebinds the row once; binding it reports no further change.
        int[] changes = {0};
        ((ListView) settings.get().findViewById(android.R.id.list)).getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        // The preference is written directly rather than through the dialog, so only a listener on
        // the preferences can update the row.
        prefs.edit().putString("password_type", "2").commit();
        idle(1000);
        assertEquals(app.getString(R.string.password_type3), text(settings.get(), R.id.type));
        // Exactly one change: a second would mean binding the row reported another change.
        assertEquals(1, changes[0]);

        // The lock screen gets the stored pattern string as an extra; points are stored as their
        // digits, so 1, 4, 7, 8 gives "1478".
        Intent lock = new Intent(app, PatternLockActivity.class)
                .putExtra("pattern_password", prefs.getString("pattern_password", null));
        PatternLockActivity pattern = Robolectric.buildActivity(PatternLockActivity.class, lock).setup().get();
        draw(pattern, 1, 2, 3, 6);
        assertEquals(app.getString(R.string.password_wrong), text(pattern, R.id.pattern_trip));
        assertFalse(pattern.isFinishing());
        draw(pattern, 1, 4, 7, 8);
        assertTrue(pattern.isFinishing());
        // The correct pattern finishes the lock screen with result code 1.
        assertEquals(1, shadowOf(pattern).getResultCode());
    }

    @Test
    public void pinIsSetThenUnlocksOnlyWithIt() {
        openDialog();
        click(R.id.numberPassword);
        PinEditActivity edit = next(55, PinEditActivity.class);
        EditText field = (EditText) edit.findViewById(R.id.pin_edit);
        // The first setText is the entry and the second is its confirmation; "2581" does not match
        // "2580", so the tip shows and the activity stays open.
        field.setText("2580");
        field.setText("2581");
        assertEquals(app.getString(R.string.password_confirm_wrong), text(edit, R.id.gesture_tip));
        assertFalse(edit.isFinishing());
        // After the mismatch, one more matching entry finishes the editor, so unlike the pattern
        // editor the first PIN entry is kept.
        field.setText("2580");
        finish(edit);
        assertEquals("2", prefs.getString("password_type", null));

        Intent lock = new Intent(app, PinLockActivity.class).putExtra("pin_password", prefs.getString("pin_password", null));
        PinLockActivity pin = Robolectric.buildActivity(PinLockActivity.class, lock).setup().get();
        keys(pin, "2581");
        assertEquals(app.getString(R.string.password_wrong), text(pin, R.id.pinTrip));
        assertFalse(pin.isFinishing());
        keys(pin, "2580");
        assertTrue(pin.isFinishing());
        assertEquals(1, shadowOf(pin).getResultCode());
    }

    @Test
    public void setPinMustBeConfirmedBeforeAPatternReplacesIt() {
        // A stored PIN means changing the type must first pass ChangePasswordTypeActivity under
        // request 66.
        prefs.edit().putString("password_type", "2").putString("pin_password", "1234").commit();
        openDialog();
        click(R.id.imagePassword);
        ChangePasswordTypeActivity confirm = next(66, ChangePasswordTypeActivity.class);
        keys(confirm, "4321");
        assertEquals(app.getString(R.string.password_wrong), text(confirm, R.id.password_tip));
        assertFalse(confirm.isFinishing());
        keys(confirm, "1234");
        finish(confirm);
        // The pattern editor starts only after the confirm screen has finished with its result.
        GestureEditActivity edit = next(44, GestureEditActivity.class);
        draw(edit, 3, 5, 7, 8);
        draw(edit, 3, 5, 7, 8);
        finish(edit);
        assertEquals("1", prefs.getString("password_type", null));
        // Points 3, 5, 7, 8 are stored as the string "3578".
        assertEquals("3578", prefs.getString("pattern_password", null));
    }

    @Test
    public void noPasswordAfterConfirmingThePattern() {
        // The seeded "1236" is what drawing 1, 2, 3, 6 produces, so that drawing confirms it.
        prefs.edit().putString("password_type", "1").putString("pattern_password", "1236").commit();
        openDialog();
        CompoundButton noPassword = (CompoundButton) dialog.findViewById(R.id.noPasswordSwitch);
        assertFalse(noPassword.isChecked());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.showPasswordContent).getVisibility());
        // Turning no-password on while a pattern is stored first asks for that pattern.
        noPassword.performClick();
        ChangePasswordTypeActivity confirm = next(66, ChangePasswordTypeActivity.class);
        draw(confirm, 1, 2, 3, 5);
        assertEquals(app.getString(R.string.password_wrong), text(confirm, R.id.password_tip));
        assertFalse(confirm.isFinishing());
        draw(confirm, 1, 2, 3, 6);
        finish(confirm);
        // A correct confirmation sets type "0" and removes the stored pattern.
        assertEquals("0", prefs.getString("password_type", null));
        assertNull(prefs.getString("pattern_password", null));
        assertEquals(app.getString(R.string.password_done), ShadowToast.getTextOfLatestToast());

        // With none set, the switch turns it off and on again without asking anything.
        noPassword.performClick();
        // Turning the switch off again shows the password content.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.showPasswordContent).getVisibility());
        // With the type key removed, no password is set, so switching on again needs no
        // confirmation.
        prefs.edit().remove("password_type").commit();
        noPassword.performClick();
        // The content turns GONE only after posted work runs, so looper time is advanced before
        // the visibility is checked.
        idle(600);
        assertEquals(View.GONE, dialog.findViewById(R.id.showPasswordContent).getVisibility());
        assertNull(shadowOf(settings.get()).getNextStartedActivityForResult());
        assertEquals("0", prefs.getString("password_type", null));
    }

    @Test
    public void fingerprintWithPatternAfterConfirmingTheOldPin() {
        fingerprintDevice();
        prefs.edit().putString("password_type", "2").putString("pin_password", "1234").commit();
        openDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.fingerContent).getVisibility());
        click(R.id.fingerImagePassword);
        // With a PIN stored, the fingerprint-pattern row asks for it under request 88 before
        // editing.
        ChangePasswordTypeActivity confirm = next(88, ChangePasswordTypeActivity.class);
        keys(confirm, "1234");
        finish(confirm);
        // The fingerprint variant of the editor uses request 99 and carries the "finger" extra.
        GestureEditActivity edit = next(99, GestureEditActivity.class);
        assertTrue(edit.getIntent().getBooleanExtra("finger", false));
        draw(edit, 7, 5, 3, 6);
        draw(edit, 7, 5, 3, 6);
        finish(edit);
        // The fingerprint pattern and its type are stored under finger_ keys; password_type is
        // left alone until authentication succeeds.
        assertEquals("1", prefs.getString("finger_password_type", null));
        assertEquals("7536", prefs.getString("finger_pattern_password", null));

        // FingerAuthActivity uses request 55, the same code PinEditActivity uses elsewhere, so
        // next() tells them apart only by class.
        FingerAuthActivity auth = next(55, FingerAuthActivity.class);
        // A failed scan shows the tip and keeps the activity waiting.
        sensor().authenticationFails();
        assertEquals(app.getString(R.string.pw_finger_wrong), text(auth, R.id.finger_tip));
        assertFalse(auth.isFinishing());
        sensor().authenticationSucceeds();
        finish(auth);
        // The fingerprint's pattern is now the stored password.
        assertEquals("1", prefs.getString("password_type", null));
        assertEquals("7536", prefs.getString("pattern_password", null));
    }

    @Test
    public void fingerprintWithPinThenAPlainPinReplacesIt() {
        fingerprintDevice();
        openDialog();
        click(R.id.fingerNumberPassword);
        // With no password stored, the fingerprint-PIN row goes straight to PinEditActivity under
        // request 77.
        PinEditActivity edit = next(77, PinEditActivity.class);
        EditText field = (EditText) edit.findViewById(R.id.pin_edit);
        field.setText("9876");
        field.setText("9876");
        finish(edit);
        assertEquals("2", prefs.getString("finger_password_type", null));
        FingerAuthActivity auth = next(55, FingerAuthActivity.class);
        sensor().authenticationSucceeds();
        finish(auth);
        // A successful scan copies the fingerprint PIN into pin_password.
        assertEquals("9876", prefs.getString("pin_password", null));

        // A set fingerprint PIN must be confirmed before a plain PIN replaces it, and then it is gone.
        click(R.id.numberPassword);
        ChangePasswordTypeActivity confirm = next(66, ChangePasswordTypeActivity.class);
        keys(confirm, "9876");
        finish(confirm);
        // After confirmation, the plain PIN editor is started under request 55.
        edit = next(55, PinEditActivity.class);
        field = (EditText) edit.findViewById(R.id.pin_edit);
        field.setText("1111");
        field.setText("1111");
        finish(edit);
        assertEquals("1111", prefs.getString("pin_password", null));
        // Saving a plain PIN removes finger_password_type.
        assertNull(prefs.getString("finger_password_type", null));
    }

    @Test
    public void passwordTypesScreenGoesOnAfterTheOldPinIsConfirmed() {
        fingerprintDevice();
        prefs.edit().putString("password_type", "2").putString("pin_password", "1234").commit();
        settings = Robolectric.buildActivity(SettingActivity.class).setup();
        // Shows the password-types preference screen in the content frame, so clickRow finds its
        // rows, such as "finger_image", in the list.
        settings.get().getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, new SettingActivity.SettingPasswordFragement()).commit();
        idle(0);
        clickRow("finger_image");
        ChangePasswordTypeActivity confirm = next(88, ChangePasswordTypeActivity.class);
        keys(confirm, "1234");
        finish(confirm);
        GestureEditActivity edit = next(99, GestureEditActivity.class);
        draw(edit, 7, 5, 3, 6);
        draw(edit, 7, 5, 3, 6);
        finish(edit);
        // FingerAuthActivity is started but never finished, so no fingerprint result reaches
        // SettingActivity.
        next(55, FingerAuthActivity.class);
        assertEquals("7536", prefs.getString("finger_pattern_password", null));

        // Back on the screen, the next row asks for the old PIN again.
        settings.pause().resume();
        clickRow("no_password");
        next(66, ChangePasswordTypeActivity.class);
        // The PIN type is still stored, because authentication never completed.
        assertEquals("2", prefs.getString("password_type", null));
    }

    @Test
    public void fingerprintNeedsHardwareAndAnEnrolledFinger() {
        openDialog();
        // Without hardware, the fingerprint section is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.fingerContent).getVisibility());
        // The first activity is destroyed so openDialog can build a new one, which shows a dialog
        // that checks the sensor again.
        settings.pause().stop().destroy();
        sensor().setIsHardwareDetected(true);
        openDialog();
        // Hardware with no enrolled finger still hides the section.
        assertEquals(View.GONE, dialog.findViewById(R.id.fingerContent).getVisibility());

        FingerAuthActivity auth = Robolectric.buildActivity(FingerAuthActivity.class).setup().get();
        // Without an enrolled finger, FingerAuthActivity finishes at once with result 0.
        assertTrue(auth.isFinishing());
        assertEquals(0, shadowOf(auth).getResultCode());

        // Closed with Back, a finger enrolled, opened again: it is offered.
        dialog.cancel();
        idle(0);
        sensor().setDefaultFingerprints(1);
        // The dialog is opened again from the same activity, and this time it sees the enrolled
        // finger.
        clickRow("password");
        assertEquals(View.VISIBLE, ChangePasswordFragment.getInstance().getDialog().findViewById(R.id.fingerContent).getVisibility());
    }
}

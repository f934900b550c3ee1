/*
 * Robolectric tests click SettingActivity's preference rows as a user would and check the intents
 * they start, the switches in the dialog fragments and the preferences those switches store, along
 * with the local panorama picker flow. start builds a fresh activity and its default preferences
 * before each test, and finish destroys it afterwards. click finds a row by comparing adapter
 * items with the fragment's Preference, and fails if the key is absent. picked and deliver answer
 * the image picker with a sized URI: a 400x200 image goes on to preview, while 300x200 and 200x200
 * are refused with the REFUSED toast.
 */
package com.zaldavo.vrlockscreen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.fragments.ChangeImageFragment;
import com.zaldavo.vrlockscreen.fragments.ChangePasswordFragment;
import com.zaldavo.vrlockscreen.fragments.RingtoneSettingFragment;
import com.zaldavo.vrlockscreen.fragments.ScreenSettingFragment;
import com.zaldavo.vrlockscreen.preference.MyListPreference;
import com.zaldavo.vrlockscreen.services.LockScreenService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SettingActivityTest {

    /**
     * Compared verbatim with the toast shown when a picked image is refused.
     */
    private static final String REFUSED = "您选择的图片不符合要求,请重新选择";
    private ActivityController<SettingActivity> controller;
    private SettingActivity activity;
    private SharedPreferences prefs;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = controller.get();
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @After
    public void finish() {
        controller.pause().stop().destroy();
    }

    /** Clicks the settings row with this key as the user does, in the list. */
    private void click(String key) {
        // Whatever PreferenceFragment currently fills content_frame, so rows are looked up in the
        // screen that is showing.
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compared by identity with the fragment's own Preference, so only the row for this
            // key matches.
            if (list.getAdapter().getItem(i) == fragment.findPreference(key)) {
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail(key);
    }

    private static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsOpenTheirScreensAndDialogsStorePrefs() {
        ShadowActivity shadow = shadowOf(activity);
        // Each of these rows must start its activity with a plain startActivity; the popped
        // intent's class name is compared.
        String[][] screens = {{"question", QuestionActivity.class.getName()}, {"about_us", AboutUsActivity.class.getName()},
                {"app_recommend", AppRecommendActivity.class.getName()}};
        for (String[] row : screens) {
            click(row[0]);
            assertEquals(row[1], shadow.getNextStartedActivity().getComponent().getClassName());
        }
        click("systemSetting");
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadow.getNextStartedActivity().getAction());
        click("select");
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // The picker is started for a result under request code 100, which deliver() later
        // answers.
        assertEquals(100, pick.requestCode);
        click("upload");
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.upload_text), shadowOf(notice).getMessage().toString());
        tap(notice.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(notice.isShowing());
        click("password");
        assertTrue(ChangePasswordFragment.getInstance().getDialog().isShowing());

        click("sleep_list");
        Dialog screen = ScreenSettingFragment.getInstance().getDialog();
        // The first tap turns lockscreen_on true and starts a service, which is resolved through
        // the package manager so its class can be compared with LockScreenService.
        tap(screen.findViewById(R.id.screen_setting_switch));
        assertTrue(prefs.getBoolean("lockscreen_on", false));
        ShadowApplication app = shadowOf(activity.getApplication());
        Intent service = app.getNextStartedService();
        assertEquals(LockScreenService.class.getName(), activity.getPackageManager().resolveService(service, 0).serviceInfo.name);
        // Drains stops queued before this point, so the next check sees only the stop caused by
        // turning the switch off.
        while (app.getNextStoppedService() != null) {
            // the switch stopped it when it showed "off"
        }
        tap(screen.findViewById(R.id.screen_setting_switch));
        assertFalse(prefs.getBoolean("lockscreen_on", true));
        // Turning the switch off stops the service by the action "Lockscreen_ACTION".
        assertEquals("Lockscreen_ACTION", app.getNextStoppedService().getAction());

        click("ringtone");
        Dialog ringtone = RingtoneSettingFragment.getInstance().getDialog();
        tap(ringtone.findViewById(R.id.RingtoneListSwitch));
        tap(ringtone.findViewById(R.id.UnRingtoneListSwitch));
        tap(ringtone.findViewById(R.id.VibrateSwitch));
        // One tap on each switch stores "1" for both ringtone lists and true for vibrate.
        assertEquals("1", prefs.getString("ringtone_list", null));
        assertEquals("1", prefs.getString("un_ringtone_list", null));
        assertTrue(prefs.getBoolean("vibrate", false));

        click("change_image");
        Dialog change = ChangeImageFragment.getInstance().getDialog();
        RecyclerView intervals = change.findViewById(R.id.recyclerView);
        // The interval list is hidden until the Wi-Fi switch is turned on.
        assertEquals(View.GONE, intervals.getVisibility());
        tap(change.findViewById(R.id.switchWifi));
        assertTrue(prefs.getBoolean("change_image_wifi", false));
        assertEquals(View.VISIBLE, intervals.getVisibility());
        // Child 2 of the interval list, which this test expects to store "2".
        View sixHours = intervals.getChildAt(2);
        long now = SystemClock.uptimeMillis();
        float x = sixHours.getLeft() + 5, y = sixHours.getTop() + 5;
        // DOWN and UP at the same point, 5 px inside the row and 50 ms apart, are sent to the
        // RecyclerView itself, so its touch handling sees a tap rather than a performClick on the
        // row.
        intervals.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        intervals.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The dialog is cancelled and the looper idled before the stored interval is checked.
        change.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", prefs.getString("change_image_time", null));
    }

    @Test
    public void closedDialogsAreBuiltAgainOnTheNextScreen() {
        click("ringtone");
        RingtoneSettingFragment.getInstance().getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        click("change_image");
        ChangeImageFragment.getInstance().getDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();

        // The first activity stays alive while a second is built, so the fragments' static
        // instances must build their dialogs against the new activity rather than reuse the old
        // ones.
        ActivityController<SettingActivity> first = controller;
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        activity = controller.get();
        click("ringtone");
        // The dialog's context wraps the new activity, which shows the dialog was built again
        // rather than reused.
        assertSame(activity, ((ContextWrapper) RingtoneSettingFragment.getInstance().getDialog().getContext()).getBaseContext());
        click("change_image");
        assertSame(activity, ((ContextWrapper) ChangeImageFragment.getInstance().getDialog().getContext()).getBaseContext());
        first.pause().stop().destroy();
    }

    @Test
    public void listPreferencePickIsShown() {
        // Platform array resources serve as both entries and values, so no app resource is needed.
        MyListPreference list = new MyListPreference(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, "pick").addAttribute(android.R.attr.entries, "@android:array/phoneTypes")
                .addAttribute(android.R.attr.entryValues, "@android:array/phoneTypes").build());
        ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame)).getPreferenceScreen().addPreference(list);
        shadowOf(Looper.getMainLooper()).idle();
        click("pick");
        ListView rows = ((AlertDialog) list.getDialog()).getListView();
        // Clicks the view the adapter builds for position 1; the summary, the value and the stored
        // preference must all become the second entry.
        rows.getAdapter().getView(1, null, rows).performClick();
        assertEquals(list.getEntries()[1], list.getSummary());
        assertEquals(list.getEntryValues()[1], list.getValue());
        assertEquals(list.getValue(), prefs.getString("pick", null));
    }

    /** The picker's answer: an image of w x h (Robolectric's MediaStore decodes to the size given here). */
    private static Intent picked(int w, int h) {
        // The size in the path only makes each URI distinct; the hint registered next is what
        // gives decoding that width and height.
        Uri uri = Uri.parse("content://media/external/images/media/" + w + "x" + h);
        ShadowBitmapFactory.provideWidthAndHeightHints(uri, w, h);
        return new Intent().setData(uri);
    }

    /** Answers the picker that the activity started last. */
    private static void deliver(Activity to, Intent result) {
        ShadowActivity shadow = shadowOf(to);
        // startActivityForResult also records the picker in the plain started list; popping it
        // here means a later getNextStartedActivity returns what the result starts, such as the
        // preview.
        shadow.getNextStartedActivity();
        // Answers the pending picker request with RESULT_OK and the picked URI.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
    }

    @Test
    public void pickedPanoramaIsPreviewedAndSetAsLockScreen() {
        click("select");
        deliver(activity, picked(400, 200));
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalImagePrevActivity.class.getName(), preview.getComponent().getClassName());

        LocalImagePrevActivity prev = Robolectric.buildActivity(LocalImagePrevActivity.class, preview).setup().get();
        // The preview decodes the picked URI to the hinted 400 px width.
        assertEquals(400, ((VrPanoramaView) prev.findViewById(R.id.pano_view)).getBitmap().getWidth());
        tap(prev.findViewById(R.id.image_setting_lay));
        assertTrue(prefs.getString("image", null) != null);
        Intent lock = shadowOf(prev).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("local_image", false));
        // The lock screen gets the same URL the preview was started with, under local_image_url.
        assertEquals(preview.getStringExtra("url"), lock.getStringExtra("local_image_url"));
        // Setting the image finishes the preview with result code 1.
        assertEquals(1, shadowOf(prev).getResultCode());
    }

    @Test
    public void otherShapesAreRefused() {
        click("select");
        // A 300x200 image is refused with the toast, and no preview is started.
        deliver(activity, picked(300, 200));
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent ok = picked(400, 200);
        LocalImagePrevActivity prev = Robolectric.buildActivity(LocalImagePrevActivity.class,
                new Intent().putExtra("url", ok.getData().toString())).setup().get();
        // Clears the toasts shown while building, so the next check sees only the refusal.
        ShadowToast.reset();
        tap(prev.findViewById(R.id.preview_select_lay));
        // Picking again from inside the preview, a 200x200 image is refused too.
        deliver(prev, picked(200, 200));
        assertEquals(REFUSED, ShadowToast.getTextOfLatestToast());
        // The refused pick leaves the earlier 400 px bitmap in place.
        assertEquals(400, ((VrPanoramaView) prev.findViewById(R.id.pano_view)).getBitmap().getWidth());
    }
}

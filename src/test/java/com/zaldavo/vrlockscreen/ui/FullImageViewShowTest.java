/*
 * Tests FullImageViewShow as it is opened from the lock screen's gallery button: like, preview,
 * share and set as lock screen. The results are checked against the server's counts and the stored
 * preferences. openGallery waits for the lock screen's update call to fill shareTitle, taps the
 * gallery button, builds the gallery from the started intent, and waits until the server's
 * three-item list has replaced the first pages. Before every tap, click sleeps past the gallery's
 * one-second click guard. Counts come from ImagePreviewActivityTest's helpers, so they reflect the
 * server's state and not the UI.
 */
package com.zaldavo.vrlockscreen.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.vr.sdk.widgets.pano.VrPanoramaView;
import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.StandInServer;
import com.zaldavo.vrlockscreen.bean.RecommendBean;
import com.zaldavo.vrlockscreen.utils.ACache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullImageViewShowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The default preferences, where set stores the chosen panorama's path under "image".
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** The lock screen (no password) opens the gallery; it shows the server's list, title first. */
    private FullImageViewShow openGallery(String firstTitle) {
        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        // shareTitle starts empty and is filled from the update response, so a non-empty value,
        // read by reflection, shows that the call has returned.
        StandInServer.waitFor(() -> !"".equals(ReflectionHelpers.getField(lock, "shareTitle"))); // testupdate answered
        lock.findViewById(R.id.lock_gallery).performClick();
        Intent intent = shadowOf(lock).getNextStartedActivity();
        // Built from the intent the lock screen started, so it carries the lock screen's extras.
        final FullImageViewShow gallery = Robolectric.buildActivity(FullImageViewShow.class, intent).setup().get();
        final TextView title = (TextView) gallery.findViewById(R.id.id_img_title);
        final ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewPager);
        // The downloaded panoramas show first; the server's list of three replaces them.
        StandInServer.waitFor(() -> pager.getAdapter().getCount() == 3 && firstTitle.equals(title.getText().toString()));
        return gallery;
    }

    private static void click(FullImageViewShow gallery, int id) throws InterruptedException {
        Thread.sleep(1100); // the screen drops clicks within a second of the last one or of paging
        gallery.findViewById(id).performClick();
    }

    @Test
    public void galleryFromLockScreenLikesPreviewsAndShares() throws Exception {
        FullImageViewShow gallery = openGallery("Blue Sky");
        // The baseline is read from the server, so the expected count holds whatever likes earlier
        // tests left behind.
        int likes = ImagePreviewActivityTest.indexCount(1, "likeCount");
        click(gallery, R.id.like_lay);
        ImagePreviewActivityTest.waitForCount(1, "likeCount", likes + 1);
        // A like sets result code 1 on the gallery.
        assertEquals(1, shadowOf(gallery).getResultCode());
        click(gallery, R.id.like_lay); // liked once only
        // Leaves time for any second like request to reach the server before the count is read
        // again.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(likes + 1, ImagePreviewActivityTest.indexCount(1, "likeCount"));

        click(gallery, R.id.preview_lay);
        Intent preview = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(ImagePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview gets the image URL from the server's index entry for id 1.
        assertEquals(ImagePreviewActivityTest.indexImage(1).getString("img"), preview.getStringExtra("currentFile"));
        assertEquals(1, preview.getIntExtra("id", 0));

        click(gallery, R.id.share_lay);
        Intent share = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(ShareDetailActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Blue Sky", share.getStringExtra("title"));
        assertEquals(1, share.getIntExtra("id", 0));
        // The share texts come from the update response that openGallery waited for.
        assertEquals("VR Lock Screen", share.getStringExtra("share_title"));
        assertEquals("Panoramas on your lock screen.", share.getStringExtra("share_desc"));
    }

    /** Set stores the panorama as the lock screen; the gallery opened from it then starts on it, with its own heart. */
    @Test
    public void setBecomesTheLockScreenAndOpensFirstInTheGallery() throws Exception {
        // Only image 1 is marked liked in the cache, so the heart later shown for the set image
        // must still be unlike. The liked state is kept per image id.
        ACache.get(app).put("1", "like");
        FullImageViewShow gallery = openGallery("Blue Sky");
        ((ViewPager) gallery.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        // Page 1 is the image with id 2, and its download count is the baseline.
        int downloads = ImagePreviewActivityTest.indexCount(2, "downCount");
        click(gallery, R.id.image_setting_lay);
        // Set downloads in the background and writes the preference only when done.
        StandInServer.waitFor(() -> prefs.getString("image", null) != null);
        ImagePreviewActivityTest.waitForCount(2, "downCount", downloads + 1);
        String image = prefs.getString("image", null);
        // The stored path ends with the image's title plus .jpg, and the file exists.
        assertTrue(image.endsWith("/Green Meadow.jpg") && new File(image).isFile());
        assertEquals(LockScreenActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

        LockScreenActivity lock = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        final VrPanoramaView pano = (VrPanoramaView) lock.findViewById(R.id.pano_view);
        // The lock screen loads the stored panorama in the background. The 1024-pixel width
        // matches the downloaded image.
        StandInServer.waitFor(() -> pano.getBitmap() != null);
        assertEquals(1024, pano.getBitmap().getWidth());
        // Opened from the new lock screen, the gallery starts on the set panorama.
        ImageView heart = openGallery("Green Meadow").findViewById(R.id.id_like_btn);
        assertEquals(R.mipmap.unlike, shadowOf(heart.getDrawable()).getCreatedFromResId());
    }

    private static boolean pagingOn(FullImageViewShow gallery) {
        ViewPager pager = (ViewPager) gallery.findViewById(R.id.viewPager);
        // Paging counts as on only when the pager may scroll and the adapter's page transformer is
        // active. Both flags are read by reflection.
        Object transformer = ReflectionHelpers.getField(pager.getAdapter(), "overlayTransformer");
        return (Boolean) ReflectionHelpers.getField(pager, "isCanScroll") && (Boolean) ReflectionHelpers.getField(transformer, "isNeed");
    }

    /** Set offline, or on a panorama of the lock screen's own list, leaves paging on; a new list replaces the pages. */
    @Test
    public void setWithoutFetchKeepsPagingAndNewListReplacesPages() throws Exception {
        FullImageViewShow gallery = openGallery("Blue Sky");
        // With no active network, set must show a toast and must not turn paging off.
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(gallery, R.id.image_setting_lay);
        assertEquals(gallery.getString(R.string.net_unavilable), ShadowToast.getTextOfLatestToast());
        assertTrue(pagingOn(gallery));

        ArrayList<RecommendBean> beans = new ArrayList<>();
        // A negative id and local names stand for a panorama from the lock screen's own list.
        beans.add(new RecommendBean(-101, "local", "local", null, "local_cover.jpg", null));
        ArrayList extra = new ArrayList(); // as the lock screen packs it
        extra.add(beans);
        // The new intent's one-item list replaces the three pages.
        gallery.onNewIntent(new Intent().putExtra("fromLockScreenView", true).putParcelableArrayListExtra("imageList", extra));
        assertEquals(1, ((ViewPager) gallery.findViewById(R.id.viewPager)).getAdapter().getCount());
        // A panorama from the local list needs no fetch, so set opens the lock screen at once and
        // paging stays on.
        click(gallery, R.id.image_setting_lay);
        assertEquals(LockScreenActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pagingOn(gallery));
    }
}

/*
 * Checks that AboutUsActivity shows Constant.APP_VERSION as the text of its id_version view.
 */
package com.zaldavo.vrlockscreen.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void showsTheVersion() {
        // setup runs create, start and resume, so the layout is inflated before the view is looked
        // up.
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals(Constant.APP_VERSION, ((TextView) activity.findViewById(R.id.id_version)).getText().toString());
    }
}

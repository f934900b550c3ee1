/*
 * Inflates every XML file found in src/main/res/layout and names the layout in any failure. It
 * then checks the view types and text of a RecommendImageAdapter row and of the two layouts
 * MyListPreference uses. The folder path is relative to the working directory, so the test must
 * run from the module root.
 */
package com.zaldavo.vrlockscreen.adapter;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.*;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zaldavo.vrlockscreen.R;
import com.zaldavo.vrlockscreen.bean.RecommendBean;
import com.zaldavo.vrlockscreen.utils.LockScreenUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

/** Resources: every layout inflates; the rows no other test shows bind the views their code looks up. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflatesAndUnusedRowsHaveTheirViews() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        FrameLayout parent = new FrameLayout(activity);
        // Dropping ".xml" gives the resource name. An unknown name yields id 0, and the
        // NotFoundException that inflate throws is then reported as an AssertionError with the
        // layout's name.
        for (String file : new File("src/main/res/layout").list()) {
            String name = file.replace(".xml", "");
            try {
                // Inflating with attachToRoot false resolves layout params against parent without
                // adding children to it.
                inflater.inflate(activity.getResources().getIdentifier(name, "layout", activity.getPackageName()), parent, false);
            } catch (RuntimeException e) {
                throw new AssertionError("layout/" + name, e);
            }
        }

        LockScreenUtils.initDensity(activity);
        RecommendBean bean = new RecommendBean(1, "Sea", "Sea", "file:///thumb.jpg", null, null);
        // A null convertView makes the adapter inflate and bind a fresh row, so the lookups below
        // test both the layout ids and the binding.
        View row = new RecommendImageAdapter(activity, Collections.singletonList(bean), null).getView(0, null, parent);
        assertTrue(row.findViewById(R.id.image) instanceof SimpleDraweeView);
        assertEquals("Sea", ((TextView) row.findViewById(R.id.image_title)).getText().toString());

        // MyListPreference's dialog title (cast to TextView) and row.
        assertTrue(inflater.inflate(R.layout.my_dialog_title, parent, false) instanceof TextView);
        // instanceof is false for a missing view, so a renamed id or a changed widget class fails
        // these checks just as a missing view would.
        View item = inflater.inflate(R.layout.my_list_preference_adapter, parent, false);
        assertTrue(item.findViewById(R.id.icon_layout) instanceof LinearLayout);
        assertTrue(item.findViewById(R.id.icon_img) instanceof ImageView);
        assertTrue(item.findViewById(R.id.icon_info) instanceof TextView);
        assertTrue(item.findViewById(R.id.icon_check) instanceof RadioButton);
    }
}

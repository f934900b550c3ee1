/*
 * Shifts an image inside each ViewPager page sideways as pages scroll, so the picture drifts at
 * half the page's speed. The image is looked up by view id in each page, or is the one view given
 * to the constructor. When setisNeed turns the effect off, the image's offset is reset to zero on
 * the next transform.
 */
package com.flyco.banner.transform;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.nineoldandroids.view.ViewHelper;

public class OverlayTransformer implements ViewPager.PageTransformer {

	private static final float MIN_SCALE_DEPTH = 0.75F;
	private int id = -1;
	private ImageView simpleDraweeView;
	private boolean isNeed = true;

	public OverlayTransformer(int id) {
		this.id = id;
	}

	public OverlayTransformer(SimpleDraweeView simpleDraweeView){
		this.simpleDraweeView = simpleDraweeView;
	}
	@Override
	public void transformPage(View view, float position) {
		int width = view.getWidth();
		ImageView dummyImageView;
		if (id != -1) {
			dummyImageView = (ImageView) view.findViewById(id);
		} else {
			dummyImageView = simpleDraweeView;
		}

		// With the effect off, any shift left from earlier scrolling is cleared, so a page never
		// stays offset.
		if (dummyImageView != null && !isNeed){
			ViewHelper.setTranslationX(dummyImageView, 0);
		}

		if (position < -1) {
			ViewHelper.setAlpha(view, 1F);
		} else if (position <= 1) {
			if (dummyImageView != null && isNeed) {
				// For position 0.5 on a 1080 px page, width / 2 is 540 (integer division) and the
				// image moves by -270 px.
				ViewHelper.setTranslationX(dummyImageView, 	-position * (width / 2));
			}

		} else {
			ViewHelper.setAlpha(view, 1F);
		}
	}

	public void setisNeed(boolean isNeed){
		this.isNeed = isNeed;
	}
}

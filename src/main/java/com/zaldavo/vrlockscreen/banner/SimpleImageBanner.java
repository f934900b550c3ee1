/*
 * Supplies page views to the flyco BaseIndicatorBanner. The library asks onCreateItemView for each
 * page, and the view loads the image URL of the BannerBean at that position in the banner's data
 * list.
 */
package com.zaldavo.vrlockscreen.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flyco.banner.widget.Banner.BaseIndicatorBanner;
import com.zaldavo.vrlockscreen.bean.BannerBean;

/**
 * Banner at the top of the main list: one server image per BannerBean, scrolling by itself.
 */
public class SimpleImageBanner extends BaseIndicatorBanner<BannerBean, SimpleImageBanner> {

    public SimpleImageBanner(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public View onCreateItemView(int position) {
        SimpleDraweeView iv = new SimpleDraweeView(mContext);
        // CENTER_CROP fills the page and cuts off what overflows. The flat placeholder colour
        // shows until Fresco has loaded the URL.
        iv.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        iv.getHierarchy().setPlaceholderImage(new ColorDrawable(Color.parseColor("#555555")));
        iv.setImageURI(mDatas.get(position).getImgUrl());
        return iv;
    }
}

/*
 * Stand-in for FlycoBanner 2.0.x (com.flyco.banner), written for this app from its callers: a banner whose indicator
 * is a row of small round dots drawn in code; the selected dot is played with the select animator class.
 */
package com.flyco.banner.widget.Banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.flyco.banner.anim.BaseAnimator;
import com.flyco.banner.widget.Banner.base.BaseBanner;

/**
 * In this stub the dots are always plain 6dp circles with a 6dp gap, the selected one white and
 * the rest translucent white, and no XML attribute is read; in FlycoBanner the indicator's size,
 * gap, colours and style come from its bb_indicator attributes.
 */
public abstract class BaseIndicatorBanner<E, T extends BaseIndicatorBanner<E, T>> extends BaseBanner<E, T> {

    private LinearLayout mIndicator;
    private Class<? extends BaseAnimator> mSelectAnimClass;
    private int mLastSelected = -1;

    public BaseIndicatorBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressWarnings("unchecked")
    public T setSelectAnimClass(Class<? extends BaseAnimator> selectAnimClass) {
        mSelectAnimClass = selectAnimClass;
        return (T) this;
    }

    @Override
    public View onCreateIndicator() {
        float density = mContext.getResources().getDisplayMetrics().density;
        int size = (int) (6 * density);
        mIndicator = new LinearLayout(mContext);
        mLastSelected = -1;
        for (int i = 0; i < mDatas.size(); i++) {
            ImageView dot = new ImageView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.leftMargin = i == 0 ? 0 : size;
            mIndicator.addView(dot, lp);
        }
        return mIndicator;
    }

    @Override
    public void setCurrentIndicator(int position) {
        if (mIndicator == null) {
            return;
        }
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            ImageView dot = (ImageView) mIndicator.getChildAt(i);
            dot.setImageDrawable(dot(i == position ? Color.WHITE : 0x88FFFFFF));
            if (i != position) {
                BaseAnimator.reset(dot);
            }
        }
        if (mSelectAnimClass != null && position != mLastSelected && position < mIndicator.getChildCount()) {
            try {
                mSelectAnimClass.getDeclaredConstructor().newInstance().playOn(mIndicator.getChildAt(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mLastSelected = position;
    }

    private static GradientDrawable dot(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }
}

/*
 * Stand-in for FlycoBanner 2.0.x (com.flyco.banner), written for this app from its callers: a ViewPager banner
 * that shows onCreateItemView pages, scrolls by itself, shows an indicator row and reports item clicks.
 */
package com.flyco.banner.widget.Banner.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.flyco.banner.transform.OverlayTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * This stub reads none of the banner's XML attributes, so the scroll period stays 5000 ms and
 * there is no loop mode: auto-scroll steps from the last page back to the first by taking the next
 * item modulo the count, whereas FlycoBanner takes its period, delay, looping and bar settings
 * from its bb_ attributes.
 */
public abstract class BaseBanner<E, T extends BaseBanner<E, T>> extends RelativeLayout {

    public interface OnItemClickL {
        void onItemClick(int position);
    }

    protected Context mContext;
    protected List<E> mDatas = new ArrayList<E>();
    protected ViewPager mViewPager;
    /** Bottom bar that holds the indicator. */
    protected LinearLayout mBar;
    private long mPeriod = 5000;
    private boolean mAutoScrollEnable = true;
    private boolean mBarShowWhenLast = true;
    private boolean mIndicatorGone;
    private boolean mScrolling;
    private OnItemClickL mOnItemClickL;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            int count = mDatas.size();
            if (count > 1) {
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count);
                mHandler.postDelayed(this, mPeriod);
            }
        }
    };

    public BaseBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mBar = new LinearLayout(context);
        mBar.setGravity(Gravity.CENTER);
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        mBar.setPadding(pad, pad, pad, pad);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(mBar, lp);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentIndicator(position);
                updateBar(position);
            }
        });
    }

    /** Creates the page view for the item at position of mDatas. */
    public abstract View onCreateItemView(int position);

    /** Creates the indicator view put into the bottom bar. */
    public abstract View onCreateIndicator();

    /** Marks position as the current page in the indicator. */
    public abstract void setCurrentIndicator(int position);

    @SuppressWarnings("unchecked")
    public T setSource(List<E> list) {
        mDatas = list == null ? new ArrayList<E>() : list;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setBarShowWhenLast(boolean barShowWhenLast) {
        mBarShowWhenLast = barShowWhenLast;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setAutoScrollEnable(boolean autoScrollEnable) {
        mAutoScrollEnable = autoScrollEnable;
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setIndicatorGone() {
        mIndicatorGone = true;
        mBar.setVisibility(GONE);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T setOverlayTransformer(OverlayTransformer transformer) {
        mViewPager.setPageTransformer(true, transformer);
        return (T) this;
    }

    public void setOnItemClickL(OnItemClickL onItemClickL) {
        mOnItemClickL = onItemClickL;
    }

    /** Builds the pages and the indicator from mDatas, then scrolls every few seconds when enabled. */
    public void startScroll() {
        pauseScroll();
        mViewPager.setAdapter(new InnerAdapter());
        mBar.removeAllViews();
        if (mDatas.isEmpty()) {
            return;
        }
        mBar.addView(onCreateIndicator());
        setCurrentIndicator(0);
        updateBar(0);
        if (mAutoScrollEnable && mDatas.size() > 1) {
            mScrolling = true;
            mHandler.postDelayed(mScrollTask, mPeriod);
        }
    }

    private void pauseScroll() {
        mScrolling = false;
        mHandler.removeCallbacks(mScrollTask);
    }

    private void updateBar(int position) {
        boolean last = position == mDatas.size() - 1;
        mBar.setVisibility(mIndicatorGone || (last && !mBarShowWhenLast) ? GONE : VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mScrolling) {
            mHandler.removeCallbacks(mScrollTask);
            mHandler.postDelayed(mScrollTask, mPeriod);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    private class InnerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mDatas.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = onCreateItemView(position);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickL != null) {
                        mOnItemClickL.onItemClick(position);
                    }
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}

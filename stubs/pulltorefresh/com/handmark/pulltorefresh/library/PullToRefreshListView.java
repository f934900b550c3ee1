/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), written for this app from its callers:
 * pull to refresh over a ListView whose empty view is shown in place of the list.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView list = new ListView(context) {
            @Override
            public void setEmptyView(View emptyView) {
                addEmptyView(emptyView);
                super.setEmptyView(emptyView);
            }
        };
        // The library keeps its loading header in the list as its first header row; callers count it.
        list.addHeaderView(new FrameLayout(context), null, false);
        return list;
    }
}

/*
 * Pull-to-refresh container that adds nothing to SwipeRefreshLayout beyond a constructor usable
 * from XML.
 */
package com.minonix.pudding.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 下拉刷新布局
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

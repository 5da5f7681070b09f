/*
 * PagerAdapter over a list of resource strings in which each page is a single view. Subclasses
 * create and add that view in instantiateItem and return it, and isViewFromObject and destroyItem
 * rely on that. setPrimaryItem is called by the ViewPager as it updates. It reports a position to
 * OnItemChangeListener only when that position differs from the last one.
 */
package com.minonix.pudding.view.gallerywidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 图片浏览的PagerAdapter：每页一个资源地址；显示的页变化时(包括第一次)回调OnItemChangeListener
 */
public abstract class BasePagerAdapter extends PagerAdapter {
    protected final Context context;
    protected final List<String> resources;
    /**
     * Starts at -1, so the first setPrimaryItem call always counts as a change.
     */
    private int currentPosition = -1;
    private OnItemChangeListener onItemChangeListener;

    public BasePagerAdapter(Context context, List<String> resources) {
        this.context = context;
        this.resources = resources;
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.onItemChangeListener = listener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (currentPosition != position) {
            currentPosition = position;
            if (onItemChangeListener != null) {
                onItemChangeListener.onItemChange(position);
            }
        }
    }

    @Override
    public int getCount() {
        // Counts the list passed to the constructor, which is stored without copying.
        return resources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object returned by instantiateItem is the page view itself.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public interface OnItemChangeListener {
        void onItemChange(int position);
    }
}

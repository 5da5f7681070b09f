/*
 * Builds one TouchImageView per URL, sizes it to fill the page and starts loading the image
 * through ImageLoaderUtils. The tap and long-press listeners are handed to each page when it is
 * created. Pages that already exist keep the listeners they had, so set both before the pager
 * instantiates items.
 */
package com.minonix.pudding.view.gallerywidget;

import android.content.Context;
import android.view.ViewGroup;

import com.minonix.pudding.util.ImageLoaderUtils;
import com.minonix.pudding.view.touchview.TouchImageView;

import java.util.List;

/**
 * 按网址加载图片的页面，每页一个TouchImageView，单击、长按交给设置的监听
 */
public class UrlPagerAdapter extends BasePagerAdapter {
    private TouchImageView.OnTapClickListener onTapClickListener;
    private TouchImageView.OnTapLongClickListener onTapLongClickListener;

    public UrlPagerAdapter(Context context, List<String> urls) {
        super(context, urls);
    }

    public void setOnTapClickListener(TouchImageView.OnTapClickListener listener) {
        this.onTapClickListener = listener;
    }

    public void setOnTapLongClickListener(TouchImageView.OnTapLongClickListener listener) {
        this.onTapLongClickListener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView imageView = new TouchImageView(context);
        imageView.setOnTapClickListener(onTapClickListener);
        imageView.setOnTapLongClickListener(onTapLongClickListener);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The view is added before loading starts; once a drawable is set, TouchImageView fits it
        // to the page.
        ImageLoaderUtils.display(resources.get(position), imageView);
        return imageView;
    }
}

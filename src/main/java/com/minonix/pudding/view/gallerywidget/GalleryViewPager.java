/*
 * ViewPager with only a constructor usable from XML; its TouchImageView pages stop it from
 * intercepting touches while zoomed.
 */
package com.minonix.pudding.view.gallerywidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片浏览的ViewPager，页面是可缩放的TouchImageView
 */
public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

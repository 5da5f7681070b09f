/*
 * Plain settings for one swipe-menu button. SwipeMenuListView reads them directly when it builds
 * the button view, and nothing is checked or applied before then.
 */
package com.minonix.pudding.swipelist;

import android.content.Context;

/**
 * 侧滑菜单项：背景、图标、标题用资源id；宽度和标题左边距为像素
 */
public class SwipeMenuItem {
    /**
     * Used to resolve the title size dimension when the button is built.
     */
    final Context context;
    int background;
    /**
     * If left unset this stays 0, and the button gets no width in the menu.
     */
    int width;
    int icon;
    int title;
    int titleColor;
    int titleSize;
    int titleLeftMargin;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(int drawableRes) {
        this.background = drawableRes;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(int drawableRes) {
        this.icon = drawableRes;
    }

    public void setTitle(int stringRes) {
        this.title = stringRes;
    }

    public void setTitleColor(int color) {
        this.titleColor = color;
    }

    /**
     * @param dimenRes 标题字号的dimen资源
     */
    public void setTitleSize(int dimenRes) {
        this.titleSize = dimenRes;
    }

    public void setTitleLeftMargin(int margin) {
        this.titleLeftMargin = margin;
    }
}

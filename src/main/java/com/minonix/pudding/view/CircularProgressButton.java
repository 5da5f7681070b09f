/*
 * A TextView subclass with only the two-argument constructor, so it can be inflated from XML and
 * otherwise behaves as a plain TextView.
 */
package com.minonix.pudding.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 快捷回复标签上盖着的动画层，大小由使用者设成内容的大小；不可点击，点击落到标签上
 */
public class CircularProgressButton extends TextView {

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

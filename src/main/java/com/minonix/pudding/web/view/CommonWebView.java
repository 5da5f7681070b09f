/*
 * A WebView subclass that adds only the context constructor.
 */
package com.minonix.pudding.web.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * 应用内显示网页用的WebView
 */
public class CommonWebView extends WebView {

    public CommonWebView(Context context) {
        super(context);
    }
}

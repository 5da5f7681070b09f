package com.minonix.pudding.web.view;

import android.webkit.WebViewClient;

/**
 * CommonWebView的WebViewClient，页面开始、结束、出错和跳转由使用者覆写
 */
public class CommonWebViewClientEx extends WebViewClient {
}

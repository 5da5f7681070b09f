package com.minonix.pudding.web.view;

import android.webkit.WebChromeClient;

/**
 * CommonWebView的WebChromeClient，标题和进度由使用者覆写
 */
public class CommonWebChromeClientEx extends WebChromeClient {
}

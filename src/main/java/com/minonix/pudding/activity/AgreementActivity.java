/*
 * Shows one of seven fixed web pages in a WebView, chosen by the integer extra EXTRA_DISCLAIMER
 * (300 to 306), and gives each page its own action bar title. The WebView is created in code and
 * added to a container; onPause detaches and hides it, and onResume reattaches and shows it. The
 * chrome client drives the progress bar and caches page titles by URL, so onPageFinished can
 * restore the right title while navigating. Back presses walk back through the WebView history
 * before the screen closes.
 */
package com.minonix.pudding.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.juan.commonapi.net.NetUtils;
import com.minonix.pudding.DBaseActivity;
import com.minonix.pudding.util.GoBackListener;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.web.view.CommonWebChromeClientEx;
import com.minonix.pudding.web.view.CommonWebView;
import com.minonix.pudding.web.view.CommonWebViewClientEx;
import com.minonix.pudding.xiaocan.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于显示网页的的Activity
 *
 */
public class AgreementActivity extends DBaseActivity {
    private ProgressBar progressBar;
    private LinearLayout webContainer;
    private CommonWebView webView;
    /**
     * Tracks the current page URL; it is updated on page start, page finish, link override and
     * load error.
     */
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = this.getIntent();
            // Defaults to 0, which matches no branch. The layout is then shown but no WebView is
            // created, so webView stays null and the null checks elsewhere skip it.
            int disclaimer = intent.getIntExtra("EXTRA_DISCLAIMER", 0);
            setContentView(R.layout.act_secure_agreement);
            if (300 == disclaimer) {
                initWebView("https://www.maker.example/static/user_notify.html");
                initTitle(R.string.title_secure_agreement);
            } else if (301 == disclaimer) {
                initWebView("https://www.maker.example/static/insurance.html");
                initTitle(R.string.title_secure_term);
            } else if (302 == disclaimer) {
                initWebView("https://www.maker.example/static/disposition.html");
                initTitle(R.string.title_disclaimer);
            } else if (303 == disclaimer) {
                initWebView("https://m.robot.example/lisences.htm");
                initTitle(R.string.title_user_secure);
            }  else if (304 == disclaimer) {
                initWebView("https://help.robot.example/apphelp/play_app.html#binding");
                initTitle(R.string.title_invite);
            } else if (305 == disclaimer) {
                initWebView("https://help.robot.example/apphelp/");
                initTitle(R.string.title_use_help);
            } else if (306 == disclaimer) {
                initWebView("https://help.robot.example/apphelp/problem.html#wifi");
                initTitle(R.string.title_use_problems);
            }
        } catch (Exception e) {
            // Any exception during setup is only reported to analytics; the screen stays open.
            MobclickAgent.reportError(this, e);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webContainer != null && webView != null) {
            // Clearing the container first keeps addView from failing because the WebView already
            // has a parent.
            webContainer.removeAllViews();
            webContainer.addView(webView);
        }
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    private void initTitle(int strId) {
        setActionBarTitle(strId);
        // The action bar's back action and the system back key both go through goBackOrFinish.
        setGoBackListener(new GoBackListener() {
            @Override
            public void goBack() {
                goBackOrFinish();
            }
        });
    }

    /**
     * 初始化界面
     *
     * @param url web地址
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(String url) {
        // An empty URL leaves progressBar, webContainer and webView all unset.
        if (!TextUtils.isEmpty(url)) {
            this.url = url;
            progressBar = (ProgressBar) findViewById(R.id.progress);
            webContainer = (LinearLayout) findViewById(R.id.layout_webView);
            // 创建webView
            webView = new CommonWebView(this);
            webContainer.addView(webView);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(layoutParams);
            configureWebView();
        }
    }

    private void configureWebView() {
        WebSettings settings = webView.getSettings();
        // webview可以执行JS
        settings.setJavaScriptEnabled(true);
        // 图像是否加载
        settings.setLoadsImagesAutomatically(true);
        // 缩放工具
        settings.setSupportZoom(true);
        // 是否保存表单数据
        settings.setSaveFormData(true);
        // 缓存设置
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置支持数据库
        settings.setDatabaseEnabled(true);
        // 是否支持定位
        settings.setGeolocationEnabled(true);
        // 定位数据库路径
        settings.setGeolocationDatabasePath(getApplicationContext().getFilesDir().getPath());
        // 开启DOM存储
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(webViewClient);
        // Both clients are attached before loadUrl, so the callbacks for the first page's start,
        // progress and title are handled.
        webView.loadUrl(url);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webContainer != null) {
            webContainer.removeAllViews();
        }
        if (webView != null) {
            webView.removeAllViews();
            webView.setVisibility(View.GONE);
        }
    }

    // 网页标题缓存，key为url
    private Map<String, String> titles = new HashMap<>();

    private final CommonWebChromeClientEx chromeClient = new CommonWebChromeClientEx() {
        @Override
        public void onReceivedTitle(WebView webView, String title) {
            if (!TextUtils.isEmpty(title)) {
                setActionBarTitle(title);
                // Keyed by the WebView's current URL, which onPageFinished later looks up using
                // the URL it is given.
                String url = AgreementActivity.this.webView.getUrl();
                titles.put(url, title);
            }
            super.onReceivedTitle(webView, title);
        }

        @Override
        public void onProgressChanged(WebView webView, int newProgress) {
            super.onProgressChanged(webView, newProgress);
            // Progress 100 hides the bar; any lower value shows it at that value, so 40, for
            // example, sets the bar to 40.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
        }
    };
    private final CommonWebViewClientEx webViewClient = new CommonWebViewClientEx() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            AgreementActivity.this.url = url;
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Once the activity is finishing, neither the title nor the progress bar is touched.
            if (!isFinishing()) {
                AgreementActivity.this.url = url;
                String title = titles.get(AgreementActivity.this.url);
                if (!TextUtils.isEmpty(title)) {
                    setActionBarTitle(title);
                }
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        }
        // Overridden with an empty body, so the parent class's handling of resource loads does not
        // run.
        @Override
        public void onLoadResource(WebView webView, String s) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The method always returns true, so the WebView never navigates on its own. tel links
            // open a view intent when text follows the colon, URLs ending in .apk go to an
            // external app, and any other URL not in the sms branch is loaded into this WebView.
            super.shouldOverrideUrlLoading(view, url);

            AgreementActivity.this.url = url;
            if (url.startsWith("tel:")) {
                // "tel:123" splits into two parts and opens the intent; a bare "tel:" yields one
                // part and does nothing.
                String[] tels = url.split(":");
                if (tels.length > 1) {
                    String number = tels[1];
                    Intent telIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    AgreementActivity.this.startActivity(telIntent);
                }
            } else if (url.startsWith("sms:") || url.startsWith("smsto:")) {
                String[] split = url.split("\\?body=");
                if (split.length > 1) {
                    String send = split[0];
                    String message = split[1];
                    String[] params = send.split(":");
                    if (params.length > 1) {
                        String phone = params[1];
                    }
                }
            } else if (url.endsWith(".apk")) {
                // 浏览器app下载
                try {
                    Uri uri = Uri.parse(url);
                    if (uri != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        AgreementActivity.this.startActivity(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String
                failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // After an error the page is blanked. The activity closes only when there is no
            // network; otherwise it stays on the blank page.
            view.loadUrl("javascript:document.body.innerHTML=null");
            view.clearView();
            AgreementActivity.this.url = failingUrl;
            if (!NetUtils.hasNetwork(AgreementActivity.this)) {
                Toaster.show(R.string.sync_contacts_toast_net_error);
                AgreementActivity.this.finish();
            }

        }
    };


    @Override
    public void onBackPressed() {
        goBackOrFinish();
    }

    private void goBackOrFinish() {
            // Walks back through the WebView history first, and closes only when there is no
            // history left or no WebView at all.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
        // The cached titles are dropped after the WebView has been destroyed.
        titles.clear();
    }


}

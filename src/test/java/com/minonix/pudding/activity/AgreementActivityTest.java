/*
 * Checks AgreementActivity for each EXTRA_DISCLAIMER value from 300 to 306: the page its web view
 * loads and the title it sets. On the last page it also checks that a page title received from the
 * web replaces the activity title and that http links load in the same view. It further checks
 * that a tel: link starts a VIEW intent, and that back steps through web history before finishing.
 */
package com.minonix.pudding.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.minonix.pudding.xiaocan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {
    /**
     * PAGES and TITLES run in parallel: index k holds the URL and title expected for extra 300 +
     * k.
     */
    private static final String[] PAGES = {"https://www.maker.example/static/user_notify.html",
            "https://www.maker.example/static/insurance.html", "https://www.maker.example/static/disposition.html",
            "https://m.robot.example/lisences.htm", "https://help.robot.example/apphelp/play_app.html#binding",
            "https://help.robot.example/apphelp/", "https://help.robot.example/apphelp/problem.html#wifi"};
    private static final int[] TITLES = {R.string.title_secure_agreement, R.string.title_secure_term,
            R.string.title_disclaimer, R.string.title_user_secure, R.string.title_invite, R.string.title_use_help,
            R.string.title_use_problems};

    private static WebView web(AgreementActivity a) {
        return (WebView) ((ViewGroup) a.findViewById(R.id.layout_webView)).getChildAt(0);
    }

    @Test
    public void pagesLoadWithTheirTitlesGoBackInHistoryAndDial() {
        ActivityController<AgreementActivity> c = null;
        for (int k = 0; k < PAGES.length; k++) {
            // Each earlier controller is destroyed before the next one is built, so one activity
            // is alive at a time; the last one is kept for the checks below.
            if (c != null) {
                c.pause().stop().destroy();
            }
            c = Robolectric.buildActivity(AgreementActivity.class, new Intent().putExtra("EXTRA_DISCLAIMER", 300 + k)).setup();
            assertEquals(PAGES[k], shadowOf(web(c.get())).getLastLoadedUrl());
            assertEquals(c.get().getString(TITLES[k]), c.get().getTitle().toString());
        }
        AgreementActivity a = c.get();
        WebView web = web(a);
        ShadowWebView page = shadowOf(web);
        page.getWebChromeClient().onReceivedTitle(web, "连不上网怎么办");
        assertEquals("连不上网怎么办", a.getTitle().toString());
        // A true return means the client handled the link itself by loading it into the same view,
        // as getLastLoadedUrl shows.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(web, "http://help.robot.example/apphelp/wifi2.html"));
        assertEquals("http://help.robot.example/apphelp/wifi2.html", page.getLastLoadedUrl());

        page.getWebViewClient().shouldOverrideUrlLoading(web, "tel:4008001234");
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals(Uri.parse("tel:4008001234"), dial.getData());

        // setCanGoBack picks the branch: with history, back calls goBack once and the activity
        // stays; without it, the activity finishes.
        page.setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(a.isFinishing());
        page.setCanGoBack(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        c.pause().stop().destroy();
    }
}

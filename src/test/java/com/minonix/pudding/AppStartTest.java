/*
 * Checks that the application finishes its setup under Robolectric and that the launcher activity
 * opens, then prints a text outline of that screen. The application is expected to have pointed
 * its host URL at the test server, built its Volley queue and image loader, and to read cached
 * Volley entries back as UTF-8 text. The launcher class comes from the package manager rather than
 * being named in the test. The outline is built by describe, which walks the window's view tree.
 */
package com.minonix.pudding;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Cache;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app starts in its host: GlobalApplication.onCreate runs to its end and the LAUNCHER activity
 * opens. It also prints what the screen shows: README's start command runs this test.
 */
public class AppStartTest extends ServerTest {

    @Test
    public void appStartsOnLauncherScreen() throws Exception {
        GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
        assertEquals("http://" + server.host() + "/", AppConfig.URL_HOST);
        assertNotNull(GlobalApplication.getVolleyRequestQueue());
        assertTrue(ImageLoader.getInstance().isInited());
        // The test has no assertion here; it fails only if no usable watcher comes back.
        GlobalApplication.getRefWatcher(app).watch(app);
        Cache.Entry cached = new Cache.Entry();
        // The non-ASCII name checks that getCacheData turns the stored bytes back into the same
        // UTF-8 string for key u.
        cached.data = "{\"name\":\"小灿\"}".getBytes(StandardCharsets.UTF_8);
        GlobalApplication.getVolleyRequestQueue().getCache().put("u", cached);
        assertEquals("{\"name\":\"小灿\"}", app.getCacheData("u"));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so its views are shown
        // before describe walks them.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        StringBuilder screen = new StringBuilder("activity: " + type.getName() + "\ntitle: " + activity.getTitle() + "\n");
        describe(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
        assertEquals("com.minonix.pudding.activity.LoginActivity", type.getName());
        // The check is > 0 rather than >= 0 because the builder already starts with the activity
        // line, so any field line comes after it.
        assertTrue(screen.indexOf("field: ") > 0);
    }

    private static void describe(View view, StringBuilder out) {
        // isShown is false when the view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        // A TextView with text is listed as a button or as text; only an empty one falls through
        // to its hint, so a filled field never prints as a field line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view instanceof Button ? "button: " : "text: ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            out.append("field: ").append(((TextView) view).getHint()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}

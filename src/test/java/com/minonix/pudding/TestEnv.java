package com.minonix.pudding;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.minonix.pudding.activity.LoginActivity;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.view.CustomEditText;
import com.minonix.pudding.xiaocan.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

import nethub.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in server, waiting for replies, a login through the login screen, reading screens. */
public final class TestEnv {
    /** Seeded accounts of stubs/nethub/seed.json: a manager of m2001 and m2002, and a plain member of m2001. */
    public static final String MANAGER_PHONE = "13800000001", MANAGER_PASSWORD = "123456";
    public static final String MEMBER_PHONE = "13800000002", MEMBER_PASSWORD = "654321";

    private TestEnv() {
    }

    /** Starts a stand-in server on a free loopback port and points the app at it (call from @BeforeClass). */
    public static StandInServer startServer() throws Exception {
        StandInServer server = StandInServer.start(0);
        System.setProperty("nethub.host", server.host());
        return server;
    }

    /** Points the app at a loopback port where no server listens. */
    public static void noServer() throws IOException {
        StandInServer gone = StandInServer.start(0);
        gone.stop();
        AppConfig.URL_HOST = "http://" + gone.host() + "/";
    }

    /** Runs the main looper until the condition holds (Volley and background threads post to it); fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Logs in as a user would: types phone and password into LoginActivity and taps login. */
    public static void login(String phone, String password) {
        // ButterKnife's click debounce is JVM-wide, and the post that lifts it dies with an earlier test's looper
        setStatic(DebouncingOnClickListener.class, "enabled", true);
        AccountUtil.clearCache();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        Activity activity = controller.get();
        type(activity, R.id.phone, phone);
        type(activity, R.id.pwd, password);
        activity.findViewById(R.id.butn_login).performClick();
        waitFor(() -> AccountUtil.getLoginData() != null);
        controller.pause().stop().destroy();
    }

    /** Sets a library's static field that outlives one test's app. */
    public static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper's tasks due within ms of fake time. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Types into one of the screen's CustomEditText fields. */
    public static void type(Activity a, int id, String text) {
        ((CustomEditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The screen a started last, which must be of the given class. */
    public static Intent started(Activity a, Class<?> type) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The message of the dialog shown last, null when none with a message is showing (a progress dialog has none). */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.dlg_message);
        return message == null ? null : message.getText().toString();
    }

    /** Taps the confirm button of the dialog shown last. */
    public static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dlg_confirm).performClick();
    }

    /** The last app-wide broadcast of that action, or null. */
    public static Intent broadcast(String action) {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }
}

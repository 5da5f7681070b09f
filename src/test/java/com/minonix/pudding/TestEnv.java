package com.minonix.pudding;

import android.app.Activity;
import android.os.Looper;

import com.minonix.pudding.activity.LoginActivity;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.view.CustomEditText;
import com.minonix.pudding.xiaocan.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import butterknife.internal.DebouncingOnClickListener;

import nethub.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in server, waiting for replies, and a login through the login screen. */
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
        ((CustomEditText) activity.findViewById(R.id.phone)).setText(phone);
        ((CustomEditText) activity.findViewById(R.id.pwd)).setText(password);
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
}

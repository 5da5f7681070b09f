package com.minonix.pudding.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.minonix.pudding.TestEnv;
import com.minonix.pudding.activity.AboutMeActivity;
import com.minonix.pudding.activity.AgreementActivity;
import com.minonix.pudding.activity.LoginActivity;
import com.minonix.pudding.activity.MyAccountActivity;
import com.minonix.pudding.activity.OpinionActivity;
import com.minonix.pudding.activity.SettingUserActivity;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.xiaocan.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import nethub.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyAccountTest {
    private static StandInServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = TestEnv.startServer();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** taps a row (once the last tap's debounce is over) and returns the screen it opened */
    private static Intent tap(Activity a, int row, Class<?> opens) {
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(row).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(opens.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void rowsOpenTheirScreensAndLogOutReturnsToLogin() throws Exception {
        TestEnv.login(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD);
        String token = AccountUtil.getLoginData().getToken();
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache/picture");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[8192]);
        out.close();
        Activity a = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        TextView size = (TextView) a.findViewById(R.id.tv_cache);
        String before = size.getText().toString();
        a.findViewById(R.id.ll_clear_cache).performClick();
        TestEnv.waitFor(() -> !cached.exists() && !before.equals(size.getText().toString()));

        tap(a, R.id.ll_personal, SettingUserActivity.class);
        assertEquals(305, tap(a, R.id.ll_use, AgreementActivity.class).getIntExtra("EXTRA_DISCLAIMER", 0));
        tap(a, R.id.ll_advice, OpinionActivity.class);
        tap(a, R.id.ll_about_app, AboutMeActivity.class);

        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.ll_login_out).performClick();
        TestEnv.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("EXTRA_START_LOGIN_FOR_LOGOUT", false));
        assertNull(AccountUtil.getLoginData());
        // the server forgot the token: the next login gets a new one
        TestEnv.login(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD);
        assertNotEquals(token, AccountUtil.getLoginData().getToken());
    }
}

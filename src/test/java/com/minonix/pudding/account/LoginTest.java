package com.minonix.pudding.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.minonix.pudding.TestEnv;
import com.minonix.pudding.activity.LoginActivity;
import com.minonix.pudding.activity.PreAddPuddingActivity;
import com.minonix.pudding.activity.RegisterInputVCodeActivity;
import com.minonix.pudding.home.ui.HomePageActivity;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.PasswordUtil;
import com.minonix.pudding.view.CustomEditText;
import com.minonix.pudding.xiaocan.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import nethub.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static StandInServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = TestEnv.startServer();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** types phone and password into the login screen and taps login */
    static void login(Activity a, String phone, String password) {
        ((CustomEditText) a.findViewById(R.id.phone)).setText(phone);
        ((CustomEditText) a.findViewById(R.id.pwd)).setText(password);
        a.findViewById(R.id.butn_login).performClick();
    }

    static void waitForToast(Activity a, int text) {
        TestEnv.waitFor(() -> a.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginStoresAccountAndOpensHomePage() {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(a, TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD);
        TestEnv.waitFor(() -> AccountUtil.getLoginData() != null);
        assertEquals(PasswordUtil.getJuanPassword(TestEnv.MANAGER_PASSWORD), AccountUtil.getLoginData().getPasswd());
        assertEquals(2, AccountUtil.getMasterCount());
        assertEquals("m2001", AccountUtil.getCurrentMasterId());
        assertEquals(HomePageActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountWithoutRobotsOpensPreAddScreen() {
        JsonArray users = server.master("m2001").getAsJsonArray("users");
        JsonElement member = users.remove(1);
        try {
            Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login(a, TestEnv.MEMBER_PHONE, TestEnv.MEMBER_PASSWORD);
            TestEnv.waitFor(() -> AccountUtil.getLoginData() != null);
            assertEquals(0, AccountUtil.getMasterCount());
            assertEquals(PreAddPuddingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertTrue(a.isFinishing());
        } finally {
            users.add(member);
        }
    }

    @Test
    public void wrongPasswordToastsAndUnregisteredPhoneOffersRegister() {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(a, TestEnv.MANAGER_PHONE, "wrong-password");
        waitForToast(a, R.string.register_pwd_error);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        login(a, "13912345678", "123456");
        waitForToast(a, R.string.register_phone_not_regist);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.login_forward_to_register_msg),
                ((TextView) dialog.findViewById(R.id.dlg_message)).getText().toString());
        dialog.findViewById(R.id.dlg_confirm).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RegisterInputVCodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13912345678", next.getStringExtra("EXTRA_PHONE"));
        // once -110 came back, the next tap asks again without a request
        a.findViewById(R.id.butn_login).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertNull(AccountUtil.getLoginData());
    }

    @Test
    public void plus86PhoneNeedsElevenDigitsAndPasswordSixCharacters() {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (String phone : new String[]{"1380000000", "138000000012", "+86 138000000"}) {
            login(a, phone, TestEnv.MANAGER_PASSWORD);
            assertEquals(a.getString(R.string.login_check_phone_empty), ShadowToast.getTextOfLatestToast());
        }
        login(a, "138 0000 0001", "12345");
        assertEquals(a.getString(R.string.login_check_pwd_empty), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        login(a, "+86 138 0000 0001", TestEnv.MANAGER_PASSWORD);
        TestEnv.waitFor(() -> AccountUtil.getLoginData() != null);
    }
}

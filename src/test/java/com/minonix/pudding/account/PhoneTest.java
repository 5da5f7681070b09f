package com.minonix.pudding.account;

import android.app.Activity;

import com.minonix.pudding.TestEnv;
import com.minonix.pudding.activity.UpdatePhoneActivity;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.xiaocan.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import nethub.StandInServer;

import static com.minonix.pudding.account.PasswordTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PhoneTest {
    private static StandInServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = TestEnv.startServer();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void phoneChangesWithCodeAndPasswordAndTheNewPhoneLogsIn() {
        TestEnv.login(TestEnv.MEMBER_PHONE, TestEnv.MEMBER_PASSWORD);
        Activity a = Robolectric.buildActivity(UpdatePhoneActivity.class).setup().get();
        type(a, R.id.phone, TestEnv.MANAGER_PHONE);
        LoginTest.waitForToast(a, R.string.register_phone_reged);

        type(a, R.id.phone, TestEnv.MEMBER_PHONE);
        type(a, R.id.pwd, TestEnv.MEMBER_PASSWORD);
        type(a, R.id.input_vcode, "1234");
        a.findViewById(R.id.butn_login).performClick();
        assertEquals(a.getString(R.string.update_phone_is_last), ShadowToast.getTextOfLatestToast());

        String newPhone = "13900000009";
        type(a, R.id.phone, newPhone);
        a.findViewById(R.id.btn_resend_vcode).performClick();
        LoginTest.waitForToast(a, R.string.send_verification_succeed);
        type(a, R.id.input_vcode, server.lastValidCode(newPhone));
        a.findViewById(R.id.butn_login).performClick();
        TestEnv.waitFor(() -> a.getString(R.string.update_phone_succeed, newPhone).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(a.isFinishing());

        TestEnv.login(newPhone, TestEnv.MEMBER_PASSWORD);
        assertEquals(newPhone, AccountUtil.getLoginData().getPhone());
    }
}

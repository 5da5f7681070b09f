/*
 * Covers resetting a forgotten password with a code read from the test server, and changing a
 * known password inside the app. The reset test also checks the resend countdown and the refusal
 * of an early resend, then tries a wrong code before the right one. The change test checks the
 * same-password rule and a wrong old password. Each test ends by logging in through TestEnv.login
 * with the new password.
 */
package com.minonix.pudding.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.minonix.pudding.ServerTest;
import com.minonix.pudding.TestEnv;
import com.minonix.pudding.activity.ForgetPwdCodeActivity;
import com.minonix.pudding.activity.ForgetPwdPhoneActivity;
import com.minonix.pudding.activity.LoginActivity;
import com.minonix.pudding.activity.UpdatePasswordActivity;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.xiaocan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static com.minonix.pudding.TestEnv.open;
import static com.minonix.pudding.TestEnv.started;
import static com.minonix.pudding.TestEnv.type;
import static com.minonix.pudding.TestEnv.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PasswordTest extends ServerTest {

    /** the seconds the resend label counts down, -1 when it shows none */
    private static int secondsLeft(TextView resend) {
        // The label holds only formatted text, so each count from 60 down to 1 is formatted and
        // compared until one matches.
        for (int n = 60; n > 0; n--) {
            if (resend.getContext().getString(R.string.butn_resend_disable, n).equals(resend.getText().toString())) {
                return n;
            }
        }
        return -1;
    }

    @Test
    public void forgottenPasswordIsResetWithTheSentCode() {
        String phone = TestEnv.MEMBER_PHONE;
        Activity phoneScreen = open(ForgetPwdPhoneActivity.class);
        type(phoneScreen, R.id.phone, phone);
        phoneScreen.findViewById(R.id.btn_send_code).performClick();
        // peek does not consume the intent, so started can still check and take it afterwards.
        TestEnv.waitFor(() -> shadowOf(phoneScreen).peekNextStartedActivity() != null);
        Intent next = started(phoneScreen, ForgetPwdCodeActivity.class);

        // The code screen is built with the intent the phone screen started, so it receives
        // whatever extras were put there.
        ActivityController<ForgetPwdCodeActivity> controller = Robolectric.buildActivity(ForgetPwdCodeActivity.class, next).setup();
        Activity a = controller.get();
        TextView resend = (TextView) a.findViewById(R.id.btn_resend_vcode);
        // the label counts the seconds down while resending is locked
        TestEnv.waitFor(() -> secondsLeft(resend) > 0);
        int left = secondsLeft(resend);
        // More than 50 seconds left means the countdown has just begun, and the button stays
        // disabled while it runs.
        assertTrue(left > 50 && !resend.isEnabled());
        // A smaller count seen later proves the label ticks down.
        TestEnv.waitFor(() -> secondsLeft(resend) > 0 && secondsLeft(resend) < left);
        // performClick calls the listener even on a disabled view, so the resend is attempted and
        // refused as too frequent.
        resend.performClick();
        waitForToast(a.getString(R.string.get_vc_code_offen));
        // An interval of 0 lets the server accept the next resend at once.
        server.setValidCodeInterval(0);
        // Counting toasts makes the wait end only on a new toast, even if it repeats an earlier
        // text.
        int toasts = ShadowToast.shownToastCount();
        resend.performClick();
        TestEnv.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals(a.getString(R.string.send_verification_succeed), ShadowToast.getTextOfLatestToast());

        String code = server.lastValidCode(phone);
        type(a, R.id.pwd, "reset-pwd1");
        // Picks a code that differs from the real one: 1111 if the real code is 0000, otherwise
        // 0000.
        type(a, R.id.input_vcode, code.equals("0000") ? "1111" : "0000");
        a.findViewById(R.id.btn_reset_pwd).performClick();
        waitForToast(ErrorCodeData.getErrorMsg(-30));
        type(a, R.id.input_vcode, code);
        a.findViewById(R.id.btn_reset_pwd).performClick();
        waitForToast(a.getString(R.string.reset_pwd_succeed));
        started(a, LoginActivity.class);
        // The code screen is torn down before TestEnv.login builds its own login screen.
        controller.pause().stop().destroy();
        TestEnv.login(phone, "reset-pwd1");
        assertEquals(phone, AccountUtil.getLoginData().getPhone());
    }

    @Test
    public void changedPasswordNeedsTheOldOneAndLogsInAfterwards() {
        TestEnv.login(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD);
        Activity a = open(UpdatePasswordActivity.class);
        type(a, R.id.old_pwd, TestEnv.MANAGER_PASSWORD);
        type(a, R.id.new_password, TestEnv.MANAGER_PASSWORD);
        // The latest dialog is kept from before the tap; finding the same one afterwards shows
        // that the same-password check stopped before any progress dialog opened.
        Dialog loginProgress = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.btn_finish).performClick();
        assertEquals(a.getString(R.string.empty_same_pwd), ShadowToast.getTextOfLatestToast());
        assertSame(loginProgress, ShadowDialog.getLatestDialog());

        type(a, R.id.old_pwd, "not-the-old");
        type(a, R.id.new_password, "changed-1");
        a.findViewById(R.id.btn_finish).performClick();
        // The server rejects the wrong old password, so this waits for the toast instead of
        // reading it at once.
        waitForToast(a.getString(R.string.old_pwd_error));
        type(a, R.id.old_pwd, TestEnv.MANAGER_PASSWORD);
        a.findViewById(R.id.btn_finish).performClick();
        waitForToast(a.getString(R.string.update_pwd_succeed));
        assertTrue(a.isFinishing());
        // TestEnv.login waits for login data, so it fails if the new password is not accepted.
        TestEnv.login(TestEnv.MANAGER_PHONE, "changed-1");
    }
}

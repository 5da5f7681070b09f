/*
 * Drives the account screen and the phone-change screen against the test server after logging in
 * through TestEnv. The first test plants a file in the image disk cache and clears it. It then
 * taps each row and checks which activity the row starts, ending with logout and a second login
 * that must receive a different token. The second test checks that a registered phone is refused
 * and changes the member's phone using the code the server issued. It then logs in with the new
 * phone. Row taps go through tap, which runs due looper tasks before each click.
 */
package com.minonix.pudding.account;

import android.app.Activity;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.TestEnv;
import com.minonix.pudding.activity.AboutMeActivity;
import com.minonix.pudding.activity.AgreementActivity;
import com.minonix.pudding.activity.LoginActivity;
import com.minonix.pudding.activity.MyAccountActivity;
import com.minonix.pudding.activity.OpinionActivity;
import com.minonix.pudding.activity.SettingUserActivity;
import com.minonix.pudding.activity.UpdatePhoneActivity;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.xiaocan.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;


import static com.minonix.pudding.TestEnv.open;
import static com.minonix.pudding.TestEnv.started;
import static com.minonix.pudding.TestEnv.type;
import static com.minonix.pudding.TestEnv.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** My account and changing the account's phone */
public class AccountTest extends ServerTest {

    /** taps a row once the last tap's debounce is over */
    private static void tap(Activity a, int row) {
        // idle(0) runs only main-looper tasks that are already due, such as the posted task that
        // re-enables clicks after the previous performClick; without it the next click could be
        // dropped.
        TestEnv.idle(0);
        a.findViewById(row).performClick();
    }

    @Test
    public void rowsOpenTheirScreensAndLogOutReturnsToLogin() throws Exception {
        // Glide and its disk cache live as long as the JVM, maybe on an earlier test's app: start afresh
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        // Nulling the static wrapper means a later disk-cache lookup cannot reuse one bound to an
        // earlier test's cache directory.
        TestEnv.setStatic(DiskLruCacheWrapper.class, "wrapper", null);
        TestEnv.login(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD);
        // Kept to compare with the token issued by the second login at the end.
        String token = AccountUtil.getLoginData().getToken();
        // An 8192-byte file in Glide's default disk-cache folder gives the cache-size label
        // something to count, so clearing has to change its text.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache/picture");
        cached.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[8192]);
        out.close();
        Activity a = open(MyAccountActivity.class);
        TextView size = (TextView) a.findViewById(R.id.tv_cache);
        String before = size.getText().toString();
        tap(a, R.id.ll_clear_cache);
        // The wait covers both the file deletion and the label change, since either may finish
        // after the click returns.
        TestEnv.waitFor(() -> !cached.exists() && !before.equals(size.getText().toString()));

        tap(a, R.id.ll_personal);
        // started consumes the next started intent, so each following check sees only the activity
        // started by its own row.
        started(a, SettingUserActivity.class);
        tap(a, R.id.ll_use);
        // 305 is the value AgreementActivityTest maps to its sixth page, the use-help page, as 300
        // + 5.
        assertEquals(305, started(a, AgreementActivity.class).getIntExtra("EXTRA_DISCLAIMER", 0));
        tap(a, R.id.ll_advice);
        started(a, OpinionActivity.class);
        tap(a, R.id.ll_about_app);
        started(a, AboutMeActivity.class);

        tap(a, R.id.ll_login_out);
        // Logout shows a dialog. The wait ends once the latest dialog is dismissed, and idle(200)
        // then runs tasks delayed up to 200 ms, which start LoginActivity.
        TestEnv.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        TestEnv.idle(200);
        // The logout flag tells LoginActivity it was opened by logging out, and the login data
        // must already be cleared.
        assertTrue(started(a, LoginActivity.class).getBooleanExtra("EXTRA_START_LOGIN_FOR_LOGOUT", false));
        assertNull(AccountUtil.getLoginData());
        // the server forgot the token: the next login gets a new one
        TestEnv.login(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD);
        assertNotEquals(token, AccountUtil.getLoginData().getToken());
    }

    @Test
    public void phoneChangesWithCodeAndPasswordAndTheNewPhoneLogsIn() {
        // Logging in as the member leaves the manager's phone free to act as an already registered
        // number.
        TestEnv.login(TestEnv.MEMBER_PHONE, TestEnv.MEMBER_PASSWORD);
        Activity a = open(UpdatePhoneActivity.class);
        type(a, R.id.phone, TestEnv.MANAGER_PHONE);
        // No button is tapped before this wait: the registered-phone toast comes from typing the
        // phone alone.
        waitForToast(a.getString(R.string.register_phone_reged));

        String newPhone = "13900000009";
        type(a, R.id.phone, newPhone);
        a.findViewById(R.id.btn_resend_vcode).performClick();
        waitForToast(a.getString(R.string.send_verification_succeed));
        type(a, R.id.pwd, TestEnv.MEMBER_PASSWORD);
        // lastValidCode reads the code the server issued for the new phone, in place of receiving
        // a text message.
        type(a, R.id.input_vcode, server.lastValidCode(newPhone));
        a.findViewById(R.id.butn_login).performClick();
        waitForToast(a.getString(R.string.update_phone_succeed, newPhone));
        assertTrue(a.isFinishing());

        // the new phone is now the current one: the screen refuses it without asking the server
        Activity again = open(UpdatePhoneActivity.class);
        type(again, R.id.phone, newPhone);
        type(again, R.id.pwd, TestEnv.MEMBER_PASSWORD);
        type(again, R.id.input_vcode, "1234");
        again.findViewById(R.id.butn_login).performClick();
        // The toast is read at once, without waiting, which only works because no request is made.
        assertEquals(a.getString(R.string.update_phone_is_last), ShadowToast.getTextOfLatestToast());
        // The login with the new phone succeeding shows the server moved the account to it.
        TestEnv.login(newPhone, TestEnv.MEMBER_PASSWORD);
        assertEquals(newPhone, AccountUtil.getLoginData().getPhone());
    }
}

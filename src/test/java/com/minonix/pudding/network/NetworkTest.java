/*
 * Tests network failures and background refreshes against the test server that ServerTest provides
 * in the server field. With the server gone, a login attempt shows a toast and stores no login
 * data. A token the server no longer accepts makes a password update show the timeout dialog, and
 * confirming it logs out and opens the login screen with a logout flag. Starting the network
 * service pulls a master's changed volume into AccountUtil and sends the master-detail broadcast.
 */
package com.minonix.pudding.network;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.minonix.pudding.ServerTest;
import com.minonix.pudding.TestEnv;
import com.minonix.pudding.activity.LoginActivity;
import com.minonix.pudding.activity.UpdatePasswordActivity;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.xiaocan.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class NetworkTest extends ServerTest {

    @Test
    public void loginWithoutServerShowsTheNoNetworkMessage() throws Exception {
        Activity a = TestEnv.open(LoginActivity.class);
        TestEnv.noServer();
        TestEnv.type(a, R.id.phone, TestEnv.MANAGER_PHONE);
        TestEnv.type(a, R.id.pwd, TestEnv.MANAGER_PASSWORD);
        a.findViewById(R.id.butn_login).performClick();
        TestEnv.waitForToast("网络连接异常");
        assertNull(AccountUtil.getLoginData());
    }

    @Test
    public void unknownTokenShowsTimeoutDialogWhoseDismissalLogsOut() {
        TestEnv.login(TestEnv.MEMBER_PHONE, TestEnv.MEMBER_PASSWORD);
        // The server stops accepting the member's token after login, while the app still holds it,
        // so the next authenticated request is the one that fails.
        server.expireToken(TestEnv.MEMBER_PHONE);
        Activity activity = TestEnv.open(UpdatePasswordActivity.class);
        TestEnv.type(activity, R.id.old_pwd, TestEnv.MEMBER_PASSWORD);
        TestEnv.type(activity, R.id.new_password, "new-pass1");
        activity.findViewById(R.id.btn_finish).performClick();
        String timeout = activity.getString(R.string.token_timeout);
        TestEnv.waitFor(() -> timeout.equals(TestEnv.dialogText()));
        // Kept before confirming so the wait below watches this dialog, not whichever dialog is
        // latest after the logout.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TestEnv.confirm();
        TestEnv.waitFor(() -> !dialog.isShowing());
        Intent next = TestEnv.started(activity, LoginActivity.class);
        // The default false makes a missing extra fail, so the login screen must be started as a
        // logout and not as a plain login.
        assertTrue(next.getBooleanExtra("EXTRA_START_LOGIN_FOR_LOGOUT", false));
        assertNull(AccountUtil.getLoginData());
    }

    @Test
    public void networkServiceRefreshesMasterDetailsAndBroadcasts() {
        TestEnv.login(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD);
        // The third argument is the delta for the double comparison; 60 is the volume m2001 has at
        // login, which the server then changes to 35.
        assertEquals(60, AccountUtil.getMasterById("m2001").getVolume(), 0);
        server.master("m2001").addProperty("volume", 35);
        IntentUtil.startNetworkService(RuntimeEnvironment.getApplication());
        TestEnv.waitFor(() -> AccountUtil.getMasterById("m2001").getVolume() == 35);
        assertNotNull(TestEnv.broadcast("com.minonix.pudding.action.receiver.updateMasterDetail"));
    }
}

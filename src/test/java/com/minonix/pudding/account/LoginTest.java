/*
 * Exercises the login screen against the test server. The cases covered are a successful manager
 * login, a member with no robots, rejected credentials, the local checks on phone and password
 * length, and the area-code picker passing its choice back. Each test opens LoginActivity directly
 * and calls login, which fills both fields and taps the button without waiting. The test then
 * waits on account data, a toast or a dialog as the case needs.
 */
package com.minonix.pudding.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.TestEnv;
import com.minonix.pudding.activity.AreaCodeActivity;
import com.minonix.pudding.activity.LoginActivity;
import com.minonix.pudding.activity.PreAddPuddingActivity;
import com.minonix.pudding.activity.RegisterInputVCodeActivity;
import com.minonix.pudding.adapter.AreaCodeAdapter;
import com.minonix.pudding.adapter.AutoAreaCodeAdapter;
import com.minonix.pudding.home.ui.HomePageActivity;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.PasswordUtil;
import com.minonix.pudding.xiaocan.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import static com.minonix.pudding.TestEnv.open;
import static com.minonix.pudding.TestEnv.started;
import static com.minonix.pudding.TestEnv.type;
import static com.minonix.pudding.TestEnv.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends ServerTest {

    private static void login(Activity a, String phone, String password) {
        type(a, R.id.phone, phone);
        type(a, R.id.pwd, password);
        a.findViewById(R.id.butn_login).performClick();
    }

    @Test
    public void loginStoresAccountAndOpensHomePage() {
        Activity a = open(LoginActivity.class);
        login(a, TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD);
        TestEnv.waitFor(() -> AccountUtil.getLoginData() != null);
        // The stored password is what PasswordUtil.getJuanPassword makes of the plain one, not the
        // typed text.
        assertEquals(PasswordUtil.getJuanPassword(TestEnv.MANAGER_PASSWORD), AccountUtil.getLoginData().getPasswd());
        // The seeded manager belongs to m2001 and m2002, which gives two masters, with m2001 as
        // the current one.
        assertEquals(2, AccountUtil.getMasterCount());
        assertEquals("m2001", AccountUtil.getCurrentMasterId());
        started(a, HomePageActivity.class);
    }

    @Test
    public void accountWithoutRobotsOpensPreAddScreen() {
        JsonArray users = server.master("m2001").getAsJsonArray("users");
        // Removing the member from m2001's users on the server leaves the account with no robots;
        // the finally block adds it back so later tests in the class still find it.
        JsonElement member = users.remove(1);
        try {
            Activity a = open(LoginActivity.class);
            login(a, TestEnv.MEMBER_PHONE, TestEnv.MEMBER_PASSWORD);
            TestEnv.waitFor(() -> AccountUtil.getLoginData() != null);
            assertEquals(0, AccountUtil.getMasterCount());
            started(a, PreAddPuddingActivity.class);
            // idle(500) runs tasks delayed up to 500 ms of fake time, including the one that
            // finishes the login screen.
            TestEnv.idle(500);
            assertTrue(a.isFinishing());
        } finally {
            users.add(member);
        }
    }

    @Test
    public void wrongPasswordToastsAndUnregisteredPhoneOffersRegister() {
        Activity a = open(LoginActivity.class);
        login(a, TestEnv.MANAGER_PHONE, "wrong-password");
        waitForToast(a.getString(R.string.register_pwd_error));
        // A wrong password only toasts and leaves no dialog showing, unlike the unregistered phone
        // below.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        login(a, "13912345678", "123456");
        waitForToast(a.getString(R.string.register_phone_not_regist));
        // Kept so the later tap can be shown to open a new dialog rather than reuse this one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.login_forward_to_register_msg), TestEnv.dialogText());
        TestEnv.confirm();
        // Confirming passes the typed phone on to registration.
        assertEquals("13912345678", started(a, RegisterInputVCodeActivity.class).getStringExtra("EXTRA_PHONE"));
        // after -110 the next tap offers registering again without a request
        a.findViewById(R.id.butn_login).performClick();
        // A new dialog showing while login data is still null shows that the second tap went
        // straight to the offer.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());
        assertNull(AccountUtil.getLoginData());
    }

    @Test
    public void plus86PhoneNeedsElevenDigitsAndPasswordSixCharacters() {
        Activity a = open(LoginActivity.class);
        // Ten and twelve digits both fail the +86 check, which wants exactly eleven, and the toast
        // is immediate because nothing is sent.
        for (String phone : new String[]{"1380000000", "138000000012"}) {
            login(a, phone, TestEnv.MANAGER_PASSWORD);
            assertEquals(a.getString(R.string.login_check_phone_empty), ShadowToast.getTextOfLatestToast());
        }
        // Spaces are allowed in the phone, so the eleven digits pass and the five-character
        // password fails; a null dialog means no request was started.
        login(a, "138 0000 0001", "12345");
        assertEquals(a.getString(R.string.login_check_pwd_empty), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // A leading +86 with spaces is still accepted as the same phone.
        login(a, "+86 138 0000 0001", TestEnv.MANAGER_PASSWORD);
        TestEnv.waitFor(() -> AccountUtil.getLoginData() != null);
    }

    @Test
    public void pickedAreaCodeIsShownAndUsedByLogin() {
        Activity picker = open(AreaCodeActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.item_list);
        // The list adapter is set after the codes load, so the test waits for it.
        TestEnv.waitFor(() -> list.getAdapter() != null);
        AreaCodeAdapter all = (AreaCodeAdapter) list.getAdapter();
        // Item 0 is the letter header A and item 1 is the first entry under it, shown as +61.
        assertEquals("A", all.getItem(0).getLetter());
        assertEquals("+61", all.getItem(1).getShow());
        AutoCompleteTextView search = (AutoCompleteTextView) picker.findViewById(R.id.auto);
        search.setText("日本");
        AutoAreaCodeAdapter found = (AutoAreaCodeAdapter) search.getAdapter();
        // Auto-complete filtering runs on a background Filter thread, so the test waits until
        // exactly one match remains.
        TestEnv.waitFor(() -> found.getCount() == 1);
        // Clicking the match's row finishes the picker with RESULT_OK and the show, code and name
        // extras checked below.
        found.getView(0, null, list).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent picked = shadowOf(picker).getResultIntent();
        assertEquals("+81 81 日本", picked.getStringExtra("show") + " " + picked.getStringExtra("code") + " " + picked.getStringExtra("name"));

        Activity a = open(LoginActivity.class);
        a.findViewById(R.id.area_code_layout).performClick();
        // The area row starts the picker for a result, and receiveResult feeds the picked intent
        // back as if the picker had returned it.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(AreaCodeActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, picked);
        assertEquals("+81", TestEnv.text(a, R.id.code_show_name));
        assertEquals("日本", TestEnv.text(a, R.id.code_name));
        // outside +86 the phone is not length-checked: the server is asked and knows no such phone
        login(a, "12345", "123456");
        waitForToast(a.getString(R.string.register_phone_not_regist));
    }
}

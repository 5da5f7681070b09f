package com.minonix.pudding.account;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.minonix.pudding.TestEnv;
import com.minonix.pudding.activity.AreaCodeActivity;
import com.minonix.pudding.activity.LoginActivity;
import com.minonix.pudding.adapter.AreaCodeAdapter;
import com.minonix.pudding.adapter.AutoAreaCodeAdapter;
import com.minonix.pudding.xiaocan.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import nethub.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AreaCodeTest {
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
    public void pickedAreaCodeIsShownAndUsedByLogin() {
        Activity picker = Robolectric.buildActivity(AreaCodeActivity.class).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.item_list);
        TestEnv.waitFor(() -> list.getAdapter() != null);
        AreaCodeAdapter all = (AreaCodeAdapter) list.getAdapter();
        assertEquals("A", all.getItem(0).getLetter());
        assertEquals("+61", all.getItem(1).getShow());

        AutoCompleteTextView search = (AutoCompleteTextView) picker.findViewById(R.id.auto);
        search.setText("日本");
        AutoAreaCodeAdapter found = (AutoAreaCodeAdapter) search.getAdapter();
        TestEnv.waitFor(() -> found.getCount() == 1);
        found.getView(0, null, list).performClick();
        assertTrue(picker.isFinishing());
        ShadowActivity shadowPicker = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadowPicker.getResultCode());
        Intent picked = shadowPicker.getResultIntent();
        assertEquals("+81", picked.getStringExtra("show"));
        assertEquals("81", picked.getStringExtra("code"));
        assertEquals("日本", picked.getStringExtra("name"));

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.area_code_layout).performClick();
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(AreaCodeActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, picked);
        assertEquals("+81", ((TextView) login.findViewById(R.id.code_show_name)).getText().toString());
        assertEquals("日本", ((TextView) login.findViewById(R.id.code_name)).getText().toString());
        // outside +86 the phone is not length-checked: the server is asked and knows no such phone
        LoginTest.login(login, "12345", "123456");
        LoginTest.waitForToast(login, R.string.register_phone_not_regist);
    }
}

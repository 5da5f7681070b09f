/*
 * Checks IntentUtil's helpers one by one. Each starter must produce the expected target (a
 * component class or an action), request code, NEW_TASK and CLEAR_TOP bits, and extras, as
 * Robolectric records them. Each sender must emit exactly one broadcast, either app-wide or
 * through LocalBroadcastManager. starts and sends run the call and compare the results, and check
 * compares key/value extras. starts reads from the field a, so the test must set a before its
 * first starts call.
 */
package com.minonix.pudding.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.activity.*;
import com.minonix.pudding.configwifi.ui.AddBabyInfoActivity;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.home.ui.HomePageActivity;
import com.minonix.pudding.model.data.ResponseListData;
import com.minonix.pudding.playlist.ui.PlayListActivity;
import com.minonix.pudding.playlist.ui.PlayPageActivity;
import com.minonix.pudding.share.ShareEntryActivity;
import com.minonix.pudding.videoplayer.ui.PuddingVideoPlayerActivity;
import com.minonix.pudding.zxing.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.minonix.pudding.util.IntentUtil.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntentUtilTest {
    private static final String P = "com.minonix.pudding.action.";
    /**
     * Only these two bits are compared, so a starter that sets any other flag still matches.
     */
    private static final int NEW = Intent.FLAG_ACTIVITY_NEW_TASK, TOP = Intent.FLAG_ACTIVITY_CLEAR_TOP;
    /**
     * Screen whose shadow is asked for the next started activity; set inside the test.
     */
    private Activity a;
    /**
     * Filled by the local receiver the test registers; sends clears it before each sender runs.
     */
    private final List<Intent> local = new ArrayList<>();

    /** the starter opens screen (a class or an action) with the request code (-1: none), flags and extras (key, value, ...) */
    private void starts(Runnable starter, Object screen, int requestCode, int flags, Object... extras) {
        starter.run();
        // Activity.startActivity goes through startActivityForResult with -1, so a plain start
        // shows up here with request code -1.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        Intent i = r.intent;
        // A Class is compared by name with the intent's component, and anything else is compared
        // with the intent's action. An implicit intent such as ACTION_IMAGE_CAPTURE has no
        // component, so its action is read instead.
        assertEquals(screen instanceof Class ? ((Class<?>) screen).getName() : screen,
                i.getComponent() != null ? i.getComponent().getClassName() : i.getAction());
        assertEquals(requestCode, r.requestCode);
        assertEquals(flags, i.getFlags() & (NEW | TOP));
        check(i, extras);
    }

    /** the sender's one broadcast goes out app-wide or, when isLocal, through LocalBroadcastManager only */
    private void sends(Runnable sender, String action, boolean isLocal, Object... extras) {
        // Both records are cleared so the counts below see only this sender's broadcast.
        shadowOf(GlobalApplication.mApp).clearBroadcastIntents();
        local.clear();
        sender.run();
        // Idling the main looper delivers pending broadcasts, including local ones, which
        // LocalBroadcastManager hands out through a main-thread handler.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> global = shadowOf(GlobalApplication.mApp).getBroadcastIntents();
        // Exactly one broadcast on the expected path. A sender that broadcasts both ways, or
        // twice, fails.
        assertEquals(isLocal ? 0 : 1, global.size());
        assertEquals(isLocal ? 1 : 0, local.size());
        Intent i = isLocal ? local.get(0) : global.get(0);
        assertEquals(action, i.getAction());
        check(i, extras);
    }

    /**
     * extras alternate key and value, so an odd count throws at k + 1. hasExtra is checked first,
     * so an expected null value passes only if the key is present and holds null.
     */
    private static void check(Intent i, Object... extras) {
        for (int k = 0; k < extras.length; k += 2) {
            assertTrue((String) extras[k], i.hasExtra((String) extras[k]));
            // Bundle values are compared with equals, so the Uri, the URL list and the data
            // objects must be equal, not the same object.
            assertEquals(extras[k + 1], i.getExtras().get((String) extras[k]));
        }
    }

    @Test
    public void startersOpenTheirScreensAndBroadcastsGoOutAsWritten() {
        ActivityController<ConfigAfterActivity> screen = Robolectric.buildActivity(ConfigAfterActivity.class).setup();
        // Assigned to both the local and the field: the lambdas capture the effectively final
        // local, and starts reads the field.
        Activity a = this.a = screen.get();
        Context app = GlobalApplication.mApp;
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("u1", "u2"));
        HomePageCenterData data = new HomePageCenterData(7, "儿歌", "t.png");
        ResponseListData responses = new ResponseListData();

        starts(() -> showCapture(a), CaptureActivity.class, INTENT_SCANNIN_GREQUEST_CODE, 0);
        starts(() -> showHomePageActivity(app), HomePageActivity.class, -1, NEW);
        starts(() -> showHomePageActivity(a, true), HomePageActivity.class, -1, NEW, "EXTRA_NEED_REFRESH", true);
        starts(() -> showLoginActivity(a), LoginActivity.class, -1, 0, "EXTRA_START_LOGIN_FOR_LOGOUT", false);
        starts(() -> startToCameraActivity(a, new File("/p.jpg")), MediaStore.ACTION_IMAGE_CAPTURE, INTENT_IMAGE_CAMERA, 0,
                MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File("/p.jpg")));
        // Checked only for the gallery URI it asks for, not through starts.
        startToMediaActivity(a);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, shadowOf(a).getNextStartedActivityForResult().intent.getData());
        starts(() -> startUpgradeDialog(app, null, null, true), UpgradeDialog.class, -1, NEW, "KEY_IS_ONLY_FORCE_UOPDATE", true);
        starts(() -> showGalleryActivity(a, urls, 1), GalleryActivity.class, -1, 0, "EXTRA_URLS", urls, "EXTRA_CURRENT_ITEM", 1);
        // The master id key must be present even though its value is null.
        starts(() -> startAddBabyInfoActivity(a, 1), AddBabyInfoActivity.class, -1, 0, "EXTRA_INIT_FLAG", 1, "EXTRA_MASTER_ID", null);
        starts(() -> showAgreementActivity(a, 305, true), AgreementActivity.class, -1, 0, "EXTRA_DISCLAIMER", 305);
        starts(() -> showPuddingVideoPlayerActivity(a, "/v.mp4"), PuddingVideoPlayerActivity.class, -1, TOP, "EXTRA_PATH", "/v.mp4");
        starts(() -> showShareEntryActivity(a, "t", "c", "topic", "/th.png", 3, 4), ShareEntryActivity.class, -1, 0,
                "EXTRA_TITLE", "t", "EXTRA_DESC", "c", "EXTRA_CONTENT", "topic", "EXTRA_THUMB_PATH", "/th.png",
                "EXTRA_CONTENTTYPE", 3, "EXTRA_LENGTH", 4, "share_ty0pe", 1);
        // Started for a result with request code 0, unlike the other starters.
        starts(() -> startQueAndAnsActivity(a, responses), QueAndAnsActivity.class, 0, 0, "EXTRA_RESPONSELIST_DATA", responses);
        starts(() -> startPlayListActivity(app, data), PlayListActivity.class, -1, NEW,
                "EXTRA_PLAY_DATA", data, "key_form_collection", false);
        starts(() -> startPlayPageActivity(a, data), PlayPageActivity.class, -1, 0, "EXTRA_PLAY_DATA", data,
                "EXTRA_PLAY_CATEGORY_NAME", null, "FORM_COLLECTION", false, "FORM_LIST", false, "FORM_HOMEPAGE", false, "KEY_FORM_TYPE", 0);
        starts(() -> startRequestVideoActivity(app, "视频", "m2001"), RequestVideoActivity.class, -1, NEW,
                "EXTRA_TITLE", "视频", "EXTRA_MASTER_ID", "m2001");
        starts(() -> installApplication("/x.apk"), Intent.ACTION_VIEW, -1, NEW);
        // The screen is closed before the broadcast part; sends reads broadcasts from the
        // application's shadow, not from the screen.
        screen.pause().stop().destroy();

        // Only the home-page-center action is caught locally, so a local broadcast with any other
        // action would leave local empty and fail sends.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                local.add(intent);
            }
        }, new IntentFilter("BROADCAST_UPDATE_HOMEPAGECENTER_FRAGMENT"));
        sends(() -> sendReceiverUpdateMasterStatus(87), "BROADCAST_STATE_CHANGE_PUSH_INCOMING", false, "EXTRA_PUSH_ID", 87);
        // 50 goes in and 180 is expected back, so the sender converts the value before it puts it
        // in the extra.
        sends(() -> sendReceiverSkillUpdate("s", 50), P + "receiver.updateSkillDownload", false,
                "EXTRA_UPDATE_SKILL_NAME", "s", "EXTRA_UPDATE_SKILL_VALUE", 180);
        sends(() -> sendMasterUpdateSuccessBroadCast(app, "f"), P + "receiver.master.force_update_success",
                false, "EXTRA_MASTER_UPDATE_FEATURE", "f");
        sends(() -> sendReceiverHomePageCenterAdapterUpdate(), "BROADCAST_UPDATE_HOMEPAGECENTER_FRAGMENT", true);
        sends(() -> sendReceiverHomePageCenterShowOperation(), "BROADCAST_GUIDE_SHOWED", false);
    }
}

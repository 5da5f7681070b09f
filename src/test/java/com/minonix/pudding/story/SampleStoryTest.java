/*
 * Exercises the interactive-story sample screen against the test server. It covers the load-error
 * layout and retry, showing one or two questions, and play/stop clicks that write playinfo into
 * the server's master record. It also covers a state-change broadcast and the biz's state poll,
 * which the test detects by scanning thread stacks for SampleStoryBiz.readMasterState. The master
 * field is the server's live JSON for the current master, and the test edits it under the server's
 * lock to steer the poll. Each test opens the screen from a ConfigAfterActivity and must call
 * leave to close both screens.
 */
package com.minonix.pudding.story;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minonix.pudding.GlobalApplication;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.TestEnv;
import com.minonix.pudding.activity.ConfigAfterActivity;
import com.minonix.pudding.newstructure.view.interactivestory.ISampleStoryBiz;
import com.minonix.pudding.newstructure.view.interactivestory.SampleStoryActivity;
import com.minonix.pudding.playlist.util.PlayUtil;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.xiaocan.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jc.sky.SKYHelper;
import nethub.StandInServer;

import static com.minonix.pudding.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SampleStoryTest extends ServerTest {
    /**
     * The two play-button images; icon reports the resource id the drawable was created from.
     */
    private static final int PLAY = R.mipmap.icon_story_sample_play, STOP = R.mipmap.icon_story_sample_stop;
    private ActivityController<ConfigAfterActivity> from;
    private ActivityController<SampleStoryActivity> screen;
    private JsonObject master;

    @Before
    public void login() {
        TestEnv.login(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD);
        master = server.master(AccountUtil.getCurrentMasterId());
    }

    /** opens the screen through SampleStoryActivity.intent() from a running screen */
    private SampleStoryActivity open() {
        from = Robolectric.buildActivity(ConfigAfterActivity.class).setup();
        // Robolectric records the start instead of running it, so the recorded intent is read back
        // with TestEnv.started and the screen is built from it.
        SampleStoryActivity.intent();
        screen = Robolectric.buildActivity(SampleStoryActivity.class, TestEnv.started(from.get(), SampleStoryActivity.class)).setup();
        return screen.get();
    }

    private void leave() {
        screen.pause().stop().destroy();
        from.pause().stop().destroy();
    }

    private static int icon(Activity a) {
        return shadowOf(((ImageView) a.findViewById(R.id.iv_play_stop)).getDrawable()).getCreatedFromResId();
    }

    private void setPlayStatus(String status) {
        // Holds the server's lock so the edit does not interleave with other code that locks the
        // server while it reads this JSON.
        synchronized (server) {
            // null removes playinfo. Any other status needs playinfo to exist, since
            // getAsJsonObject returns null for a missing member.
            if (status == null) {
                master.remove("playinfo");
            } else {
                master.getAsJsonObject("playinfo").addProperty("status", status);
            }
        }
    }

    /** whether a state poll of the biz is running on some thread */
    private static boolean polling() {
        // A snapshot of all threads' stacks: true if any frame is readMasterState in a class whose
        // name ends in SampleStoryBiz. A poll that is between rounds can be missed.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                if (e.getMethodName().equals("readMasterState") && e.getClassName().endsWith("SampleStoryBiz")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void storyShowsAndErrorLayoutLoadsAgain() throws Exception {
        // Kept so the restarted server listens on the same port the app already uses.
        int port = server.port();
        server.stop();
        SampleStoryActivity a = open();
        View error = a.findViewById(R.id.ll_http_error), content = a.findViewById(R.id.scroll_content);
        TestEnv.waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, content.getVisibility());

        server = StandInServer.start(port);
        // Tapping the error layout loads the story again, now from the running server.
        error.performClick();
        TestEnv.waitFor(() -> text(a, R.id.tv_title).length() > 0);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(a.getString(R.string.title_sample_story_title), text(a, jc.sky.R.id.title));
        assertEquals("什么是互动故事？", text(a, R.id.tv_title_one));
        assertEquals("故事里小灿会提问，孩子回答后故事继续。", text(a, R.id.tv_content_one));
        assertEquals("怎么开始？", text(a, R.id.tv_title_two));
        assertEquals("点播放，小灿就开始讲。", text(a, R.id.tv_content_two));
        assertEquals("小熊过河", text(a, R.id.tv_title));
        assertEquals("问答、选择", text(a, R.id.tv_content));
        assertEquals("60%", text(a, R.id.tv_degree));
        assertEquals("03:05", text(a, R.id.tv_time));
        assertEquals(PLAY, icon(a));
        leave();
    }

    @Test
    public void storyWithOneQuestionShowsIt() {
        JsonArray questions = server.story().getAsJsonArray("questions");
        // The second question is taken out for this test and put back in finally, so the server's
        // story stays whole even when an assertion fails.
        JsonElement second = questions.remove(1);
        try {
            SampleStoryActivity a = open();
            TestEnv.waitFor(() -> text(a, R.id.tv_title).length() > 0);
            assertEquals("什么是互动故事？", text(a, R.id.tv_title_one));
            // With one question, the second title is left empty.
            assertEquals("", text(a, R.id.tv_title_two));
            leave();
        } finally {
            questions.add(second);
        }
    }

    @Test
    public void playStopAndStateChangeBroadcast() {
        SampleStoryActivity a = open();
        TestEnv.waitFor(() -> text(a, R.id.tv_title).length() > 0);
        View button = a.findViewById(R.id.iv_play_stop);
        button.performClick();
        TestEnv.waitFor(() -> icon(a) == STOP);
        assertEquals("start", master.getAsJsonObject("playinfo").get("status").getAsString());
        // 301 is the sample story's resource id, which the play click sends to the server.
        assertEquals(301, master.getAsJsonObject("playinfo").get("resid").getAsInt());
        assertTrue(PlayUtil.isPlaying(0, 301));

        button.performClick();
        TestEnv.waitFor(() -> icon(a) == PLAY);
        assertEquals("stop", master.getAsJsonObject("playinfo").get("status").getAsString());
        assertFalse(PlayUtil.isPlaying(0, 301));

        // the robot starts by itself: its state-change push makes the screen read the state again
        setPlayStatus("start");
        IntentUtil.sendReceiverUpdateMasterStatus();
        TestEnv.waitFor(() -> icon(a) == STOP);
        leave();
    }

    @Test
    public void leavingCancelsTheCallsAndUnregisters() {
        SampleStoryActivity a = open();
        TestEnv.waitFor(() -> text(a, R.id.tv_title).length() > 0);
        // After loading, the biz holds the story's resource id 301.
        assertEquals(301, SKYHelper.biz(ISampleStoryBiz.class).getResId());
        // Without playinfo, the click starts a poll that is still under way when the server writes
        // the new playinfo.
        setPlayStatus(null);
        a.findViewById(R.id.iv_play_stop).performClick();
        TestEnv.waitFor(() -> master.has("playinfo") && polling());
        a.findViewById(R.id.butn_left).performClick();
        assertTrue(a.isFinishing());
        leave();

        // No receiver for the state-change action may remain after the screen is gone.
        assertTrue(shadowOf(GlobalApplication.mApp).getRegisteredReceivers().stream()
                .noneMatch(w -> w.intentFilter.hasAction("BROADCAST_STATE_CHANGE_PUSH_INCOMING")));
        // the poll under way ends at its next round without reading the robot's "start"
        TestEnv.waitFor(() -> !polling());
        assertFalse(PlayUtil.isPlaying(0, 301));
    }

    @Test
    public void pollGoesOnUntilSettledAndEndsOnStartOrNoPlayInfo() throws Exception {
        SampleStoryActivity a = open();
        TestEnv.waitFor(() -> text(a, R.id.tv_title).length() > 0);
        setPlayStatus(null);
        a.findViewById(R.id.iv_play_stop).performClick();
        TestEnv.waitFor(() -> master.has("playinfo"));
        // While the status is "loading", the poll keeps going and the icon stays on play, checked
        // after four seconds.
        setPlayStatus("loading");
        Thread.sleep(4000);
        assertTrue(polling());
        assertEquals(PLAY, icon(a));

        setPlayStatus("start");
        // "start" settles the poll: the icon turns to stop and no poll is left running.
        TestEnv.waitFor(() -> icon(a) == STOP && !polling());

        // A poll started by the broadcast ends when playinfo is missing, and it leaves the stop
        // icon and the playing state as they were.
        setPlayStatus(null);
        IntentUtil.sendReceiverUpdateMasterStatus();
        TestEnv.waitFor(() -> polling());
        TestEnv.waitFor(() -> !polling());
        assertEquals(STOP, icon(a));
        assertTrue(PlayUtil.isPlaying(0, 301));
        leave();
    }
}

/*
 * Drives the close-range text-to-speech screen under Robolectric against the test server inherited
 * from ServerTest, then checks three things: the commands the server recorded for robot "m2001",
 * the sentences stored through TTSContentDao, and what the screen shows. Each command check starts
 * from an index taken just before the action, so earlier traffic in the same test is ignored.
 * Sends are answered asynchronously, so tapAndWait and TestEnv.waitFor poll until a new toast or a
 * changed view shows that the reply has arrived. Tests that point AppConfig.URL_HOST at a dead
 * path or edit the server's robot record set them back before they end.
 */
package com.minonix.pudding.tts;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.minonix.pudding.AppConfig;
import com.minonix.pudding.ServerTest;
import com.minonix.pudding.TestEnv;
import com.minonix.pudding.activity.NearTTSActivity;
import com.minonix.pudding.dao.TTSContentDao;
import com.minonix.pudding.model.data.TTSContent;
import com.minonix.pudding.newstructure.helper.PDHelper;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.view.TagFlowLayout;
import com.minonix.pudding.xiaocan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class NearTTSTest extends ServerTest {

    @Test
    public void typedTextIsSpokenAndKept() {
        NearTTSActivity a = open();
        // Commands already recorded are skipped: spoken(from) and has(from, ...) only look at
        // commands that arrive after this count.
        int from = server.masterCommands().size();
        // Tapping send while the input is still empty must produce no command, because
        // spoken(from) below expects exactly one textToSpeech entry.
        a.findViewById(R.id.handle_text).performClick();
        a.findViewById(R.id.handle_send).performClick();
        ((EditText) a.findViewById(R.id.handle_input)).setText("你好小灿");
        // tapAndWait returns once a new toast appears, which here is the success toast checked on
        // the next line.
        tapAndWait(a.findViewById(R.id.handle_send));
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("textToSpeech:你好小灿"), spoken(from));
        // The heartbeat can come after the toast, so it is polled for rather than asserted at
        // once.
        TestEnv.waitFor(() -> has(from, "VoiceServer/closeRangeTTSHeartbeat"));
        assertEquals(Arrays.asList("你好小灿"), his(a));
        assertEquals(Arrays.asList("你好小灿"), stored());
        assertEquals("", ((EditText) a.findViewById(R.id.handle_input)).getText().toString());

        // the robot refuses the user: the server's message; no answer to parse: the send-failed text
        JsonArray users = server.master("m2001").getAsJsonArray("users");
        server.master("m2001").add("users", new JsonArray());
        send(a, "再说一次");
        TestEnv.waitForToast("您没有绑定此小灿");
        server.master("m2001").add("users", users);
        String live = AppConfig.URL_HOST;
        AppConfig.URL_HOST = live + "nowhere/";
        // After both failed sends, the stored list still holds only the first sentence, so neither
        // failure was saved.
        send(a, "再说一次");
        TestEnv.waitForToast("发送失败");
        AppConfig.URL_HOST = live;
        assertEquals(Arrays.asList("你好小灿"), stored());
    }

    @Test
    public void reopeningShowsTextsSentBefore() {
        NearTTSActivity a = open();
        // With nothing stored, the inline history shows a single placeholder row.
        assertEquals(Arrays.asList("还没有说过的话"), his(a));
        store(3);
        // A second screen launched after storing reads the saved sentences oldest first.
        assertEquals(Arrays.asList("第1句", "第2句", "第3句"), his(launch().get()));
    }

    @Test
    public void historyWindowIsTheLastTen() {
        TestEnv.login(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD);
        // Eleven sentences are stored but only ten are shown. The oldest drops out, so the window
        // runs from 第2句 to 第11句.
        store(11);
        List<String> shown = his(launch().get());
        assertEquals(10, shown.size());
        assertEquals("第2句", shown.get(0));
        assertEquals("第11句", shown.get(9));
    }

    @Test
    public void historyListResendsAndDeletes() {
        TestEnv.login(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD);
        store(2);
        NearTTSActivity a = launch().get();
        ListView list = (ListView) panel(a, R.id.handle_history, R.id.list);
        TestEnv.waitFor(() -> list.getChildCount() == 2);
        // The history page lists the newest sentence first, the reverse of the inline history.
        assertEquals(Arrays.asList("第2句", "第1句"), rows(list));

        int from = server.masterCommands().size();
        tapAndWait(row(list, 1));
        assertEquals(Arrays.asList("textToSpeech:第1句"), spoken(from));
        // Resending row 1 adds a new copy at the top, giving [第1句, 第2句, 第1句]. rows() reads adapter
        // positions, not only the rows laid out on screen.
        assertEquals(Arrays.asList("第1句", "第2句", "第1句"), rows(list));

        swipeDelete(list, 0);
        assertEquals(Arrays.asList("第2句", "第1句"), rows(list));
        // Swiping row 0 deletes the resent copy from both the list and the database. The two rows
        // stored first remain, in insertion order.
        assertEquals(Arrays.asList("第1句", "第2句"), stored());
        row(list, 0).performLongClick();
        TestEnv.confirm();
        TestEnv.waitFor(() -> rows(list).size() == 1);
        // The empty message stays hidden while one row remains. It appears only after the last row
        // is deleted.
        assertEquals(View.GONE, a.findViewById(R.id.msg_empty).getVisibility());
        swipeDelete(list, 0);
        assertEquals(0, rows(list).size());
        assertEquals(View.VISIBLE, a.findViewById(R.id.msg_empty).getVisibility());
        assertEquals(0, stored().size());
    }

    @Test
    public void quickRepliesUpdateAndSend() {
        NearTTSActivity a = open();
        TagFlowLayout tags = (TagFlowLayout) panel(a, R.id.handle_response, R.id.flow_layout);
        TestEnv.waitFor(() -> tags.getChildCount() == 7);
        // Before any update, the panel shows the seven default quick replies.
        assertEquals(Arrays.asList("你好", "我爱你", "吃饭啦", "该睡觉了", "真棒", "晚安", "我马上回来"), tags(tags));

        int from = server.masterCommands().size();
        tapAndWait(tags.getChildAt(0));
        update(a, tags);
        assertEquals(Arrays.asList("你真棒", "我爱你", "加油", "开心", "害羞"), tags(tags));
        // The fourth of the updated tags sends an aiActions command rather than speech, as the
        // expected "aiActions:happy" entry shows.
        tapAndWait(tags.getChildAt(3));
        assertEquals(Arrays.asList("textToSpeech:你好", "aiActions:happy"), spoken(from));
    }

    @Test
    public void everyFifthUpdateShowsTheDefaults() {
        NearTTSActivity a = open();
        TagFlowLayout tags = (TagFlowLayout) panel(a, R.id.handle_response, R.id.flow_layout);
        TestEnv.waitFor(() -> tags.getChildCount() == 7);
        List<Integer> counts = new ArrayList<>();
        for (int i = 1; i <= 6; i++) {
            update(a, tags);
            counts.add(tags.getChildCount());
        }
        // Six updates in a row give 5, 5, 5, 5, 7, 5 tags: every fifth update brings back the
        // seven defaults.
        assertEquals(Arrays.asList(5, 5, 5, 5, 7, 5), counts);
    }

    @Test
    public void topicsFromServerSavedCopyOrBundle() {
        TestEnv.login(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD);
        String live = AppConfig.URL_HOST;
        // While the server cannot be reached, the topic list falls back to the three bundled
        // topics.
        AppConfig.URL_HOST = live + "nowhere/";
        RecyclerView bundled = topics(launch().get());
        TestEnv.waitFor(() -> titles(bundled).equals(Arrays.asList("打招呼", "生活", "晚安")));
        AppConfig.URL_HOST = live;

        NearTTSActivity a = launch().get();
        RecyclerView rv = topics(a);
        TestEnv.waitFor(() -> titles(rv).equals(Arrays.asList("打招呼", "陪伴")));
        assertEquals(LinearLayoutManager.HORIZONTAL, ((LinearLayoutManager) rv.getLayoutManager()).getOrientation());
        // A successful fetch saves the topics JSON in SharedPreferences; a later offline launch
        // reuses this saved copy.
        assertNotNull(SharedPreferencesUtil.getTtsNewResponseJson());
        int from = server.masterCommands().size();
        // entry(rv, topic, item) picks one item inside one topic. Topic 0 item 1 sends an action,
        // and topic 1 item 0 sends speech.
        tapAndWait(entry(rv, 0, 1));
        tapAndWait(entry(rv, 1, 0));
        assertEquals(Arrays.asList("aiActions:nod", "textToSpeech:我们一起玩吧"), spoken(from));

        AppConfig.URL_HOST = live + "nowhere/";
        RecyclerView saved = topics(launch().get());
        // Offline again, the screen shows the two saved server topics, not the three bundled ones.
        TestEnv.waitFor(() -> titles(saved).equals(Arrays.asList("打招呼", "陪伴")));
        AppConfig.URL_HOST = live;
    }

    @Test
    public void leavingEndsCloseRangeAndMutedRobotIsToasted() {
        // A volume of 0 makes the screen toast on launch. The finally block restores 60 even when
        // an assertion fails, so later tests get an audible robot.
        server.master("m2001").addProperty("volume", 0);
        try {
            TestEnv.login(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD);
            ActivityController<NearTTSActivity> screen = launch();
            TestEnv.waitForToast("小灿音量已关闭");
            int from = server.masterCommands().size();
            // Taking the controller through pause, stop and destroy is what sends the
            // exit-close-range command.
            screen.pause().stop().destroy();
            TestEnv.waitFor(() -> has(from, "VoiceServer/exitCloseRangeTTS"));
        } finally {
            server.master("m2001").addProperty("volume", 60);
        }
    }

    private static NearTTSActivity open() {
        TestEnv.login(TestEnv.MANAGER_PHONE, TestEnv.MANAGER_PASSWORD);
        return launch().get();
    }

    private static ActivityController<NearTTSActivity> launch() {
        // setup() runs the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(NearTTSActivity.class).setup();
    }

    /** taps the bar's button and returns the view of the page it opens in the panel */
    private static View panel(NearTTSActivity a, int button, int id) {
        a.findViewById(button).performClick();
        // The page's view may be inflated after the click, so the lookup is polled before it is
        // returned.
        TestEnv.waitFor(() -> a.findViewById(id) != null);
        return a.findViewById(id);
    }

    /**
     * Unlike tapAndWait, send returns right after the click; callers wait for the expected toast
     * themselves.
     */
    private static void send(NearTTSActivity a, String text) {
        ((EditText) a.findViewById(R.id.handle_input)).setText(text);
        a.findViewById(R.id.handle_send).performClick();
    }

    /** taps v and waits until the answer to the send has come back (and is toasted) */
    private static void tapAndWait(View v) {
        // Toasts are counted rather than compared by text, so a repeat of an identical toast still
        // ends the wait.
        int n = ShadowToast.shownToastCount();
        v.performClick();
        TestEnv.waitFor(() -> ShadowToast.shownToastCount() > n);
    }

    private static void update(NearTTSActivity a, TagFlowLayout tags) {
        View first = tags.getChildAt(0);
        a.findViewById(R.id.update).performClick();
        // The wait ends only when the first tag is a different view object, so it relies on an
        // update rebuilding the tag views.
        TestEnv.waitFor(() -> tags.getChildAt(0) != first);
    }

    /** the sentences stored in the order they were sent, 第1句 first */
    private static void store(int n) {
        TTSContentDao dao = PDHelper.pudingDB().getDaoSession().getTTSContentDao();
        // Numbering continues from the current row count. For example, with 3 rows stored,
        // store(2) adds 第4句 and 第5句.
        long count = dao.count();
        for (int i = 1; i <= n; i++) {
            dao.insert(new TTSContent(null, "第" + (count + i) + "句", System.currentTimeMillis()));
        }
    }

    private static List<String> stored() {
        List<String> texts = new ArrayList<>();
        // Returns the content of every stored row, in the order the query returns them.
        for (TTSContent c : PDHelper.pudingDB().getDaoSession().getTTSContentDao().queryBuilder().list()) {
            texts.add(c.getContent());
        }
        return texts;
    }

    /** "textToSpeech:text" or "aiActions:todo" for each spoken command from index from on */
    private static List<String> spoken(int from) {
        List<String> out = new ArrayList<>();
        List<JsonObject> commands = server.masterCommands();
        for (JsonObject c : commands.subList(from, commands.size())) {
            String action = c.get("action").getAsString();
            JsonObject data = c.getAsJsonObject("data");
            if (action.equals("VoiceServer/textToSpeech")) {
                out.add("textToSpeech:" + data.get("text").getAsString());
            } else if (action.equals("VoiceServer/aiActions")) {
                out.add("aiActions:" + data.get("todo").getAsString());
            }
            // Every command in the window, spoken or not, must be addressed to m2001.
            assertEquals("m2001", c.get("mainctl").getAsString());
        }
        return out;
    }

    /**
     * Returns true as soon as any command recorded after index from has the given action.
     */
    private static boolean has(int from, String action) {
        List<JsonObject> commands = server.masterCommands();
        for (JsonObject c : commands.subList(from, commands.size())) {
            if (action.equals(c.get("action").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static List<String> his(NearTTSActivity a) {
        // Reads the inline history rows in child order from the screen's content layout.
        ViewGroup his = (ViewGroup) a.findViewById(R.id.layout_tts_near_content);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < his.getChildCount(); i++) {
            texts.add(((TextView) his.getChildAt(i).findViewById(R.id.tts_his_text)).getText().toString());
        }
        return texts;
    }

    private static View row(ListView list, int i) {
        // Child indexes count only rows that are laid out, not adapter positions.
        return list.getChildAt(i).findViewById(R.id.tts_item);
    }

    private static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            texts.add(((TTSContent) list.getItemAtPosition(i)).getContent());
        }
        return texts;
    }

    /** slides the row left as a finger would, then taps the delete item it shows */
    private static void swipeDelete(ListView list, int i) {
        ViewGroup row = (ViewGroup) list.getChildAt(i);
        int before = list.getCount();
        // The swipe starts 20 px inside the right edge at the row's vertical middle. Ten moves of
        // 40 px each slide it 400 px left, and it is released at x − 400 at t = 120 ms.
        float x = list.getWidth() - 20, y = row.getTop() + row.getHeight() / 2f;
        long t = 0;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x - step * 40, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 400, y, 0));
        // The row's second child is the action menu. A negative translationX means the swipe has
        // slid it into view.
        View menu = row.getChildAt(1);
        assertTrue("menu shown", menu.getTranslationX() < 0);
        ((ViewGroup) menu).getChildAt(0).performClick();
        TestEnv.waitFor(() -> list.getCount() == before - 1);
    }

    private static List<String> tags(TagFlowLayout tags) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            // Reads the label of each quick-reply tag currently laid out.
            texts.add(((TextView) tags.getChildAt(i).findViewById(R.id.emotion_text)).getText().toString());
        }
        return texts;
    }

    private static RecyclerView topics(NearTTSActivity a) {
        return (RecyclerView) a.findViewById(R.id.rv_tts_topics);
    }

    private static List<String> titles(RecyclerView rv) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Only topics currently laid out as children are read, in on-screen order.
            texts.add(((TextView) rv.getChildAt(i).findViewById(R.id.tts_topic_title)).getText().toString());
        }
        return texts;
    }

    private static View entry(RecyclerView rv, int topic, int item) {
        // Returns the item-th child of the item container inside the topic-th laid-out topic.
        return ((ViewGroup) rv.getChildAt(topic).findViewById(R.id.tts_topic_items)).getChildAt(item);
    }
}

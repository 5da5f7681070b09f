/*
 * Lets the user send text for the current master to speak or act on, keeps a history of sent texts
 * in a local SQLite table, and shows a horizontal strip of topics that send a command when tapped.
 * onCreate opens the database, builds the views, loads up to the last ten history entries,
 * registers a receiver for master-detail broadcasts, then shows cached or bundled topics before
 * fetching fresh ones from the server. Topic taps go through adapterCallback to sendTtsText and
 * sendMasterCommand, which toasts the outcome, while sends from PuddingHandleView first post a
 * closeRangeTTSHeartbeat command. onPause posts exitCloseRangeTTS, and onDestroy logs a start/end
 * event and closes the cursor, database and receiver.
 */
package com.minonix.pudding.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseFragment;
import com.minonix.pudding.BaseHelper;
import com.minonix.pudding.DBaseActivity;
import com.minonix.pudding.adapter.TtsNewResponseAdapter;
import com.minonix.pudding.dao.DaoMaster;
import com.minonix.pudding.dao.DaoSession;
import com.minonix.pudding.dao.TTSContentDao;
import com.minonix.pudding.model.SendTTSTextData;
import com.minonix.pudding.model.TtsNewResponseRsp;
import com.minonix.pudding.model.data.ErrorCodeData;
import com.minonix.pudding.model.data.JuanHttpMasterCmd;
import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.model.data.NearHeartReqData;
import com.minonix.pudding.model.data.TTSContent;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.exception.ApiException;
import com.minonix.pudding.newstructure.helper.PDHelper;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.JsonUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.SharedPreferencesUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.PuddingHandleView;
import com.minonix.pudding.view.TTSHisView;
import com.minonix.pudding.xiaocan.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NearTTSActivity extends DBaseActivity implements
        BaseFragment.BackHandledInterface {

    private static final String TAG = "NearTTSActivity";

    private TTSHisView ttsHisView;
    private ScrollView scrollView;

    /**
     * Shared handler for the delayed scroll posts in scrollToBottom.
     */
    private Handler handler = new Handler();

    /**
     * Set once by initDatabase; if that throws, these stay null and the later history load fails
     * inside its own try block.
     */
    private SQLiteDatabase database;
    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private TTSContentDao ttsContentDao;

    /**
     * Held only so onDestroy can close it.
     */
    private Cursor cursor;

    FrameLayout mainLayout;
    private FragmentManager fragmentManager;
    private PuddingHandleView handleView;
    /**
     * Set by fragments through setSelectedFragment; onBackPressed offers the back press to it
     * first.
     */
    private BaseFragment selectedFragment;
    private ApiHelper apiHelper;
    /**
     * True while the history shows only the empty placeholder; it is passed to buildSingle with
     * the next real entry and then cleared.
     */
    private boolean emptyShown;

    private TtsNewResponseAdapter.TtsNewResponseAdapterCalBack adapterCallback = new TtsNewResponseAdapter.TtsNewResponseAdapterCalBack() {
        @Override
        public void penetrateSendTtsText(TtsNewResponseRsp.TtsNewResponseItem ttsNewResponseItem) {
            if (ttsNewResponseItem != null) {
                if (ttsNewResponseItem.getType() == 1) {
                    sendTtsText(1, ttsNewResponseItem.getContent());
                } else{
                    sendTtsText(0, ttsNewResponseItem.getName());
                }
            }
        }
    };

    /**
     * Stays null until the first master-detail broadcast; checkMasterVolume is only called right
     * after this is assigned.
     */
    private MasterDetail masterDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The start time stored here is read back in onDestroy and sent with event "11" as the
        // screen's start/end pair.
        EventAgent.onEvent("111");
        SharedPreferencesUtil.setStringValue("SP_KEY_HOME_SEND_START",
                System.currentTimeMillis() + "");
        fragmentManager = getSupportFragmentManager();
        setContentView(R.layout.act_near_tts);
        setActionBarTitle(R.string.title_near_tts);
        // Order matters: loadHistory needs database and ttsContentDao from initDatabase and
        // ttsHisView from initViews, and it must run after both.
        initDatabase();
        initViews();
        apiHelper = ApiHelper.getInstance();
        loadHistory(false);
        // 开始接收主控详情返回
        registerMasterReceiver();

        IntentUtil.startNetworkService(getApplicationContext());

        // 显示本地热词
        showLocalTopics();
        // 加载热词
        loadTtsNewResponse();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.near_tts, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only when the superclass consumes the item; the near_menu case opens the
        // list screen but still returns false.
        boolean consume = false;
        switch (item.getItemId()) {
            case R.id.near_menu:
                IntentUtil.startQueAndAnswerListActivity(NearTTSActivity.this);
                break;
            default:
                consume = super.onOptionsItemSelected(item);
        }
        return consume;
    }

    /**
     * Any exception from building or posting the heartbeat is printed and swallowed, so preSend
     * never stops a send.
     */
    private void stopRangeHeartbeat() {
        try {
            sendCloseRangeHeartbeat();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initDatabase() {
        try {
            // Opens or creates the "tts_db" file with the default cursor factory.
            DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, "tts_db",
                    null);
            database = helper.getWritableDatabase();
            daoMaster = new DaoMaster(database);
            daoSession = daoMaster.newSession();
            ttsContentDao = daoSession.getTTSContentDao();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll_view_tts);
        mainLayout = (FrameLayout) findViewById(R.id.main_layout);
        ttsHisView = (TTSHisView) findViewById(R.id.layout_tts_near_content);
        ttsHisView.setIttsHisView(new TTSHisView.ITTSHisView() {
            @Override
            public void onDeleteItem() {
                // Counts rows through PDHelper's DAO session rather than this activity's
                // ttsContentDao; at zero rows the placeholder text replaces the list and
                // emptyShown is set.
                if (PDHelper.pudingDB().getDaoSession().getTTSContentDao().count() < 1) {
                    // 如果没有数据了显示空文本
                    TTSContent content = new TTSContent();
                    content.setContent(getResources().getString(R.string.tts_empty));
                    ttsHisView.buildSingle(content, false);
                    emptyShown = true;
                }
            }
        });
        handleView = (PuddingHandleView) findViewById(R.id.pudding_handle);
        handleView.setFragmentManager(fragmentManager);
        handleView.setViewEnable(true);
        handleView.setOnSendSuccessListener(new PuddingHandleView.OnSendTTSListener() {
            @Override
            public void preSend() {
                // A close-range heartbeat is posted before every send from the input view.
                stopRangeHeartbeat();
            }

            @Override
            public void sendSuccess(TTSContent content) {
                // The placeholder flag goes in with the new entry, then is cleared because real
                // history now exists.
                ttsHisView.buildSingle(content, emptyShown);
                emptyShown = false;
                scrollToBottom();
            }
        });

        handleView.setOnClickListenrer(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击文字按钮后滑动到底部
                scrollToBottom();
            }
        });

        ttsHisView.setOnClickListenerView(new TTSHisView.OnClickListenerView() {
            @Override
            public void onClick() {
                hideInputIfShowing();
            }
        });
        // 当点击空白区域时，隐藏输入框和键盘
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideInputIfShowing();
            }
        });
        // 隐藏掉handleView的音乐按钮
        handleView.hideMusic();
        // Scrolls once at start so the latest history entries are in view.
        scrollToBottom();
    }

    private void loadTtsNewResponse() {
        // TAG is passed as the request tag; replies are ignored once the activity is finishing or
        // destroyed.
        ApiHelper.getInstance().getTtsNewResponse(new JuanReqData(), TAG, new Response.Listener<TtsNewResponseRsp>() {
            @Override
            public void onResponse(TtsNewResponseRsp rsp) {
                // Replies are dropped whenever Util.isFinishingOrDestroyed reports true for this activity.
                if (Util.isFinishingOrDestroyed(NearTTSActivity.this)) {
                    return;
                }
                if (rsp != null) {
                    TtsNewResponseRsp.TtsNewResponseData ttsNewResponseData = rsp.getData();
                    // Only a non-empty topic list is shown and cached; null or empty data leaves
                    // the locally loaded topics on screen.
                    if (ttsNewResponseData != null && ttsNewResponseData.getTopic() != null && !ttsNewResponseData.getTopic().isEmpty()) {
                        // 显示热词
                        showTopics(ttsNewResponseData.getTopic());
                        // 保存最新的热词到本地
                        SharedPreferencesUtil.setTtsNewResponseJson(JsonUtil.toJsonString(ttsNewResponseData));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (Util.isFinishingOrDestroyed(NearTTSActivity.this)) {
                    return;
                }
                // On a network error the strip falls back to the cached or bundled topics again.
                showTopics(getLocalTopics());
            }
        });
    }

    private void showLocalTopics() {
        // 使用本地json
        showTopics(getLocalTopics());
    }

    private void showTopics(List<TtsNewResponseRsp.TtsNewResponseTopic> TopicList) {
        // A null list leaves the strip as it was.
        if (TopicList == null) {
            return;
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_tts_topics);
        // The layout manager doubles as a first-call marker, so the spacing decoration is added
        // only once even though showTopics runs twice, for local topics and then fresh ones;
        // otherwise the offsets would stack.
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.addItemDecoration(new MyItemDecoration(Util.dip2px(this, 8)));
        }
        // A new adapter is made on each call, replacing the previous topic list completely.
        recyclerView.setAdapter(new TtsNewResponseAdapter(this, TopicList, adapterCallback));
    }

    private List<TtsNewResponseRsp.TtsNewResponseTopic> getLocalTopics() {
        // Cached server JSON wins; the bundled asset json/tts.json is used only when the cache is
        // empty. If getObject yields null, this returns null and showTopics does nothing.
        String json = SharedPreferencesUtil.getTtsNewResponseJson();
        if (TextUtils.isEmpty(json)) {
            json = Util.getFromAssets(getApplicationContext(), "json/tts.json");
        }
        TtsNewResponseRsp.TtsNewResponseData ttsNewResponseData=JsonUtil.getObject(json,TtsNewResponseRsp.TtsNewResponseData.class);
        return ttsNewResponseData!=null?ttsNewResponseData.getTopic():null;
    }

    private void sendTtsText(int tag, String text) {
        // Null or empty text sends nothing.
        if (!TextUtils.isEmpty(text)) {
            JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
            SendTTSTextData data = new SendTTSTextData();
            // The command always targets the current master id; tag picks the action and which
            // data field carries the text.
            data.setMainctl(AccountUtil.getCurrentMasterId());
            if (tag == 1){
                cmd.setAction("VoiceServer/aiActions");
                data.setTodo(text);
            }else {
                cmd.setAction("VoiceServer/textToSpeech");
                data.setText(text);
            }
            cmd.setData(data);
            sendMasterCommand(cmd);
        }
    }

    /**
     * 发送主控命令
     */
    private void sendMasterCommand(JuanHttpMasterCmd cmd) {
        // Success shows one generic toast; the reply body is not read.
        apiHelper.sendMasterCmd(cmd, TAG, new Response.Listener<JuanRspData>() {
                    @Override
                    public void onResponse(JuanRspData juanRspData) {
                        if (Util.isFinishingOrDestroyed(NearTTSActivity.this)) {
                            return;
                        }
                        Toaster.show(R.string.send_success);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        if (Util.isFinishingOrDestroyed(NearTTSActivity.this)) {
                            return;
                        }
                        // Failure shows the message mapped from the service's error code when one
                        // exists, otherwise the generic send_fail text, and also when no
                        // ApiException can be extracted.
                        ApiException exception = Util.getApiException(volleyError);
                        if (exception != null) {
                            String msg = ErrorCodeData.getErrorMsg(exception.getErrorCode());
                            if (!TextUtils.isEmpty(msg)) {
                                // 显示服务返回的错误提示
                                Toaster.show(msg);
                            } else {
                                Toaster.show(R.string.send_fail);
                            }
                        } else {
                            Toaster.show(R.string.send_fail);
                        }
                    }
                }
        );
    }

    /**
     * 隐藏输入框和键盘，若输入框正在显示则返回true
     */
    private boolean hideInputIfShowing() {
        // The keyboard hides immediately, while backInitStatus runs 200 ms later on a fresh
        // Handler and is skipped if the activity is finishing by then.
        boolean shownInputView = false;
        if (handleView != null && handleView.isShow()) {
            shownInputView = true;
            Util.hideInputMethod(getApplicationContext(), handleView.getInputView());
            // 延迟隐藏
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    handleView.backInitStatus();
                }
            }, 200);
        }
        return shownInputView;
    }

    private void scrollToBottom() {
        // The scroll runs 300 ms after the call and is skipped if the activity is finishing by
        // then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        }, 300);
    }

    private void loadHistory(boolean latest) {
        try {
            // This ordering applies only to the cursor; the list built below comes from
            // queryBuilder without any order clause.
            String orderBy = TTSContentDao.Properties.Content.columnName
                    + " COLLATE LOCALIZED ASC";
            cursor = database.query(ttsContentDao.getTablename(),
                    ttsContentDao.getAllColumns(), null, null, null, null, orderBy);
            // 获取实体数据
            List<TTSContent> list = ttsContentDao.queryBuilder().list();
            if (list != null && !list.isEmpty()) {
                emptyShown = false;
                int capacity = list.size();
                // With latest and 5 rows, subList(4, 5) keeps only the last row; without latest
                // and 25 rows, subList(15, 25) keeps the last ten; 7 rows, or 1 row with latest,
                // are kept whole.
                if (latest && capacity > 1) { // 没必要加载全部，只取最后面的几条
                    list = list.subList(capacity - 1, capacity);
                } else if (capacity > 10) {
                    list = list.subList(capacity - 10, capacity);
                }
                MLog.logd(TAG, "query data list:" + list.size() + list.toString());
                // After trimming, get(0) is the single last row; onCreate passes false, so the
                // full build path is the one used here.
                if (latest) {
                    ttsHisView.buildSingle(list.get(0), emptyShown);
                } else {
                    ttsHisView.buildTTSContents(list);
                }
            } else {
                // 如果没有数据显示空提示
                TTSContent content = new TTSContent();
                content.setContent(getResources().getString(R.string.tts_empty));
                ttsHisView.buildSingle(content, false);
                emptyShown = true;
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, leaving the history view as initViews left it.
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        // Posted on every pause, not only when leaving the screen.
        super.onPause();
        // quit range log
        sendExitCloseRange();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Falls back to an empty start string if onCreate's value is missing; both times are epoch
        // milliseconds as text.
        String start = SharedPreferencesUtil.getStringValue("SP_KEY_HOME_SEND_START", "");
        Map<String, String> map = new HashMap<>();
        map.put("start", start);
        map.put("end", System.currentTimeMillis() + "");
        EventAgent.onEvent("11", map);
        // The cursor is closed before the database it came from.
        if (cursor != null) {
            cursor.close();
        }
        if (database != null) {
            database.close();
        }
        unregisterMasterReceiver();
    }

    @Override
    public void onBackPressed() {
        // Select Fragment's onBackPressed() first.
        if (selectedFragment != null && selectedFragment.onBackPressed()) {
            // The fragment consumed the press, so the activity does not close.
            MLog.logi(TAG, "handle back press for fragment self");
        } else {
            // The selected Fragment didn't handle the back press
            super.onBackPressed();
        }
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    /**
     * Fire-and-forget: both listeners are null, so neither the reply nor an error is handled.
     */
    private void sendCloseRangeHeartbeat() {
        try {
            NearHeartReqData data = new NearHeartReqData();
            data.setMainctl(AccountUtil.getCurrentMasterId());
            data.setUid(AccountUtil.getUserId());

            JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
            cmd.setAction("VoiceServer/closeRangeTTSHeartbeat");
            cmd.setData(data);
            apiHelper.sendMasterCmd(cmd, TAG,null,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same payload as the heartbeat but a different action; failures are also reported through
     * MobclickAgent.
     */
    private void sendExitCloseRange() {
        try {
            NearHeartReqData data = new NearHeartReqData();
            data.setMainctl(AccountUtil.getCurrentMasterId());
            data.setUid(AccountUtil.getUserId());

            JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
            cmd.setAction("VoiceServer/exitCloseRangeTTS");
            cmd.setData(data);
            apiHelper.sendMasterCmd(cmd, TAG,null,null);
        } catch (Exception e) {
            e.printStackTrace();
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }


    /**
     * 检查播放音量
     */
    private void checkMasterVolume() {
        // A volume of exactly 0 triggers the sound-off toast; any other value shows nothing.
        if (masterDetail.getVolume() == 0) {
            Toaster.show(R.string.master_sound_off);
        }
    }


    /**
     * Adds a fixed gap to the right of every item, including the last, with none on the other
     * sides; showTopics passes 8 dp converted to pixels.
     */
    public static class MyItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public MyItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(0, 0, spacing, 0);
        }
    }

    /**
     * 注册主控信息返回receiver
     */
    private void registerMasterReceiver() {
        IntentFilter filter = new IntentFilter("com.minonix.pudding.action.receiver.updateMasterDetail");
        // Only broadcasts from senders holding BaseHelper.BROADCAST_PERMISSION are delivered, and
        // the null scheduler runs onReceive on the main thread.
        registerReceiver(masterDetailReceiver, filter, BaseHelper.BROADCAST_PERMISSION, null);
    }

    /**
     * 反注册receiver
     */
    private void unregisterMasterReceiver() {
        // Paired with the registration in onCreate and called from onDestroy.
        unregisterReceiver(masterDetailReceiver);
    }

    private final BroadcastReceiver masterDetailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts arriving while the activity is finishing are ignored.
            if (isFinishing()) {
                return;
            }
            String action = intent.getAction();
            MLog.logi(TAG, "mNearTTSReceiver onReceive action:" + action);
            // Refreshes masterDetail from AccountUtil before the volume check, so that check never
            // sees a stale or null value.
            if ("com.minonix.pudding.action.receiver.updateMasterDetail".equalsIgnoreCase(action)) {
                // 主控详情update
                masterDetail = AccountUtil.getCurrentMaster();
                checkMasterVolume();
            }
        }
    };
}

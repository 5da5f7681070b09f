/*
 * Bottom bar where the user types text, or picks it from a history or quick-reply panel, and sends
 * it as a master command for the current master to speak or act on. Clicks on the four buttons go
 * through onClick: the text button shows the input row and keyboard, while the history and
 * response buttons create their fragment on first use and hand it to togglePanel. Every send path
 * ends in send, which builds a JuanHttpMasterCmd and posts it through ApiHelper. On success it
 * stores the text as a TTSContent, clears the input if it still holds that text, refreshes the
 * history list and notifies OnSendTTSListener. setFragmentManager must be called before a panel
 * button is pressed.
 */
package com.minonix.pudding.view;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.fragment.ResponseFragment;
import com.minonix.pudding.fragment.TTSHistoryFragment;
import com.minonix.pudding.model.SendTTSTextData;
import com.minonix.pudding.model.data.JuanHttpMasterCmd;
import com.minonix.pudding.model.data.JuanRspData;
import com.minonix.pudding.model.data.TTSContent;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.network.api.VolleyErrorHelper;
import com.minonix.pudding.newstructure.helper.PDHelper;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.xiaocan.R;

/**
 * 底部操作栏：文字输入和发送，历史记录、快捷回复在栏下的面板里打开。
 * 发送的文字由当前主控说出，成功后存进tts_db并交给OnSendTTSListener。
 */
public class PuddingHandleView extends LinearLayout implements View.OnClickListener {
    /**
     * Also used as the request tag passed to sendMasterCmd.
     */
    private static final String TAG = "PuddingHandleView";

    private final View inputLayout;
    private final EditText inputView;
    private final View panel;
    private FragmentManager fragmentManager;
    private TTSHistoryFragment historyFragment;
    private ResponseFragment responseFragment;
    /**
     * Fragment currently placed in the panel container; togglePanel compares it by reference with
     * the requested one, so a second press on the same button closes the panel instead of
     * replacing it.
     */
    private Fragment shownFragment;
    private OnSendTTSListener onSendTTSListener;
    private View.OnClickListener textClickListener;

    public PuddingHandleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflates the layout into this view, so the lookups below find its children.
        inflate(context, R.layout.view_pudding_handle, this);
        inputLayout = findViewById(R.id.handle_input_layout);
        inputView = (EditText) findViewById(R.id.handle_input);
        panel = findViewById(R.id.handle_panel);
        findViewById(R.id.handle_send).setOnClickListener(this);
        findViewById(R.id.handle_text).setOnClickListener(this);
        findViewById(R.id.handle_history).setOnClickListener(this);
        findViewById(R.id.handle_response).setOnClickListener(this);
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setOnSendSuccessListener(OnSendTTSListener listener) {
        this.onSendTTSListener = listener;
    }

    /**
     * 点击文字按钮时回调
     */
    public void setOnClickListenrer(View.OnClickListener listener) {
        this.textClickListener = listener;
    }

    public void setViewEnable(boolean enable) {
        inputView.setEnabled(enable);
        findViewById(R.id.handle_send).setEnabled(enable);
        findViewById(R.id.handle_text).setEnabled(enable);
        findViewById(R.id.handle_history).setEnabled(enable);
        findViewById(R.id.handle_response).setEnabled(enable);
    }

    public void hideMusic() {
        findViewById(R.id.handle_music).setVisibility(GONE);
    }

    /**
     * 输入框或面板正在显示
     */
    public boolean isShow() {
        return inputLayout.getVisibility() == VISIBLE || panel.getVisibility() == VISIBLE;
    }

    public EditText getInputView() {
        return inputView;
    }

    /**
     * 回到只显示按钮栏的初始状态
     */
    public void backInitStatus() {
        inputLayout.setVisibility(GONE);
        panel.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.handle_send:
                // Sends the trimmed input as type 0 (speech); empty or all-space input is dropped
                // inside send.
                send(0, inputView.getText().toString().trim());
                break;
            case R.id.handle_text:
                panel.setVisibility(GONE);
                inputLayout.setVisibility(VISIBLE);
                // Focus comes before showSoftInput, which opens the keyboard only for a focused
                // view.
                inputView.requestFocus();
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .showSoftInput(inputView, 0);
                if (textClickListener != null) {
                    textClickListener.onClick(v);
                }
                break;
            case R.id.handle_history:
                // Created on the first press and reused afterwards, so the reference comparison on
                // shownFragment in togglePanel keeps working.
                if (historyFragment == null) {
                    historyFragment = new TTSHistoryFragment();
                    historyFragment.setOnItemSelectedListener(new TTSHistoryFragment.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(TTSContent content) {
                            // A chosen history entry is sent again as speech.
                            send(0, content.getContent());
                        }
                    });
                }
                togglePanel(historyFragment);
                break;
            case R.id.handle_response:
                if (responseFragment == null) {
                    responseFragment = new ResponseFragment();
                    // The response fragment gets the input view, and its tag clicks pass their own
                    // type, so a type 1 tag goes out as aiActions.
                    responseFragment.setInputView(inputView);
                    responseFragment.setOnTagClick(new ResponseFragment.OnTagClick() {
                        @Override
                        public void onTag(int type, String txt) {
                            send(type, txt);
                        }
                    });
                }
                togglePanel(responseFragment);
                break;
        }
    }

    /**
     * 面板已显示该页时收起，否则在面板里打开它
     */
    private void togglePanel(Fragment fragment) {
        // Example: history is showing and history is pressed again, so the panel closes. If
        // response is pressed instead, the fragment is replaced and the panel stays open.
        if (panel.getVisibility() == VISIBLE && shownFragment == fragment) {
            panel.setVisibility(GONE);
            return;
        }
        // Opening the panel hides the keyboard and the input row, so only one of the two areas
        // shows.
        Util.hideInputMethod(getContext(), inputView);
        inputLayout.setVisibility(GONE);
        panel.setVisibility(VISIBLE);
        if (shownFragment != fragment) {
            // commitAllowingStateLoss lets the replace run even after the host has saved its
            // state; that transaction is then not restored.
            fragmentManager.beginTransaction().replace(R.id.handle_panel, fragment).commitAllowingStateLoss();
            shownFragment = fragment;
        }
    }

    /**
     * @param type 0 文字由主控说出(textToSpeech)，1 表情动作(aiActions)
     */
    private void send(int type, final String text) {
        // Null or empty text returns before preSend, so listeners only hear about real sends.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (onSendTTSListener != null) {
            onSendTTSListener.preSend();
        }
        JuanHttpMasterCmd cmd = new JuanHttpMasterCmd();
        SendTTSTextData data = new SendTTSTextData();
        data.setMainctl(AccountUtil.getCurrentMasterId());
        if (type == 1) {
            cmd.setAction("VoiceServer/aiActions");
            data.setTodo(text);
        } else {
            cmd.setAction("VoiceServer/textToSpeech");
            data.setText(text);
        }
        cmd.setData(data);
        ApiHelper.getInstance().sendMasterCmd(cmd, TAG, new Response.Listener<JuanRspData>() {
            @Override
            public void onResponse(JuanRspData response) {
                Toaster.show(R.string.send_success);
                TTSContent content = new TTSContent();
                content.setContent(text);
                content.setTime(System.currentTimeMillis());
                // Each success inserts a new row, so sending the same text twice gives two history
                // entries.
                PDHelper.pudingDB().getDaoSession().getTTSContentDao().insert(content);
                // The input is cleared only while it still holds the sent text, so text typed
                // during the request is kept. A resend from history or a quick reply also leaves
                // different input untouched.
                if (text.equals(inputView.getText().toString().trim())) {
                    inputView.setText("");
                }
                if (historyFragment != null) {
                    historyFragment.notifyDataSetChanged();
                }
                if (onSendTTSListener != null) {
                    onSendTTSListener.sendSuccess(content);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure nothing is stored and sendSuccess is not called; send_fail is passed
                // to VolleyErrorHelper as the default message.
                Toaster.show(VolleyErrorHelper.getMessage(getContext(), error, getContext().getString(R.string.send_fail)));
            }
        });
    }

    /**
     * preSend fires before each non-empty request; sendSuccess fires only after a successful
     * response, with the stored content.
     */
    public interface OnSendTTSListener {
        void preSend();

        void sendSuccess(TTSContent content);
    }
}

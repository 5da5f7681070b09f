/*
 * Shows quick-reply phrases as tags in a flow layout and passes a tapped phrase to an OnTagClick
 * listener. The tags start as seven built-in phrases from string resources. Pressing the update
 * button asks the server for ten replies and shows them through refreshTags, which swaps them into
 * currentResponses and notifies the adapter. fetchedResponses and pendingUpdate let a reply
 * fetched earlier be shown without a new request, and every fifth refresh shows the built-in
 * phrases instead. currentResponses has to stay the same list the adapter holds, because the tag
 * views and the click handler both index it by tag position.
 */
package com.minonix.pudding.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minonix.pudding.BaseFragment;
import com.minonix.pudding.model.ChatResponseRsp;
import com.minonix.pudding.model.GetChatResponseReq;
import com.minonix.pudding.model.data.ChatResponseData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.util.Holders;
import com.minonix.pudding.util.ImageLoaderUtils;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Toaster;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.view.FlowLayout;
import com.minonix.pudding.view.TagAdapter;
import com.minonix.pudding.view.TagFlowLayout;
import com.minonix.pudding.xiaocan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 快速回复
 * 更新
 */
public class ResponseFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null until onViewCreated; setupTags does nothing while it is null.
     */
    private TagFlowLayout tagLayout;
    private LayoutInflater inflater;

    /**
     * May be null; taps are still logged but go nowhere.
     */
    private OnTagClick onTagClickListener;

    private ApiHelper apiHelper;

    /**
     * Null until setupTags runs; refreshTags skips every update while it is null.
     */
    private TagAdapter<ChatResponseData> tagAdapter;

    /**
     * Counts only refreshes that passed refreshTags' null and empty checks; it is read modulo 5.
     */
    private int updateCount = 0;

    /**
     * 输入框(暂时没有用)
     */
    private EditText inputView;

    /**
     * 默认回复
     */
    private ArrayList<ChatResponseData> defaultResponses;

    /**
     * 当前显示数据
     */
    private List<ChatResponseData> currentResponses;

    /**
     * 当前接口返回数据
     */
    private List<ChatResponseData> fetchedResponses;

    /**
     * True when fetchedResponses holds a reply fetched with onlyFetch that is not yet shown; the
     * next update click shows it without a request.
     */
    private boolean pendingUpdate;


    /**
     * The click handler reads this field at tap time, so it can be set before or after the view
     * exists.
     */
    public void setOnTagClick(OnTagClick listener) {
        this.onTagClickListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // requestResponses uses this helper, so it needs onCreateView to have run first.
        apiHelper = ApiHelper.getInstance();
        return inflater.inflate(R.layout.item_emotions_text, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tagLayout = (TagFlowLayout) view.findViewById(R.id.flow_layout);
        view.findViewById(R.id.update).setOnClickListener(this);
        // Both calls return the same cached defaultResponses object, so currentResponses and the
        // adapter start with one shared list.
        currentResponses = loadDefaultResponses();
        setupTags(loadDefaultResponses());
    }

    private void setupTags(List<ChatResponseData> faces) {
        if (tagLayout == null || faces == null) return;
        // Each tag view takes its icon from currentResponses at the same position and its name
        // from the adapter's own data.
        tagAdapter = new TagAdapter<ChatResponseData>(faces) {
            @Override
            public View getView(FlowLayout parent, int position, ChatResponseData data) {
                return createTagView(parent, position, data);
            }

            public View createTagView(FlowLayout parent, int position, ChatResponseData data) {
                ChatResponseData response = currentResponses.get(position);
                View convertView = inflater.inflate(R.layout.item_emotion, tagLayout, false);
                ImageView voiceFlag = (ImageView) convertView.findViewById(R.id.voice_flag);
                loadIcon(voiceFlag, response.getIcon());
                Holders.EmojiTextHolder holder = new Holders.EmojiTextHolder(convertView);
                holder.voiceText.setText(data.getName());

                // The animation view is given the height and width that Util reports for the
                // content layout, so the two cover the same area; the cast needs emojiTextAnim's
                // parent to be a FrameLayout.
                int height = Util.getViewHeight(holder.layoutContent);
                int width = Util.getViewWidth(holder.layoutContent);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.emojiTextAnim.getLayoutParams();
                params.height = height;
                params.width = width;
                holder.emojiTextAnim.setLayoutParams(params);

                convertView.setTag(holder);
                return convertView;
            }
        };
        tagLayout.setAdapter(tagAdapter);

        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                try {
                    // Any exception here, such as an out-of-range position, is printed and the tap
                    // still counts as handled.
                    ChatResponseData responseData = currentResponses.get(position);
                    MLog.logd("ResponseFragment", "快速回复:" + responseData.getName());
                    if (onTagClickListener != null) {
                        // Type "1" sends the content as type 1; a null or any other type sends the
                        // name as type 0. The built-in phrases set only a name.
                        if (responseData.getType() == null) { // 默认
                            onTagClickListener.onTag(0, responseData.getName());
                        } else if (responseData.getType().equals("1")) {
                            onTagClickListener.onTag(1, responseData.getContent());
                        } else {   // 默认
                            onTagClickListener.onTag(0, responseData.getName());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    /**
     * 加载缩略图
     */
    private void loadIcon(ImageView imageView, String url) {
        // With an empty URL or no view, the icon flag keeps the visibility it was inflated with.
        if (TextUtils.isEmpty(url) || imageView == null) return;
        imageView.setVisibility(View.VISIBLE);
        ImageLoaderUtils.displayForNoDefault(url, imageView);
    }

    /**
     * 加载默认回复
     */
    private List<ChatResponseData> loadDefaultResponses() {
        // Built once per fragment and cached, so refreshTags can switch back to the same list
        // without rebuilding it; getResources needs the fragment attached.
        if (defaultResponses != null) {
            return defaultResponses;
        }
        defaultResponses = new ArrayList<>();
        ChatResponseData response1 = new ChatResponseData();
        response1.setName(getResources().getString(R.string.response_1));
        ChatResponseData response2 = new ChatResponseData();
        response2.setName(getResources().getString(R.string.response_2));
        ChatResponseData response3 = new ChatResponseData();
        response3.setName(getResources().getString(R.string.response_3));
        ChatResponseData response4 = new ChatResponseData();
        response4.setName(getResources().getString(R.string.response_4));
        ChatResponseData response5 = new ChatResponseData();
        response5.setName(getResources().getString(R.string.response_5));
        ChatResponseData response6 = new ChatResponseData();
        response6.setName(getResources().getString(R.string.response_6));
        ChatResponseData response7 = new ChatResponseData();
        response7.setName(getResources().getString(R.string.response_7));
        defaultResponses.add(response1);
        defaultResponses.add(response2);
        defaultResponses.add(response3);
        defaultResponses.add(response4);
        defaultResponses.add(response5);
        defaultResponses.add(response6);
        defaultResponses.add(response7);
        return defaultResponses;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.update:
                // A stored reply with pendingUpdate set is shown at once; a stored reply without
                // it, or no stored reply, leads to a new request that is shown when it arrives.
                if (fetchedResponses != null && !fetchedResponses.isEmpty()) {
                    if (pendingUpdate) {
                        refreshTags(fetchedResponses);
                    } else {
                        requestResponses(false);
                    }
                } else {
                    requestResponses(false);
                }
                break;
        }
    }

    private void requestResponses(final boolean onlyFetch) {
        GetChatResponseReq req = new GetChatResponseReq();
        req.setCount(10);
        apiHelper.response(req, "ResponseFragment", new Response.Listener<ChatResponseRsp>() {
            @Override
            public void onResponse(ChatResponseRsp rsp) {
                // A null reply is dropped with no toast. An empty list still replaces
                // fetchedResponses before the toast.
                if (rsp == null) return;
                fetchedResponses = rsp.getChatResponseDatas();
                if (fetchedResponses == null || fetchedResponses.isEmpty()) {
                    Toaster.show(R.string.load_tts_fail);
                    return;
                }
                // With onlyFetch the reply waits for the next update click.
                if (onlyFetch) {
                    pendingUpdate = true;
                } else {
                    pendingUpdate = false;
                    refreshTags(fetchedResponses);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toaster.show(R.string.load_tts_fail);
            }
        });
    }

    private void refreshTags(List<ChatResponseData> responses) {
        if (responses == null || responses.isEmpty()) {
            MLog.logd("ResponseFragment", "update emoji response data is null,break update");
            return;
        }
        if (tagAdapter == null) {
            MLog.logd("ResponseFragment", "update emoji response adapter is null,break update");
            return;
        }

        //每五次更新，换回默认回复
        updateCount++;
        // Trace: refreshes 1–4 show the fetched list, 5 shows the defaults, 6–9 fetched, 10
        // defaults again; on a fifth refresh the fetched data is never shown.
        if (updateCount % 5 == 0) {
            currentResponses = loadDefaultResponses();
        } else {
            currentResponses = responses;
        }

        tagAdapter.notifyDataChanged(currentResponses);
        tagLayout.onChanged();
        // Cleared after each refresh, including a fifth one, so the next click always makes a new
        // request.
        fetchedResponses = null;
    }

    public void setInputView(EditText editText) {
        this.inputView = editText;
    }

    public interface OnTagClick {

        /**
         * @param type 0快捷回复，1表情回复
         * @param txt  回复内容
         */
        void onTag(int type, String txt);
    }
}

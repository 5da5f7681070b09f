/*
 * Binds each topic to one card. The holder's title view gets the topic title, and its items
 * container is rebuilt with one inflated text view per item. A tap on an entry passes that item to
 * the callback given at construction. The callback is called without a null check, so it must be
 * non-null. The topic list is held by reference, so a change to it shows only after a notify call.
 */
package com.minonix.pudding.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonix.pudding.model.TtsNewResponseRsp;
import com.minonix.pudding.xiaocan.R;

import java.util.List;

/**
 * 热词话题列表：每个话题一张卡片，标题下列出它的条目，点击条目交给回调发送
 */
public class TtsNewResponseAdapter extends RecyclerView.Adapter<TtsNewResponseAdapter.TopicHolder> {
    private final LayoutInflater inflater;
    private final List<TtsNewResponseRsp.TtsNewResponseTopic> topics;
    private final TtsNewResponseAdapterCalBack calBack;

    public TtsNewResponseAdapter(Context context, List<TtsNewResponseRsp.TtsNewResponseTopic> topics,
                                 TtsNewResponseAdapterCalBack calBack) {
        this.inflater = LayoutInflater.from(context);
        this.topics = topics;
        this.calBack = calBack;
    }

    @Override
    public TopicHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopicHolder(inflater.inflate(R.layout.item_tts_topic, parent, false));
    }

    @Override
    public void onBindViewHolder(TopicHolder holder, int position) {
        TtsNewResponseRsp.TtsNewResponseTopic topic = topics.get(position);
        holder.title.setText(topic.getTitle());
        // A recycled holder still carries the entries of the topic it showed before; without
        // clearing, both topics' entries would stack up.
        holder.items.removeAllViews();
        // A topic with an empty item list shows only its title.
        for (final TtsNewResponseRsp.TtsNewResponseItem item : topic.getItems()) {
            // Inflated with the container as parent, for its layout params, but not attached;
            // addView attaches it below.
            TextView itemView = (TextView) inflater.inflate(R.layout.item_tts_topic_entry, holder.items, false);
            itemView.setText(item.getName());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    calBack.penetrateSendTtsText(item);
                }
            });
            holder.items.addView(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    static class TopicHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final LinearLayout items;

        TopicHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tts_topic_title);
            items = (LinearLayout) itemView.findViewById(R.id.tts_topic_items);
        }
    }

    public interface TtsNewResponseAdapterCalBack {
        void penetrateSendTtsText(TtsNewResponseRsp.TtsNewResponseItem ttsNewResponseItem);
    }
}

/*
 * Shows a sample interactive story. On start it asks the business object to load sample data and
 * registers a receiver for state-change broadcasts. The business object answers through
 * SampleStoryView: setData fills the two question blocks, the images and the demo details,
 * showErrorHttp swaps in a tappable error layout that reloads, and successPlay and successStop
 * flip the play button icon. Tapping the button asks the business object to stop or play,
 * depending on whether PlayUtil reports the demo resource as playing. The receiver is registered
 * in initData and unregistered in detach, so those two calls must stay paired.
 */
package com.minonix.pudding.newstructure.view.interactivestory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.minonix.pudding.BaseHelper;
import com.minonix.pudding.newstructure.http.resultmodel.SampleStoryModel;
import com.minonix.pudding.playlist.util.PlayUtil;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.DateUtil;
import com.minonix.pudding.xiaocan.R;

import jc.sky.SKYHelper;
import jc.sky.display.SKYIDisplay;
import jc.sky.view.SKYActivity;
import jc.sky.view.SKYBuilder;

public class SampleStoryActivity extends SKYActivity<ISampleStoryBiz> implements SampleStoryView{
    /**
     * Bound from the framework's own resource ids, unlike the other views here, which use the
     * app's R.
     */
    @BindView(jc.sky.R.id.title)
    TextView title;
    @BindView(R.id.tv_title_one)
    TextView tvTitleOne;
    @BindView(R.id.tv_content_one)
    TextView tvContentOne;
    @BindView(R.id.tv_title_two)
    TextView tvTitleTwo;
    @BindView(R.id.tv_content_two)
    TextView tvContentTwo;
    @BindView(R.id.iv_content)
    ImageView ivContent;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.iv_play_stop)
    ImageView ivPlayStop;
    @BindView(R.id.iv_story_content)
    ImageView ivStoryContent;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;
    @BindView(R.id.tv_degree)
    TextView tvDegree;
    @BindView(R.id.scroll_content)
    ScrollView scrollContent;
    @BindView(R.id.ll_http_error)
    LinearLayout llHttpError;

    /**
     * Opens this screen through the framework's display helper, with no extras.
     */
    public static final void intent() {
        SKYHelper.display(SKYIDisplay.class).intent(SampleStoryActivity.class);
    }

    @Override
    protected SKYBuilder build(SKYBuilder builder) {
        builder.layoutId(R.layout.activity_sample_story);
        return builder;
    }

    /**
     * Registering here gives detach's unregister a matching registration; unregistering a receiver
     * that was never registered throws IllegalArgumentException.
     */
    @Override protected void initData(Bundle savedInstanceState) {
        title.setText(getString(R.string.title_sample_story_title));
        biz().loadSampleData();
        registerStateReceiver();
    }

    @Override public void showDialog() {

    }

    @Override public void hideDialog() {

    }

    /**
     * Shows the content and hides the error layout, so a successful reload after showErrorHttp
     * swaps the views back. Reads the questions at index 0 and 1, where present, and the demo block.
     */
    @Override public void setData(SampleStoryModel.Data data) {
        scrollContent.setVisibility(View.VISIBLE);
        llHttpError.setVisibility(View.GONE);
        if(data.questions.size()>0 && data.questions.get(0)!=null){
            tvTitleOne.setText(data.questions.get(0).question);
            tvContentOne.setText(data.questions.get(0).answer);
        }
        if(data.questions.size()>1 && data.questions.get(1)!=null){
            tvTitleTwo.setText(data.questions.get(1).question);
            tvContentTwo.setText(data.questions.get(1).answer);
        }
        Glide.with(this).load(data.demo.story_img)
                .asBitmap()
                .placeholder(R.mipmap.bg_story_placeholder)
                .centerCrop()
                .into(ivContent);
        Glide.with(this).load(data.story)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(ivStoryContent);
        tvTitle.setText(data.demo.name);
        // Joins the interaction types with "、": for example, [A, B] first builds "A、B、".
        StringBuilder builder = new StringBuilder();
        for(String s:data.demo.inter_type){
            builder.append(s);
            builder.append("、");
        }
        if(builder.length()>0){
            // Drops the trailing separator, so "A、B、" becomes "A、B"; an empty list leaves the
            // builder empty, and the length check keeps deleteCharAt(-1) from throwing.
            builder.deleteCharAt(builder.toString().length()-1);
        }
        tvContent.setText(builder.toString());
        // An inter_degree of 75 shows as "75%".
        tvDegree.setText( data.demo.inter_degree+ "%");
        tvTime.setText( DateUtil.formatPlayTotalTime(data.demo.duration));
        // Sets the icon from PlayUtil's current state for the demo id, before any play or stop
        // callback arrives.
        if(PlayUtil.isPlaying(0,data.demo.id)){
            ivPlayStop.setImageResource(R.mipmap.icon_story_sample_stop);
        }else{
            ivPlayStop.setImageResource(R.mipmap.icon_story_sample_play);
        }
        hideDialog();
    }

    @Override public void showErrorHttp() {
        hideDialog();
        scrollContent.setVisibility(View.GONE);
        llHttpError.setVisibility(View.VISIBLE);
    }

    @Override
    public void successPlay() {
        // Records the analytics event on every switch to the stop icon, including when
        // loadSampleData finds the demo already playing.
        EventAgent.onEvent("178");
        ivPlayStop.setImageResource(R.mipmap.icon_story_sample_stop);
        hideDialog();
    }

    @Override public void successStop() {
        ivPlayStop.setImageResource(R.mipmap.icon_story_sample_play);
        hideDialog();
    }

    @Override protected void detach() {
        super.detach();
        unregisterStateReceiver();
    }

    /**
     * The whole error layout is the tap target; a reload that succeeds swaps back to the content
     * through setData.
     */
    @OnClick(R.id.ll_http_error)
    public void onHttpErrorReload() {
        biz().loadSampleData();
    }

    @OnClick(R.id.butn_left)
    public void onBack(){
        onKeyBack();
    }

    @OnClick(R.id.iv_play_stop)
    public void play(){
        // getResId returns 0 until sample data has loaded, so before that the check uses id 0.
        if(PlayUtil.isPlaying(0,biz().getResId())){
            biz().stopRes();
        }else{
            biz().playRes();
        }
    }

    private void registerStateReceiver() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("BROADCAST_STATE_CHANGE_PUSH_INCOMING");
        // Only broadcasters holding BaseHelper.BROADCAST_PERMISSION can reach this receiver; with
        // a null handler, onReceive runs on the main thread.
        registerReceiver(stateChangeReceiver, intentFilter, BaseHelper.BROADCAST_PERMISSION, null);
    }

    private void unregisterStateReceiver() {
        unregisterReceiver(stateChangeReceiver);
    }

    private final BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // A null intent or another action is ignored; a match makes the business object
                // poll the master state again.
                if ("BROADCAST_STATE_CHANGE_PUSH_INCOMING".equals(intent.getAction())) {
                    biz().readMasterState();
                }
            }
        }
    };
}

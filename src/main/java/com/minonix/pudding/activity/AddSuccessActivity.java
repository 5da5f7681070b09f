/*
 * Plays a bundled video full screen. When the video ends, it sends a ceremony command for the
 * current master and user, opens the next configuration screen and closes itself 300 ms later.
 * onResume restarts playback if it is not running, and onStop stops it.
 */
package com.minonix.pudding.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.minonix.pudding.BaseActivity;
import com.minonix.pudding.model.data.JuanHttpMasterCmd;
import com.minonix.pudding.model.data.NearHeartReqData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.xiaocan.R;
import com.umeng.analytics.MobclickAgent;

public class AddSuccessActivity extends BaseActivity{

    private VideoView videoView;
    private Handler handler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_success);
        initVideo();

        // Created after initVideo has started playback; the completion callback is delivered on
        // the main thread only after onCreate returns, so handler is set by then.
        handler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null && !videoView.isPlaying()) {
            videoView.resume();
            videoView.start();
        }
    }

    private void initVideo() {
        videoView = (VideoView) findViewById(R.id.videoView);
        // 加载本地资源
        String path = "android.resource://" + getPackageName() + "/raw/" + R.raw.add_success_video;
        videoView.setVideoPath(path);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // With all four parent-edge rules set, the view stretches over the whole RelativeLayout.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        videoView.setLayoutParams(layoutParams);
        videoView.canPause();
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The command is sent before navigating, and a failure is only reported, so the
                // next screen opens regardless.
                sendCeremonyCmd();
                MLog.logd("-------------video play complete-----------");
                IntentUtil.showConfigAfterActivity(AddSuccessActivity.this);
                finishDelayed();
            }
        });
    }

    private void finishDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips finish when the activity is already finishing, for example when it was
                // closed during the 300 ms delay.
                if (!isFinishing()) {
                    finish();
                }
            }
        }, 300L);
    }

    /**
     * 发送成人礼命令
     */
    private void sendCeremonyCmd() {
        try {
            NearHeartReqData reqData = new NearHeartReqData();
            reqData.setMainctl(AccountUtil.getCurrentMasterId());
            reqData.setUid(AccountUtil.getUserId());

            JuanHttpMasterCmd cmdData = new JuanHttpMasterCmd();
            cmdData.setAction("VoiceServer/ceremony");
            cmdData.setData(reqData);

            // Sent with the tag "ceremony" and no result callbacks, so the outcome is not checked
            // here.
            ApiHelper.getInstance().sendMasterCmd(cmdData, "ceremony", null, null);
        }catch (Exception e){
            e.printStackTrace();
            // Any exception while building or sending the command is printed and reported to
            // analytics, so it does not escape the completion callback.
            MobclickAgent.reportError(getApplicationContext(), e);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}

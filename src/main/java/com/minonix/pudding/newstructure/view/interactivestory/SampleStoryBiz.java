/*
 * Loads the sample story and drives play and stop for its demo resource, reporting to
 * SampleStoryView. loadSampleData fetches the data with a blocking Retrofit call, stores the demo
 * entry and pushes it to the view. playRes and stopRes send that demo's cid and id, and on a zero
 * result call readMasterState, which polls the master status until it reports start, stop or
 * pause. The demo must be loaded before play or stop; otherwise those requests fail inside their
 * try blocks and only the dialog is hidden. detach cancels outstanding calls.
 */
package com.minonix.pudding.newstructure.view.interactivestory;

import com.minonix.pudding.home.entity.MasterStatusRsp;
import com.minonix.pudding.home.entity.PlayInfoData;
import com.minonix.pudding.newstructure.ICommon;
import com.minonix.pudding.newstructure.helper.PDHelper;
import com.minonix.pudding.newstructure.http.InteractiveStoryHttp;
import com.minonix.pudding.newstructure.http.MasterHttp;
import com.minonix.pudding.newstructure.http.PlayHttp;
import com.minonix.pudding.newstructure.http.postmodel.PlayResourcePostModel;
import com.minonix.pudding.newstructure.http.postmodel.SampleStoryPostModel;
import com.minonix.pudding.newstructure.http.postmodel.UpdateMasterStatePostState;
import com.minonix.pudding.newstructure.http.resultmodel.BaseModel;
import com.minonix.pudding.newstructure.http.resultmodel.SampleStoryModel;
import com.minonix.pudding.playlist.util.PlayUtil;

import jc.sky.SKYHelper;
import jc.sky.core.SKYBiz;

import retrofit2.Call;

class SampleStoryBiz extends SKYBiz<SampleStoryView> implements ISampleStoryBiz{
    /**
     * Kept so detach can cancel the load request.
     */
    Call<SampleStoryModel> sampleStoryCall;
    /**
     * Shared by playRes and stopRes; readMasterState polls only while this is non-null, so when
     * detach clears it, a running poll ends at its next check.
     */
    Call<BaseModel> playCall;
    /**
     * Set only by a successful load; getResId returns 0 while it is null.
     */
    SampleStoryModel.Data.DemoEntity demo;
    int categoryId;

    @Override
    public void loadSampleData() {
        ui().showDialog();
        SampleStoryPostModel postModel = new SampleStoryPostModel();
        postModel.init();
        try{
            InteractiveStoryHttp storyHttp= http(InteractiveStoryHttp.class);
            sampleStoryCall = storyHttp.getSampleStory(postModel);
            // execute blocks until the response arrives; a null body, for example on a non-2xx
            // status, throws on the next line and lands in the catch, as a network failure does.
            SampleStoryModel sampleStoryModel = sampleStoryCall.execute().body();
            // A non-zero result shows a toast and leaves the current views as they are; only
            // exceptions switch to the error layout.
            if(sampleStoryModel.result!=0){
                SKYHelper.toast().show( "接口出问题");
                ui().hideDialog();
            }else{
                demo = sampleStoryModel.data.demo;
                categoryId = biz(IInteractiveStoryListBiz.class).getCategoryId();
                ui().setData(sampleStoryModel.data);
                // Reports the current state so the view sets its icon; the successPlay path also
                // records the view's analytics event.
                if(PlayUtil.isPlaying(0,demo.id)){
                    ui().successPlay();
                }else{
                    ui().successStop();
                }

            }
        }catch(Exception e){
            ui().showErrorHttp();
        }
    }

    @Override
    public void playRes() {
        ui().showDialog();
        try {
            PlayResourcePostModel playResourcePostModel = new PlayResourcePostModel();
            // demo is null before a load, which throws here; the catch then hides the dialog.
            playResourcePostModel.initPlay(demo.cid,demo.id);
            PlayHttp playHttp = http(PlayHttp.class);
            playCall = playHttp.playResource(playResourcePostModel);
            BaseModel s = playCall.execute().body();
            // On zero the dialog stays up until readMasterState settles; stopRes follows the same
            // path using initStop.
            if (s.result==0){
                biz(ISampleStoryBiz.class).readMasterState();
            }else{
                ui().hideDialog();
            }
        } catch (Exception e) {
            ui().hideDialog();
        }
    }

    @Override public void stopRes() {
        ui().showDialog();
        try {
            PlayResourcePostModel playResourcePostModel = new PlayResourcePostModel();
            playResourcePostModel.initStop(demo.cid,demo.id);
            PlayHttp playHttp = http(PlayHttp.class);
            playCall = playHttp.playResource(playResourcePostModel);
            BaseModel s = playCall.execute().body();
            if (s.result==0){
                biz(ISampleStoryBiz.class).readMasterState();
            }else{
                ui().hideDialog();
            }
        } catch (Exception e) {
            ui().hideDialog();
        }
    }

    @Override
    public void readMasterState() {
        // readState reaches 11 on the eleventh pass, so there are at most 10 polls spaced 3 s
        // apart, about 30 s, before giving up with the dialog hidden.
        int readState = 0;
        boolean isReading = true;
        while (isReading) {
            readState++;
            if (readState > 10) {
                ui().hideDialog();
                break;
            }
            //延时3s
            try {
                // Sleeps on the calling thread before every poll, including the first; an
                // interrupt only cuts that wait short.
                Thread.sleep(3000);
            } catch (InterruptedException e) {

            }
            if (playCall != null) {
                UpdateMasterStatePostState updateMasterStatePostState = new UpdateMasterStatePostState();
                updateMasterStatePostState.init();
                PlayInfoData info;
                String status;
                try {
                    MasterHttp masterHttp = http(MasterHttp.class);
                    MasterStatusRsp masterStatusRsp = masterHttp.updateMasterState(updateMasterStatePostState).execute().body();
                    info = masterStatusRsp.getData().getPlayinfo();
                    // A response with no play info ends polling at once.
                    if(info==null){
                        isReading = false;
                        ui().hideDialog();
                        break;
                    }
                    status = info.getStatus();
                } catch (Exception e) {
                    // request failed: poll again
                    continue;
                }
                try {
                    // Each settled state is cached through ICommon before the view is told, then
                    // the method returns; any other status polls again and counts toward the limit
                    // of 10.
                    if ("start".equalsIgnoreCase(status)) {
                        isReading = false;
                        PDHelper.common(ICommon.class).cacheSuccessPlay(info);
                        ui().successPlay();
                        return;
                    } else if ("stop".equalsIgnoreCase(status) || "pause".equalsIgnoreCase(status)) {
                        isReading = false;
                        PDHelper.common(ICommon.class).cacheSuccessStop(info);
                        ui().successStop();
                        return;
                    } else {
                        // state not settled yet: poll again
                        continue;
                    }
                } catch (Exception e) {

                }
                // Reached only when applying a settled state throws, and polling stops there.
                isReading = false;
            } else {
                // Without a play request nothing is polled; this also covers a playCall that
                // detach has cleared.
                isReading = false;
            }
        }
    }

    @Override
    public int getResId() {
        // Returns 0 while no demo is loaded.
        return demo==null?0:demo.id;
    }

    @Override public void detach() {
        super.detach();
        if(sampleStoryCall!=null){
            sampleStoryCall.cancel();
        }
        // Cancels whichever requests are still outstanding when the business object detaches.
        if(playCall!=null){
            playCall.cancel();
            playCall = null;
        }
    }
}

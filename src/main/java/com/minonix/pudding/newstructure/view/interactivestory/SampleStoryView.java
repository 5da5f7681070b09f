package com.minonix.pudding.newstructure.view.interactivestory;

import com.minonix.pudding.newstructure.http.resultmodel.SampleStoryModel;

/**
 * What SampleStoryBiz shows on its screen; the calls reach the screen on the main thread.
 */
public interface SampleStoryView {
    void showDialog();

    void hideDialog();

    void setData(SampleStoryModel.Data data);

    void showErrorHttp();

    void successPlay();

    void successStop();
}

package com.minonix.pudding.newstructure.view.interactivestory;

/**
 * SampleStoryActivity's biz; its void calls block on the network and run off the main thread.
 */
public interface ISampleStoryBiz {
    void loadSampleData();

    void playRes();

    void stopRes();

    /**
     * Polls the master's state until playback settles.
     */
    void readMasterState();

    /**
     * The loaded demo's id, 0 before it loads.
     */
    int getResId();
}

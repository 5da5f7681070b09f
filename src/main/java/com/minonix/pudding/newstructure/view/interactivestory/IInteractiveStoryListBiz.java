package com.minonix.pudding.newstructure.view.interactivestory;

/**
 * The interactive story list's biz, as other bizes ask it.
 */
public interface IInteractiveStoryListBiz {
    int getCategoryId();
}

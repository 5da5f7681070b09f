/*
 * Called once for each newly built row, to fill that row type's menu.
 */
package com.minonix.pudding.swipelist;

/**
 * 为每种行类型生成侧滑菜单
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}

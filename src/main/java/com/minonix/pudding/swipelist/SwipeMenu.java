/*
 * One row type's swipe menu: the items in the order they were added, which is also the
 * left-to-right order of their buttons.
 */
package com.minonix.pudding.swipelist;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单：按顺序的菜单项，以及它所属的行类型
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> menuItems = new ArrayList<>();
    private final int viewType;

    SwipeMenu(int viewType) {
        this.viewType = viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }

    public int getViewType() {
        return viewType;
    }
}

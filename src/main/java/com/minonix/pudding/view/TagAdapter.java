/*
 * Holds the tag data for TagFlowLayout, which reads it through getCount and getItem.
 * notifyDataChanged swaps the list and calls the registered listener, which makes the layout
 * rebuild its tags.
 */
package com.minonix.pudding.view;

import android.view.View;

import java.util.List;

/**
 * TagFlowLayout的适配器：每个数据项一个标签控件
 */
public abstract class TagAdapter<T> {
    private List<T> datas;
    private OnDataChangedListener listener;

    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public abstract View getView(FlowLayout parent, int position, T t);

    /**
     * 换成新数据并通知所在的布局重建标签
     */
    public void notifyDataChanged(List<T> datas) {
        this.datas = datas;
        if (listener != null) {
            listener.onChanged();
        }
    }

    int getCount() {
        // A null list counts as zero tags, so the layout builds nothing.
        return datas == null ? 0 : datas.size();
    }

    T getItem(int position) {
        return datas.get(position);
    }

    /**
     * Set by TagFlowLayout.setAdapter; one field, so only the most recently attached layout gets
     * change notices.
     */
    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.listener = listener;
    }

    interface OnDataChangedListener {
        void onChanged();
    }
}

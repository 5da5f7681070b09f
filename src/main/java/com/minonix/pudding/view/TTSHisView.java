/*
 * Vertical list of sent texts, one inflated TextView per TTSContent. buildTTSContents rebuilds the
 * whole list, and buildSingle adds one row. A tap on any row notifies OnClickListenerView. A long
 * press on a row whose content has a database id opens a confirm dialog; confirming deletes that
 * TTSContent from the database, removes the row and tells ITTSHisView.
 */
package com.minonix.pudding.view;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minonix.pudding.dialog.CustomDialog;
import com.minonix.pudding.model.data.TTSContent;
import com.minonix.pudding.newstructure.helper.PDHelper;
import com.minonix.pudding.xiaocan.R;

import java.util.List;

/**
 * 发送过的文字，从上到下依次排列；长按一条确认后从数据库删除
 */
public class TTSHisView extends LinearLayout {
    private ITTSHisView ittsHisView;
    private OnClickListenerView onClickListenerView;

    public TTSHisView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setIttsHisView(ITTSHisView ittsHisView) {
        this.ittsHisView = ittsHisView;
    }

    public void setOnClickListenerView(OnClickListenerView listener) {
        this.onClickListenerView = listener;
    }

    public void buildTTSContents(List<TTSContent> contents) {
        removeAllViews();
        // Rows are added in list order, so the caller's ordering decides the top-to-bottom order;
        // an empty list leaves the view empty.
        for (TTSContent content : contents) {
            addItem(content);
        }
    }

    /**
     * @param replacePlaceholder 当前显示的是空提示，先把它移除
     */
    public void buildSingle(TTSContent content, boolean replacePlaceholder) {
        if (replacePlaceholder) {
            removeAllViews();
        }
        addItem(content);
    }

    private void addItem(final TTSContent content) {
        // Inflated with attachToRoot false so the layout params come from this parent, then
        // attached by the addView call below.
        final TextView item = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.view_tts_his_item, this, false);
        item.setText(content.getContent());
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickListenerView != null) {
                    onClickListenerView.onClick();
                }
            }
        });
        // 空提示没有存进数据库，不能删除
        if (content.getId() != null) {
            item.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmDelete(item, content);
                    return true;
                }
            });
        }
        addView(item);
    }

    private void confirmDelete(final View item, final TTSContent content) {
        CustomDialog dialog = new CustomDialog(getContext());
        dialog.setTitle(getContext().getString(R.string.tts_his_delete_title));
        dialog.setConfirm(getContext().getString(R.string.butn_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The database row goes first and the view second; the listener is told last, so
                // it sees the row already gone.
                PDHelper.pudingDB().getDaoSession().getTTSContentDao().delete(content);
                removeView(item);
                if (ittsHisView != null) {
                    ittsHisView.onDeleteItem();
                }
            }
        });
        // Cancel has no listener, so nothing is deleted.
        dialog.setCancel(getContext().getString(R.string.butn_cancel), null);
        dialog.show();
    }

    public interface ITTSHisView {
        void onDeleteItem();
    }

    public interface OnClickListenerView {
        void onClick();
    }
}

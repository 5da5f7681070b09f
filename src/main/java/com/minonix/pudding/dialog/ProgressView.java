/*
 * Waiting dialog showing one message line; outside touches don't close it, while the back key
 * still can because cancelable keeps the platform default.
 */
package com.minonix.pudding.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.minonix.pudding.xiaocan.R;

/**
 * 带消息的等待框；hide() 即关闭
 */
public class ProgressView extends Dialog {
    private final TextView messageView;

    public ProgressView(Context context, String message) {
        super(context);
        // Must precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_util_progress);
        setCanceledOnTouchOutside(false);
        messageView = (TextView) findViewById(R.id.dlg_progress_message);
        messageView.setText(message);
    }

    public ProgressView(Context context, int messageId) {
        this(context, context.getString(messageId));
    }

    public void setMessage(int messageId) {
        messageView.setText(messageId);
    }

    @Override
    public void hide() {
        // Dismisses the dialog rather than only hiding its window.
        dismiss();
    }
}

/*
 * Builds a title-less platform dialog from one layout and exposes its title, message, optional
 * content area and two buttons. Empty text hides the matching view. Both buttons go through
 * setButton, whose click handler reads cannotClose at click time, so the flag may change after
 * buttons are set. Subclasses add their views to contentLayout and make it visible themselves.
 */
package com.minonix.pudding.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minonix.pudding.xiaocan.R;

/**
 * 通用对话框：标题、消息、取消和确定按钮。
 * 点按钮先回调监听，再关闭对话框（setCannotClose(true) 时只回调，由监听自己关闭）。
 */
public class CustomDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final Button cancelButton;
    private final Button confirmButton;
    /**
     * Container for subclass views; it is not made visible here, so subclasses that add content
     * must show it.
     */
    protected final FrameLayout contentLayout;
    /**
     * 为 true 时按钮不自动关闭对话框
     */
    protected boolean cannotClose;

    public CustomDialog(Context context) {
        super(context);
        // Must come before setContentView, since window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_util_custom);
        titleView = (TextView) findViewById(R.id.dlg_title);
        messageView = (TextView) findViewById(R.id.dlg_message);
        contentLayout = (FrameLayout) findViewById(R.id.dlg_content);
        cancelButton = (Button) findViewById(R.id.dlg_cancel);
        confirmButton = (Button) findViewById(R.id.dlg_confirm);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Null or empty text hides the title row so it takes no space; any text shows it again.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        // Resolving to a string routes through the override above, so the same hiding rule
        // applies.
        setTitle(getContext().getString(titleId));
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(int messageId) {
        setMessage(getContext().getString(messageId));
    }

    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    /**
     * 不可用返回键或点外部关闭，按钮也不自动关闭
     */
    public void setCannotClose(boolean cannotClose) {
        this.cannotClose = cannotClose;
        // Back-key and outside-touch cancelling follow the inverse of the flag; button clicks rely
        // on the field instead.
        setCancelable(!cannotClose);
        setCanceledOnTouchOutside(!cannotClose);
    }

    public void setConfirm(String text, DialogInterface.OnClickListener listener) {
        setButton(confirmButton, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setConfirm(int textId, DialogInterface.OnClickListener listener) {
        setConfirm(getContext().getString(textId), listener);
    }

    /**
     * 文字为空时不显示取消按钮
     */
    public void setCancel(String text, DialogInterface.OnClickListener listener) {
        setButton(cancelButton, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    public void setCancel(int textId, DialogInterface.OnClickListener listener) {
        setCancel(getContext().getString(textId), listener);
    }

    @Override
    public void hide() {
        // hide() normally keeps the dialog for a later show(); here it dismisses, so code that
        // hides this dialog ends it.
        dismiss();
    }

    private void setButton(Button button, String text, final DialogInterface.OnClickListener listener,
                           final int which) {
        button.setText(text);
        // A null or empty label hides the button, e.g. setCancel("", l) leaves only the confirm
        // button.
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can serve both
                    // buttons.
                    listener.onClick(CustomDialog.this, which);
                }
                // A button set with a null listener always dismisses, even when cannotClose is
                // true; with a listener and cannotClose, only the listener can close the dialog.
                if (listener == null || !cannotClose) {
                    dismiss();
                }
            }
        });
    }
}

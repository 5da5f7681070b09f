/*
 * Adds one single-line EditText to the base dialog's content area and lets callers seed and read
 * its text.
 */
package com.minonix.pudding.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

/**
 * 带一个输入框的对话框
 */
public class InputDialog extends CustomDialog {
    private final EditText input;

    public InputDialog(Context context) {
        super(context);
        input = new EditText(context);
        input.setSingleLine(true);
        contentLayout.addView(input);
        contentLayout.setVisibility(View.VISIBLE);
    }

    public void setHint(int hintId) {
        input.setHint(hintId);
    }

    public void setInput(String text) {
        input.setText(text);
        // Puts the cursor after the seeded text, e.g. "abc" leaves it at index 3.
        input.setSelection(input.getText().length());
    }

    public String getInputText() {
        // Returns the text untrimmed; empty when nothing is typed.
        return input.getText().toString();
    }
}

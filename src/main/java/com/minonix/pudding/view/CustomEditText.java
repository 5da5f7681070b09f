/*
 * Builds a horizontal row from view_custom_edit_text: an EditText and two ImageViews. The control
 * forwards text, listeners and icon settings to those children. The constructor inflates the row,
 * looks up the three children, then copies the hint and input type given on this control in XML to
 * the inner EditText. Clicks set on the control itself go to the handle icon, not to the row.
 */
package com.minonix.pudding.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextWatcher;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.minonix.pudding.xiaocan.R;

/**
 * 带图标的输入框：输入框右边一个清除图标(first)和一个操作图标(input handle，如显示密码)。
 * 布局里写在本控件上的 android:hint、android:inputType 交给输入框。
 */
public class CustomEditText extends LinearLayout {
    // obtainStyledAttributes 要求属性按id升序
    private static final int[] INPUT_ATTRS = {android.R.attr.hint, android.R.attr.inputType};

    /**
     * Set once in the constructor from the inflated layout. The layout must contain these three
     * ids, or every forwarding method will hit null.
     */
    private EditText input;
    private ImageView firstHandleIcon;
    private ImageView inputHandleIcon;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // With this as the root, the layout's views become direct children of this row.
        inflate(context, R.layout.view_custom_edit_text, this);
        input = (EditText) findViewById(R.id.custom_edit_input);
        firstHandleIcon = (ImageView) findViewById(R.id.custom_edit_first_icon);
        inputHandleIcon = (ImageView) findViewById(R.id.custom_edit_handle_icon);
        // 同一界面的几个本控件里输入框id相同，不让它们互相恢复状态
        input.setSaveEnabled(false);

        // Index 0 is hint and index 1 is inputType, matching the order in INPUT_ATTRS.
        TypedArray a = context.obtainStyledAttributes(attrs, INPUT_ATTRS);
        // getText returns null when no hint is given, which leaves the input without a hint.
        input.setHint(a.getText(0));
        // The input type is copied only when given, so otherwise the inner EditText keeps the type
        // from its own layout.
        if (a.hasValue(1)) {
            input.setInputType(a.getInt(1, 0));
        }
        // The TypedArray must be recycled once it has been read.
        a.recycle();
    }

    public String getText() {
        return input.getText().toString();
    }

    public void setText(String text) {
        input.setText(text);
    }

    public void addInputTextChangedListener(TextWatcher watcher) {
        input.addTextChangedListener(watcher);
    }

    public void setTransformationMethod(TransformationMethod method) {
        input.setTransformationMethod(method);
    }

    /**
     * Puts the cursor after the last character; for five characters the selection becomes 5.
     */
    public void setSelectionToEnd() {
        input.setSelection(input.length());
    }

    public void setInputHandleIconVisibility(int visibility) {
        inputHandleIcon.setVisibility(visibility);
    }

    public void setInputHandleIconSrc(int resId) {
        inputHandleIcon.setImageResource(resId);
    }

    public void setInputHandleIconClick(View.OnClickListener listener) {
        inputHandleIcon.setOnClickListener(listener);
    }

    public void setFirstHandleIconVisibility(int visibility) {
        firstHandleIcon.setVisibility(visibility);
    }

    public void setFirstHandleIconClick(View.OnClickListener listener) {
        firstHandleIcon.setOnClickListener(listener);
    }

    /**
     * 本控件的点击即右边操作图标的点击（如清除号码）
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        setInputHandleIconClick(listener);
    }
}

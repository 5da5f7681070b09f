/*
 * Lists every user of the current master except the signed-in user as radio buttons, each carrying
 * its User in the tag, and returns the checked one.
 */
package com.minonix.pudding.dialog;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.minonix.pudding.model.data.User;
import com.minonix.pudding.util.AccountUtil;

/**
 * 管理员删除机器前，从当前机器的其他成员中选出新管理员
 */
public class UnbindManagerDialog extends CustomDialog {
    private final RadioGroup group;

    public UnbindManagerDialog(Context context) {
        super(context);
        // 未选中时确定不关闭，由调用方选中后关闭
        cannotClose = true;
        group = new RadioGroup(context);
        // equals is called on the current user id, so AccountUtil.getUserId() must not be null.
        for (User user : AccountUtil.getCurrentMaster().getUsers()) {
            if (!AccountUtil.getUserId().equals(user.getUserId())) {
                RadioButton button = new RadioButton(context);
                // A unique id lets the RadioGroup keep one selection and lets getTranUser find the
                // checked button.
                button.setId(View.generateViewId());
                button.setText(user.getName());
                button.setTag(user);
                group.addView(button);
            }
        }
        contentLayout.addView(group);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 选中的成员，未选时为 null
     */
    public User getTranUser() {
        // With nothing checked the id is -1 (View.NO_ID), findViewById returns null and so does
        // this method.
        View checked = group.findViewById(group.getCheckedRadioButtonId());
        return checked == null ? null : (User) checked.getTag();
    }
}

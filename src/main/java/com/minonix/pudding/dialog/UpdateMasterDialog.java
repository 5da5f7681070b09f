/*
 * CustomDialog whose only addition aligns the message text to the left.
 */
package com.minonix.pudding.dialog;

import android.content.Context;
import android.view.Gravity;

/**
 * 主机升级提示框
 */
public class UpdateMasterDialog extends CustomDialog {

    public UpdateMasterDialog(Context context) {
        super(context);
    }

    public void setMessageLeftGravity() {
        setMessageGravity(Gravity.LEFT);
    }
}

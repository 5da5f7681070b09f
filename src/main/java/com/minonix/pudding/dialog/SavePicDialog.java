/*
 * CustomDialog preset with a save-picture confirm button and a cancel button, both labelled from
 * string resources; each listener comes from the caller.
 */
package com.minonix.pudding.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.minonix.pudding.xiaocan.R;

/**
 * 保存图片的选择框
 */
public class SavePicDialog extends CustomDialog {

    public SavePicDialog(Context context) {
        super(context);
    }

    public void setSavePic(DialogInterface.OnClickListener listener) {
        setConfirm(R.string.util_save_pic, listener);
    }

    public void setCancel(DialogInterface.OnClickListener listener) {
        // Calls the inherited setCancel(int, listener) overload, not this method again.
        setCancel(R.string.butn_cancel, listener);
    }
}

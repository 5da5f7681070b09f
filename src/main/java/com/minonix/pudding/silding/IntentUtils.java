/*
 * Starts screens through one shared instance. It adds the new-task flag when the context is not an
 * Activity and, on request, a slide-in-from-right transition.
 */
package com.minonix.pudding.silding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.minonix.pudding.xiaocan.R;

/**
 * 启动界面；可带从右滑入的切换动画
 */
public class IntentUtils {
    private static final IntentUtils INSTANCE = new IntentUtils();

    public static IntentUtils getInstance() {
        return INSTANCE;
    }

    public void startActivity(Context context, Intent intent) {
        startActivity(context, intent, false);
    }

    /**
     * slide 为 true 时用滑动动画；非 Activity 的 context 以 NEW_TASK 启动
     */
    public void startActivity(Context context, Intent intent, boolean slide) {
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
        // such as the application.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // overridePendingTransition must come right after startActivity. A non-Activity context
        // gets no animation even when slide is true.
        if (slide && context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.util_slide_in_right, R.anim.util_slide_out_left);
        }
    }

    public void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}

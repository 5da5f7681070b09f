/*
 * Builds a centered title for an AppCompat ActionBar. CustomViewTitle owns a TextView styled once
 * in its constructor; setTitle updates its text and the back icon choice, and addToTarget installs
 * the view and applies the icon. A new icon only shows on the next addToTarget.
 */
package com.minonix.pudding.util;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.minonix.pudding.xiaocan.R;

/**
 * 标题栏帮助类
 */
public class ActionBarHelper {

    /**
     * 居中标题的自定义标题栏；左侧图标作为返回键（android.R.id.home）
     */
    public static class CustomViewTitle {
        private final AppCompatActivity activity;
        private final ActionBar actionBar;
        private final TextView titleView;
        /**
         * Back icon used by addToTarget until setTitle gives another.
         */
        private int leftImage = R.drawable.sel_butn_back;

        public CustomViewTitle(AppCompatActivity activity, ActionBar actionBar) {
            this.activity = activity;
            this.actionBar = actionBar;
            titleView = new TextView(activity);
            titleView.setGravity(Gravity.CENTER);
            titleView.setSingleLine(true);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }

        public void setTitle(String title) {
            titleView.setText(title);
            // Also sets the activity's own title, besides the text of the custom view.
            activity.setTitle(title);
        }

        public void setTitle(String title, int leftImageResource) {
            setTitle(title);
            // Stored only; nothing is shown until addToTarget runs again.
            leftImage = leftImageResource;
        }

        /**
         * 把标题装到 ActionBar 上
         */
        public void addToTarget() {
            if (actionBar == null) {
                return;
            }
            // The view is added only once; addToTarget can run again without adding it twice.
            if (titleView.getParent() == null) {
                actionBar.setCustomView(titleView, new ActionBar.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            }
            // Hides the bar's built-in title so only the centered view shows.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(leftImage);
        }
    }
}

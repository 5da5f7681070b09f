/*
 * Base activity that the app's screens extend to share lifecycle wiring, status-bar tweaks and a
 * custom action-bar title. onCreate registers the activity with its BaseHelper and the SKY screen
 * helper. onDestroy undoes both and cancels the Volley requests tagged with the activity's simple
 * class name. onResume and onPause pair the dialog receiver, analytics and image-loader pausing.
 * The static MIUI and Flyme helpers reach vendor window flags through reflection and report
 * success as a boolean instead of throwing, and the Up button calls a registered GoBackListener or
 * finishes the activity.
 */
package com.minonix.pudding;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.minonix.pudding.util.ActionBarHelper;
import com.minonix.pudding.util.GoBackListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import jc.sky.SKYHelper;

public class DBaseActivity extends AppCompatActivity {
    /**
     * One helper per activity: onCreate adds it to the running list and registers its receiver,
     * and onDestroy unregisters and removes it, so these calls must stay paired.
     */
    public BaseHelper mBaseHelper = new BaseHelper();
    //使用自定义的actionbar
    ActionBarHelper.CustomViewTitle actionBarTitle;
    /**
     * While null, the Up button finishes the activity; once set, the listener replaces that
     * behaviour entirely.
     */
    private GoBackListener goBackListener;

    public void setGoBackListener(GoBackListener goBackListener) {
        this.goBackListener = goBackListener;
    }

    /**
     * 判断MIUI版本是否在6及以上
     */
    public static boolean isMIUI6Later() {
        boolean result = false;
        try {
            // SystemProperties is a hidden API, so its get(String) is found and invoked by
            // reflection; any lookup, invoke or parse failure is swallowed and the method returns
            // false.
            final Class<?> spClz = Class.forName("android.os.SystemProperties");
            final Method getMethod = spClz.getMethod("get", String.class);
            final String version = (String) getMethod.invoke(null, "ro.miui.ui.version.name");
            // The version name is read as a letter-prefixed number: for "V8", removing v/V gives
            // "8", which parses to 8 and passes the check. A name with other characters, such as a
            // dot, fails parseInt and yields false.
            int codeNum = Integer.parseInt(version.replaceAll("[vV]", ""));
            if (codeNum >= 6) {
                result = true;
            }
        } catch (final Exception e) {
        }
        return result;
    }

    /**
     * 设置status bar dark mode
     */
    public static boolean setStatusBarDarkModeForMIUI6(Window window, boolean dark) {
        boolean result = true;
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                // MIUI exposes the dark-mode flag as a static field of its own LayoutParams class
                // and applies it through Window.setExtraFlags(value, mask), both reached by
                // reflection. A missing class, field or method lands in the catch and returns
                // false.
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // With the flag as both value and mask, the bit is set; passing 0 with the same
                // mask clears only that bit and leaves the other extra flags as they were.
                if (dark) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
            } catch (Exception e) {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 设置flyme模式的黑色状态吧文字风格
     *
     * @param window 为需要修改的window
     * @param dark   为true则进行黑书文字设置，false反之
     * @return 修改成功反之
     */
    public static boolean FlymeSetStatusBarLightMode(Window window, boolean dark) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Flyme keeps the bit in a static constant and the current bits in an instance
                // field of WindowManager.LayoutParams; both are private, hence setAccessible.
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Only the one bit changes: with value 0b0100 and bit 0b0001, dark gives 0b0101
                // and light gives 0b0100.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The changed flags take effect only once the attributes are written back to the
                // window; result turns true only after this, and any reflection failure leaves it
                // false.
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The MIUI dark icons are applied only on API 23 or later, and only when the decor view
        // already carries SYSTEM_UI_FLAG_LIGHT_STATUS_BAR at this point, so dark icons go with a
        // light status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // MIUI6及以上在浅色状态栏模式下需设置深色状态栏图标
            boolean result = isMIUI6Later();
            int visibility = getWindow().getDecorView().getSystemUiVisibility();
            if(result && (visibility & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
            {
                setStatusBarDarkModeForMIUI6(getWindow(),true);
            }
        }
        SKYHelper.screenHelper().onCreate(this);
        // A registration failure is printed and not rethrown, so the activity still finishes
        // creating.
        try {
            mBaseHelper.addRunningActivity(this);
            mBaseHelper.registerBaseReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 设置actionbar的标题
     */
    public void setActionBarTitle(int stringId) {
        // Resolves the string resource and delegates, so it shares the same lazily created title
        // view.
        String titleName = getString(stringId);
        setActionBarTitle(titleName);
    }

    public void setActionBarTitle(String title) {
        final ActionBar actionBar = getSupportActionBar();
        // One CustomViewTitle is created on first use and reused by both overloads; addToTarget is
        // called on every update, not only on creation.
        if (actionBarTitle == null) {
            actionBarTitle = new ActionBarHelper.CustomViewTitle(this, actionBar);
        }
        actionBarTitle.setTitle(title);
        actionBarTitle.addToTarget();
    }

    public void setActionBarTitle(String title, int leftImageResource) {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBarTitle == null) {
            actionBarTitle = new ActionBarHelper.CustomViewTitle(this, actionBar);
        }
        actionBarTitle.setTitle(title, leftImageResource);
        actionBarTitle.addToTarget();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The Up button is consumed here: the listener or finish() runs and true is returned,
            // while every other item goes to the superclass.
            case android.R.id.home:
                if (goBackListener != null) {
                    goBackListener.goBack();
                } else {
                    finish();
                }
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * No-op hooks by default; subclasses override them to react to network changes.
     */
    public void networkChanged(String networkType) {
    }

    public void networkOffline() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        SKYHelper.screenHelper().onPause(this);
        // Undoes the registerDialogReceiver call made in onResume; the two calls must stay paired
        // across the lifecycle.
        mBaseHelper.unregisterDialogReceiver(this);
        mBaseHelper.onPause();
        MobclickAgent.onPause(this);
        // Pauses the shared Universal Image Loader while this activity is not in front; onResume
        // resumes it.
        ImageLoader.getInstance().pause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SKYHelper.screenHelper().onDestroy(this);
        try {
            mBaseHelper.unRegisterBaseReceiver(this);
            mBaseHelper.removeRunningActivity(this);
            // Cancels queued Volley requests whose tag is this subclass's simple name, so requests
            // that should end with the screen must be added with that tag.
            GlobalApplication.cancelAllRequests(getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SKYHelper.screenHelper().onResume(this);
        mBaseHelper.registerDialogReceiver(this);
        mBaseHelper.onResume();
        MobclickAgent.onResume(this);
        ImageLoader.getInstance().resume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the shared Universal Image Loader's tasks each time this activity leaves the
        // screen.
        ImageLoader.getInstance().stop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the SKY screen helper after the framework has handled it.
        SKYHelper.screenHelper().onActivityResult(this);
    }
}

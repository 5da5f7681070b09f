/*
 * Builds the account screen. onCreate binds views through ButterKnife before showCacheSize,
 * because showCacheSize writes into tvCache. onClick sends each row id either to a navigation
 * helper or to clearCache. clearCache empties the caches, clears Glide's disk cache on a worker
 * thread, and then posts back to the main looper to recount the size. The Unbinder kept from
 * onCreate is released in onDestroy.
 */
package com.minonix.pudding.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.minonix.pudding.DBaseActivity;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.xiaocan.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * My account: personal info, the image cache (its size shown, cleared on a tap), use help,
 * advice, about and log out.
 */
public class MyAccountActivity extends DBaseActivity {
    RelativeLayout llPersonal;
    RelativeLayout llClearCache;
    RelativeLayout llUse;
    RelativeLayout llAdvice;
    RelativeLayout llAboutApp;
    RelativeLayout llLoginOut;
    TextView tvCache;

    /**
     * Returned by ButterKnife.bind in onCreate and released in onDestroy.
     */
    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        setActionBarTitle(R.string.screen_my_account);
        unbinder = ButterKnife.bind(this);
        showCacheSize();
    }

    /**
     * Picks the action by the clicked view's id; an id with no case does nothing.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_personal:
                IntentUtil.startSettingUserActivity(this);
                break;
            case R.id.ll_clear_cache:
                clearCache();
                break;
            case R.id.ll_use:
                // 305: the use-help page
                IntentUtil.showAgreementActivity(this, 305, false);
                break;
            case R.id.ll_advice:
                IntentUtil.showOpinionActivity(this);
                break;
            case R.id.ll_about_app:
                AboutMeActivity.launch(this);
                break;
            case R.id.ll_login_out:
                IntentUtil.logout(this, false);
                break;
        }
    }

    /**
     * Empties the image loaders' memory and disk caches; Glide's disk cache is cleared off the main thread.
     */
    private void clearCache() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        Glide.get(this).clearMemory();
        // Created on the main looper so that the recount after the worker finishes runs on the UI
        // thread, where views may be touched.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Glide clears its disk cache only off the main thread, so this call runs on the
                // worker.
                Glide.get(getApplicationContext()).clearDiskCache();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the refresh if the views were unbound before the posted task ran.
                        if (tvCache != null) {
                            showCacheSize();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The images cached on disk live in the app's cache folders.
     */
    private void showCacheSize() {
        // getExternalCacheDir can return null when external storage is unavailable; dirSize counts
        // null as 0 bytes.
        long size = dirSize(getCacheDir()) + dirSize(getExternalCacheDir());
        tvCache.setText(Formatter.formatFileSize(this, size));
    }

    /**
     * Adds up the byte lengths of all files under dir, recursing into subfolders. A null dir, a
     * plain file or an unreadable folder (listFiles gives null) counts 0; a folder holding a
     * 100-byte file and a subfolder with a 50-byte file gives 150.
     */
    private static long dirSize(File dir) {
        long size = 0;
        File[] files = dir == null ? null : dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? dirSize(f) : f.length();
            }
        }
        return size;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding clears the bound view fields, which is what the tvCache null check in
        // clearCache's posted task relies on.
        unbinder.unbind();
    }
}

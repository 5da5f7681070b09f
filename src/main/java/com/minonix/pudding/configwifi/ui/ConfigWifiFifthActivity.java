/*
 * Shows one screen: the shared activity_simple layout under the shared title screen_config_wifi,
 * with no further logic of its own.
 */
package com.minonix.pudding.configwifi.ui;

import android.os.Bundle;

import com.minonix.pudding.DBaseActivity;
import com.minonix.pudding.xiaocan.R;

public class ConfigWifiFifthActivity extends DBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple);
        setActionBarTitle(R.string.screen_config_wifi);
    }
}

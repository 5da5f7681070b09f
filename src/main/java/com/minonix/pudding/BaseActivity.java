package com.minonix.pudding;

/**
 * Base of the screens that follow the network state: BaseHelper.onNetWorkHandle calls
 * networkChanged(type) on a network change and networkOffline() when there is none; a screen
 * overrides the ones it needs.
 */
public class BaseActivity extends DBaseActivity {
}

/*
 * Links a list of masters and their info rows to a recycler of categories. reload fills both from
 * AccountUtil and the per-master cache, then asks the server for fresh categories. It runs on
 * create, on a new intent, on a master click and on either master broadcast. Category clicks open
 * the play list with a HomePageCenterData; info-row clicks open the message, member or setting
 * screen. The receiver registered in onCreate is unregistered in onDestroy.
 */
package com.minonix.pudding.home.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Response;
import com.minonix.pudding.BaseHelper;
import com.minonix.pudding.DBaseActivity;
import com.minonix.pudding.home.adapter.HomePageLeftAdapter;
import com.minonix.pudding.home.adapter.SelectRelourceBaseAdapter;
import com.minonix.pudding.home.manager.HomePageDataManager;
import com.minonix.pudding.home.model.HomePageCenterData;
import com.minonix.pudding.model.HomePageRsp;
import com.minonix.pudding.model.data.MasterDetail;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.IntentUtil;
import com.minonix.pudding.xiaocan.R;

import java.util.ArrayList;

/**
 * Home: the account's masters (the current one with its info rows) and the current master's
 * categories. It reloads when the masters are updated, and asks the server for them again when
 * started with EXTRA_NEED_REFRESH.
 */
public class HomePageActivity extends DBaseActivity {
    private HomePageLeftAdapter masterAdapter;
    private SelectRelourceBaseAdapter categoryAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        setActionBarTitle(R.string.screen_home);

        ListView masterList = (ListView) findViewById(R.id.lv_home_masters);
        masterAdapter = new HomePageLeftAdapter(this);
        masterList.setAdapter(masterAdapter);
        masterList.setOnItemClickListener(masterClickListener);

        RecyclerView categoryList = (RecyclerView) findViewById(R.id.rv_home_categories);
        categoryList.setLayoutManager(new LinearLayoutManager(this));
        // Copies the clicked category's id, title and thumb into a parcelable HomePageCenterData
        // for the play list screen.
        categoryAdapter = new SelectRelourceBaseAdapter(this, new SelectRelourceBaseAdapter.SelectRelourceCallBack() {
            @Override
            public void onItemClickLisntener(HomePageRsp.HomePageCateItem item) {
                IntentUtil.startPlayListActivity(HomePageActivity.this,
                        new HomePageCenterData(item.getId(), item.getTitle(), item.getThumb()));
            }
        });
        categoryList.setAdapter(categoryAdapter);

        // Both actions share one receiver, and each triggers a full reload.
        IntentFilter filter = new IntentFilter("com.minonix.pudding.action.MasterUpdated");
        filter.addAction("com.minonix.pudding.action.receiver.updateMasterDetail");
        // Only senders holding BaseHelper.BROADCAST_PERMISSION reach the receiver; the null
        // handler makes onReceive run on the main thread.
        registerReceiver(masterReceiver, filter, BaseHelper.BROADCAST_PERMISSION, null);
        // The receiver is registered before the first load, so a broadcast arriving during it
        // still causes a reload.
        reload();
        refreshIfAsked(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        reload();
        refreshIfAsked(intent);
    }

    private void refreshIfAsked(Intent intent) {
        // A missing extra counts as false, so only an explicit true starts the network service.
        if (intent.getBooleanExtra("EXTRA_NEED_REFRESH", false)) {
            // the master details come back with the updateMasterDetail broadcast
            IntentUtil.startNetworkService(getApplicationContext());
        }
    }

    /**
     * Shows the stored masters and the current master's categories: cached first, then the server's.
     */
    private void reload() {
        // Master rows are read again each time, so a reload after stored masters change shows the
        // new list.
        masterAdapter.setData(AccountUtil.getMasterList());
        masterAdapter.notifyDataSetChanged();
        // The cache shows at once, e.g. after switching masters, while the request below is still
        // running.
        HomePageRsp cached = HomePageDataManager.getInstance().getCacheData(AccountUtil.getCurrentMasterId());
        showCategories(cached);
        // No error listener is passed, so on failure the cached list stays. Each reload sends a
        // new request, so several can be running at once and the last answer to arrive is the one
        // shown.
        HomePageDataManager.getInstance().loadHomePageData(getClass().getSimpleName(),
                new Response.Listener<HomePageRsp>() {
                    @Override
                    public void onResponse(HomePageRsp response) {
                        showCategories(response);
                    }
                }, null);
    }

    private void showCategories(HomePageRsp rsp) {
        // A null response or null data empties the list, so the previous master's categories don't
        // remain.
        categoryAdapter.setItems(rsp == null || rsp.getData() == null ?
                new ArrayList<HomePageRsp.HomePageCateItem>() : rsp.getData());
    }

    private final AdapterView.OnItemClickListener masterClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HomePageLeftAdapter.HomePageLeftItem item = masterAdapter.getItem(position);
            // Master rows switch the current master and reload; every other row is an info row
            // whose data is a MasterInfoItem.
            if (item.getType() == HomePageLeftAdapter.type_master) {
                AccountUtil.setCurrentMasterId(((MasterDetail) item.getData()).getId());
                reload();
                return;
            }
            // Info types other than these three do nothing.
            switch (((HomePageLeftAdapter.MasterInfoItem) item.getData()).getType()) {
                case HomePageLeftAdapter.TYPE_MASTER_INFO_MESSAGE:
                    IntentUtil.showMsgCenterActivity(HomePageActivity.this);
                    break;
                case HomePageLeftAdapter.TYPE_MASTER_INFO_MEMBER:
                    IntentUtil.startMemberManagerActivity(HomePageActivity.this);
                    break;
                case HomePageLeftAdapter.TYPE_MASTER_INFO_PUDDING_SETTING:
                    IntentUtil.startSettingNomalActivity(HomePageActivity.this);
                    break;
            }
        }
    };

    private final BroadcastReceiver masterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Either action reloads everything; the intent's extras are not read.
            reload();
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate; without it the destroyed activity would keep its
        // receiver registered.
        unregisterReceiver(masterReceiver);
    }
}

/*
 * Process-wide singleton that caches the server's home categories per master as JSON in
 * SharedPreferences. loadHomePageData stores each successful answer under the master that was
 * current when the call started and then passes it on; getCacheData reads it back.
 */
package com.minonix.pudding.home.manager;

import com.android.volley.Response;
import com.minonix.pudding.model.HomePageRsp;
import com.minonix.pudding.model.data.JuanReqData;
import com.minonix.pudding.network.api.ApiHelper;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.JsonUtil;
import com.minonix.pudding.util.SharedPreferencesUtil;

/**
 * 首页分类数据：从服务器加载当前主控的分类，并按主控缓存在 SharedPreferences 中
 */
public class HomePageDataManager {
    private static final HomePageDataManager INSTANCE = new HomePageDataManager();

    public static HomePageDataManager getInstance() {
        return INSTANCE;
    }

    public String getHomepageSharePreKey(String masterId) {
        // e.g. master "42" maps to key SP_KEY_HOMEPAGE_42.
        return "SP_KEY_HOMEPAGE_" + masterId;
    }

    /**
     * The master's cached categories, null when none are cached.
     */
    public HomePageRsp getCacheData(String masterId) {
        // Passes null as the default, so a master with nothing stored hands JsonUtil null to
        // parse.
        return JsonUtil.getObject(SharedPreferencesUtil.getStringValue(getHomepageSharePreKey(masterId), null),
                HomePageRsp.class);
    }

    /**
     * Loads the current master's categories, caches the answer and hands it to listener.
     */
    public void loadHomePageData(String tag, final Response.Listener<HomePageRsp> listener,
                                 Response.ErrorListener errorListener) {
        // Captured before the request, so the answer is cached under the master it was sent for
        // even if the current master changes meanwhile.
        final String masterId = AccountUtil.getCurrentMasterId();
        ApiHelper.getInstance().getHomePage(new JuanReqData(), tag, new Response.Listener<HomePageRsp>() {
            @Override
            public void onResponse(HomePageRsp response) {
                SharedPreferencesUtil.setStringValue(getHomepageSharePreKey(masterId),
                        JsonUtil.toJsonString(response));
                // listener must be non-null and runs after caching; errors go straight to
                // errorListener and leave the cache untouched.
                listener.onResponse(response);
            }
        }, errorListener);
    }
}

/*
 * Application class that sets up process-wide state. Before MultiDex is installed, it reads debug
 * flags from BuildConfig and marks the UI process. In onCreate it records version and channel in
 * AppConfig, picks the network environment from the channel name, and builds the Volley and
 * Universal Image Loader singletons. It is also the static gateway to one shared Volley queue:
 * requests are tagged, given a retry policy, queued, and later cancelled by tag. Several static
 * members read mApp or volleyTool, so they work only after onCreate has run. The SKY framework
 * hooks hand it a PDModulesManage and initialise PDHelper with it.
 */
package com.minonix.pudding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.juan.app.DebugConstants;
import com.juan.logservice.Log4jApplication;
import com.juan.logservice.log.Log4jHelper;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.minonix.pudding.common.ChannelUtil;
import com.minonix.pudding.model.data.LoginData;
import com.minonix.pudding.network.others.LruBitmapCache;
import com.minonix.pudding.newstructure.helper.PDHelper;
import com.minonix.pudding.newstructure.helper.PDModulesManage;
import com.minonix.pudding.statistics.EventAgent;
import com.minonix.pudding.util.AccountUtil;
import com.minonix.pudding.util.MLog;
import com.minonix.pudding.util.Util;
import com.minonix.pudding.util.ViewUtil;
import com.minonix.pudding.util.VolleyTool;
import com.squareup.leakcanary.RefWatcher;

import java.lang.reflect.Field;
import java.nio.charset.Charset;

import jc.sky.modules.SKYModulesManage;
import jc.sky.modules.methodProxy.SKYMethods;

import retrofit2.Retrofit;

public class GlobalApplication extends Log4jApplication {

    /**
     * A singleton instance of the application class for easy access in other
     * places
     */
    public static GlobalApplication mApp;

    /**
     * Created lazily by getVolleyImageCache and shared by the Volley image loader.
     */
    private static LruBitmapCache volleyImageCache;

    /**
     * Built on the first getVolleyImageLoader call made once the request queue exists.
     */
    private static ImageLoader volleyImageLoader;

    /**
     * Log or request TAG
     */
    public static final String TAG = GlobalApplication.class.getSimpleName();

    /**
     * Set in onCreate by initVolleyTool; the queue methods dereference it, so calling them earlier
     * throws NullPointerException.
     */
    private static VolleyTool volleyTool;

    private RefWatcher refWatcher;

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the debug flags and the UI-process marker are
        // set before onCreate reads them. The process counts as the UI process only when its name
        // equals the package name, ignoring case.
        super.attachBaseContext(base);
        //初始化信息的读取
        readBuildConfig();
        //判断是否为UI进程
        if (Util.getCurrentProcessName().equalsIgnoreCase(getPackageName())) {
            IPC.sIsUiProcess = true;
        }
        //解决MultiDex解决方法数搜过65535的问题
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Assigned first because initVolleyTool and getVolleyImageCache read mApp; any
            // exception below is logged and the remaining setup steps are skipped.
            mApp = this;
            // This build carries no leak analysis, so the watcher handed out watches nothing.
            refWatcher = RefWatcher.DISABLED;
            ViewUtil.initSize();
            // UpdatePhoneActivity broadcasts the new phone once the server has taken it.
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only senders holding BaseHelper.BROADCAST_PERMISSION reach this receiver.
                    // The stored login data is reloaded, only its phone is replaced with the
                    // Util.getPhone form of the extra, and the data is saved back.
                    LoginData data = AccountUtil.getLoginData();
                    data.setPhone(Util.getPhone(intent.getStringExtra("EXTRA_PHONE")));
                    AccountUtil.setLoginData(data);
                }
            }, new IntentFilter("com.minonix.pudding.action.UserPhoneUpdated"), BaseHelper.BROADCAST_PERMISSION, null);
            AppConfig.CLIENT_VERSION_CODE = getPackageManager().getPackageInfo(getPackageName(),
                                                                               0).versionCode;
            AppConfig.CLIENT_VERSION_NAME = getPackageManager().getPackageInfo(getPackageName(),
                                                                               0).versionName;
            AppConfig.APP_CHANNEL_NAME = ChannelUtil.getChannelName(this);
            AppConfig.APP_CHANNEL_NUMBER = ChannelUtil.getChannelNumber(this);
            // Must follow the channel lookup above, since the environment is chosen from
            // APP_CHANNEL_NAME.
            chooseNetworkEnv();
            // Analytics events are initialised only in the UI process flagged in
            // attachBaseContext.
            if (IPC.sIsUiProcess) {
                EventAgent.init(this);
            }

            initVolleyTool();

            try {
                // Ensure class AsyncTask's static initialization block
                // executed on the Main Thread
                Class.forName("android.os.AsyncTask");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            /* 唤醒服务   */
            String processName = Util.getCurProcessName(this);
            // Processes named with the :bdservice_v1 or :remote suffix skip the wake-up broadcast,
            // the image loader and PDHelper's HTTP setup; an empty name is treated like the main
            // process.
            if (TextUtils.isEmpty(processName) ||
                (!processName.equals(getPackageName() + ":bdservice_v1") &&
                 !processName.equals(getPackageName() + ":remote"))) {
                Intent intent = new Intent("com.minonix.pudding.action.WakeMeUp");
                mApp.sendBroadcast(intent);
                initImageLoader();
                PDHelper.initPDHttp();
            }
        } catch (Exception e) {
            MLog.loge(TAG, e.getMessage(), e);
            e.printStackTrace();
        }

    }


    private void initVolleyTool() {
        volleyTool = VolleyTool.getInstance(mApp.getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public void initImageLoader() {

        // NORM_PRIORITY 5 minus 2 gives loader threads priority 3, below normal. Only one size of
        // each image is kept in memory, disk files are named by MD5 hash and capped at 50 MiB
        // (52,428,800 bytes), and LIFO loads the most recently requested image first.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(mApp);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator()); // Md5加密
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        // DBaseActivity pauses, resumes and stops this same global instance.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.build());
    }

    @Override
    protected void configureLog4j() {
        try {
            // Creates the logger named pudding1s, writing to pudding1s.log with timestamp, level,
            // caller location and message; a failure is only printed.
            Log4jHelper.getLogger("pudding1s", "pudding1s" + ".log",
                                  "%d{yyyy-MM-dd HH:mm:ss,SSS} %-5p %l - %m").info("Logger init success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isLogOpen() {
        return true;
    }

    @Override
    public Retrofit getRestAdapter(Retrofit.Builder builder) {
        return null;
    }

    @Override
    public SKYModulesManage getModulesManage() {
        return new PDModulesManage(this);
    }

    @Override
    public void initHelper(SKYModulesManage modulesManage) {
        PDHelper.with(modulesManage);
    }

    @Override
    public SKYMethods getMethodInterceptor(SKYMethods.Builder builder) {
        return builder.build();
    }

    @Override
    public int layoutLoading() {
        return 0;
    }

    @Override
    public int layoutEmpty() {
        return 0;
    }

    @Override
    public int layoutBizError() {
        return 0;
    }

    @Override
    public int layoutHttpError() {
        return 0;
    }

    /*
     * 获取内存泄漏监视器
     * Get the leak watcher
     * */
    public static RefWatcher getRefWatcher(Context context) {
        // Throws ClassCastException when the context's application is not a GlobalApplication; the
        // watcher returned is the one set in onCreate.
        GlobalApplication application = (GlobalApplication) context.getApplicationContext();
        return application.refWatcher;
    }


    public static RequestQueue getVolleyRequestQueue() {
        return volleyTool.getRequestQueue();
    }

    private static void addToQueue(Request<?> request) {
        // With no queue, the request is dropped without error.
        if (volleyTool.getRequestQueue() != null) {
            volleyTool.getRequestQueue().add(request);
        }
    }

    /**
     * Adds the specified request to the global queue using the Default TAG.
     */
    public static void addRequest(Request<?> req, String tag) {
        // A null request is ignored. Empty or null tags fall back to REQUEST_DEFAULT_TAG, which
        // cancelAllRequests maps the same way. The policy is a 20,000 ms timeout, 0 retries and no
        // backoff, so each request is tried once.
        if (null != req) {
            // set the default tag if tag is empty
            req.setTag(TextUtils.isEmpty(tag) ?
                       "REQUEST_DEFAULT_TAG" : tag);
            req.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                                                      0.0F));
            addToQueue(req);
        }
    }

    public static void addRequest(Request<?> req, String tag, int initialTimeoutMs,
                                  int maxNumRetries, float backoffMultiplier) {
        if (null != req) {
            // set the default tag if tag is empty
            req.setTag(TextUtils.isEmpty(tag) ?
                       "REQUEST_DEFAULT_TAG" : tag);
            // Volley grows the timeout by timeout × multiplier on each retry: 5000, 2, 1.0f gives
            // up to three attempts with 5,000, 10,000 and 20,000 ms timeouts.
            req.setRetryPolicy(new DefaultRetryPolicy(initialTimeoutMs, maxNumRetries,
                                                      backoffMultiplier));
            addToQueue(req);
        }
    }

    /**
     * Cancels all pending requests by the specified TAG, it is important to
     * specify a TAG so that the pending/ongoing requests can be cancelled.
     */
    public static void cancelAllRequests(String tag) {

        MLog.logi(TAG, "cancelAllRequests tag:" + tag);

        if (volleyTool.getRequestQueue() != null) {
            MLog.logd(TAG, "cancel all request by tag:" + tag);
            // An empty tag cancels the default-tagged group, matching what addRequest assigns.
            volleyTool.getRequestQueue().cancelAll(TextUtils.isEmpty(tag) ?
                                                   "REQUEST_DEFAULT_TAG" : tag);
        }
    }

    public static ImageLoader getVolleyImageLoader() {
        // Stays null and is retried on the next call while the queue is null; once built it is
        // reused.
        if (volleyImageLoader == null && getVolleyRequestQueue() != null) {
            volleyImageLoader = new ImageLoader(getVolleyRequestQueue(), getVolleyImageCache());
        }
        return volleyImageLoader;
    }

    public static LruBitmapCache getVolleyImageCache() {
        if (volleyImageCache == null) {
            // Reads mApp, so it must not be called before onCreate.
            volleyImageCache = new LruBitmapCache(mApp);
        }
        return volleyImageCache;
    }

    public String getCacheData(String url) {

        RequestQueue queue = volleyTool.getRequestQueue();
        // Reads Volley's cache entry with the url as key, without issuing a request; with no
        // queue, the result is null.
        if (queue == null) {
            return null;
        }
        // The body is read with the response's charset, UTF-8 by default, as ApiHelper reads it.
        Cache.Entry entry = queue.getCache().get(url);
        return String.valueOf(entry == null ? null : new String(entry.data,
                Charset.forName(HttpHeaderParser.parseCharset(entry.responseHeaders, "UTF-8"))));
    }


    private void chooseNetworkEnv() {
        //根据渠道号选择不同的域名
        // 线上 online
        //测试环境 alpha
        //开发环境 dev
        // 1，获取channel， name， number
        MLog.logi(TAG, "AppConfig.APP_CHANNEL_NAME:" + AppConfig.APP_CHANNEL_NAME);
        MLog.logi(TAG, "AppConfig.APP_CHANNEL_NUMBER:" + AppConfig.APP_CHANNEL_NUMBER);
        // 2,选择不同环境的channel
        int usingEnv = 2;
        // Matching is case-insensitive. "dev" gives 0, "alpha" gives 1 and wins over dev, and
        // anything else gives 2, while "online" anywhere keeps 2. For "alpha_dev", envForDev goes
        // 0 then 1 and usingEnv becomes 1; "online_dev" stays 2; an empty name also gives 2.
        if (!TextUtils.isEmpty(AppConfig.APP_CHANNEL_NAME)) {
            int envForDev = (AppConfig.APP_CHANNEL_NAME.toLowerCase()
                                 .contains("dev") ? 0 : 2);
            if (AppConfig.APP_CHANNEL_NAME.toLowerCase().contains("alpha")) {
                envForDev = 1;
            }
            if (!AppConfig.APP_CHANNEL_NAME.toLowerCase().contains("online")) {
                usingEnv = envForDev;
            }
        }
        // 3,把环境存储到appconfig中
        MLog.logi(TAG, "chooseEnvByReadBuildConfig  final usingEnv:" + usingEnv);
        AppConfig.chooseNethubCfg(usingEnv);
    }

    private void readBuildConfig() {
        //读取BuildCOnfig属性
        Class buildConfig = null;
        try {
            // BuildConfig is looked up by package name at runtime; LOG_ENABLED is preferred and
            // DEBUG is the fallback.
            buildConfig = Class.forName(getPackageName() + ".BuildConfig");
            try {
                Field fieldDebug = buildConfig.getField("LOG_ENABLED");
                DebugConstants.DEBUG = fieldDebug.getBoolean(buildConfig);
                AppConfig.DEBUGGABLE = DebugConstants.DEBUG;
                MLog.logi(TAG, "setLogEnableByReadBuildConfig  log is open:" + DebugConstants.DEBUG);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
                // If DEBUG is missing too, its NoSuchFieldException escapes this catch to the
                // outer one, which turns logging off.
                Field fieldDebug = buildConfig.getField("DEBUG");
                DebugConstants.DEBUG = fieldDebug.getBoolean(buildConfig);
                AppConfig.DEBUGGABLE = DebugConstants.DEBUG;
                MLog.logi(TAG, "setLogEnableByReadBuildConfig   Exception one log is open:" +
                               DebugConstants.DEBUG);
            }
        } catch (Exception e) {
            // Reached when BuildConfig cannot be loaded or neither field can be read, so debugging
            // and logging default to off.
            e.printStackTrace();
            // close Log
            DebugConstants.DEBUG = false;
            AppConfig.DEBUGGABLE = DebugConstants.DEBUG;
            MLog.logi(TAG, "setLogEnableByReadBuildConfig  Exception two log is open:" +
                           DebugConstants.DEBUG);
        }
    }
}

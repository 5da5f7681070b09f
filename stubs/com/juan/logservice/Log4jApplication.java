// Stand-in for the maker's log service library class com.juan.logservice.Log4jApplication (not served by
// any registry): the application base that sets the SKY framework up and turns file logging on.
package com.juan.logservice;

import android.app.Application;

import jc.sky.SKYHelper;
import jc.sky.modules.SKYModulesManage;
import jc.sky.modules.methodProxy.SKYMethods;
import retrofit2.Retrofit;

public abstract class Log4jApplication extends Application {
    private static Application application;

    /** the running application, for the log files' folder */
    public static Application getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        SKYModulesManage modulesManage = getModulesManage();
        modulesManage.init(getRestAdapter(new Retrofit.Builder()), getMethodInterceptor(new SKYMethods.Builder()));
        SKYHelper.init(modulesManage);
        initHelper(modulesManage);
        if (isLogOpen()) {
            configureLog4j();
        }
    }

    protected abstract void configureLog4j();

    public abstract boolean isLogOpen();

    /** the Retrofit for SKY's http(), or null when the application hands one over later */
    public abstract Retrofit getRestAdapter(Retrofit.Builder builder);

    public abstract SKYModulesManage getModulesManage();

    public abstract void initHelper(SKYModulesManage modulesManage);

    public abstract SKYMethods getMethodInterceptor(SKYMethods.Builder builder);

    /** layouts of SKY's loading, empty and error states; 0 for none */
    public abstract int layoutLoading();

    public abstract int layoutEmpty();

    public abstract int layoutBizError();

    public abstract int layoutHttpError();
}

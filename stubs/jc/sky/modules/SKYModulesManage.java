// Stand-in for the SKY framework's jc.sky.modules.SKYModulesManage (not served by any registry): holds
// what SKY works with: the application, the Retrofit that http() uses and the method proxies.
package jc.sky.modules;

import android.app.Application;

import jc.sky.modules.methodProxy.SKYMethods;
import retrofit2.Retrofit;

public class SKYModulesManage {
    private final Application application;
    private Retrofit retrofit;
    private SKYMethods methods;

    public SKYModulesManage(Application application) {
        this.application = application;
    }

    /** called by the application's SKY setup; a null restAdapter leaves http() to a later setRetrofit */
    public void init(Retrofit restAdapter, SKYMethods methods) {
        this.retrofit = restAdapter;
        this.methods = methods;
    }

    public Application getApplication() {
        return application;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public void setRetrofit(Retrofit retrofit) {
        this.retrofit = retrofit;
    }

    public SKYMethods getMethods() {
        return methods;
    }
}

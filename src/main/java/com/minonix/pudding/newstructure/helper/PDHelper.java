package com.minonix.pudding.newstructure.helper;

import com.minonix.pudding.AppConfig;

import jc.sky.modules.SKYModulesManage;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's access to the new-structure modules that GlobalApplication sets up.
 */
public class PDHelper {
    private static PDModulesManage modules;

    public static void with(SKYModulesManage modulesManage) {
        modules = (PDModulesManage) modulesManage;
    }

    /**
     * The Retrofit for AppConfig.URL_HOST (chosen before this runs), handed to SKY's http().
     */
    public static void initPDHttp() {
        modules.setRetrofit(new Retrofit.Builder()
                .baseUrl(AppConfig.URL_HOST)
                .addConverterFactory(GsonConverterFactory.create())
                .build());
    }

    public static <C> C common(Class<C> service) {
        return service.cast(modules.common);
    }

    public static PDModulesManage.PudingDB pudingDB() {
        return modules.pudingDB;
    }
}

/*
 * Extends SKY's module manager with one shared in-memory ICommon and a local database session that
 * opens on first use. PDHelper reads both fields directly.
 */
package com.minonix.pudding.newstructure.helper;

import android.app.Application;

import com.minonix.pudding.dao.DaoMaster;
import com.minonix.pudding.dao.DaoSession;
import com.minonix.pudding.newstructure.CommonBiz;
import com.minonix.pudding.newstructure.ICommon;

import jc.sky.modules.SKYModulesManage;

/**
 * SKY's modules plus the app's own: the shared ICommon state and the local database.
 */
public class PDModulesManage extends SKYModulesManage {
    final ICommon common = new CommonBiz();
    final PudingDB pudingDB;

    public PDModulesManage(Application application) {
        super(application);
        pudingDB = new PudingDB(application);
    }

    /**
     * The local database "tts_db", opened on first use.
     */
    public static class PudingDB {
        private final Application application;
        /**
         * Null until the first getDaoSession call.
         */
        private DaoSession daoSession;

        PudingDB(Application application) {
            this.application = application;
        }

        /**
         * Synchronized so two threads asking at the same time open the database only once; later
         * calls reuse the same session.
         */
        public synchronized DaoSession getDaoSession() {
            if (daoSession == null) {
                DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(application, "tts_db", null);
                daoSession = new DaoMaster(helper.getWritableDb()).newSession();
            }
            return daoSession;
        }
    }
}

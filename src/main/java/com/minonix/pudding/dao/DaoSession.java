/*
 * Holds the greenDAO session for the TTSContent table: the constructor copies the TTSContentDao
 * config, gives the copy an identity scope of the requested type and builds the one DAO that
 * getTTSContentDao returns.
 */
package com.minonix.pudding.dao;

import com.minonix.pudding.model.data.TTSContent;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig tTSContentDaoConfig;
    private final TTSContentDao tTSContentDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own config, so the identity scope set up next is not
        // shared through the map; a map without a TTSContentDao entry throws here.
        tTSContentDaoConfig = daoConfigMap.get(TTSContentDao.class).clone();
        tTSContentDaoConfig.initIdentityScope(type);

        tTSContentDao = new TTSContentDao(tTSContentDaoConfig, this);

        // Registering lets the session's generic entity calls for TTSContent go through this DAO.
        registerDao(TTSContent.class, tTSContentDao);
    }

    public TTSContentDao getTTSContentDao() {
        return tTSContentDao;
    }
}

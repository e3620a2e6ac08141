/*
 * Sets up greenDAO data access for three entity types. For each, the constructor clones the config
 * taken from the map, gives it an identity scope of the requested type, builds the DAO and
 * registers it under its entity class. The configs and DAOs are static, so the static getters
 * return the DAOs of the session built last. clear empties all three identity caches.
 */
package com.callavex.common.greendao;

import android.database.sqlite.SQLiteDatabase;

import com.callavex.view.mine.dao.TrendMsgDao;
import com.callavex.view.mine.dao.UploadDao;
import com.callavex.view.mine.fragment.draft.bean.UploadEntry;
import com.callavex.view.mine.vo.Trend;
import com.callavex.view.topic.dao.AdvertisementDao;
import com.callavex.view.topic.vo.AdEntry;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session holding the upload, trend and advertisement DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private static DaoConfig uploadDaoConfig;
    private static DaoConfig trendDaoConfig;
    private static DaoConfig advertisementDaoConfig;

    private static UploadDao uploadDao;
    private static TrendMsgDao trendMsgDao;
    private static AdvertisementDao advertisementDao;

    public void clear() {
        uploadDaoConfig.getIdentityScope().clear();
        trendDaoConfig.getIdentityScope().clear();
        advertisementDaoConfig.getIdentityScope().clear();
    }

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for each of the three DAO classes, or get returns null and
        // the clone call throws.
        uploadDaoConfig = daoConfigMap.get(UploadDao.class).clone();
        // Cloning first lets this session's identity scope live on its own copy of the config
        // rather than the shared one.
        uploadDaoConfig.initIdentityScope(type);
        uploadDao = new UploadDao(uploadDaoConfig, this);

        trendDaoConfig = daoConfigMap.get(TrendMsgDao.class).clone();
        trendDaoConfig.initIdentityScope(type);
        trendMsgDao = new TrendMsgDao(trendDaoConfig, this);

        advertisementDaoConfig = daoConfigMap.get(AdvertisementDao.class).clone();
        advertisementDaoConfig.initIdentityScope(type);
        advertisementDao = new AdvertisementDao(advertisementDaoConfig, this);

        // Registration links each entity class to its DAO, so the base session's generic calls can
        // find the DAO for an entity.
        registerDao(UploadEntry.class, uploadDao);
        registerDao(Trend.class, trendMsgDao);
        registerDao(AdEntry.class,advertisementDao);
    }

    public static UploadDao getUploadDao() {
        return uploadDao;
    }

    public static TrendMsgDao getTrendMsgDao() {
        return trendMsgDao;
    }

    public static AdvertisementDao getAdvertisementDao() {
        return advertisementDao;
    }

}

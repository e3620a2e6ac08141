/*
 * Opens the app database once, on first request, and hands out DAOs from the single session built
 * on it.
 */
package com.callavex.common.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.callavex.view.mine.dao.TrendMsgDao;
import com.callavex.view.mine.dao.UploadDao;

public class BaseDao {
    // 懒加载的全局单例
    private static BaseDao baseDao = null;

    private  String DATABASE_NAME = "callavex.db";

    private DaoMaster daoMaster;
    private DaoSession daoSession;
    private SQLiteDatabase db;

    private BaseDao(Context context) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context,DATABASE_NAME,null);
        // Runs once, when the singleton is built, so later calls reuse the same open database.
        db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = daoMaster.newSession();
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance; only the first
     * caller's context is used and later ones are ignored.
     */
    public static synchronized BaseDao getInstance(Context context) {
        if (baseDao==null){
            baseDao=new BaseDao(context);
        }
        return baseDao;
    }


    public UploadDao getUploadDao(){
        return daoSession.getUploadDao();
    }

    public TrendMsgDao getTrendMsgDao(){
        return daoSession.getTrendMsgDao();
    }
}

/*
 * Builds and removes the schema for three DAO tables and hands out sessions over one SQLite
 * database. createAllTables and dropAllTables call each DAO's static table helpers in the same
 * order. OpenHelper runs the create path when SQLiteOpenHelper meets a new file. DevOpenHelper
 * answers a version change by dropping and recreating every table, so rows are lost. The
 * constructor registers the same three DAO classes so that each DaoSession built by newSession
 * gets their configs.
 */
package com.callavex.common.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.callavex.common.util.MLog;
import com.callavex.view.mine.dao.TrendMsgDao;
import com.callavex.view.mine.dao.UploadDao;
import com.callavex.view.topic.dao.AdvertisementDao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * 数据库入口：建表，登记上传、动态、广告三个DAO，并创建DaoSession。
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to SQLiteOpenHelper and to AbstractDaoMaster; raising it makes SQLiteOpenHelper
     * call onUpgrade for existing files, which in DevOpenHelper wipes every table.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * 创建全部表
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        UploadDao.createTable(db, ifNotExists);
        TrendMsgDao.createTable(db, ifNotExists);
        AdvertisementDao.createTable(db, ifNotExists);
    }

    /**
     * 删除全部表
     */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        UploadDao.dropTable(db, ifExists);
        TrendMsgDao.dropTable(db, ifExists);
        AdvertisementDao.dropTable(db, ifExists);
    }

    /**
     * Creates the tables when the database file is new.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            MLog.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only for a database file that has no
            // tables yet.
            createAllTables(db, false);
        }
    }

    /**
     * 开发用：版本升级时删除全部表后重建，数据不保留
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            MLog.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion
                    + " by dropping all tables");
            dropAllTables(db, true);
            // Reusing onCreate keeps the rebuilt tables identical to what a fresh install gets.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // A DAO added to createAllTables also needs a registerDaoClass line here, since every
        // DaoSession is built from the configs collected by these calls.
        registerDaoClass(UploadDao.class);
        registerDaoClass(TrendMsgDao.class);
        registerDaoClass(AdvertisementDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}

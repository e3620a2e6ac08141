/*
 * Keeps advertisement entries in an SQLite table through greenDAO's AbstractDao, storing every
 * AdEntry field as a TEXT column under an autoincrement integer rowId. createTable and dropTable
 * manage the schema. bindValues and the positional readEntity convert between entity and statement
 * or cursor by column position, while the hand-written list, update and delete helpers work with
 * column names through cursorToAdEntryEntry. Those helpers find a row by the pair of id and image
 * URL rather than by rowId. The finished flag is stored as the text "true" or "false", and reading
 * finished entries also deletes the ones whose expiry time has passed.
 */
package com.callavex.view.topic.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.callavex.common.greendao.DaoSession;
import com.callavex.common.util.ListUtils;
import com.callavex.common.util.MLog;
import com.callavex.view.topic.vo.AdEntry;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AdvertisementDao extends AbstractDao<AdEntry, Long> {

    public static final String TABLENAME = "advertisement_table";
    /**
     * Properties of entity AdEntry.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 15 must follow the column order in createTable, because bindValues and
         * readEntity address columns by these positions.
         */
        public final static Property rowId = new Property(0, Integer.class, "rowId", true, "rowId");
        public final static Property id = new Property(1, String.class, "id", false, "id");
        /**
         * 广告图片的url
         */
        public final static Property imgurl = new Property(2, String.class, "imgurl", false, "imgurl");
        /**
         * 广告的类型
         */
        public final static Property eventType = new Property(3, String.class, "type", false, "type");
        /**
         * 广告的过期时间
         */
        public final static Property expireTime = new Property(4, String.class, "expireTime", false, "expireTime");

        /**
         * 跳转到的事件的id
         */
        public final static Property eventId = new Property(5, String.class, "eventId", false, "eventId");
        /**
         * 跳转到的事件的名称
         */
        public final static Property eventName = new Property(6, String.class, "eventName", false, "eventName");

        /**
         * 事件的状态
         */
        public final static Property eventState = new Property(7, String.class, "eventState", false, "eventState");

        /**
         * 事件的uid
         */
        public final static Property eventUid = new Property(8, String.class, "eventUid", false, "eventUid");

        /**
         * 点击后跳转到vid
         */
        public final static Property vid = new Property(9, String.class, "vid", false, "vid");

        public final static Property vUid = new Property(10, String.class, "vUid", false, "vUid");
        /**
         * 点击后跳转到otheruid
         */
        public final static Property otherUid = new Property(11, String.class, "otherUid", false, "otherUid");

        public final static Property finished = new Property(12, String.class, "finished", false, "finished");

        public final static Property filePath = new Property(13, String.class, "filePath", false, "filePath");

        public final static Property weight = new Property(14, String.class, "weight", false, "weight");

        public final static Property uid = new Property(15, String.class, "uid", false, "uid");
    }

    /**
     * Column names for the raw SQL and the name-based queries; they must name the same columns
     * that Properties lists.
     */
    private final static String ROWID = "rowId";
    private final static String ID = "id";
    private final static String IMG_URL = "imgUrl";
    private final static String TYPE = "type";
    private final static String EXPIRE_TIME = "expireTime";

    private final static String EVENT_ID = "eventId";
    private final static String EVENT_NAME = "eventName";
    private final static String EVENT_STATE = "eventState";
    private final static String EVENT_UID = "eventUid";

    private final static String VID = "vid";
    private final static String VUID = "vUid";
    private final static String OTHER_UID = "otherUid";
    private final static String FINISHED = "finished";
    private final static String FILEPATH = "filePath";
    private final static String WEIGHT = "weight";
    private final static String UID = "uid";
    public final static String TAG = "AdvertisementDao";


    public AdvertisementDao(DaoConfig config) {
        super(config);
    }

    public AdvertisementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }


    /**
     * 创建表
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Because rowId is an autoincrement key, an insert that leaves it unbound gets a new id
        // from SQLite, which updateKeyAfterInsert then copies back into the entity.
        String advertisement_sql = "CREATE TABLE IF NOT EXISTS " + TABLENAME + " (" + //
                ROWID + " INTEGER primary key autoincrement, " +//
                ID + " TEXT,  " + //
                IMG_URL + " TEXT, " + //
                TYPE + " TEXT, " + //
                EXPIRE_TIME + " TEXT, " + //

                EVENT_ID + " TEXT, " + //
                EVENT_NAME + " TEXT, " + //
                EVENT_STATE + " TEXT, " + //
                EVENT_UID + " TEXT, " + //

                VID + " TEXT, " + //
                VUID + " TEXT, " + //
                OTHER_UID + " TEXT, " + //
                FINISHED + " TEXT, " + //
                FILEPATH + " TEXT, " + //
                WEIGHT + " TEXT, " + //
                UID + " TEXT, " + //
                "UNIQUE(" + ROWID + ") " + // 去重
                ")";
        MLog.e(TAG, "AdvertisementDao SQL:" + advertisement_sql);
        db.execSQL(advertisement_sql);
    }

    /**
     * 删除表
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE IF EXISTS " + TABLENAME;
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AdEntry entity) {
        // Removes any value left from an earlier binding, so an unset rowId goes in as NULL and
        // SQLite assigns it.
        stmt.clearBindings();
        // Statement indexes are 1-based, so property ordinal n binds at n+1. For example, id with
        // ordinal 1 binds at index 2 and uid with ordinal 15 binds at index 16.
        Integer rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }
        stmt.bindString(2, entity.getId());
        stmt.bindString(3, entity.getImgUrl());
        stmt.bindString(4, entity.getType());
        stmt.bindString(5, entity.getExpireTime());

        stmt.bindString(6, entity.getEventId());
        stmt.bindString(7, entity.getEventName());
        stmt.bindString(8, entity.getEventState());
        stmt.bindString(9, entity.getEventUid());

        stmt.bindString(10, entity.getVid());
        stmt.bindString(11, entity.getvUid());
        stmt.bindString(12, entity.getOtherUid());
        stmt.bindString(13, entity.getFinished());
        stmt.bindString(14, entity.getFilePath());
        stmt.bindString(15, entity.getWeight());
        stmt.bindString(16, entity.getUid());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row, read as a long; a NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected void readEntity(Cursor cursor, AdEntry adEntry, int i) {

    }

    @Override
    public AdEntry readEntity(Cursor cursor, int offset) {
        AdEntry adEntry = new AdEntry();
        // Reads columns by position from offset+0 to offset+15 in Properties order; a NULL column
        // becomes null rather than 0 or an empty string.
        adEntry.setRowId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        adEntry.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        adEntry.setImgUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        adEntry.setType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        adEntry.setExpireTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        adEntry.setEventId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        adEntry.setEventName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        adEntry.setEventState(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        adEntry.setEventUid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        adEntry.setVid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        adEntry.setvUid(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        adEntry.setOtherUid(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        adEntry.setFinished(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        adEntry.setFilePath(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        adEntry.setWeight(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        adEntry.setUid(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        return adEntry;
    }

    @Override
    protected Long updateKeyAfterInsert(AdEntry adEntry, long id) {
        // The entity holds an Integer, so the long row id is narrowed by the cast. A value above
        // Integer.MAX_VALUE would wrap, so 2147483648 becomes -2147483648.
        adEntry.setRowId((int) id);
        return id;
    }

    @Override
    public Long getKey(AdEntry entity) {
        // Widens the stored Integer to Long; a null entity or an unset rowId both give null.
        if (entity != null) {
            Integer rowId = entity.getRowId();
            return rowId == null ? null : rowId.longValue();
        }
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Reports to AbstractDao that stored entries of this type may be updated.
        return true;
    }

    @Override
    public void deleteInTx(Iterable<AdEntry> adEntries) {
        super.deleteInTx(adEntries);
    }

    public List<AdEntry> getAllAd() {
        List<AdEntry> entries = new ArrayList<>();
        // Returns rows whose uid column equals the single selection argument. Because id is a TEXT
        // column, the sort is by text, so "10" comes before "9". The cursor is closed after all
        // rows are copied.
        Cursor cursor = db.query(TABLENAME, null, UID + " = ?", new String[]{""}, null, null, ID + " asc");
        while (cursor.moveToNext()) {
            entries.add(cursorToAdEntryEntry(cursor));
        }
        cursor.close();
        return entries;
    }

    public List<AdEntry> getAllFinishedAd() {
        List<AdEntry> entryList = new ArrayList<>();
        List<AdEntry> adEntriesTemp = new ArrayList<>();
        // Only rows whose finished column is exactly "true" are read; the cursor is closed before
        // any deletes run.
        Cursor cursor = db.query(TABLENAME, null, FINISHED + " = ? ", new String[]{"true"}, null, null, ID + " asc");
        while (cursor.moveToNext()) {
            adEntriesTemp.add(cursorToAdEntryEntry(cursor));
        }
        cursor.close();
        if (!ListUtils.isEmpty(adEntriesTemp)){
            Iterator<AdEntry> iterator = adEntriesTemp.iterator();
            while (iterator.hasNext()){
                AdEntry adEntry = iterator.next();
                // 过期时间以秒存储
                if (System.currentTimeMillis()>(Long.parseLong(adEntry.getExpireTime())*1000L)){
                    // An expired entry is deleted from the table by its id and image URL, and it
                    // is left out of the returned list.
                    deleteAdEntry(adEntry);
                    MLog.e(TAG,adEntry.getId()+"过期了");
                }else {
                    entryList.add(adEntry);
                }
            }
        }
        return entryList;
    }

    public List<AdEntry> getAllUnFinishedAd() {
        List<AdEntry> entries = new ArrayList<>();
        // Only the exact text "false" matches, so rows with NULL or any other value show up in
        // neither the finished nor the unfinished list.
        Cursor cursor = db.query(TABLENAME, null, FINISHED + " = ? ", new String[]{"false"}, null, null, ID + " asc");
        while (cursor.moveToNext()) {
            entries.add(cursorToAdEntryEntry(cursor));
        }
        cursor.close();
        return entries;
    }

    public int updateAdBySave(AdEntry adEntry) {
        // Rows are matched on both id and image URL. String.valueOf turns a null id into the text
        // "null", which then matches only that literal.
        String whereClause = ID + " =? " + " AND " + IMG_URL + "=?";
        String[] whereArgs = new String[]{String.valueOf(adEntry.getId()), adEntry.getImgUrl()};
        ContentValues contentValues = new ContentValues();
        contentValues.put(FINISHED, adEntry.getFinished());
        contentValues.put(FILEPATH, adEntry.getFilePath());
        // Changes only finished and filePath and leaves the other columns as they are; returns the
        // number of rows changed, which is 0 when no row matches.
        int count = db.update(TABLENAME, contentValues, whereClause, whereArgs);
        return count;
    }

    //更新过期时间和事件信息
    public int updateAdByEventState(AdEntry adEntry) {
        String whereClause = ID + " =? " + " AND " + IMG_URL + "=?";
        String[] whereArgs = new String[]{String.valueOf(adEntry.getId()), adEntry.getImgUrl()};
        ContentValues contentValues = new ContentValues();
        // Null getter values put into ContentValues are written as SQL NULL, so a null here clears
        // the stored column.
        contentValues.put(EXPIRE_TIME, adEntry.getExpireTime());
        contentValues.put(EVENT_ID, adEntry.getEventId());
        contentValues.put(EVENT_NAME, adEntry.getEventName());
        contentValues.put(EVENT_STATE, adEntry.getEventState());
        contentValues.put(EVENT_UID, adEntry.getEventUid());
        int count = db.update(TABLENAME, contentValues, whereClause, whereArgs);
        return count;
    }

    //更新广告的过期时间
    public int updateAdExpireTime(AdEntry adEntry) {
        String whereClause = ID + " =? " + " AND " + IMG_URL + "=?";
        String[] whereArgs = new String[]{String.valueOf(adEntry.getId()), adEntry.getImgUrl()};
        ContentValues contentValues = new ContentValues();
        // Uses the same id and image URL match as the other update helpers but writes only the
        // expiry column; returns the number of rows changed.
        contentValues.put(EXPIRE_TIME, adEntry.getExpireTime());
        int count = db.update(TABLENAME, contentValues, whereClause, whereArgs);
        return count;
    }

    /**
     * Looks up columns by name, so it works with any column order in the cursor, unlike the
     * positional readEntity. getColumnIndexOrThrow throws IllegalArgumentException when a column
     * is missing, while getColumnIndex returns -1 instead of throwing.
     */
    private AdEntry cursorToAdEntryEntry(Cursor cursor){
        AdEntry adEntry = new AdEntry();
        adEntry.setRowId(cursor.getInt(cursor.getColumnIndex(ROWID)));
        adEntry.setId(cursor.getString(cursor.getColumnIndexOrThrow(ID)));
        // String.valueOf turns a NULL image URL into the text "null", so the later match on id and
        // image URL compares against that text.
        adEntry.setImgUrl(String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(IMG_URL))));
        adEntry.setType(cursor.getString(cursor.getColumnIndexOrThrow(TYPE)));
        adEntry.setExpireTime(cursor.getString(cursor.getColumnIndexOrThrow(EXPIRE_TIME)));
        adEntry.setEventId(cursor.getString(cursor.getColumnIndexOrThrow(EVENT_ID)));
        adEntry.setEventName(cursor.getString(cursor.getColumnIndex(EVENT_NAME)));
        adEntry.setEventState(cursor.getString(cursor.getColumnIndexOrThrow(EVENT_STATE)));
        adEntry.setEventUid(cursor.getString(cursor.getColumnIndexOrThrow(EVENT_UID)));
        adEntry.setVid(cursor.getString(cursor.getColumnIndexOrThrow(VID)));
        adEntry.setvUid(cursor.getString(cursor.getColumnIndexOrThrow(VUID)));
        adEntry.setOtherUid(cursor.getString(cursor.getColumnIndexOrThrow(OTHER_UID)));
        adEntry.setFinished(cursor.getString(cursor.getColumnIndexOrThrow(FINISHED)));
        adEntry.setFilePath(cursor.getString(cursor.getColumnIndexOrThrow(FILEPATH)));
        adEntry.setWeight(cursor.getString(cursor.getColumnIndexOrThrow(WEIGHT)));
        adEntry.setUid(cursor.getString(cursor.getColumnIndexOrThrow(UID)));
        return adEntry;
    }

    public boolean deleteAdEntry(AdEntry adEntry) {
        // Removes every row that matches both id and image URL and returns true when at least one
        // row was deleted.
        int rowCount = db.delete(TABLENAME, ID + " =? " + " AND " + IMG_URL + "=?", new String[]{adEntry.getId(), adEntry.getImgUrl()});
        return rowCount > 0;
    }


}

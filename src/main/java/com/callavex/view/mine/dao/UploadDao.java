/*
 * Stores video upload tasks in a SQLite table named upload_table, one row per task, owned by a
 * uid. The greenDAO hooks (bindValues, readEntity, readKey, Properties) map columns to UploadEntry
 * by position. The hand-written queries read rows by column name through cursorToUploadEntry,
 * filtered by the uid from Utils.getUid(). insertUploadTask stores a task under uid "-1" when no
 * user is logged in, and upDataLoginEntry later moves those rows to the current uid. The
 * UNIQUE(path, uid) constraint lets each path appear once per uid, and both insert and migration
 * give way when that constraint is hit.
 */
package com.callavex.view.mine.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.callavex.common.greendao.DaoSession;
import com.callavex.common.util.CalendarUtil;
import com.callavex.common.util.MLog;
import com.callavex.common.util.Utils;
import com.callavex.view.mine.fragment.draft.bean.UploadEntry;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * A greenDAO DAO keyed by Long that also exposes raw SQLiteDatabase queries on the same table
 * through the inherited db field.
 */
public class UploadDao extends AbstractDao<UploadEntry, Long> {

    /**
     * Has the same value as UPLOAD_TASK_TABLE, so the greenDAO-facing name and the hand-written
     * queries address one table.
     */
    public static final String TABLENAME = "upload_table";

    /**
     * Owner column. It holds the logged-in uid, or the string "-1" for rows inserted while logged
     * out.
     */
    public static final String UID = "uid";

    private static final String UPLOAD_TASK_TABLE = "upload_table";

    /**
     * Autoincrement primary key. Insert never supplies it, so SQLite assigns it.
     */
    private static final String UPLOAD_TASK_ID = "id";
    private static final String UPLOAD_TASK_ACTIVITY_ID = "activityId";

    private static final String UPLOAD_TASK_TITLE = "title";
    private static final String UPLOAD_TASK_TIME = "time";
    private static final String UPLOAD_TASK_COVER = "cover";
    private static final String UPLOAD_TASK_PATH = "path";
    /**
     * Stored as TEXT. The queries below match it against the strings "0", "1" and "4".
     */
    private static final String UPLOAD_TASK_STATE = "state";
    private static final String UPLOAD_TASK_PROGRESS = "progress";
    private static final String UPLOAD_TASK_VIDEOTIME = "videotime";
    private static final String UPLOAD_TASK_PROVINCE = "province";
    private static final String UPLOAD_TASK_DESCRIPTION = "description";
    private static final String UPLOAD_TASK_ACTOR = "actor";
    private static final String UPLOAD_TASK_DOUBAN = "douban";
    private static final String UPLOAD_TASK_SINA = "sina";
    private static final String UPLOAD_TASK_TENT = "tent";
    /**
     * Stored as TEXT. getIngAndWaitEntries matches it against the string "true".
     */
    private static final String UPLOAD_TASK_ISUPLOADING = "isuploading";
    private static final String UPLOAD_TASK_MARKUSER = "markuser";
    private static final String UPLOAD_TASK_ALLOWUSER = "allowuser";
    private static final String UPLOAD_TASK_VID = "vid";
    private static final String UPLOAD_TASK_TYPE = "type";
    private static final String UPLOAD_TASK_FILE_NAME = "fileName";

    public UploadDao(DaoConfig config) {
        super(config);
    }

    public UploadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Both flags are ignored: this always uses IF NOT EXISTS. Column order here is not the
        // Properties index order, but the hand-written queries read by column name, so they do not
        // depend on it.
        String upload_sql = "CREATE TABLE IF NOT EXISTS " + UPLOAD_TASK_TABLE+ " (" + //
                UPLOAD_TASK_ID + " INTEGER primary key autoincrement, " +
                UPLOAD_TASK_COVER + " TEXT, " +
                UPLOAD_TASK_TITLE+" TEXT, " +
                UPLOAD_TASK_TIME+" TEXT, " +
                UPLOAD_TASK_PROGRESS + " INTEGER, " +
                UPLOAD_TASK_STATE + " TEXT, " +
                UPLOAD_TASK_PATH + " TEXT, " +
                UPLOAD_TASK_SINA + " INTEGER, " +
                UPLOAD_TASK_TENT + " INTEGER, " +
                UPLOAD_TASK_DOUBAN + " INTEGER, " +
                UPLOAD_TASK_VIDEOTIME +" TEXT, " +
                UPLOAD_TASK_PROVINCE +" TEXT, " +
                UPLOAD_TASK_DESCRIPTION +" TEXT, " +
                UPLOAD_TASK_ACTOR +" TEXT, " +
                UPLOAD_TASK_ISUPLOADING +" TEXT, " +
                UPLOAD_TASK_MARKUSER +" TEXT, " +
                UPLOAD_TASK_ALLOWUSER +" TEXT, " +
                UPLOAD_TASK_TYPE + " TEXT, " +
                UPLOAD_TASK_ACTIVITY_ID + " TEXT, " +
                UPLOAD_TASK_VID + " TEXT, " +
                UPLOAD_TASK_FILE_NAME + " TEXT, " +
                UID + " TEXT, "+"UNIQUE("+UPLOAD_TASK_PATH+", "+UID+")"+" )";
        // Logs the full statement at error level through MLog each time the table is created.
        MLog.e("UploadDao","UploadDao SQL:"+upload_sql);
        db.execSQL(upload_sql);
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Always uses IF EXISTS, regardless of the flag.
        String sql = "DROP TABLE IF EXISTS " + UPLOAD_TASK_TABLE;
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, UploadEntry entity) {
        // Clearing is needed because the loop below skips null values, which must then end up as
        // SQL NULL rather than as a binding left from an earlier entity.
        stmt.clearBindings();

        // Statement parameter 1 is the primary key, matching Properties.id at index 0.
        stmt.bindLong(1, entity.getId());
        // The rest in the order of Properties, as readEntity reads them.
        Object[] values = {entity.getCover(), entity.getTitle(), entity.getPath(), entity.getTime(),
                entity.getProgress(), entity.getState(), entity.getSina(), entity.getTent(), entity.getDouban(),
                entity.getVideoTime(), entity.getProvince(), entity.getDescription(), entity.getActor(),
                entity.getIsUploading(), entity.getMarkUser(), entity.getAllowUser(), entity.getType(),
                entity.getActivityId(), entity.getVid(), entity.getVideoName()};
        // Parameter index is array index plus two, e.g. values[0] (cover) goes to parameter 2 and
        // values[19] (video name) to parameter 21.
        for (int i = 0; i < values.length; i++) {
            // Integer values are bound as long, and any other non-null value is cast to String, so
            // each getter here must return Integer or String.
            if (values[i] instanceof Integer) {
                stmt.bindLong(i + 2, (Integer) values[i]);
            } else if (values[i] != null) {
                stmt.bindString(i + 2, (String) values[i]);
            }
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column at the given offset, null if that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public UploadEntry readEntity(Cursor cursor, int offset) {
        // Reads purely by position offset+n in Properties index order, keeping NULL columns as
        // null. The query's column order must therefore match that order.
        UploadEntry entity = new UploadEntry();
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0)); //主键
        entity.setCover(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));//视频封面
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));//视频标题
        entity.setPath(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));//视频的路径
        entity.setTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));//写入数据库的时间
        entity.setProgress(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));//上传进度
        entity.setState(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));//上传状态
        entity.setSina(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));//sina
        entity.setTent(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));//tent
        entity.setDouban(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));//douban
        entity.setVideoTime(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));//videotime
        entity.setProvince(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));//province
        entity.setDescription(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));//description
        entity.setActor(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));//actor
        entity.setIsUploading(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));//isuploading
        entity.setMarkUser(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAllowUser(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setType(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setActivityId(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setVid(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setVideoName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void readEntity(Cursor cursor, UploadEntry entity, int offset) {

    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(UploadEntry entity, long rowId) {
        // rowId is turned into an Integer by way of its decimal string, e.g. rowId 42 becomes "42"
        // and then 42. A rowId above Integer.MAX_VALUE would make Integer.valueOf throw
        // NumberFormatException.
        String i = String.valueOf(rowId);
        entity.setId(Integer.valueOf(i));
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(UploadEntry entity) {
        // A null entity gives a null key. Otherwise the id is widened to Long.
        return entity != null ? Long.valueOf(entity.getId()) : null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO write changes back to existing rows.
        return true;
    }

    /**
     * Delegates unchanged to the greenDAO transactional delete.
     */
    @Override
    public void deleteInTx(Iterable<UploadEntry> entitys) {
        super.deleteInTx(entitys);
    }

    /**
     * Each Property gives the position greenDAO uses, the Java type, the property name, the
     * primary-key flag and the column name (last argument). Only id is flagged as the key.
     */
    public static class Properties {
        public final static Property id = new Property(0, Integer.class, "id", true, "id");
        public final static Property cover = new Property(1, String.class, "cover", false, "cover");
        public final static Property title = new Property(2, String.class, "title", false, "title");
        public final static Property path = new Property(3, String.class, "path", false, "path");
        public final static Property time = new Property(4, String.class, "time", false, "time");
        public final static Property progress = new Property(5, Integer.class, "progress", false, "progress");
        public final static Property state = new Property(6, String.class, "state", false, "state");
        public final static Property sina = new Property(7, Integer.class, "sina", false, "sina");
        public final static Property tent = new Property(8, Integer.class, "tent", false, "tent");
        public final static Property douban = new Property(9, Integer.class, "douban", false, "douban");
        public final static Property videotime = new Property(10, String.class, "videotime", false, "videotime");
        public final static Property province = new Property(11, String.class, "province", false, "province");
        /**
         * The column name differs in case from "description", but SQLite identifiers are
         * case-insensitive, so it names the same column.
         */
        public final static Property Description = new Property(12, String.class, "Description", false, "Description");
        public final static Property actor = new Property(13, String.class, "actor", false, "actor");
        /**
         * The field name is spelled isuploaing, while its property and column name are
         * isuploading.
         */
        public final static Property isuploaing = new Property(14, String.class, "isuploading", false, "isuploading");
        public final static Property markuser = new Property(15, String.class, "markuser", false, "markuser");
        public final static Property allowuser = new Property(16, String.class, "allowuser", false, "allowuser");
        public final static Property type = new Property(17, String.class, "type", false, "type");
        public final static Property activityId = new Property(18, String.class, "activityId", false, "activityId");
        public final static Property vid = new Property(19, String.class, "vid", false, "vid");
        public final static Property fileName = new Property(20, String.class, "fileName", false, "fileName");
    }

    /**
     * Gets all UploadEntries of the current user from the database, newest id first.
     */
    public List<UploadEntry> getAllUploadEntries() {
        List<UploadEntry> taskList = new ArrayList<>();
        // Filters by the uid that Utils.getUid() returns at call time, so rows stored under "-1"
        // are not returned unless getUid() yields "-1".
        Cursor cursor = db.query(
                UPLOAD_TASK_TABLE,
                null,
                UID+ " = ? ",
                new String[]{Utils.getUid()},
                null,
                null,
                UPLOAD_TASK_ID + " desc"
        );
        // Each row is mapped by column name, independent of the table's column order. No rows
        // yields an empty list.
        while (cursor.moveToNext()) {
            UploadEntry item = cursorToUploadEntry(cursor);
            taskList.add(item);
        }
        // The cursor is closed before returning. The list holds plain UploadEntry objects that no
        // longer depend on it.
        cursor.close();
        return taskList;
    }
    /**
     * Gets the current user's UploadEntries with state "0" that are marked as uploading, oldest id first.
     */
    public List<UploadEntry> getIngAndWaitEntries() {
        List<UploadEntry> taskList = new ArrayList<>();
        Cursor cursor = db.query(
                UPLOAD_TASK_TABLE,
                null,
                UID +" = ? AND "+ UPLOAD_TASK_STATE + " = ? AND "+UPLOAD_TASK_ISUPLOADING+"= ?",
                new String[]{Utils.getUid(),"0","true"},
                null,
                null,
                UPLOAD_TASK_ID + " asc"
        );
        while (cursor.moveToNext()) {
            UploadEntry item = cursorToUploadEntry(cursor);
            taskList.add(item);
        }
        cursor.close();
        return taskList;
    }
    /**
     * Gets the current user's UploadEntries with state "1" as a list.
     */
    public List<UploadEntry> getUploadingWorkingEntries() {
        // Returns a LinkedList, unlike the ArrayList of the other queries. Callers see only List.
        List<UploadEntry> taskList = new LinkedList<>();
        Cursor cursor = db.query(
                UPLOAD_TASK_TABLE,
                null,
                UID+" = ? AND "+UPLOAD_TASK_STATE+ "= ?",
                new String[]{Utils.getUid(),"1"},
                null,
                null,
                UPLOAD_TASK_ID + " asc"
        );
        while (cursor.moveToNext()) {
            UploadEntry item1 = cursorToUploadEntry(cursor);
            taskList.add(item1);
        }
        cursor.close();
        return taskList;
    }

    /**
     * Gets the current user's UploadEntries with state "0" as a list.
     */
    public List<UploadEntry> getUploadingWaitingEntries() {
        List<UploadEntry> taskList = new LinkedList<>();
        // Same as getIngAndWaitEntries but without the isuploading condition, so it returns every
        // state-"0" row of the current uid.
        Cursor cursor = db.query(
                UPLOAD_TASK_TABLE,
                null,
                UID+" = ? AND "+UPLOAD_TASK_STATE+"= ? ",
                new String[]{Utils.getUid(),"0"},
                null,
                null,
                UPLOAD_TASK_ID + " asc"
        );
        while (cursor.moveToNext()) {
            UploadEntry item = cursorToUploadEntry(cursor);
            taskList.add(item);
        }
        cursor.close();
        return taskList;
    }

    /**
     * Gets the current user's failed UploadEntries (state "4") as a list.
     */
    public List<UploadEntry> getUploadingFailureEntries() {
        List<UploadEntry> taskList = new LinkedList<>();
        // Only rows whose state text is exactly "4" are returned.
        Cursor cursor = db.query(
                UPLOAD_TASK_TABLE,
                null,
                UID+" = ? AND "+ UPLOAD_TASK_STATE + "= ?",
                new String[]{Utils.getUid(),"4"},
                null,
                null,
                UPLOAD_TASK_ID + " asc"
        );
        while (cursor.moveToNext()) {
            UploadEntry item = cursorToUploadEntry(cursor);
            taskList.add(item);
        }
        cursor.close();
        return taskList;
    }


    /**
     * insert a UploadTaskItem to the database.
     */
    public boolean insertUploadTask(UploadEntry uploadEntry) {
        ContentValues c = new ContentValues();
        c.put(UPLOAD_TASK_TITLE, uploadEntry.getTitle());
        // The stored time is always the current date formatted by CalendarUtil, and any time
        // already set on the entity is ignored.
        String nowTime = CalendarUtil.convertToYYYYMMDD(new Date());
        c.put(UPLOAD_TASK_TIME,nowTime);
        c.put(UPLOAD_TASK_COVER, uploadEntry.getCover());
        c.put(UPLOAD_TASK_PATH, uploadEntry.getPath());
        c.put(UPLOAD_TASK_STATE, uploadEntry.getState());

        c.put(UPLOAD_TASK_PROGRESS,uploadEntry.getProgress());    //上传进度
        c.put(UPLOAD_TASK_VIDEOTIME,uploadEntry.getVideoTime());  //视频时间
        c.put(UPLOAD_TASK_PROVINCE,uploadEntry.getProvince());    //视频地区
        c.put(UPLOAD_TASK_DESCRIPTION,uploadEntry.getDescription());   //视频描述
        c.put(UPLOAD_TASK_ACTOR,uploadEntry.getActor());       //视频演员
        c.put(UPLOAD_TASK_DOUBAN,uploadEntry.getDouban());   //douban是否选中
        c.put(UPLOAD_TASK_SINA,uploadEntry.getSina());   //sina是否选中
        c.put(UPLOAD_TASK_TENT,uploadEntry.getTent());   //tent是否选中
        c.put(UPLOAD_TASK_ISUPLOADING,uploadEntry.getIsUploading());
        c.put(UPLOAD_TASK_MARKUSER,uploadEntry.getMarkUser());
        c.put(UPLOAD_TASK_ALLOWUSER,uploadEntry.getAllowUser());
        c.put(UPLOAD_TASK_TYPE,uploadEntry.getType());
        c.put(UPLOAD_TASK_ACTIVITY_ID,uploadEntry.getActivityId());
        c.put(UPLOAD_TASK_VID,uploadEntry.getVid());
        c.put(UPLOAD_TASK_FILE_NAME,uploadEntry.getVideoName());
        //uid键值对  没登录 -1  登录了有值
        if (Utils.getLoginState()) {
            c.put(UID, Utils.getUid());
        } else {
            // The literal "-1" written here is the same value getAllUnLoginEntries later looks
            // for.
            c.put(UID, String.valueOf(-1));
        }

        // No id is put into the values, so SQLite assigns one, and it is not written back into
        // uploadEntry. insert returns -1 on failure, including a second row with the same path and
        // uid, so that case yields false.
        return db.insert(UPLOAD_TASK_TABLE, null, c) != -1;
    }

    /**
     * Returns an open cursor already on its single row, whose one column is the rowid of the most
     * recent successful insert on this connection. The caller reads it and must close the cursor.
     */
    public Cursor queryLatestEntry(){
        String sql ="SELECT LAST_INSERT_ROWID()";
        Cursor c =db.rawQuery(sql,null);
        c.moveToFirst();

        return c;
    }


    // 返回一个设置好UploadTaskItem
    private UploadEntry cursorToUploadEntry(Cursor cursor) {
        // Maps the current cursor row by column name, so it works for any projection that includes
        // these columns. A missing column throws, except progress (see below).
        UploadEntry uploadEntry = new UploadEntry();
        uploadEntry.setId(cursor.getInt(cursor.getColumnIndexOrThrow(UPLOAD_TASK_ID)));
        // String.valueOf turns a NULL path into the four-character string "null" rather than null.
        uploadEntry.setPath(String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TASK_PATH))));
        uploadEntry.setTitle(cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TASK_TITLE)));
        uploadEntry.setCover( cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TASK_COVER)));
        uploadEntry.setTime(cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TASK_TIME)));
        // getColumnIndex returns -1 for a missing column instead of throwing, unlike the other
        // lookups here.
        uploadEntry.setProgress(cursor.getInt(cursor.getColumnIndex(UPLOAD_TASK_PROGRESS)));
        uploadEntry.setState( cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TASK_STATE)));
        uploadEntry.setVideoTime(cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TASK_VIDEOTIME)));
        uploadEntry.setProvince(cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TASK_PROVINCE)));
        uploadEntry.setDescription(cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TASK_DESCRIPTION)));
        uploadEntry.setActor(cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TASK_ACTOR)));

        // getInt returns 0 for a NULL column, so NULL flags come back as 0 here, while readEntity
        // keeps them as null.
        uploadEntry.setSina(cursor.getInt(cursor.getColumnIndexOrThrow(UPLOAD_TASK_SINA)));
        uploadEntry.setTent(cursor.getInt(cursor.getColumnIndexOrThrow(UPLOAD_TASK_TENT)));
        uploadEntry.setDouban(cursor.getInt(cursor.getColumnIndexOrThrow(UPLOAD_TASK_DOUBAN)));
        uploadEntry.setIsUploading(cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TASK_ISUPLOADING)));

        uploadEntry.setMarkUser(cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TASK_MARKUSER)));
        uploadEntry.setAllowUser(cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TASK_ALLOWUSER)));
        uploadEntry.setType(cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TASK_TYPE)));
        uploadEntry.setActivityId(cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TASK_ACTIVITY_ID)));
        uploadEntry.setVid(cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TASK_VID)));
        uploadEntry.setVideoName(cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TASK_FILE_NAME)));
        return uploadEntry;
    }

    /**
     * delete the UploadEntry in database.
     */
    public boolean deleteUploadEntry(UploadEntry uploadEntry) {
        // Scoped to both the id and the current uid, so a row with that id but another owner is
        // left in place.
        int rowCount = db.delete(
                UPLOAD_TASK_TABLE,
                UPLOAD_TASK_ID +" = ? AND "+UID+" = ?",
                new String [] {String.valueOf(uploadEntry.getId()),Utils.getUid()}
        );
        // Since id is the primary key, at most one row is removed. The result is false when none
        // matched.
        return rowCount > 0;
    }


    /**
     * update the UploadEntry in the database according to its id.
     */
    public void updateUploadTable(UploadEntry uploadEntry) {
        // The uid condition means only a row owned by the current uid is changed.
        String whereClause = UPLOAD_TASK_ID+ " =?  AND "+UID+"=?";
        String[] whereArgs = {String.valueOf(uploadEntry.getId()),Utils.getUid()};
        ContentValues contentValues = new ContentValues();
        // Only these five columns are written. Title, cover, path, time and the other fields keep
        // their stored values, and the entity's state of those fields is ignored.
        contentValues.put(UPLOAD_TASK_STATE, uploadEntry.getState());
        contentValues.put(UPLOAD_TASK_PROGRESS, uploadEntry.getProgress());
        contentValues.put(UPLOAD_TASK_ISUPLOADING,uploadEntry.getIsUploading());
        contentValues.put(UPLOAD_TASK_VID,uploadEntry.getVid());
        contentValues.put(UPLOAD_TASK_FILE_NAME,uploadEntry.getVideoName());
        // The affected-row count is discarded, so an id that matches nothing changes nothing and
        // goes unnoticed.
        db.update(UPLOAD_TASK_TABLE,contentValues, whereClause, whereArgs);
    }


    /**
     * get the UploadTask record from the datebase according to path.
     */
    public UploadEntry getUploadEntry(String path) {
        // Stays null when no row of the current uid has this path.
        UploadEntry downloadEntry = null;
        Cursor cursor = db.query(
                UPLOAD_TASK_TABLE,
                null,
                UPLOAD_TASK_PATH + " = ?" +" AND "+UID+" = ?",
                new String[]{path,Utils.getUid()},
                null,
                null,
                null
        );

        // On a fresh cursor moveToNext moves to the first row, if there is one.
        if (cursor.moveToNext()) {

            downloadEntry = cursorToUploadEntry(cursor);
        }
        cursor.close();
        return downloadEntry;
    }

    /**
     * Reassigns every row stored under uid "-1" to whatever Utils.getUid() returns at call time,
     * one update per row.
     */
    public void upDataLoginEntry(){
        // The cast holds because getAllUnLoginEntries builds an ArrayList.
        ArrayList<UploadEntry> uploadEntryslist =(ArrayList<UploadEntry>)getAllUnLoginEntries();
        Iterator<UploadEntry> i =uploadEntryslist.iterator();
        while (i.hasNext()){
            UploadEntry uploadEntry =i.next();
           updateUnLoginTable(uploadEntry);
        }

    }
    /**
     * Gets all UploadEntries stored without login (uid -1), oldest id first.
     */
    public List<UploadEntry> getAllUnLoginEntries() {
        List<UploadEntry> taskList = new ArrayList<>();
        // Matches the literal "-1" that insertUploadTask stores when the user is not logged in.
        Cursor cursor = db.query(
                UPLOAD_TASK_TABLE,
                null,
                UID+ " = ? ",
                new String[]{String.valueOf(-1)},
                null,
                null,
                UPLOAD_TASK_ID + " asc"
        );
        while (cursor.moveToNext()) {
            UploadEntry item = cursorToUploadEntry(cursor);
            taskList.add(item);
        }
        cursor.close();
        return taskList;
    }
    public void updateUnLoginTable(UploadEntry uploadEntry) {
        // Filters on id alone, with no uid condition, so the row with that id is rewritten
        // whatever its current owner.
        String whereClause = UPLOAD_TASK_ID+ " =? ";
        String[] whereArgs = {String.valueOf(uploadEntry.getId())};
        ContentValues contentValues = new ContentValues();
        // A row whose path the current uid already holds violates UNIQUE(path, uid), so that
        // update is skipped and the row keeps uid -1.
        contentValues.put(UID, Utils.getUid());
        db.updateWithOnConflict(UPLOAD_TASK_TABLE,contentValues, whereClause, whereArgs, SQLiteDatabase.CONFLICT_IGNORE);
    }

}

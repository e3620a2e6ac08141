/*
 * Maps Trend objects to rows of trend_table for greenDAO and adds queries that are limited to the
 * uid returned by Utils.getUid(). The greenDAO base class calls bindValues when it writes a row.
 * It calls readKey and readEntity when it reads a row, and getKey and updateKeyAfterInsert to
 * track each entity's key. The key is the integer rowId widened to Long. The extra methods below
 * the divider use the raw db handle and the column-name constants. They build Trend lists ordered
 * by numeric id and delete rows by id and uid.
 */
package com.callavex.view.mine.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.callavex.common.greendao.DaoSession;
import com.callavex.common.util.MLog;
import com.callavex.common.util.Utils;
import com.callavex.view.mine.vo.Trend;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * greenDAO access to trend_table. The entity key is the SQLite rowId.
 */
public class TrendMsgDao extends AbstractDao<Trend, Long> {
    /**
     * Every statement built in this class names this table.
     */
    public static final String TABLENAME = "trend_table";

    /**
     * The first Property argument is the column ordinal. The fourth argument marks the primary
     * key, and only rowId has it set to true.
     */
    public static class Properties {
        public final static Property rowId = new Property(0, Integer.class, "rowId", true,"rowId");
        public final static Property id = new Property(1, String.class, "id", false,"id");
        public final static Property uid = new Property(2, String.class, "uid", false,"uid");
        public final static Property otherUid = new Property(3, String.class, "otherUid", false,"otherUid");
        public final static Property otherNick = new Property(4, String.class, "otherNick", false,"otherNick");
        public final static Property vUid = new Property(5, String.class, "vUid", false,"vUid");
        public final static Property videoId = new Property(6, String.class, "videoId", false,"videoId");
        public final static Property videoTitle = new Property(7, String.class, "videoTitle", false,"videoTitle");
        public final static Property content = new Property(8, String.class, "content", false,"content");
        public final static Property type = new Property(9, String.class, "type", false,"type");
        public final static Property status = new Property(10, String.class, "status", false,"status");
        public final static Property addTime = new Property(11, String.class, "addTime", false,"addTime");
        public final static Property url = new Property(12, String.class, "url", false,"url");
        public final static Property eventId = new Property(13, String.class, "eventId", false,"eventId");
        public final static Property eventName = new Property(14, String.class, "eventName", false,"eventName");
    }


    public TrendMsgDao(DaoConfig config) {
        super(config);
    }
    public TrendMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Column names used to build the CREATE statement, the uid query and the name-based cursor
     * reads.
     */
    private static final String ROWID = "rowId";
    private static final String ID = "id";
    private static final String UID = "uid";
    private static final String OTHER_UID = "otherUid";
    private static final String OTHER_NICK = "otherNick";
    private static final String VUID = "vUid";
    private static final String VIDEO_ID = "videoId";
    private static final String VIDEO_TITLE = "videoTitle";
    private static final String CONTENT = "content";
    private static final String TYPE = "type";
    private static final String STATUS = "status";
    private static final String URL = "url";
    private static final String ADD_TIME= "addTime";
    private static final String EVENT_ID= "eventId";
    private static final String EVENT_NAME= "eventName";



    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // rowId is an autoincrement integer primary key, so SQLite assigns it whenever an insert
        // leaves that column NULL.
        String  trends_sql = "CREATE TABLE IF NOT EXISTS "+TABLENAME+" ("
                +ROWID+" INTEGER primary key autoincrement, "
                +ID+" TEXT, "
                +UID+" TEXT, "
                +OTHER_UID+" TEXT, "
                +OTHER_NICK+" TEXT, "
                +VUID+" TEXT, "
                +VIDEO_ID+" TEXT, "
                +VIDEO_TITLE+" TEXT, "
                +CONTENT+" TEXT, "
                +TYPE+" TEXT, "
                +STATUS+" TEXT, "
                +URL+" TEXT, "
                +EVENT_ID+" TEXT, "
                +EVENT_NAME+" TEXT, "
                +ADD_TIME+" TEXT, "
                +"UNIQUE("
                +ROWID+")"
                +" )";
        // Writes the full CREATE statement to the log before running it.
        MLog.i("TrendMsgDao", "TrendMsgDao SQL:"+trends_sql);
        db.execSQL(trends_sql);

    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping the table discards every stored trend for all uids.
        String sql = "DROP TABLE IF EXISTS "+TABLENAME;
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Trend entity) {
        // Clearing the bindings first matters when rowId is null: index 1 stays unbound, so it is
        // inserted as NULL and SQLite generates a new rowId instead of reusing a value from the
        // previous entity bound to this statement.
        stmt.clearBindings();

        Integer rowId = entity.getRowId();
        if (rowId != null) {
            stmt.bindLong(1, rowId);
        }

        // SQLite bind indices start at 1, so Property ordinal n is bound at index n+1. For
        // example, id (ordinal 1) goes to index 2 and eventName (ordinal 14) goes to index 15.
        stmt.bindString(2, entity.getId());
        stmt.bindString(3, entity.getUid());
        stmt.bindString(4, entity.getOtherUid());
        stmt.bindString(5, entity.getOtherNick());
        stmt.bindString(6, entity.getvUid());
        stmt.bindString(7, entity.getVideoId());
        stmt.bindString(8, entity.getVideoTitle());
        stmt.bindString(9, entity.getContent());
        stmt.bindString(10, entity.getType());
        stmt.bindString(11, entity.getStatus());
        stmt.bindString(12, entity.getAddTime());
        stmt.bindString(13, entity.getUrl());
        stmt.bindString(14, entity.getEventId());
        stmt.bindString(15, entity.getEventName());

    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the rowId in the first column of this entity's slice of the cursor. A NULL
        // value means the row has no key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    protected void readEntity(Cursor cursor, Trend entity, int offset) {

    }
    /** @inheritdoc */
    @Override
    public Trend readEntity(Cursor cursor, int offset) {
        // Columns are read by position starting at offset, which lets greenDAO read an entity
        // whose columns begin partway through a wider cursor. Each NULL column becomes a null
        // field.
        Trend entity = new Trend();
        entity.setRowId(cursor.isNull(offset + 0) ? null : cursor.getInt(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOtherUid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setOtherNick(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setvUid(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setVideoId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVideoTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setAddTime(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setEventId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setEventName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        return entity;
    }

    /**
     * The new row id becomes the entity's rowId; id keeps its inserted value.
     */
    @Override
    protected Long updateKeyAfterInsert(Trend entity, long rowId) {
        // The new id is narrowed to int to fit the Integer rowId field. The Long returned to
        // greenDAO keeps the full value.
        entity.setRowId((int) rowId);
        return rowId;
    }

    @Override
    public Long getKey(Trend entity) {
        // A null entity, or one not yet inserted (rowId null), gives a null key.
        if(entity != null && entity.getRowId() != null) {
            return Long.valueOf(entity.getRowId());
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows greenDAO to update existing rows in place.
        return true;
    }


    @Override
    public void deleteInTx(Iterable<Trend> entities) {

        // Passes straight to the base class, which deletes all the given entities in one
        // transaction.
        super.deleteInTx(entities);
    }
//------------------------------------为满足自己的需求进行拓展------------------------------------------

    public List<Trend> getAllTrendsByUid(){
        // Reads every row of the current uid in the order set by getCursorCountByUid. The cursor
        // is closed here after the loop, and the result is an empty list when nothing matches.
        List<Trend> entries=new ArrayList<Trend>();
        Cursor cursor=getCursorCountByUid();
        while(cursor.moveToNext()){
            entries.add( cursorToTrendsEntry(cursor));
        }
        cursor.close();
        return entries;
    }

    /**
     * The returned cursor is owned by the caller, which must close it. getAllTrendsByUid does
     * this.
     */
    public  Cursor getCursorCountByUid(){
        // id is TEXT, so it is cast to compare as a number: "10" sorts before "9" when descending.
        Cursor cursor=db.query(TABLENAME,null,UID+" = ? "
                ,new String[]{Utils.getUid()},null,null,"CAST("+ID+" AS INTEGER) desc");
        return cursor;
    }

    /**
     * Reads columns by name rather than by offset, so the result does not depend on the column
     * order in the table.
     */
    private Trend cursorToTrendsEntry(Cursor cursor) {
        Trend uploadEntry=new Trend();
        uploadEntry.setRowId(cursor.getInt(cursor.getColumnIndex(ROWID)));
        uploadEntry.setId(cursor.getString(cursor.getColumnIndexOrThrow(ID)));
        // getString returns null for a NULL column, and String.valueOf then turns it into the text
        // "null".
        uploadEntry.setUid(String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(UID))));
        uploadEntry.setOtherUid(cursor.getString(cursor.getColumnIndexOrThrow(OTHER_UID)));
        uploadEntry.setOtherNick(cursor.getString(cursor.getColumnIndexOrThrow(OTHER_NICK)));
        uploadEntry.setvUid(cursor.getString(cursor.getColumnIndexOrThrow(VUID)));
        uploadEntry.setVideoId(cursor.getString(cursor.getColumnIndex(VIDEO_ID)));
        uploadEntry.setVideoTitle(cursor.getString(cursor.getColumnIndexOrThrow(VIDEO_TITLE)));
        uploadEntry.setContent(cursor.getString(cursor.getColumnIndexOrThrow(CONTENT)));
        uploadEntry.setType(cursor.getString(cursor.getColumnIndexOrThrow(TYPE)));
        uploadEntry.setStatus(cursor.getString(cursor.getColumnIndexOrThrow(STATUS)));
        uploadEntry.setAddTime(cursor.getString(cursor.getColumnIndexOrThrow(ADD_TIME)));
        uploadEntry.setUrl(cursor.getString(cursor.getColumnIndexOrThrow(URL)));
        uploadEntry.setEventId(cursor.getString(cursor.getColumnIndexOrThrow(EVENT_ID)));
        uploadEntry.setEventName(cursor.getString(cursor.getColumnIndexOrThrow(EVENT_NAME)));
        return uploadEntry;
    }

    /**
     * Matches on the trend's id and the current uid, not on rowId. A row with the same id under
     * another uid is left in place.
     */
    public boolean deleteTrend(Trend trend) {
        // Every row matching both values is removed, so duplicates are deleted together. A null id
        // becomes the text "null" and matches only rows storing that literal text.
        int rowCount= db.delete(TABLENAME, "id = ? AND uid = ?",
                new String[] {String.valueOf(trend.getId()), Utils.getUid()});
        // True when at least one row was deleted. False when nothing matched.
        return (rowCount > 0);
    }


}

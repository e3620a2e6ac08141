/*
 * SQLite store for upload tasks, holding one row per path and user id. A singleton created on
 * first use opens a writable database from GloablParams.CONTEXT. Each method that reads or changes
 * an entry filters on the current uid from Utils.getUid(). Rows map back to UploadEntry through
 * cursorToUploadEntry, and entries are looked up by path or by row id.
 */
package com.callavex.view.mine.fragment.draft.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.callavex.common.constants.GloablParams;
import com.callavex.common.util.Utils;
import com.callavex.view.mine.fragment.draft.bean.UploadEntry;

import java.util.ArrayList;
import java.util.List;

public class UploadDB extends SQLiteOpenHelper {
	/** 数据库名称 */
	public static final String DB_NAME = "Uploaddb";

	/** 数据库版本 */
	private static final int VERSION = 1;

	private static Context mContext;

	/**
	 * Opened once in the constructor; if opening throws, the error is only printed and db stays
	 * null.
	 */
	private SQLiteDatabase db = null;

	public static UploadDB getInstance() {
		return singletonHolder.instance;
	}

	/** 单例内部类 */
	private static class singletonHolder {
		/**
		 * Built on the first getInstance call through the holder class, so GloablParams.CONTEXT
		 * must be set before that call.
		 */
		private static UploadDB instance = new UploadDB(GloablParams.CONTEXT);
	}

	private UploadDB(Context context) {
		super(context, DB_NAME, null, VERSION);
		mContext = context;
		try {
			// 初始化数据库
			db = getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private static final String UPLOAD_TASK_COVER = "cover";
	private static final String UPLOAD_TASK_TITLE = "title";
	private static final String UPLOAD_TASK_TIME = "time";
	private static final String UPLOAD_TASK_PROGRESS = "progress";
	private static final String UPLOAD_TASK_STATE = "state";
	private static final String UPLOAD_TASK_PATH = "path";
	public static final String UID = "uid";
	private static final String UPLOAD_TASK_MD5 = "md5";
	private static final String UPLOAD_TASK_ID = "_id";

	/** 上传任务表 */
	private static final String UPLOAD_TASK_TABLE = "upload_table";

	@Override
	public void onCreate(SQLiteDatabase db) {
		// UNIQUE(path, uid) lets each user hold a given video only once; inserting a duplicate
		// pair makes insertDownloadEntry get -1 and return false.
		String upload_sql = "CREATE TABLE IF NOT EXISTS " + UPLOAD_TASK_TABLE + " (" + UPLOAD_TASK_ID + " Integer primary key autoincrement" + ", "
				+ UPLOAD_TASK_COVER + " TEXT" + ", " + UPLOAD_TASK_TITLE + " TEXT" + ", " + UPLOAD_TASK_TIME + " TEXT" + ", " + UPLOAD_TASK_PROGRESS + " TEXT" + ", "
				+ UPLOAD_TASK_STATE + " TEXT" + ", " + UPLOAD_TASK_PATH + " TEXT" + ", " + UPLOAD_TASK_MD5 + " TEXT" + ", " + UID + " TEXT" + ", " + "UNIQUE("
				+ UPLOAD_TASK_PATH + ", " + UID + ")" + " )";
		db.execSQL(upload_sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table and recreates it, so stored upload tasks are lost on
		// upgrade.
		db.execSQL("DROP TABLE IF EXISTS " + UPLOAD_TASK_TABLE);
		onCreate(db);
	}

	public UploadEntry getUploadEntry(String path) {
		UploadEntry uploadEntry = null;

		String selection = UPLOAD_TASK_PATH + " = ?" + " AND " + UID + " = ?";

		String[] selectionArgs = { path, Utils.getUid() };
		Cursor cursor = db.query(UPLOAD_TASK_TABLE, null, selection, selectionArgs, null, null, null);

		// Only the first matching row is read, and the unique (path, uid) pair allows at most one;
		// the result is null when nothing matches.
		if (cursor.moveToNext()) {
			uploadEntry = cursorToUploadEntry(cursor);
		}
		cursor.close();
		return uploadEntry;
	}

	private UploadEntry cursorToUploadEntry(Cursor cursor) {
		UploadEntry uploadEntry = new UploadEntry();
		// The md5 and uid columns are not copied into the entry.
		uploadEntry.id = cursor.getInt(cursor.getColumnIndexOrThrow(UPLOAD_TASK_ID));
		// String.valueOf turns a null path into the text "null".
		uploadEntry.path = String.valueOf(cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TASK_PATH)));
		uploadEntry.title = cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TASK_TITLE));
		uploadEntry.time = cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TASK_TIME));
		uploadEntry.progress = cursor.getInt(cursor.getColumnIndex(UPLOAD_TASK_PROGRESS));
		uploadEntry.state = cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TASK_STATE));
		uploadEntry.cover = cursor.getString(cursor.getColumnIndexOrThrow(UPLOAD_TASK_COVER));
		return uploadEntry;
	}

	/**
	 * 执行更新，根据Path和Uid
	 * 
	 * @param uploadEntry
	 * @return
	 */
	public boolean updateUploadEntry(UploadEntry uploadEntry) {
		// Matches on path and uid and writes only state, title, cover and progress, leaving time
		// and path unchanged; the result is true if at least one row changed.
		String selection = UPLOAD_TASK_PATH + " = ?" + " AND " + UID + " = ?";
		String[] selectionArgs = { uploadEntry.path, Utils.getUid() };
		ContentValues c = new ContentValues();
		c.put(UPLOAD_TASK_STATE, uploadEntry.state);
		c.put(UPLOAD_TASK_TITLE, uploadEntry.title);
		c.put(UPLOAD_TASK_COVER, uploadEntry.cover);
		c.put(UPLOAD_TASK_PROGRESS, uploadEntry.progress);
		boolean ret = db.update(UPLOAD_TASK_TABLE, c, selection, selectionArgs) > 0;
		return ret;
	}

	public boolean insertDownloadEntry(UploadEntry entry) {
		ContentValues c = new ContentValues();
		c.put(UPLOAD_TASK_PATH, entry.path);
		c.put(UPLOAD_TASK_COVER, entry.cover);
		c.put(UPLOAD_TASK_TITLE, entry.title);
		c.put(UPLOAD_TASK_TIME, entry.time);
		c.put(UPLOAD_TASK_PROGRESS, entry.progress);
		c.put(UPLOAD_TASK_STATE, entry.state);
		c.put(UID, Utils.getUid());
		// SQLiteDatabase.insert returns -1 on failure, so false means no row was written.
		long rowID = db.insert(UPLOAD_TASK_TABLE, null, c);
		return rowID != -1;
	}

	/***
	 * 删除上传表中一个视频信息
	 * 
	 * @param path
	 * @return
	 */
	public boolean deleteUploadEntry(String path) {

		String selection = UPLOAD_TASK_PATH + " = ?" + " AND " + UID + " = ?";
		String[] whereArgs = new String[] { path, Utils.getUid() };

		// True only if a row for this path and the current uid was removed.
		int counts = db.delete(UPLOAD_TASK_TABLE, selection, whereArgs);
		return counts > 0;
	}

	/***
	 * 查询出开始上传视屏信息
	 * 
	 * @return 查询出的上传视频信息
	 */
	public List<UploadEntry> getAllUploadEntries() {
		List<UploadEntry> uploadEntries = new ArrayList<UploadEntry>();

		String selection = UID + " = ?";
		// Sorted by ascending _id, which autoincrements, so rows come back in insertion order; a
		// user with no rows gets an empty list.
		Cursor cursor = db.query(UPLOAD_TASK_TABLE, null, selection, new String[] { Utils.getUid() }, null, null, UPLOAD_TASK_ID + " asc");

		while (cursor.moveToNext()) {
			uploadEntries.add(cursorToUploadEntry(cursor));
		}
		cursor.close();
		return uploadEntries;
	}

	/***
	 * 更新上传表
	 */
	public void updateUploadTable(UploadEntry uploadEntry) {
		// Unlike updateUploadEntry, this matches on row id and uid, so it can also change path and
		// time; the number of changed rows is not reported.
		String whereClause = UPLOAD_TASK_ID + " =? " + " AND " + UID + "=?";
		String[] whereArgs = { String.valueOf(uploadEntry.getId()), Utils.getUid() };

		ContentValues c = new ContentValues();
		c.put(UPLOAD_TASK_TITLE, uploadEntry.getTitle());
		c.put(UPLOAD_TASK_TIME, uploadEntry.getTime());
		c.put(UPLOAD_TASK_PATH, uploadEntry.getPath());
		c.put(UPLOAD_TASK_COVER, uploadEntry.getCover());
		c.put(UPLOAD_TASK_STATE, uploadEntry.getState());
		c.put(UPLOAD_TASK_PROGRESS, uploadEntry.getProgress());
		db.update(UPLOAD_TASK_TABLE, c, whereClause, whereArgs);
	}

	public Cursor selectLastRecord() {
		// LAST_INSERT_ROWID() gives the id of the latest insert on this connection; the cursor is
		// left on its single row and the caller must close it.
		String sql = "SELECT LAST_INSERT_ROWID()";
		Cursor c = db.rawQuery(sql, null);
		c.moveToFirst();
		return c;
	}

}

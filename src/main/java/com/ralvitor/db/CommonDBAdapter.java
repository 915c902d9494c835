/*
 * Wraps a single SQLiteOpenHelper for bpal.db behind a lazily created, synchronized singleton.
 * open must be called before query, delete or bulkInsert, because they all use the db field that
 * open sets.
 */
package com.ralvitor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The app's SQLite database; it holds the table cities (id, name).
 */
public class CommonDBAdapter {
	private static final String DB_NAME = "bpal.db";
	private static final int DB_VERSION = 1;
	/**
	 * Built from the application context, so the singleton never holds on to an activity.
	 */
	private static CommonDBAdapter instance;

	private DBHelper helper;
	private SQLiteDatabase db;

	private CommonDBAdapter(Context context) {
		helper = new DBHelper(context);
	}

	public static synchronized CommonDBAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new CommonDBAdapter(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized CommonDBAdapter open() {
		// Reopens only when no handle exists or the previous one was closed, so repeated open
		// calls share the same database.
		if (db == null || !db.isOpen()) {
			db = helper.getWritableDatabase();
		}
		return this;
	}

	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
	}

	public int delete(String table, String whereClause, String[] whereArgs) {
		return db.delete(table, whereClause, whereArgs);
	}

	public void bulkInsert(String table, List<ContentValues> values) {
		// All inserts share one transaction: if one throws, endTransaction runs without
		// setTransactionSuccessful and the whole batch rolls back. insert returns -1 rather than
		// throwing on a failed row, so such rows are skipped while the rest commit.
		db.beginTransaction();
		try {
			for (ContentValues cv : values) {
				db.insert(table, null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private static class DBHelper extends SQLiteOpenHelper {

		DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// _id is the SQLite row key; the city's own id is kept separately as text in id.
			db.execSQL("create table cities (_id integer primary key autoincrement, id text, name text)");
		}

		/**
		 * With DB_VERSION at 1 there is nothing to migrate; raising the version runs this empty
		 * method and leaves the old table as it is.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}

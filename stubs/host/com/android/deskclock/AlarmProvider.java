/*
 * A URI with two or more path segments picks one row by its last segment and replaces any
 * selection given; onUpgrade does nothing.
 */
package com.android.deskclock;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the alarm clock's provider, content://com.android.deskclock/alarm: one SQLite
 * table of alarms (hour, minutes, daysofweek, alarmtime, enabled). ".../alarm/N" is the alarm N.
 */
public class AlarmProvider extends ContentProvider {

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "alarms.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE alarms (_id INTEGER PRIMARY KEY AUTOINCREMENT, hour INTEGER,"
						+ " minutes INTEGER, daysofweek INTEGER, alarmtime INTEGER, enabled INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The alarm's id for ".../alarm/N", else null. */
	private static String[] id(Uri uri) {
		return uri.getPathSegments().size() < 2 ? null : new String[] { uri.getLastPathSegment() };
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] id = id(uri);
		return mHelper.getReadableDatabase().query("alarms", projection, id == null ? selection : "_id=?",
				id == null ? selectionArgs : id, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, mHelper.getWritableDatabase().insert("alarms", null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String[] id = id(uri);
		return mHelper.getWritableDatabase().update("alarms", values, id == null ? selection : "_id=?",
				id == null ? selectionArgs : id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String[] id = id(uri);
		return mHelper.getWritableDatabase().delete("alarms", id == null ? selection : "_id=?",
				id == null ? selectionArgs : id);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/alarms";
	}
}

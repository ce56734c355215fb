/*
 * Keeps recently chosen cities in the RecentCityList SQLite table, one row per city id, capped at
 * roughly ten rows. Every database call takes the shared LocalDBHelper.DB_LOCK, and exceptions are
 * swallowed, so a failed call returns 0, the uri or a null cursor.
 */
package com.galdador.android.widget.digitalclock2.net;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.galdador.android.widget.digitalclock2.debug.LLog;
import com.galdador.android.widget.digitalclock2.utils.LocalDBHelper;

public class CityListRecentProvider extends ContentProvider {
	public static final String TABLE_NAME = "RecentCityList";
	private static final int MAX_RECENT_CITY_COUNT = 10;
	
	private LocalDBHelper mDBHelper;
	
	/**
	 * Selection is passed straight to SQLite; count stays 0 on failure.
	 */
	@Override
	synchronized public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = 0;
		synchronized (LocalDBHelper.DB_LOCK) {
			try {
				SQLiteDatabase db = mDBHelper.getWritableDatabase();
				
				count = db.delete(TABLE_NAME, selection, selectionArgs);
				
				getContext().getContentResolver().notifyChange(uri, null);
			} catch (Exception e) {
			}			
		}		
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.clockwidget.citysearchdb";
	}

	/**
	 * Reads the current rows, removes any row with the same cityid, inserts, then trims one row
	 * when the count before inserting, less removed duplicates, was already 10 or more. Example:
	 * 10 rows and a new city gives 11, then the first row is dropped, back to 10; a repeat city
	 * gives 9, so no trim.
	 */
	@Override
	synchronized public Uri insert(Uri uri, ContentValues values) {
		if(null == values){
			return null;
			
		} else {
			synchronized (LocalDBHelper.DB_LOCK) {
				try {
					SQLiteDatabase db = mDBHelper.getWritableDatabase();
					
					int totleCityCount = 0;
					long row;
					int deleteCityCount = 0;
					
					String cityId;
					Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
					totleCityCount = c.getCount();
					
					if(totleCityCount != 0){			
						cityId = values.getAsString("cityid");			
						
						deleteCityCount = db.delete(TABLE_NAME, "cityid=?", new String[]{cityId});			
						totleCityCount -= deleteCityCount;
					}
					
					// A -1 result is only logged; trimming and notification still run.
					row = db.insert(TABLE_NAME, null, values);
					
					if(-1 == row){
						LLog.log("Search DB insert error!!!");
					}
					
					// drop the oldest entry once the recent list is full
					if(MAX_RECENT_CITY_COUNT <= totleCityCount){
						boolean deleteFirstEntry = c.moveToFirst();
						if(deleteFirstEntry){
							int cityIdColIndex = c.getColumnIndex("cityid");
							String firstCityId = c.getString(cityIdColIndex);
							
							db.delete(TABLE_NAME, "cityid=?", new String[]{firstCityId});
						}
					}
					
					c.close();
					getContext().getContentResolver().notifyChange(uri, null);
				} catch (Exception e) {
				}			
			}
			
		}
		
		return uri;
	}

	@Override
	synchronized public boolean onCreate() {
		// The helper is shared process-wide through getInstance.
		mDBHelper = LocalDBHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		assert uri.getPathSegments().isEmpty();
		// The lock covers only opening the cursor, not reading it; null is returned on failure.
		synchronized (LocalDBHelper.DB_LOCK) {
			Cursor c = null;
			try {
				SQLiteDatabase db = mDBHelper.getReadableDatabase();
				
				c = db.query( TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder );
			} catch (Exception e) {
			}
			return c;			
		}
	}

	@Override
	synchronized public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {

		assert uri.getPathSegments().size() == 1;
		// Changes nothing, sends no notification and always returns 1.
		return 1;
	}
}

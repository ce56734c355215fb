/*
 * Exposes the single WeatherInfo table from LocalDBHelper's database as a ContentProvider; every
 * operation targets that table whatever the URI. Each write holds both this provider's monitor and
 * LocalDBHelper.DB_LOCK, and it notifies observers of the given URI after it succeeds. Errors are
 * swallowed: delete and update return 0, query returns null, and insert still returns the URI.
 */
package com.galdador.android.widget.digitalclock2.net;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.galdador.android.widget.digitalclock2.utils.LocalDBHelper;

public class WidgetWeatherProvider extends ContentProvider {
    	
	private LocalDBHelper mDBHelper;
	private static final String TABLE_NAME = "WeatherInfo";
	
	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
	    // Writes made here share DB_LOCK, so they are serialized against other code that locks it.
	    synchronized(LocalDBHelper.DB_LOCK) {
			int deleteRow = 0;
			try {
				SQLiteDatabase db = mDBHelper.getWritableDatabase();
			    deleteRow = db.delete(TABLE_NAME, selection, selectionArgs);
			    getContext().getContentResolver().notifyChange(uri, null);
			} catch (Exception e) {
				deleteRow = 0;
			}
			return deleteRow;
	    }
	}

	@Override
	public String getType(Uri uri) {		
		return "vnd.android.cursor.dir/vnd.clockwidget.citytemperature";
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		if(values == null){
			return null;
		}
		synchronized(LocalDBHelper.DB_LOCK) {			
			try {
			    SQLiteDatabase db = mDBHelper.getWritableDatabase();
			    String cityId = values.getAsString("cityid");			    			   
			    // Deleting any row with the same cityid before inserting leaves at most one row
			    // per city through this path.
			    Cursor cur = db.query(TABLE_NAME, null, "cityid=?", new String[] { cityId }, null, null, null);			    
			    if (cur.getCount() != 0){
			    	db.delete(TABLE_NAME, "cityid=?", new String[] { cityId });			    			    		
			    }
			    cur.close();			    			    
			    db.insert(TABLE_NAME, null, values);
			    getContext().getContentResolver().notifyChange(uri, null);
			} catch (Exception e) {				
			}
						
			// The given URI is returned even when the insert failed; null is returned only for
			// null values.
			return uri;
		}
	}

	@Override
	public boolean onCreate() {
		mDBHelper = LocalDBHelper.getInstance(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		try {
			SQLiteDatabase db = mDBHelper.getReadableDatabase();
		    c = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
		    // Ties the cursor to the URI so the notifyChange calls made by writes reach its
		    // observers.
		    c.setNotificationUri(getContext().getContentResolver(), uri);
		} catch (Exception e) {
			c = null;
		}	
		return c;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// This check runs only when Java assertions are enabled.
		assert uri.getPathSegments().size() == 1;
		synchronized(LocalDBHelper.DB_LOCK) {
			int updateRow = 0;
			try {
			    SQLiteDatabase db = mDBHelper.getWritableDatabase();
			    updateRow = db.update(TABLE_NAME, values, selection, selectionArgs);
			    getContext().getContentResolver().notifyChange(uri, null);
			} catch (Exception e) {
				updateRow = 0;
			}
			return updateRow;		    
		}
	}
	
}

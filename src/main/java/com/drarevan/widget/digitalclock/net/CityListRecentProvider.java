/*
 * Keeps a list of recently chosen cities, at most ten, in the SQLite table RecentCityList, reached
 * through LocalDBHelper. Delete and insert each open the helper, do their work, then close the
 * database and the helper before notifying observers of the URI. Insert moves a repeated city to
 * the end by deleting its old row first, then evicts one row once the list has grown past the
 * limit. Query returns an open cursor over the table and leaves closing it to the caller.
 */
package com.drarevan.widget.digitalclock.net;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.galdador.android.widget.digitalclock2.debug.LLog;
import com.galdador.android.widget.digitalclock2.utils.LocalDBHelper;

public class CityListRecentProvider extends ContentProvider {

    /**
     * Set in onCreate; the other methods use it without a null check.
     */
    private LocalDBHelper mDBHelper;

    public static final String TABLE_NAME = "RecentCityList";

    public CityListRecentProvider() {

    }

    @Override
    public synchronized int delete(Uri uri, String selection,
            String[] selectionArgs) {
        mDBHelper.openDataBase();
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Passes the caller's selection through unchanged and returns the number of rows removed.
        int count = db.delete(TABLE_NAME, selection, selectionArgs);
        db.close();
        mDBHelper.close();
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static final int MAX_RECENT_CITY_COUNT = 10;

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.clockwidget.citysearchdb";
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        if (null == values) {
            uri = null;
        } else {
            mDBHelper.openDataBase();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
            // The count taken before inserting decides later whether a row must be evicted.
            int totleCityCount = c.getCount();
            if (0 != totleCityCount) {
                // Drop an existing entry for the same city so it moves to the end
                String cityId = values.getAsString("cityid");
                int deleteCityCount = db.delete(TABLE_NAME, "cityid=?", new String[] { cityId });
                totleCityCount -= deleteCityCount;
            }
            // A failed insert (-1) is only logged; the eviction check still runs.
            long id = db.insert(TABLE_NAME, null, values);
            if (-1 == id) {
                LLog.log("Search DB insert error!!!");
            }
            // Evict the oldest city once the list is full
            if (MAX_RECENT_CITY_COUNT <= totleCityCount) {
                // Example: ten stored rows and a new cityid leave the count at 10, so the first
                // row of the cursor read before the insert is removed, leaving ten. If the cityid
                // was already stored, the count drops to 9 and nothing is evicted.
                if (c.moveToFirst()) {
                    int cityIdColIndex = c.getColumnIndex("cityid");
                    String firstCityId = c.getString(cityIdColIndex);
                    db.delete(TABLE_NAME, "cityid=?", new String[] { firstCityId });
                }
            }

            // Closes the cursor before the database it reads from.
            c.close();
            db.close();
            mDBHelper.close();
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return uri;
    }

    @Override
    public synchronized boolean onCreate() {
        mDBHelper = LocalDBHelper.getInstance(getContext());
        LLog.log("CityListRecentProvider::onCreate");
        return true;
    }

    @Override
    public Cursor query(Uri url, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        assert url.getPathSegments().isEmpty();
        mDBHelper.openDataBase();
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // The database stays open because closing it would invalidate the returned cursor.
        Cursor corsur = db.query(TABLE_NAME, projection, selection, selectionArgs, null, null,
                sortOrder);

        return corsur;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
        assert uri.getPathSegments().size() == 1;
        // Writes nothing and sends no notification, yet reports one row updated.
        return 1;
    }
}

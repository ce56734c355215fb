/*
 * In-memory content provider holding online search results in a static synchronized list that
 * lasts as long as the process. insert appends one entry per call, delete clears them all and
 * notifies, update only notifies, and query copies the list into a MatrixCursor. CityListFinder
 * clears it before name searches, and CityListParser fills it and then calls update.
 */
package com.galdador.android.widget.digitalclock2.net;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.galdador.android.widget.digitalclock2.debug.LLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityListProvider extends ContentProvider {
    private static final List<WeatherCityOnlineList> cityList = Collections
            .synchronizedList(new ArrayList<WeatherCityOnlineList>());

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	synchronized public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// Java assertions are off unless enabled, so this check does not normally run.
		assert uri.getPathSegments().isEmpty();
		
		try {
			
			// Columns are fixed whatever the projection, and selection and sortOrder are ignored;
			// _ID is the list index at query time, so ids restart at 0 after a clear.
			MatrixCursor cursor = new MatrixCursor(new String[] {
					BaseColumns._ID, "cityid", "cityname",
	                "country", "countrycode"
			});
			
			final int N = cityList.size();
			for (int i = 0; i < N; ++i) {
				final WeatherCityOnlineList data = cityList.get(i);
				cursor.addRow(new Object[] { 
						Integer.valueOf(i),					
						data.cityId,
						data.cityName,
						data.country,
						data.countryCode
				});
			}
			
			// Lets the cursor's observers learn of the change notices sent by update and delete.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			return cursor;
			
		} catch (Exception e){
			e.printStackTrace();
			LLog.record( "CityListProvider::query", "[Exception] " + e.toString() );
			
			return null;
		}
	}

	@Override
	synchronized public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		assert uri.getPathSegments().size() == 1;
		
		// Changes no data; it exists to notify observers and always returns 1.
		getContext().getContentResolver().notifyChange(uri, null);
		return 1;
	}

	@Override
	synchronized public int delete(Uri uri, String selection, String[] selectionArgs) {
		cityList.clear();
		
		getContext().getContentResolver().notifyChange(uri, null);
		// Returns 0 even when entries were removed.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.clockwidget.citysearch";
	}

	@Override
	synchronized public Uri insert(Uri uri, ContentValues values) {
		if ( null == values ) {
            return null;
        }
		
		final String cityId = values.getAsString("cityid");
		final String cityName = values.getAsString("cityname");
		final String country = values.getAsString("country");
		final String countryCode = values.getAsString("countrycode");

		// Sends no notification; the parser's final update does that. The given uri is returned
		// unchanged.
		cityList.add( new WeatherCityOnlineList(cityId, cityName, country, countryCode) );		
		
		return uri;
	}
}

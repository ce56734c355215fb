/*
 * Every table holds the same non-feed cities, differing only in the name columns. A numeric last
 * segment is used directly as a table index, and every write notifies observers of the given URI.
 */
package com.galdador.android.widget.weather2;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.galdador.android.widget.digitalclock2.constant.Cities;

import standin.CityData;

/**
 * Stand-in for the companion weather app's city list, authority
 * com.galdador.android.widget.weather2.city: one SQLite table a language, named as in
 * Cities.tableNameArray. ".../systemlangtable" reads the table of the system language and
 * ".../systemlangtable/N" the table N. The rows are the cities of
 * stubs/data/cities.tsv that the companion app lists.
 */
public class CityProvider extends ContentProvider {

	protected SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "weather2_city.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (int i = 0; i < Cities.tableNameArray.length; i++) {
					db.execSQL("CREATE TABLE " + Cities.tableNameArray[i] + " (_id INTEGER PRIMARY KEY,"
							+ " cityname TEXT, citycode TEXT, cityname_local TEXT)");
					for (CityData city : CityData.all()) {
						if (!"feed".equals(city.list)) {
							db.insert(Cities.tableNameArray[i], null, row(city, i));
						}
					}
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** A city's row in the table of language i: the English table leaves cityname empty. */
	static ContentValues row(CityData city, int i) {
		ContentValues values = new ContentValues();
		values.put("_id", city.id);
		values.put("cityname", i == 0 ? "" : city.names[0]);
		values.put("citycode", city.code());
		values.put("cityname_local", city.names[i]);
		return values;
	}

	protected static String table(Uri uri) {
		int index;
		if (uri.getPathSegments().size() > 1) {
			index = (int) ContentUris.parseId(uri);
		} else {
			index = java.util.Arrays.asList(Cities.LangIdArray).indexOf(Cities.chooseLangIdBySystem());
		}
		return Cities.tableNameArray[index];
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = mHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
				null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return Cities.City.CONTENT_TYPE;
	}
}

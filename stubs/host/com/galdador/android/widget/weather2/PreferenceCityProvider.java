/*
 * Seeds one table per Cities.tableNameArray entry with the cities.tsv rows listed as recent,
 * giving each an increasing updatetime and isinpreloaddatabase 1.
 */
package com.galdador.android.widget.weather2;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galdador.android.widget.digitalclock2.constant.Cities;

import standin.CityData;

/**
 * Stand-in for the companion weather app's recently used cities, authority
 * com.galdador.android.widget.weather2.preferencecity; addressed like CityProvider. It starts with
 * the cities that stubs/data/cities.tsv marks as recent.
 */
public class PreferenceCityProvider extends CityProvider {

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "weather2_preferencecity.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				for (int i = 0; i < Cities.tableNameArray.length; i++) {
					db.execSQL("CREATE TABLE " + Cities.tableNameArray[i] + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
							+ " cityname TEXT, citycode TEXT, cityname_local TEXT, updatetime TEXT,"
							+ " isinpreloaddatabase INTEGER)");
					long time = 1000000000000L;
					for (CityData city : CityData.all()) {
						if ("recent".equals(city.list)) {
							android.content.ContentValues values = row(city, i);
							values.remove("_id");
							values.put("updatetime", String.valueOf(time++));
							values.put("isinpreloaddatabase", 1);
							db.insert(Cities.tableNameArray[i], null, values);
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
}

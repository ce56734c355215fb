/*
 * All three subclasses share one database file built from CityData. The local provider uses the
 * selection as search text, ignoring the arguments and order given. Only insert notifies
 * observers, and it returns the given URI unchanged. Forecast rows convert the feed's Fahrenheit
 * values to rounded Celsius, so 77 gives 25.
 */
package com.galdador.android.widget.weather2;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import standin.CityData;
import standin.FeedServer;

import java.time.ZoneId;
import java.time.ZonedDateTime;

/**
 * Stand-in for the companion weather app's lists that the clock-weather widget reads, one SQLite
 * table each over stubs/data: its recent cities (authority
 * com.galdador.android.widget.weather2.citylistrecentprovider), its local city list, searched by
 * the text given as the selection (...citylistlocalprovider), and its weather of each city
 * (...weatherforecastprovider). Each subclass is one of the three.
 */
public abstract class CompanionProvider extends ContentProvider {

	private SQLiteOpenHelper mHelper;

	/** The companion app's name for a city: "City, Country(Admin area)". */
	static String displayName(CityData city) {
		return city.names[0] + ", " + city.country + "(" + city.adminArea + ")";
	}

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), "weather2_companion.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE recent (_id INTEGER PRIMARY KEY AUTOINCREMENT, cityid TEXT, cityname TEXT,"
						+ " countrycode TEXT, adminarea TEXT)");
				db.execSQL("CREATE TABLE local (_id INTEGER PRIMARY KEY, cityid TEXT, cityname TEXT, country TEXT,"
						+ " countrycode TEXT, names TEXT)");
				db.execSQL("CREATE TABLE forecast (_id INTEGER PRIMARY KEY, cityid TEXT, cityname TEXT, country TEXT,"
						+ " latitude TEXT, longitude TEXT, currentgmtoffset TEXT, obsdaylight TEXT, todaytemp TEXT,"
						+ " todaytempc TEXT, firsthightemp TEXT, firsthightempc TEXT, firstlowtemp TEXT, firstlowtempc TEXT,"
						+ " todayweathericonpath TEXT, todayweathertext TEXT, todayweatherurl TEXT)");
				for (CityData city : CityData.all()) {
					if ("feed".equals(city.list)) {
						continue;
					}
					ContentValues values = new ContentValues();
					values.put("cityid", city.code());
					values.put("cityname", displayName(city));
					values.put("countrycode", city.countryCode);
					if ("recent".equals(city.list)) {
						values.put("adminarea", city.adminArea);
						db.insert("recent", null, values);
						values.remove("adminarea");
					}
					values.put("_id", city.id);
					values.put("country", city.country);
					values.put("names", String.join("|", city.names));
					db.insert("local", null, values);
					db.insert("forecast", null, forecast(city));
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	/** The weather the companion app holds for a city: the feed's, from stubs/data/weather.tsv. */
	private static ContentValues forecast(CityData city) {
		String[] w = FeedServer.get().weather(city.id);
		String[] today = w[9].split("/");
		ZonedDateTime now = ZonedDateTime.now(ZoneId.of(city.zone));
		boolean dst = now.getZone().getRules().isDaylightSavings(now.toInstant());
		ContentValues values = new ContentValues();
		values.put("_id", city.id);
		values.put("cityid", city.code());
		values.put("cityname", city.names[0]);
		values.put("country", city.countryCode);
		values.put("latitude", String.valueOf(city.latitude));
		values.put("longitude", String.valueOf(city.longitude));
		values.put("currentgmtoffset", FeedServer.hours(now.getOffset().getTotalSeconds() / 60));
		values.put("obsdaylight", dst ? "1" : "0");
		values.put("todaytemp", w[1]);
		values.put("todaytempc", celsius(w[1]));
		values.put("firsthightemp", today[1]);
		values.put("firsthightempc", celsius(today[1]));
		values.put("firstlowtemp", today[2]);
		values.put("firstlowtempc", celsius(today[2]));
		values.put("todayweathericonpath", w[3]);
		values.put("todayweathertext", FeedServer.get().iconText(w[3]));
		values.put("todayweatherurl", "http://www.accuweather.com/m/" + city.code() + "/current");
		return values;
	}

	private static String celsius(String fahrenheit) {
		return String.valueOf(Math.round((Integer.parseInt(fahrenheit) - 32) * 5 / 9.0));
	}

	/** The table this provider reads. */
	abstract String table();

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if ("local".equals(table())) {
			// The selection is the text typed: cities whose name in any language holds it.
			return mHelper.getReadableDatabase().query("local", projection, "names LIKE ?",
					new String[] { "%" + selection + "%" }, null, null, "cityname");
		}
		Cursor c = mHelper.getReadableDatabase().query(table(), projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		mHelper.getWritableDatabase().insert(table(), null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return uri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().update(table(), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mHelper.getWritableDatabase().delete(table(), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/vnd.weather2." + table();
	}

	/** ...weather2.citylistrecentprovider */
	public static class Recent extends CompanionProvider {
		@Override
		String table() {
			return "recent";
		}
	}

	/** ...weather2.citylistlocalprovider */
	public static class Local extends CompanionProvider {
		@Override
		String table() {
			return "local";
		}
	}

	/** ...weather2.weatherforecastprovider */
	public static class Forecast extends CompanionProvider {
		@Override
		String table() {
			return "forecast";
		}
	}
}

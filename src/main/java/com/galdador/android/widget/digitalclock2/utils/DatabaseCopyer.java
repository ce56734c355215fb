/*
 * Copies weather data between the content providers described by WeatherDB and the local database
 * opened through LocalDBHelper. syncRecentCityFromWeatherDB checks whether the recent-city list at
 * CityListRecentProvider.CONTENT_URI is empty and, if SysInfoProvider reports the weather app
 * installed, copies rows from the list at WEATHER_URI into the local recent-city table.
 * copyWeatherInformation reads one city's row and inserts it again, with column names taken by
 * reflection from the fields of WeatherDB's Columns and DailyInfo classes. The public
 * three-argument copyRecentCityList inserts a single city through the provider. All provider work
 * goes through the ContentResolver taken from the constructor's Context.
 */
package com.galdador.android.widget.digitalclock2.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galdador.android.widget.digitalclock2.debug.LLog;

import java.lang.reflect.Field;

public class DatabaseCopyer {

    private ContentResolver resolver;
    /**
     * Static guard shared by all instances: set while syncRecentCityFromWeatherDB runs, so a call
     * arriving during a sync returns at once instead of copying the list a second time.
     */
    private static boolean checkRecentCity = false;

    public DatabaseCopyer(Context ctx) {
        super();
        resolver = ctx.getContentResolver();
    }

    public void syncRecentCityFromWeatherDB(final Context mCtx) {
        if (checkRecentCity == false) {
            checkRecentCity = true;
            if(isRecentEmpty(mCtx)) {
                if(SysInfoProvider.checkWeatherInstalled(mCtx)) {
                    copyRecentCityList(mCtx);
                }
            }
            // Both helpers called above catch their own exceptions, so this reset is reached and
            // later calls can run the check again.
            checkRecentCity = false;
        }
    }

    public void copyWeatherInformation(final String cid) {
        try {
            // Only the first row of the result is used, because getWeatherInfoString moves to the
            // first row on every lookup.
            Cursor c = resolver.query(WeatherDB.WidgetWeatherProvider.WEATHER_URI, null,
                    "cityid=?", new String[]{cid}, null);
            if (c != null && c.getCount() > 0) {
                // Each public field of Columns is read as a static value: a String field is a
                // column name, and a DailyInfo[] field holds per-day groups whose String fields
                // are again column names.
                Class testClass = WeatherDB.WidgetWeatherProvider.Columns.class;
                //get all fields in columns
                Field[] fields = testClass.getFields();
                Object tmpObj;
                ContentValues values = new ContentValues();
                String keyText = null;
                String valueText;

                for (Field field : fields) {
                    try {
                        // Passing null reads the field as static; a field that cannot be read this
                        // way is skipped and the loop moves on.
                        tmpObj = field.get(null);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        continue;
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                        continue;
                    }

                    if (tmpObj instanceof String) {
                        keyText = (String) tmpObj;
                        // The value goes back under the same key, so the inserted row keeps the
                        // source's column names; a name missing from the cursor gives an empty
                        // string.
                        valueText = getWeatherInfoString(c, keyText);
                        values.put(keyText, valueText);
                    } else if (tmpObj instanceof WeatherDB.WidgetWeatherProvider.DailyInfo[]) {
                        WeatherDB.WidgetWeatherProvider.DailyInfo[] tmpArray = (WeatherDB.WidgetWeatherProvider.DailyInfo[]) tmpObj;

                        Class dailyClass = WeatherDB.WidgetWeatherProvider.DailyInfo.class;
                        //get all fields in columns
                        Field[] dailyFields = dailyClass.getFields();

                        for (WeatherDB.WidgetWeatherProvider.DailyInfo daily : tmpArray) {
                            for (Field dailyFd : dailyFields) {

                                try {
                                    // DailyInfo fields are read from each array element, so every
                                    // day contributes its own set of column names.
                                    keyText = (String) dailyFd.get(daily);
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (IllegalAccessException e) {
                                    e.printStackTrace();
                                }
                                valueText = getWeatherInfoString(c, keyText);
                                values.put(keyText, valueText);
                            }
                        }
                    } else {
                        LLog.log("not string!!" + tmpObj.toString());
                    }
                }

                // Every value is already held in ContentValues, so the cursor can be closed before
                // the insert.
                c.close();
                // A city id with no row in the provider leads to no insert at all.
                resolver.insert(WeatherDB.WidgetWeatherProvider.CONTENT_URI, values);
            }
        }
        catch (Exception e) {
        }
    }

    // ===========================================================
    // Private Methods
    // ===========================================================
    private boolean isRecentEmpty(final Context mCtx) {
        // A null cursor and any query failure both count as empty, which lets
        // syncRecentCityFromWeatherDB go on to copy.
        boolean result = true;
        try {
            Cursor cursor = resolver.query(WeatherDB.CityListRecentProvider.CONTENT_URI, null, null, null, null);
            if (cursor == null) {
                result = true;
            } else {
                if (cursor.getCount() > 0) {
                    result = false;
                }
                cursor.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LLog.record("DatabaseCopyer::isRecentEmpty", "[Exception] " + ex.toString());
            result = true;
        }
        return result;
    }

    private String getWeatherInfoString(final Cursor c, final String type) {
        String s = "";
        try {
            // Rewinding on every call means repeated lookups on the same cursor always read row 0;
            // an empty cursor yields the empty string.
            if (c.moveToFirst()) {
                int i = c.getColumnIndex(type);
                // getColumnIndex returns -1 for an unknown column, which maps to the empty string
                // instead of an exception from getString.
                s = i < 0 ? "" : c.getString(i);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LLog.record("DatabaseCopyer::getWeatherInfoString", "[Exception] " + ex.toString());
        }
        return s;
    }

    private void copyRecentCityList(final Context ctx) {
        try {
            Cursor cursor = resolver.query(WeatherDB.CityListRecentProvider.WEATHER_URI, null, null, null, null);
            if (cursor == null) {
                return;
            }
            int N = cursor.getCount();
            String cityId, cityName, countryCode;
            // The writes happen while holding LocalDBHelper.DB_LOCK, the shared monitor object, so
            // they do not overlap other code that takes the same lock.
            synchronized (LocalDBHelper.DB_LOCK) {
                if (N > 0) {
                    LocalDBHelper dbHelper = LocalDBHelper.getInstance(ctx);
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // Only cityid, cityname and countrycode are carried over; any other column of
                    // the source rows is dropped.
                    for (int i = 0; i < N; i++) {
                        cursor.moveToPosition(i);
                        int index = cursor.getColumnIndex("cityid");
                        cityId = cursor.getString(index);
                        index = cursor.getColumnIndex("cityname");
                        cityName = cursor.getString(index);
                        index = cursor.getColumnIndex("countrycode");
                        countryCode = cursor.getString(index);
                        ContentValues values = new ContentValues();
                        values.put("cityid", cityId);
                        values.put("cityname", cityName);
                        values.put("countrycode", countryCode);
                        // SQLiteDatabase.insert returns -1 on failure instead of throwing, so a
                        // row that cannot be inserted is passed over and the loop continues.
                        db.insert(LocalDBHelper.TABLE_RECENT_CITY, null, values);
                    }
                    db.close();
                }
            }
            cursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            LLog.record("DatabaseCopyer::copyRecentCityList", "[Exception] " + ex.toString());
        }
    }

    /**
     * Unlike the private overload, this writes one city through the provider at CONTENT_URI rather
     * than into the local table; the parameters come in the order cityId, countryCode, cityName.
     */
    public void copyRecentCityList(final String cityId, final String countryCode, final String cityName) {
        ContentValues values = new ContentValues();
        values.put("cityid", cityId);
        values.put("cityname", cityName);
        values.put("countrycode", countryCode);
        resolver.insert(WeatherDB.CityListRecentProvider.CONTENT_URI, values);
    }
}

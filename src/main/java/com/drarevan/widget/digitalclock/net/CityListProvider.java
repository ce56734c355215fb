/*
 * Keeps city search results in memory and serves them through a content resolver. Insert adds one
 * entry built from the ContentValues keys cityid, cityname, country and countrycode. Query copies
 * every stored entry into a fresh MatrixCursor. Delete empties the whole list. The list is static,
 * so all instances of the provider in the process share it. Query registers its URI for
 * notifications, so the notifyChange calls in delete and update refresh any open cursors.
 */
package com.drarevan.widget.digitalclock.net;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.galdador.android.widget.digitalclock2.debug.LLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CityListProvider extends ContentProvider {

    /**
     * Holds entries in insertion order, and that order becomes the order of rows in query.
     */
    private static final List<WeatherCityOnlineList> cityList;

    static {
        cityList = Collections
                .synchronizedList(new ArrayList<WeatherCityOnlineList>());
    }

    public CityListProvider() {

    }

    @Override
    public synchronized int delete(Uri uri, String selection,
            String[] selectionArgs) {
        // Ignores selection and clears every entry, yet always reports 0 rows deleted.
        cityList.clear();
        getContext().getContentResolver().notifyChange(uri, null);
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/vnd.clockwidget.citysearch";
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {

        if (null == values) {
            // Null values store nothing and make the method return null instead of the URI.
            uri = null;
        } else {
            String cityId = values.getAsString("cityid");
            String cityName = values.getAsString("cityname");
            String country = values.getAsString("country");
            String countryCode = values.getAsString("countrycode");
            // A missing key gives a null field, because getAsString returns null for absent keys.
            cityList.add(new WeatherCityOnlineList(cityId, cityName, country,
                    countryCode));
        }
        return uri;
    }

    @Override
    public boolean onCreate() {
        LLog.log("CityListProvider::onCreate");
        return true;
    }

    @Override
    public synchronized Cursor query(Uri url, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        assert url.getPathSegments().isEmpty();
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "cityid",
                "cityname", "country", "countrycode" });

        final int N = cityList.size();
        for (int i = 0; i < N; ++i) {
            WeatherCityOnlineList cityOnlineList = cityList.get(i);
            // The _id is the list position: with three entries the ids are 0, 1 and 2. They
            // restart at 0 after delete clears the list.
            cursor.addRow(new Object[] { Integer.valueOf(i),
                    cityOnlineList.cityId, cityOnlineList.cityName,
                    cityOnlineList.country, cityOnlineList.countryCode, });
        }
        cursor.setNotificationUri(getContext().getContentResolver(), url);
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values,
            String selection, String[] selectionArgs) {
        assert uri.getPathSegments().size() == 1;
        // Changes no data; it only notifies observers and reports one row.
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }
}

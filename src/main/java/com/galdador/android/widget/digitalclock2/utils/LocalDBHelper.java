/*
 * Provides a single process-wide SQLiteOpenHelper for the widget's weather database, which ships
 * as an asset and is copied into place instead of being built by SQL. The first getInstance call
 * constructs the helper, and the constructor's createDataBaseAfterCtor copies the asset when no
 * database file exists, then imports per-widget settings if a weather.db file is present and
 * starts a background recent-city copy through DatabaseCopyer. openDataBase opens the copied file
 * read-only and falls back to a fresh copy if that fails. DB_LOCK is the shared monitor other
 * classes hold while writing.
 */
package com.galdador.android.widget.digitalclock2.utils;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import com.galdador.android.widget.digitalclock2.DigitalAppWidgetProvider;
import com.galdador.android.widget.digitalclock2.R;
import com.galdador.android.widget.digitalclock2.clockwidget.ClockWeatherWidgetInfo;
import com.galdador.android.widget.digitalclock2.debug.LLog;
import com.galdador.android.widget.digitalclock2.globalsetting.ClockPreference;
import com.galdador.android.widget.digitalclock2.globalsetting.SyncManager;
import com.galdador.android.widget.digitalclock2.net.JudgeNetwork;
import com.galdador.android.widget.digitalclock2.net.WeatherInfoUpdater;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalDBHelper extends SQLiteOpenHelper {

    /**
     * Databases stamped with an older version go through onUpgrade; only an upgrade from version 2
     * changes the schema.
     */
    public static final int DATABASE_VERSION = 3;
    /**
     * A zero-length array used only as a monitor object for synchronized blocks; DatabaseCopyer
     * holds it around its writes to TABLE_RECENT_CITY.
     */
    public static final boolean[] DB_LOCK = new boolean[0];
    public static final String TABLE_WEATHER_INFO = "WeatherInfo";
    public static final String TABLE_RECENT_CITY = "RecentCityList";

    private Context ctx;
    /**
     * Read-only handle opened by openDataBase, separate from the handles SQLiteOpenHelper manages
     * itself; close releases it.
     */
    private SQLiteDatabase localDataBase = null;
    /**
     * If a file with this name exists on the first-run path, copyAcerPreference imports from it;
     * it is opened read-only and only its city table is queried.
     */
    private static String ACER_DATABASE_NAME = "weather.db";
    /**
     * Used both as the asset name and as the on-device file name, so copyDataBase reads and writes
     * under the same name.
     */
    private static String DATABASE_NAME = "drarevan_weather_widget.db";

    private static volatile LocalDBHelper mInstance = null;
    public static LocalDBHelper getInstance(Context context) {

        // Double-checked locking on the volatile field; the application context is kept so the
        // singleton holds no Activity.
        if(mInstance == null) {
            synchronized (LocalDBHelper.class) {
                if(mInstance == null) {
                    mInstance = new LocalDBHelper(context.getApplicationContext());
                }
            }
        }
        return mInstance;
    }

    /**
     * Set once the database file is known to exist or has just been copied; openDataBase only
     * opens when it is set and clears it to force a recopy.
     */
    private boolean execCreateDb = false;

    private LocalDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        ctx = context.getApplicationContext();
        createDataBaseAfterCtor();
        LLog.log("LocalDBHelper");
    }

    /**
     * True while copyDataBase is writing; a nested call during that time returns without copying.
     */
    private boolean exactDb = false;

    private synchronized void createDataBaseAfterCtor() {

        // The file check runs at most once per helper unless openDataBase clears the flag.
        if(!execCreateDb) {
            File file = ctx.getDatabasePath(DATABASE_NAME);
            if (!file.exists()) {
                // Opening the database first creates the databases directory, so the asset copy
                // written just after it has a place to land; it is closed before the copy, so the
                // next open reads the copied file.
                this.getWritableDatabase().close();
                try {
                    copyDataBase(ctx, DATABASE_NAME);
                }
                catch (IOException io) {
                    io.printStackTrace();
                }
                // Set even when the asset copy threw, so openDataBase will still try to open
                // whatever file is present.
                execCreateDb = true;
                file = ctx.getDatabasePath(ACER_DATABASE_NAME);
                if (file.exists()) {
                    copyAcerPreference();
                }

                // Runs on AsyncTask's shared serial executor so the constructor does not wait on
                // provider queries; this happens only on the first-time copy path.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        DatabaseCopyer dbCopyer = new DatabaseCopyer(ctx);
                        dbCopyer.syncRecentCityFromWeatherDB(ctx);
                    }
                });
            } else {
                execCreateDb = true;
            }
        }
    }

    /**
     * Empty because the tables come from the copied asset rather than from SQL here; onUpgrade
     * calls it after migrating.
     */
    @Override
    public synchronized void onCreate(SQLiteDatabase sql) {

    }

    @Override
    public synchronized void onUpgrade(SQLiteDatabase sql, int old, int _new) {
        // Switches on the old version only: a version 2 database gains a realfeel TEXT column in
        // TABLE_WEATHER_INFO, and any other old version passes through unchanged.
        switch (old) {
            case 2:
                sql.execSQL("ALTER TABLE " + TABLE_WEATHER_INFO + " ADD realfeel TEXT");
                break;
            default:
                break;
        }
        onCreate(sql);
    }

    @Override
    public synchronized void close() {

        // The read-only handle is closed first, because super.close() only closes the handles the
        // helper opened itself.
        if(localDataBase!=null) {
            localDataBase.close();
            localDataBase = null;
        }
        super.close();
    }

    /**
     * If the read-only open fails, the file is deleted and recopied: execCreateDb is cleared so
     * that createDataBaseAfterCtor copies the asset again.
     */
    public synchronized void openDataBase()  {

        // Java assertions are normally off on Android, so the if below is what actually enforces
        // this precondition.
        assert(execCreateDb);

        if(execCreateDb) {
            // An open handle is reused, so repeated calls do no extra work.
            if (localDataBase == null || !localDataBase.isOpen()) {
                String path = ctx.getDatabasePath(DATABASE_NAME).getPath();
                try {
                    localDataBase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                } catch (SQLException e) {
                    File file = ctx.getDatabasePath(DATABASE_NAME);
                    if (file.exists()) {
                        file.delete();
                    }
                    // Clearing the flag makes createDataBaseAfterCtor treat the file as missing
                    // and copy the asset again; localDataBase is not reopened in this call, so it
                    // stays unset until openDataBase runs again.
                    execCreateDb = false;
                    createDataBaseAfterCtor();
                }

            }
        }
    }

    /**
     * Streams the asset over the database file in 1024-byte chunks; read returns -1 at end of
     * stream, which ends the loop.
     */
    private synchronized void copyDataBase(Context ctx, String dbName) throws IOException {

        if (!exactDb) {
            exactDb = true;
            InputStream myInput = ctx.getAssets().open(dbName);
            String outFileName = ctx.getDatabasePath(dbName).getPath();
            OutputStream myOutput = new FileOutputStream(outFileName);

            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            myOutput.close();
            myInput.close();

            exactDb = false;
        }
    }

    // ===========================================================
    // Private Methods
    // ===========================================================
    private synchronized void copyAcerPreference() {
        // Runs only when DigitalAppWidgetProvider widgets already exist; for each one it moves the
        // city, interval, scale and last weather values from two preference files and the
        // weather.db city table into ClockPreference settings and one WidgetWeatherProvider row.
        String acerCityDBPath = ctx.getDatabasePath(ACER_DATABASE_NAME).getPath();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(ctx);
        int[] prevWidgetIds = widgetManager.getAppWidgetIds(new ComponentName(ctx, DigitalAppWidgetProvider.class));
        int N = prevWidgetIds.length;
        if (N > 0) {
            SharedPreferences acerPref = ctx.getSharedPreferences("com.android.widget.DigitalAppWidgetConfigureActivity", Context.MODE_PRIVATE);//acer original preference db
            SharedPreferences acerConfPref = ctx.getSharedPreferences("com.galdador.android.widget.digitalclock2", Context.MODE_PRIVATE);//acer global setting preference db
            ClockPreference pref = ClockPreference.getInstance();
            SyncManager sync = SyncManager.getInstance();
            SQLiteDatabase acerCityDB = null;
            try {
                acerCityDB = SQLiteDatabase.openDatabase(acerCityDBPath, null, SQLiteDatabase.OPEN_READONLY);
            } catch (SQLiteException e) {
                // If the city table cannot be opened, nothing is imported for any widget.
                return;
            }
            int acerUpdateInterval = 0;
            // The default of 10800000 stays when TempInterval holds a value outside 0 to 5; 0
            // (never) later means no alarm is set.
            int copyInterval = 10800000;
            int widgetId = 0;
            //get auto update interval
            acerUpdateInterval = acerConfPref.getInt("TempInterval", 0);
            switch (acerUpdateInterval) {
                case 0: //60min
                    copyInterval = 3600000;
                    break;
                case 1: //3hr
                    copyInterval = 10800000;
                    break;
                case 2: //6hr
                    copyInterval = 21600000;
                    break;
                case 3: //12hr
                    copyInterval = 43200000;
                    break;
                case 4: //24hr
                    copyInterval = 86400000;
                    break;
                case 5: //never
                    copyInterval = 0;
                    break;
            }

            //get temp scale
            int tempScale = acerConfPref.getInt("TempScale",
                    SysInfoProvider.useFahrenheitDefault(SysInfoProvider.getLocalCountryCode()) ? 0 : 1);

            // The network state is checked once and stored for every widget as UPDATE_SUCCESS.
            boolean hasInternetConnection = JudgeNetwork.getInstance().checkNetwork(ctx);

            // The two arrays are parallel: entry j of the first is the preference prefix read and
            // entry j of the second is the column written.
            String[] ACER_TEMP_PREF_NAMES = new String[]{
                    "prefix_currenttemp_",
                    "prefix_hightemp_",
                    "prefix_lowtemp_"
            };
            String[] DRAREVAN_TEMP_NAMES = new String[]{
                    "todaytemp",
                    "firsthightemp",
                    "firstlowtemp"
            };

            ContentResolver resolver = ctx.getContentResolver();
            try {
                for (int i = 0; i < N; i++) {
                    ContentValues values = new ContentValues();
                    widgetId = prevWidgetIds[i];
                    String cityId = null;
                    String cityName = null;
                    // A stored -1 means the widget followed the device location: it gets
                    // DYNAMIC_LOCATION, the stored dynamic city name or the local string, and the
                    // local country code.
                    int acercid = acerPref.getInt("prefix_cityid_" + widgetId, -1);
                    if (-1 == acercid) {
                        cityId = WeatherInfoUpdater.DYNAMIC_LOCATION;
                        cityName = acerPref.getString("prefix_dynamic_city_", ctx.getString(R.string.local));
                        //get local countryCode.
                        pref.putPreferenceString(ctx, widgetId, ClockPreference.DISPLAY_COUNTRY_CODE, SysInfoProvider.getLocalCountryCode());
                    } else {
                        cityName = acerPref.getString("prefix_city_" + widgetId, ctx.getString(R.string.local));

                        // The stored number is a row _id in the city table, and that row's
                        // citycode becomes the city id.
                        Cursor c = acerCityDB.query("city", new String[]{"citycode"}, "_id=?", new String[]{String.valueOf(acercid)}, null, null, null);
                        c.moveToFirst();
                        if (c.getCount() > 0) {
                            cityId = c.getString(0);
                            c.close();
                        } else {
                            // A widget whose stored city id has no matching row is skipped with
                            // nothing saved.
                            c.close();
                            continue;
                        }
                    }

                    LLog.log("get city name ((" + cityName + ")) in widget id::" + widgetId + ", default ((" + ctx.getString(R.string.local) + "))" + "acer cityId::" + acercid);
                    //copy city name
                    values.put("cityname", cityName);
                    //copy city id
                    pref.putPreferenceString(ctx, widgetId, ClockPreference.DISPLAY_CITY_ID, cityId);
                    // The preference keeps cityId as read, while the provider row gets the value
                    // from WeatherInfoUpdater.getRealCityId.
                    values.put("cityid", WeatherInfoUpdater.getRealCityId(cityId));
                    //save city name
                    pref.putPreferenceString(ctx, widgetId, ClockPreference.DISPLAY_CITY_NAME, cityName);
                    //save sync interval
                    pref.putPreferenceInt(ctx, widgetId, ClockPreference.AUTO_SYNC_INTERVAL_PREFIX, copyInterval);
                    //clear new widget
                    pref.putPreferenceBoolean(ctx, widgetId, ClockPreference.NEW_WIDGET, false);
                    //save scale
                    pref.putPreferenceInt(ctx, widgetId, ClockPreference.TEMPERATURE_SCALE_PREFIX, tempScale);
                    //save network valid.
                    pref.putPreferenceBoolean(ctx, widgetId, ClockPreference.UPDATE_SUCCESS, hasInternetConnection);
                    //set alarm
                    if (copyInterval != 0) {
                        // No alarm is set for an interval of 0, so those widgets are not synced
                        // automatically.
                        sync.setAlarm(ctx, widgetId, copyInterval);
                    }

                    //copy other
                    //weather icon
                    values.put("todayweathericonpath", String.valueOf(acerPref.getInt("prefix_icon_" + acercid, 1)));

                    //forecast url
                    String s = acerPref.getString("prefix_today_forecast_url" + acercid, "");
                    values.put("todayweatherurl", s);

                    int len = ACER_TEMP_PREF_NAMES.length;
                    for (int j = 0; j < len; ++j) {
                        //get temp.
                        s = acerPref.getString(ACER_TEMP_PREF_NAMES[j] + acercid, "\u00B0");
                        // Drops the last character: "72°" becomes "72" and the default "°" becomes
                        // empty; end is clamped at 0 so an empty stored string stays empty instead
                        // of throwing.
                        int end = s.length() - 1;
                        if (end < 0) end = 0;
                        s = s.substring(0, end);
                        values.put(DRAREVAN_TEMP_NAMES[j], s);
                    }

                    resolver.insert(WeatherDB.WidgetWeatherProvider.CONTENT_URI, values);
                }

                acerCityDB.close();

                // Every widget is redrawn once, after all rows are written; an exception for any
                // widget skips the remaining widgets and the redraw.
                ClockWeatherWidgetInfo.getInstance().updateAll(ctx);
            } catch (Exception ex) {
                ex.printStackTrace();
                LLog.record("LocalDBHelper::copyAcerPreference", "[Exception] " + ex.toString());
            }
        }
    }
}

/*
 * Builds the home-screen views for every instance of the clock-weather widget and pushes them out.
 * It draws digit images for the time, a date line with optional festival and lunar entries, and a
 * layered weather icon that can be animated. One shared instance keeps per-widget caches of the
 * last weather icon and background, plus a set of widget ids waiting for an update, and most entry
 * points lock on that instance. Each public update entry ends in the private nine-argument
 * updateWidgetById. That method rebuilds a fresh RemoteViews, draws cached weather from the
 * content provider, may start an asynchronous weather refresh, then fills in the time, alarm, date
 * and daylight fields before handing the views to AppWidgetManager. Per-widget settings come from
 * ClockPreference, and the weather path writes each city's offset and daylight flag back there for
 * the later time-zone lookup.
 */
package com.galdador.android.widget.digitalclock2.clockwidget;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.drarevan.widget.digitalclock.DigitalAppWidgetProvider;
import com.galdador.android.widget.digitalclock2.R;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.FestivalEngine;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.FestivalObject;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.LunarCalendar;
import com.galdador.android.widget.digitalclock2.debug.LLog;
import com.galdador.android.widget.digitalclock2.globalsetting.ClockPreference;
import com.galdador.android.widget.digitalclock2.globalsetting.ClockSettings;
import com.galdador.android.widget.digitalclock2.globalsetting.SyncManager;
import com.galdador.android.widget.digitalclock2.net.WeatherInfoUpdater;
import com.galdador.android.widget.digitalclock2.net.WeatherLocationListener;
import com.galdador.android.widget.digitalclock2.net.WeatherNetWorkPosition;
import com.galdador.android.widget.digitalclock2.utils.AnimType;
import com.galdador.android.widget.digitalclock2.utils.SysInfoProvider;
import com.galdador.android.widget.digitalclock2.utils.UnitConverter;
import com.galdador.android.widget.digitalclock2.utils.WeatherDB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

public class ClockWeatherWidgetInfo {
    /**
     * The deprecated Date(year, month, day) constructor counts years from 1900, so updateByDayById
     * subtracts this from the calendar year before building the date.
     */
    private final static int DATE_START_YEAR = 1900;

    private static ClockWeatherWidgetInfo mInstance = null;
    /**
     * Cached default zone used as the fallback offset and for system daylight checks; only
     * updateAll(Context) refreshes it, so other paths keep the zone seen at class load or at the
     * last bulk update.
     */
    private static TimeZone defTz = TimeZone.getDefault();

    private final int[] ANIMATION_SOURCE = {
            1,  2,  3,  4,  5,  6,  7,  8,  11, 12,
            13, 14, 15, 16, 17, 18, 19, 20, 21, 22,
            23, 24, 25, 26, 29, 30, 31, 32, 33, 34,
            35, 36, 37, 38, 39, 40, 41, 42, 43, 44};
    private final int ANIMATION_LENGTH = ANIMATION_SOURCE.length;
    private int animationIndex = 0;

    /**
     * Package name and activity class name for the explicit intent that setLaunchCalendar puts on
     * the date area.
     */
    private final String[] CALENDAR_ACTIVITY = {"com.google.android.calendar",
            "com.android.calendar.AllInOneActivity"};

    /**
     * Calendar field used to read the hour; updateInfo sets it on every render from the system
     * 24-hour setting, so it must run before updateByHourById reads it.
     */
    private int hourFormat = Calendar.HOUR;

    private ClockPreference clockPref            = ClockPreference.getInstance();
    private SyncManager syncManager              = SyncManager.getInstance();
    /**
     * Per-widget id of the last background drawable shown; setWeatherImage uses it to play the
     * background animation only when the background actually changes.
     */
    private Hashtable<Integer, Integer> weatherBackground = null;
    /**
     * Per-widget last weather icon code, written by setWeatherImage; a matching code on the next
     * render makes the icon static instead of replaying its animation.
     */
    private Hashtable<Integer, Integer> weatherIconTable = null;
    /**
     * Widget ids whose periodic sync alarm was cancelled by addPedding; the pending-update methods
     * re-arm the alarm and remove the id once the widget is redrawn.
     */
    private HashSet<Integer> peddingUpdate = null;

    /**
     * Stores one boolean per-widget setting under the given key prefix; it does not redraw the
     * widget.
     */
    public void saveSetting(Context context, int appWidgetId, String prefix,
            boolean value) {
        clockPref.putPreferenceBoolean(context, appWidgetId, prefix, value);
    }

    /**
     * Creates a new view tree from the widget layout and binds the tap targets. Hour and minute
     * digits open settings, the update button, festival line and lunar line send broadcasts to the
     * provider, and the date block opens the calendar. The weather link is bound later, only when
     * weather data exists.
     */
    public RemoteViews getWidgetRemoteViews(Context context, int appWidgetId) {
        RemoteViews clockWidget = new RemoteViews(context.getPackageName(),
                R.layout.layout_clock_widget);
        setLaunchSetting(context, clockWidget, appWidgetId, R.id.hour_part, R.id.min_part);
        setTapAction(context, clockWidget, appWidgetId,
                DigitalAppWidgetProvider.MANUAL_UPDATE_WEATHER, R.id.btn_update);
        setLaunchCalendar(context, clockWidget, appWidgetId,
                R.id.layout_date_information);
        setTapAction(context, clockWidget, appWidgetId,
                DigitalAppWidgetProvider.TAP_ON_FESTIVAL, R.id.layout_commemoration);
        setTapAction(context, clockWidget, appWidgetId,
                DigitalAppWidgetProvider.TAP_ON_LUNAR_CALENDAR, R.id.layout_lunar_cal);

        return clockWidget;
    }

    /**
     * Selects which date line gets the scrolling layout on this render; NONE leaves both the
     * festival and lunar lines static.
     */
    public enum MarqueeType {
       LUNAR_CAL, FESTIVAL, NONE
    }

    /**
     * The constructor is private so that the only way to get an instance is getInstance; the three
     * caches start empty and are filled as widgets render.
     */
    private ClockWeatherWidgetInfo() {
        weatherBackground = new Hashtable<Integer, Integer>();
        weatherIconTable = new Hashtable<Integer, Integer>();
        peddingUpdate = new HashSet<Integer>();
    }

    /**
     * Singleton
     */
    public static ClockWeatherWidgetInfo getInstance() {
        // Creation is locked on the class object so two threads cannot both see null and build
        // separate instances with separate caches.
        synchronized (ClockWeatherWidgetInfo.class) {
            if (mInstance == null) {
                mInstance = new ClockWeatherWidgetInfo();
            }
        }
        return mInstance;
    }

    /**
     * Forgets a deleted widget by removing its stored settings and cancelling its sync alarm; the
     * in-memory icon and background caches keep their entries.
     */
    public synchronized void removeId(Context context, int appWidgetId) {
        clockPref.removeSetting(context, appWidgetId);
        syncManager.removeAlarm(context, appWidgetId);
    }

    /**
     * Finds the widgets that show a city whose weather was just fetched. Both ids are first
     * reduced with getRealCityId, and widgets whose reduced id matches are returned.
     */
    public synchronized ArrayList<Integer> getWidgetIdListFromCityId(Context context,
            String cityId, String cityName) {
        ArrayList<Integer> result = new ArrayList<Integer>();
        boolean origDynamic = WeatherInfoUpdater.isDynamicCityId(cityId);
        String updateCityId = WeatherInfoUpdater.getRealCityId(cityId);

        int[] widgetIdsSet = getWidgetIds(context);
        for (int appWidgetId : widgetIdsSet) {
            String mappedCityId = clockPref.getPreferenceString(context,
                    appWidgetId, ClockPreference.DISPLAY_CITY_ID,
                    WeatherInfoUpdater.DYNAMIC_LOCATION);

            boolean currDynamic = WeatherInfoUpdater.isDynamicCityId(mappedCityId);
            mappedCityId = WeatherInfoUpdater.getRealCityId(mappedCityId);
            if (updateCityId.equals(mappedCityId)) {
                result.add(appWidgetId);
            } else if (origDynamic && currDynamic) {
                result.add(appWidgetId);
                clockPref.putPreferenceString(context,
                        appWidgetId, ClockPreference.DISPLAY_CITY_ID, cityId);
                clockPref.putPreferenceString(context,
                        appWidgetId, ClockPreference.DISPLAY_CITY_NAME, cityName);
            }
        }

        return result;
    }

    /**
     * Reports whether any widget other than widgetId shows the same reduced city id. It returns
     * true on the first match and false when widgetId is the only installed widget or none share
     * the city.
     */
    public synchronized boolean checkCityIdBesideWidget(Context context, int widgetId) {
        boolean result = false;
        String cityId = clockPref.getPreferenceString(context,
                widgetId, ClockPreference.DISPLAY_CITY_ID,
                WeatherInfoUpdater.DYNAMIC_LOCATION);
        cityId = WeatherInfoUpdater.getRealCityId(cityId);

        int[] widgetIdsSet = getWidgetIds(context);
        for (int appWidgetId : widgetIdsSet) {
            if (widgetId != appWidgetId) {
                String mappedCityId = clockPref.getPreferenceString(context,
                        appWidgetId, ClockPreference.DISPLAY_CITY_ID,
                        WeatherInfoUpdater.DYNAMIC_LOCATION);
                mappedCityId = WeatherInfoUpdater.getRealCityId(mappedCityId);
                if (cityId.equals(mappedCityId)) {
                    return true;
                }
            }
        }

        return result;
    }

    /**
     * Queues a widget for a deferred update and cancels its periodic alarm; the alarm comes back
     * through addSyncInterval once the pending update runs.
     */
    public synchronized void addPedding(Context context, int appWidgetId) {
        // The set has its own lock in addition to the instance lock, and each pending-set method
        // takes the instance lock first, then this one.
        synchronized (peddingUpdate) {
            peddingUpdate.add(appWidgetId);
            syncManager.removeAlarm(context, appWidgetId);
        }
    }

    public synchronized void updateAllPedding(Context context) {
        synchronized (peddingUpdate) {
            // The loop walks a clone because it removes entries from peddingUpdate, and changing a
            // HashSet while iterating over it directly would throw
            // ConcurrentModificationException.
            HashSet<Integer> tempArray = (HashSet<Integer>) peddingUpdate.clone();
            for (Integer appWidgetId : tempArray) {
                // This overload requests a weather refresh without the loading indicator or sync
                // flag, then the id leaves the queue and its alarm interval is set again.
                updateWidgetById(context, appWidgetId, false, false);
                peddingUpdate.remove(appWidgetId);
                addSyncInterval(context, appWidgetId);
            }
        }
    }

    /**
     * Redraws every widget for the given time without fetching weather, for example on a minute
     * tick. The same Calendar is reused for each widget, and its time zone is reset per widget
     * inside the update.
     */
    public synchronized void updateAll(Context context, Calendar cal) {
        int[] widgetIdsSet = getWidgetIds(context);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        for (int appWidgetId : widgetIdsSet) {
            updateWidgetById(widgetManager, context, appWidgetId, cal,
                    false, false, false, true, MarqueeType.NONE);
        }
    }

    /**
     * Full refresh of every widget. It reloads the default time zone, re-arms alarms for queued
     * widgets and asks each widget to fetch new weather.
     */
    public synchronized void updateAll(Context context) {
        defTz = TimeZone.getDefault();

        int[] widgetIdsSet = getWidgetIds(context);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        Calendar cal = Calendar.getInstance();

        synchronized (peddingUpdate) {
            for (int appWidgetId : widgetIdsSet) {
                Integer widgetIdObj = appWidgetId;
                // A queued widget gets its alarm back and leaves the queue before its update,
                // because the weather fetch below replaces the deferred one.
                if (peddingUpdate.contains(widgetIdObj)) {
                    addSyncInterval(context, appWidgetId);
                    peddingUpdate.remove(widgetIdObj);
                }
                updateWidgetById(widgetManager, context, appWidgetId, cal,
                        true, false, false, true, MarqueeType.NONE);
            }
        }
    }

    /**
     * Redraws one widget with no weather fetch and doAnimate false, so the weather icon is shown
     * in its still layout.
     */
    public synchronized void updateWidgetAtBoot(Context context, int appWidgetId) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        updateWidgetById(widgetManager, context, appWidgetId,
                Calendar.getInstance(), false, false, false, false, MarqueeType.NONE);
    }

    /**
     * Redraws one widget with animation allowed but without fetching weather, then logs free
     * memory and the widget id.
     */
    public synchronized void updateWidgetById(Context context, int appWidgetId) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        updateWidgetById(widgetManager, context, appWidgetId,
                Calendar.getInstance(), false, false, false, true, MarqueeType.NONE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        // availMem is in bytes, so dividing by 1048576 gives whole megabytes; for example
        // 3221225472 bytes logs as 3072.
        long availableMegs = mi.availMem / 1048576L;
        LLog.record("ClockWeatherWidgetInfo::updateWidgetById", "availableMegs: " + availableMegs);
        LLog.record("ClockWeatherWidgetInfo::updateWidgetById", "appWidgetId: " + appWidgetId);
    }

    /**
     * Redraws one widget and starts a weather fetch, passing showError and needSync through to
     * updateWeather; with showError set, the loading icon replaces the update button until the
     * next render.
     */
    public synchronized void updateWidgetById(Context context,
            int appWidgetId, boolean showError, boolean needSync) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long availableMegs = mi.availMem / 1048576L;
        LLog.record("ClockWeatherWidgetInfo::updateWidgetById", "availableMegs: " + availableMegs);
        LLog.record("ClockWeatherWidgetInfo::updateWidgetById",
                "appWidgetId: " + appWidgetId +
                ", showError: " + showError +
                ", needSync: " + needSync);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        updateWidgetById(widgetManager, context, appWidgetId,
                Calendar.getInstance(), true, showError, needSync, true, MarqueeType.NONE);
    }

    /**
     * Same redraw as the two-argument form, but the chosen date line uses the scrolling layout;
     * for example FESTIVAL makes only the festival line scroll.
     */
    public synchronized void updateWidgetById(Context context,
            int appWidgetId, MarqueeType marquee) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long availableMegs = mi.availMem / 1048576L;
        LLog.record("ClockWeatherWidgetInfo::updateWidgetById", "availableMegs: " + availableMegs);
        LLog.record("ClockWeatherWidgetInfo::updateWidgetById", "appWidgetId: " + appWidgetId);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        updateWidgetById(widgetManager, context, appWidgetId,
                Calendar.getInstance(), false, false, false, true, marquee);
    }

    /**
     * Called when new weather data for this widget has been stored. It marks the last update as
     * successful so the error icon is hidden.
     */
    public synchronized void updateWidgetByIdFromWeather(Context context,
            int appWidgetId) {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        long availableMegs = mi.availMem / 1048576L;
        LLog.record("ClockWeatherWidgetInfo::updateWidgetByIdFromWeather", "availableMegs: " + availableMegs);
        LLog.record("ClockWeatherWidgetInfo::updateWidgetByIdFromWeather", "appWidgetId: " + appWidgetId);
        clockPref.putPreferenceBoolean(context, appWidgetId,
                ClockPreference.UPDATE_SUCCESS, true);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // Dropping the cached icon makes the next comparison see no previous code, so the weather
        // icon animates even when the new code equals the old one.
        weatherIconTable.remove(appWidgetId);
        updateWidgetById(widgetManager, context, appWidgetId,
                Calendar.getInstance(), false, false, false, true, MarqueeType.NONE);
    }

    /**
     * Redraws every widget with still weather images after a 100 ms pause. The pause runs while
     * the instance lock is held, and an interruption is only logged before the redraw goes on.
     */
    public synchronized void updateAlarmIcon(Context context) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int[] widgetIdsSet = getWidgetIds(context);
        for (int appWidgetId : widgetIdsSet) {
            updateWidgetAtBoot(context, appWidgetId);
        }
    }

    /**
     * Maps a weather icon code to a flat array of pairs: an AnimType layout id, then the drawable
     * shown inside it. setWeatherImage reads the array two entries at a time, so each branch must
     * keep an even length.
     */
    private int[] getResourceIdArray(Context context, int weatherIcon, boolean isStatic) {
        int[] result;
        // Code 1 pairs the status image with a separate fixed drawable that fades in after it.
        if (1 == weatherIcon) {
            result = new int[] {
                        AnimType.RAISE_AND_SHINE.getId(isStatic),
                        UnitConverter.getStatus(context, weatherIcon),
                        AnimType.FOUR_SEC_FADE_IN_AFTER_FOUR_SEC.getId(isStatic),
                        R.drawable.weather_icon_01
                    };
        } else if (2  == weatherIcon ||
                   3  == weatherIcon ||
                   4  == weatherIcon ||
                   5  == weatherIcon ||
                   6  == weatherIcon ||
                   34 == weatherIcon ||
                   35 == weatherIcon ||
                   36 == weatherIcon ||
                   37 == weatherIcon ||
                   38 == weatherIcon) {
            // Codes in this group add an extra image from getAttachedResId that fades in over the
            // status image.
            result = new int[] {
                        AnimType.RAISE.getId(isStatic),
                        UnitConverter.getStatus(context, weatherIcon),
                        AnimType.TWO_SEC_FADE_IN_AFTER_FOUR_SEC.getId(isStatic),
                        UnitConverter.getAttachedResId(weatherIcon)
                    };
        } else if (7  == weatherIcon ||
                   8  == weatherIcon) {
            // Codes 7 and 8 show only the status image, with one layout pair.
            result = new int[] {
                        AnimType.SCALE_AND_TRANS.getId(isStatic),
                        UnitConverter.getStatus(context, weatherIcon)
                    };
        } else if (11 == weatherIcon) {
            result = new int[] {
                        AnimType.SCALE_AND_TRANS.getId(isStatic),
                        UnitConverter.getStatus(context, weatherIcon),
                        AnimType.FOG_LAYOUT.getId(isStatic),
                        UnitConverter.getAttachedResId(weatherIcon)
                        };
        } else if (12 == weatherIcon) {
            // Codes 12 and 18 build the rain layers first and the status image last, so the status
            // image lands on a higher layer index than the rain.
            result = new int[] {
                        AnimType.DROP_RAIN1.getId(isStatic),
                        R.drawable.rain_thin,
                        AnimType.DROP_RAIN2.getId(isStatic),
                        R.drawable.rain_thin,
                        AnimType.STATIC_RAIN.getId(isStatic),
                        UnitConverter.getAttachedResId(weatherIcon),
                        AnimType.SCALE_AND_TRANS.getId(isStatic),
                        UnitConverter.getStatus(context, weatherIcon)
                    };
        } else if (13 == weatherIcon ||
                   14 == weatherIcon ||
                   39 == weatherIcon ||
                   40 == weatherIcon) {
            // This branch and the one for code 18 are the largest, each with six pairs, which is
            // exactly the number of image layers (0 to 5) that setWeatherImage fills. A longer
            // array would ask for a layer id that getIdentifier cannot find.
            result = new int[] {
                        AnimType.RAISE.getId(isStatic),
                        UnitConverter.getStatus(context, weatherIcon),
                        AnimType.FOUR_SEC_FADE_IN_AFTER_FOUR_SEC_RAIN.getId(isStatic),
                        R.drawable.rain_thin,
                        AnimType.ANOTHER_FOUR_SEC_FADE_IN_AFTER_FOUR_SEC_RAIN.getId(isStatic),
                        R.drawable.rain_thin,
                        AnimType.TWO_SEC_FADE_IN_AFTER_FOUR_SEC.getId(isStatic),
                        UnitConverter.getAttachedResId(weatherIcon),
                        AnimType.DROP_RAIN_DELAY_FG1.getId(isStatic),
                        R.drawable.rain1,
                        AnimType.DROP_RAIN_DELAY_FG2.getId(isStatic),
                        R.drawable.rain2
                    };
        } else if (15 == weatherIcon) {
            // Code 15 uses three twinkling flash drawables, one of them twice with different
            // timing, before the status image fades in.
            result = new int[] {
                        AnimType.TWINK_AFTER_2000_MSEC.getId(isStatic),
                        R.drawable.weather_icon_15_bg,
                        AnimType.TWINK_TWICE_AFTER_2200_MSEC.getId(isStatic),
                        R.drawable.weather_icon_15_bg,
                        AnimType.TWINK_ONCE_AFTER_TWO_SEC.getId(isStatic),
                        R.drawable.weather_icon_15_01,
                        AnimType.TWINK_ONCE_AFTER_FOUR_SEC.getId(isStatic),
                        R.drawable.weather_icon_15_02,
                        AnimType.THUNDERSTORM_COULD_FADE_IN.getId(isStatic),
                        UnitConverter.getStatus(context, weatherIcon)
                    };
        } else if (16 == weatherIcon ||
                   17 == weatherIcon ||
                   41 == weatherIcon ||
                   42 == weatherIcon) {
            result = new int[] {
                        AnimType.TWINK_AFTER_SIX_SEC.getId(isStatic),
                        R.drawable.weather_icon_15_bg,
                        AnimType.RAISE.getId(isStatic),
                        UnitConverter.getStatus(context, weatherIcon),
                        AnimType.TWINK_ONCE_AFTER_4300_MSEC.getId(isStatic),
                        R.drawable.weather_icon_15_01,
                        AnimType.TWINK_AFTER_TEN_SEC.getId(isStatic),
                        R.drawable.weather_icon_15_02,
                        AnimType.TWO_SEC_FADE_IN_AFTER_FOUR_SEC.getId(isStatic),
                        UnitConverter.getAttachedResId(weatherIcon)
                    };
        } else if (18 == weatherIcon) {
            result = new int[] {
                        AnimType.DROP_RAIN1.getId(isStatic),
                        R.drawable.rain_thin,
                        AnimType.DROP_RAIN2.getId(isStatic),
                        R.drawable.rain_thin,
                        AnimType.STATIC_RAIN.getId(isStatic),
                        UnitConverter.getAttachedResId(weatherIcon),
                        AnimType.SCALE_AND_TRANS.getId(isStatic),
                        UnitConverter.getStatus(context, weatherIcon),
                        AnimType.DROP_RAIN_FG1.getId(isStatic),
                        R.drawable.rain1,
                        AnimType.DROP_RAIN_FG2.getId(isStatic),
                        R.drawable.rain2
                    };
        } else if (19 == weatherIcon) {
            result = new int[] {
                        AnimType.FOUR_SEC_FADE_IN_AND_TRANS.getId(isStatic),
                        UnitConverter.getStatus(context, weatherIcon)
                    };
        } else if (20 == weatherIcon ||
                   21 == weatherIcon ||
                   43 == weatherIcon) {
            result = new int[] {
                        AnimType.RAISE.getId(isStatic),
                        UnitConverter.getStatus(context, weatherIcon),
                        AnimType.FOUR_SEC_TRANS_AFTER_FOUR_SEC.getId(isStatic),
                        R.drawable.cloud_06
                    };
        } else if (22 == weatherIcon ||
                   24 == weatherIcon ||
                   25 == weatherIcon ||
                   26 == weatherIcon ||
                   29 == weatherIcon) {
            result = new int[] {
                        AnimType.FOUR_SEC_FADE_IN.getId(isStatic),
                        UnitConverter.getStatus(context, weatherIcon),
                        AnimType.FOUR_SEC_FADE_IN_AFTER_FOUR_SEC.getId(isStatic),
                        UnitConverter.getAttachedResId(weatherIcon),
                        AnimType.DROP_SNOW_FG1.getId(isStatic),
                        R.drawable.snow1,
                        AnimType.DROP_SNOW_FG2.getId(isStatic),
                        R.drawable.snow2
                    };
        } else if (23 == weatherIcon ||
                   44 == weatherIcon) {
            result = new int[] {
                        AnimType.RAISE.getId(isStatic),
                        UnitConverter.getStatus(context, weatherIcon),
                        AnimType.FOUR_SEC_FADE_IN_AFTER_FOUR_SEC_BOTTOM.getId(isStatic),
                        R.drawable.snow1,
                        AnimType.TWO_SEC_FADE_IN_AFTER_FOUR_SEC.getId(isStatic),
                        UnitConverter.getAttachedResId(weatherIcon),
                        AnimType.DROP_SNOW_DELAY_FG1.getId(isStatic),
                        R.drawable.snow1,
                        AnimType.DROP_SNOW_DELAY_FG2.getId(isStatic),
                        R.drawable.snow2
                    };
        } else if (30 == weatherIcon ||
                   31 == weatherIcon) {
            result = new int[] {
                        AnimType.FOUR_SEC_FADE_IN.getId(isStatic),
                        UnitConverter.getStatus(context, weatherIcon),
                        AnimType.FOUR_SEC_FADE_IN_AFTER_FOUR_SEC.getId(isStatic),
                        UnitConverter.getAttachedResId(weatherIcon)
                    };
        } else if (32 == weatherIcon) {
            result = new int[] {
                        AnimType.WIND_BASE.getId(isStatic),
                        UnitConverter.getStatus(context, weatherIcon),
                        AnimType.ROTATE.getId(isStatic),
                        R.drawable.wind_01
                    };
        } else if (33 == weatherIcon) {
            result = new int [] {
                        AnimType.TWINK_STAR1.getId(isStatic),
                        R.drawable.stars1,
                        AnimType.TWINK_STAR2.getId(isStatic),
                        R.drawable.stars2,
                        AnimType.RAISE.getId(isStatic),
                        UnitConverter.getStatus(context, weatherIcon)
                    };
        } else {
            // Any code not listed above gets a single fade-in of its status image; this includes
            // code 0, which showDefaultWidget passes when no weather data exists.
            result = new int[] {AnimType.FOUR_SEC_FADE_IN.getId(isStatic),
                    UnitConverter.getStatus(context, weatherIcon)};
        }
        return result;
    }

    /**
     * The one place where a widget's views are built and pushed. The order matters: weather is
     * drawn before the optional refresh, and the time zone is read after the weather cursor has
     * stored the city offset.
     */
    private synchronized void updateWidgetById(AppWidgetManager widgetManager, Context context,
            int appWidgetId, Calendar cal,
            boolean updateWeather, boolean showError, boolean needSync,
            boolean doAnimate, MarqueeType marquee) {
        // Reads the system's formatted next-alarm string before building the views; updateAlarm
        // shows the alarm icon when this string is not empty.
        String nextAlarm = Settings.System.getString(context.getContentResolver(),
                Settings.System.NEXT_ALARM_FORMATTED);
        // A fresh RemoteViews is built on every render, so no visibility or child view from an
        // earlier render carries over; each section below must set everything it needs.
        RemoteViews views = getWidgetRemoteViews(context, appWidgetId);

        // Cached weather is drawn first; this also hides the loading icon and shows the update
        // button.
        updateWidgetWeatherById(context, views, appWidgetId, doAnimate);

        if (updateWeather) {

            // Showing the loading icon here overrides the hidden state just set while drawing
            // cached weather, so it stays visible until the fetch finishes and the widget is
            // redrawn.
            if (showError) {
                setWeatherLoadingIconVisibility(views, true);
            }
            // The fetch runs asynchronously; this render shows the old data, and the weather
            // update path redraws the widget later.
            updateWeather(context, appWidgetId, showError, needSync);

        }

        // Must run before updateByHourById, because it sets hourFormat, which that method reads.
        updateInfo(context, views);
        TimeZone currTz = getTimeZoneById(context, appWidgetId);
        // Switching the Calendar's zone makes the minute, hour, day and week fields below come out
        // in the widget city's local time rather than the device's.
        cal.setTimeZone(currTz);
        updateAlarm(views, nextAlarm, currTz);
        updateByMinute(context, views, cal);
        updateByHourById(context, views, cal, appWidgetId);
        updateByDayById(context, views, cal, appWidgetId, marquee);
        // Sends the finished view tree to the launcher, replacing the one shown before.
        widgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Binds the settings screen to each given view. The widget id is the PendingIntent request
     * code, so each widget gets its own PendingIntent and its own extra; with a shared code,
     * FLAG_UPDATE_CURRENT would let the last widget's id overwrite the others'.
     */
    private void setLaunchSetting(Context context, RemoteViews widget,
            int appWidgetId, int... layoutId) {
        Intent intent = new Intent(context, ClockSettings.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent =
            PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        for (int id : layoutId) {
            widget.setOnClickPendingIntent(id, pendingIntent);
        }
    }

    /**
     * Opens the calendar app by explicit class name. Request code 0 is shared by all widgets, so
     * they share one PendingIntent and the widget-id extra holds the value from the most recent
     * render.
     */
    private void setLaunchCalendar(Context context, RemoteViews widget,
            int appWidgetId, int... layoutId) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(CALENDAR_ACTIVITY[0], CALENDAR_ACTIVITY[1]);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        PendingIntent pendingIntent =
            PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        for (int id : layoutId) {
            widget.setOnClickPendingIntent(id, pendingIntent);
        }
    }

    /**
     * Each given view sends a broadcast carrying the action and the widget id;
     * SysInfoProvider.getBroadcastIntent builds the PendingIntent.
     */
    private void setTapAction(Context context, RemoteViews widget,
            int appWidgetId, String action, int... layoutId) {
        PendingIntent pendingIntent = SysInfoProvider.getBroadcastIntent(context,
                action, AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        for (int id : layoutId) {
            widget.setOnClickPendingIntent(id, pendingIntent);
        }
    }

    /**
     * Binds a browser-style VIEW intent for the weather page. A null link leaves the views with no
     * click handler. Request code 0 is shared, but the URI is part of intent matching, so widgets
     * with different links still get separate PendingIntents.
     */
    private void setLaunchTodayLink(Context context, RemoteViews widget,
            String link, int... layoutId) {
        if (link != null) {
            Uri uri = Uri.parse(link);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            for (int id : layoutId) {
                widget.setOnClickPendingIntent(id, pendingIntent);
            }
        }
    }

    /**
     * Builds the widget's zone from its stored GMT offset and observed-daylight setting. With
     * nothing stored, the offset defaults to the cached default zone's id and the daylight value
     * to "0"; UnitConverter turns the pair into a TimeZone.
     */
    private TimeZone getTimeZoneById(Context context, int appWidgetId) {
        String cityId = clockPref.getPreferenceString(context,
                appWidgetId, ClockPreference.DISPLAY_CITY_ID,
                WeatherInfoUpdater.DYNAMIC_LOCATION);
        String gmtOffsetString = clockPref.getPreferenceString(context,
                appWidgetId, ClockPreference.DISPLAY_CITY_GMT_OFFSET_PREFIX, defTz.getID());
        String obsString = clockPref.getPreferenceString(context,
                appWidgetId, ClockPreference.DISPLAY_CITY_OBS_DAYLIGHT_PREFIX, "0");

        TimeZone tz = UnitConverter.getTimeZoneByOffset(gmtOffsetString, obsString);

        return tz;
    }

    /**
     * Shows the alarm icon when the system reports a next alarm and hides it when the reported
     * string is empty.
     */
    private void updateAlarm(RemoteViews views, String alarmString, TimeZone currTz) {
        if ("".equals(alarmString)) {
            views.setViewVisibility(R.id.icon_alarm, View.GONE);
        } else {
            views.setViewVisibility(R.id.icon_alarm, View.VISIBLE);
        }
    }

    /**
     * Fills the date block: festival, lunar line, formatted date, week number and daylight label.
     */
    private void updateByDayById(Context context, RemoteViews views,
            Calendar cal, int appWidgetId, MarqueeType marquee) {
        // The Date is built from the calendar's zone-adjusted fields, so the date printed and the
        // festival looked up follow the widget's city rather than the device zone.
        @SuppressWarnings("deprecation")
        Date currDate = new Date(cal.get(Calendar.YEAR) - DATE_START_YEAR,
                cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

        String countryCode = getCountryCode(context, appWidgetId);
        FestivalObject festival = null;
        LLog.log("get country code ((" + countryCode + ")) in widget::" + appWidgetId);
        // Festival lookup runs only with a known country code; with no code, festival stays null
        // and the festival views keep their layout defaults.
        if (countryCode != null && !"".equals(countryCode)) {
            festival = new FestivalEngine(context).getCountryFestival(countryCode, "", currDate);
        }

        // The returned object is the same views instance passed in, so everything written to
        // dateInfoViews ends up in the widget's views.
        RemoteViews dateInfoViews = setCommemorationAndLunarCalendar(context, views, appWidgetId, festival, currDate, marquee);
        String dateFormatString = context.getString(R.string.numeric_date_format);
        // The pattern comes from a string resource and the default locale, so the order of day and
        // month follows the app's translations.
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatString, Locale.getDefault());
        String monthDay = dateFormat.format(currDate);
        dateInfoViews.setTextViewText(R.id.lbl_date, monthDay);
        checkPreference(context, dateInfoViews, appWidgetId, ClockPreference.WEEK_NUM_PREFIX);

        // WEEK_OF_YEAR depends on the Calendar's locale rules for the first day of the week and
        // the minimal days in the first week, so the same date can get different week numbers in
        // different locales.
        String weekNum = context.getString(R.string.clock_week, cal.get(Calendar.WEEK_OF_YEAR));
        dateInfoViews.setTextViewText(R.id.lbl_week_num, weekNum);
        checkDST(context, dateInfoViews, cal, appWidgetId);
    }

    /**
     * Picks one digit image for each place of the hour. In 12-hour mode Calendar.HOUR runs from 0
     * to 11, so 0 becomes 12; in 24-hour mode HOUR_OF_DAY gives 0 to 23, for example 17 becomes
     * the images for 1 and 7.
     */
    private void updateByHourById(Context context, RemoteViews views,
            Calendar cal, int appWidgetId) {
        int hour = cal.get(hourFormat);
        if (Calendar.HOUR == hourFormat) {
            // %Tp is the upper-case am/pm marker from java.util.Formatter, using the default
            // locale.
            String amPmString = String.format("%Tp", cal);
            views.setTextViewText(R.id.lbl_am_pm, amPmString);

            //handle mid-night
            if (hour == 0) {
                hour = 12;
            }
        }

        // Integer division and remainder split the hour: 12 gives 1 and 2, and 9 gives 0 and 9, so
        // a leading zero image is shown.
        views.setImageViewResource(R.id.hour_ten_digit, UnitConverter.getHourImage(hour / 10));
        views.setImageViewResource(R.id.hour_digits, UnitConverter.getHourImage(hour % 10));
    }

    private void updateByMinute(Context context, RemoteViews views, Calendar cal) {
        // Same split as the hour: 45 becomes 4 and 5, and 7 becomes 0 and 7.
        int min = cal.get(Calendar.MINUTE);
        views.setImageViewResource(R.id.min_ten_digit, UnitConverter.getMinImage(min / 10));
        views.setImageViewResource(R.id.min_digits, UnitConverter.getMinImage(min % 10));
    }

    /**
     * Decides whether the "daylight today" label shows. For a location-following widget
     * DaylightSaving.check decides. For a fixed city the stored observed-daylight value decides:
     * if none is stored, the check falls back to the default zone; "0" means no daylight time; any
     * other value shows the label.
     */
    private void checkDST(Context context, RemoteViews views, Calendar cal, int appWidgetId) {
        String cityId = clockPref.getPreferenceString(context,
                appWidgetId, ClockPreference.DISPLAY_CITY_ID,
                WeatherInfoUpdater.DYNAMIC_LOCATION);

        String daylightString = "";
        if (WeatherInfoUpdater.isDynamicCityId(cityId)) {
            daylightString = DaylightSaving.check(context, cal);
        } else {
            // The fallback "-2" means no value is stored. getTimeZoneById falls back to "0" for
            // the same key, so a missing value gives no daylight offset in the time zone but a
            // system-based check for the label.
            String result = clockPref.getPreferenceString(context,
                    appWidgetId, ClockPreference.DISPLAY_CITY_OBS_DAYLIGHT_PREFIX, "-2");

            if ("-2".equals(result)) {
                //set daylight saving field by system
                if (defTz.inDaylightTime(cal.getTime())) {
                    daylightString = context.getString(R.string.daylight_today);
                }
            } else if (!"0".equals(result)) {
                daylightString = context.getString(R.string.daylight_today);
            }
        }

        // An empty string from any branch hides the whole daylight row.
        if ("".equals(daylightString)) {
            views.setViewVisibility(R.id.layout_daylight_saving, View.GONE);
        } else {
            views.setTextViewText(R.id.lbl_daylight_saving, daylightString);
            views.setViewVisibility(R.id.layout_daylight_saving, View.VISIBLE);
        }
    }

    /**
     * Replaces the container's children with one text view. The scrolling layout is used only when
     * this line is the one requested, for example FESTIVAL requested with currType FESTIVAL; every
     * other case uses the static gray layout.
     */
    private void getMarqueeView(Context context, RemoteViews container, int containerId,
            String displayText, MarqueeType marquee, MarqueeType currType) {
        int layoutId = marquee == currType ?
                R.layout.widget_marquee_gray_text : R.layout.widget_static_gray_text;
        // RemoteViews.addView appends, so the old child is removed first to keep one text view per
        // render.
        container.removeAllViews(containerId);
        RemoteViews result = new RemoteViews(context.getPackageName(), layoutId);
        result.setTextViewText(R.id.lbl_display_text, displayText);
        container.addView(containerId, result);
    }

    /**
     * Fills the festival name and image and the lunar date line, then returns the same views
     * instance it received.
     */
    private RemoteViews setCommemorationAndLunarCalendar(Context context,
            RemoteViews mainViews, int appWidgetId, FestivalObject festival, Date currDate, MarqueeType marquee) {
        if (festival != null) {
            int commemImageId = festival.getDrawableId();
            String commemText = festival.getFestivalName();

            // A festival with no name hides the festival line while its image can still show; a
            // drawable id of 0 means no image.
            if (commemText != null && !"".equals(commemText)) {
                mainViews.setViewVisibility(R.id.layout_commemoration, View.VISIBLE);
                getMarqueeView(context, mainViews, R.id.layout_commemoration,
                        commemText, MarqueeType.FESTIVAL, marquee);
            } else {
                mainViews.setViewVisibility(R.id.layout_commemoration, View.GONE);
            }

            if (commemImageId != 0) {
                mainViews.setImageViewResource(R.id.image_commemoration,
                        commemImageId);
                mainViews.setViewVisibility(R.id.image_commemoration, View.VISIBLE);
            } else {
                mainViews.setViewVisibility(R.id.image_commemoration, View.GONE);
            }
        }

        // Visibility and content follow the same rule: the line shows only if the setting is on
        // and the country supports the lunar calendar, and the lunar date is computed only in that
        // case.
        checkPreference(context, mainViews, appWidgetId, ClockPreference.LUNAR_CALENDAR_PREFIX);
        if (getLunarCalendarStatus(context, appWidgetId)) {
            String lunarString = LunarCalendar.getInstance().getDate(currDate);
            getMarqueeView(context, mainViews, R.id.layout_lunar_cal,
                    lunarString, MarqueeType.LUNAR_CAL, marquee);
        }

        return mainViews;
    }

    /**
     * Reads the system 12/24-hour setting on each render and stores the matching Calendar field in
     * hourFormat; the am/pm label is shown only in 12-hour mode.
     */
    private void updateInfo(Context context, RemoteViews views) {
        if (DateFormat.is24HourFormat(context)) {
            hourFormat = Calendar.HOUR_OF_DAY;
            views.setViewVisibility(R.id.lbl_am_pm, View.GONE);
        } else {
            hourFormat = Calendar.HOUR;
            views.setViewVisibility(R.id.lbl_am_pm, View.VISIBLE);
        }
    }

    /**
     * Toggles either the week-number label or the lunar row. Any prefix other than WEEK_NUM_PREFIX
     * is treated as the lunar setting, which also checks country support.
     */
    private void checkPreference(Context context,
            RemoteViews views, int appWidgetId, String prefix) {
        int viewId;
        boolean show;
        if (ClockPreference.WEEK_NUM_PREFIX.equals(prefix)) {
            viewId = R.id.lbl_week_num;
            show = clockPref.getPreferenceBoolean(context, appWidgetId, prefix);
        } else {
            viewId = R.id.layout_lunar_cal;
            show = getLunarCalendarStatus(context, appWidgetId);
        }

        if (show) {
            views.setViewVisibility(viewId, View.VISIBLE);
        } else {
            views.setViewVisibility(viewId, View.GONE);
        }
    }

    /**
     * Combines the user's lunar setting with country support: an enabled setting is still turned
     * off when SysInfoProvider does not support lunar dates for the widget's country.
     */
    private boolean getLunarCalendarStatus(Context context, int appWidgetId) {
        boolean show = clockPref.getPreferenceBoolean(context,
                appWidgetId, ClockPreference.LUNAR_CALENDAR_PREFIX);
        String countryCode = getCountryCode(context, appWidgetId);
        if (!SysInfoProvider.inSupportLunarCalendar(countryCode)) {
            //force disable lunar calendar because it's not support
            show = false;
        }

        return show;
    }

    /**
     * Works out the country used for festivals and lunar support. With a Chinese system language
     * it is the part of the locale string after its first three characters, for example "zh_TW"
     * gives "TW". Otherwise it is the stored code or, if that is empty, the "country" column of
     * the city's weather row.
     */
    private String getCountryCode(Context context, int appWidgetId) {
        String result = clockPref.getPreferenceString(context,
                appWidgetId, ClockPreference.DISPLAY_COUNTRY_CODE, "");

        if (SysInfoProvider.isChineseLang()) {
            result = Locale.getDefault().toString().substring(3);
        } else {
            try {
                if ("".equals(result)) {
                    ContentResolver resolver = context.getContentResolver();
                    String cityId = clockPref.getPreferenceString(context,
                            appWidgetId, ClockPreference.DISPLAY_CITY_ID,
                            WeatherInfoUpdater.DYNAMIC_LOCATION);
                    cityId = WeatherInfoUpdater.getRealCityId(cityId);

                    // The provider is queried with the reduced city id, the same key the weather
                    // drawing uses, so the country follows whichever row is shown for that city.
                    Cursor cursor = resolver.query(WeatherDB.WidgetWeatherProvider.CONTENT_URI,
                            null, "cityid=?", new String[] {cityId}, null);

                    // An empty or null cursor leaves the result empty, which later turns off
                    // festivals and lunar support for this widget.
                    if (cursor != null && cursor.getCount() != 0) {
                        result = getWeatherInfoString(cursor, "country");
                    }

                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Starts an asynchronous weather fetch. Id 0 is AppWidgetManager's invalid widget id, so
     * nothing is fetched for it.
     */
    private synchronized void updateWeather(Context context,
            int appWidgetId, boolean showError, final boolean needSync) {
        if (appWidgetId == 0) {
            return;
        }
        final WeatherInfoUpdater weatherInfoUpdater =
            new WeatherInfoUpdater(context, appWidgetId, showError, needSync);
        String cityId = clockPref.getPreferenceString(context,
                appWidgetId, ClockPreference.DISPLAY_CITY_ID,
                WeatherInfoUpdater.DYNAMIC_LOCATION);
        // A location-following widget fetches weather by coordinates once a fix arrives. A fixed
        // city is fetched directly by its stored id.
        if (WeatherInfoUpdater.isDynamicCityId(cityId)) {
            LLog.record("ClockWeatherWidgetInfo::updateWeather", "call weather network position, dynamic city");
            final WeatherNetWorkPosition wnp = WeatherNetWorkPosition.getInstance();

            // The listener captures the widget's stored city id, which may be a dynamic id, so the
            // updater can match the result back to widgets that follow location.
            final String widgetCityId = cityId;
            WeatherLocationListener loc = new WeatherLocationListener() {

                @Override
                public void onLocationChanged(double latitude, double longitude) {
                    LLog.record("ClockWeatherWidgetInfo::updateWeather::onLocationChanged",
                            "cityId: " + widgetCityId + 
                            ", latitude: " + latitude +
                            ", longitude: " + longitude);
                    LLog.record("UPDATECHECKFORCLOCK",
                            "onLocationChanged, call weather updater. Location: "
                                    + latitude + ", " + longitude);
                    weatherInfoUpdater.refreshWeatherInfoByGeo(latitude, longitude, widgetCityId);
                }
            };

            // When a location lookup is already running, no new request is made and this call's
            // listener is never registered.
            if (!wnp.isNowUpdating()) {
                wnp.getLocation(context, true, loc);
            }

            LLog.record("UPDATECHECKFORCLOCK", "Get location to update weather");
        } else {
            weatherInfoUpdater.refreshWeatherInfoByCityId(cityId);
        }
    }

    /**
     * Shows the spinner and hides the update and error icons, or the reverse for the spinner and
     * button. Hiding leaves the error icon as the caller set it.
     */
    private void setWeatherLoadingIconVisibility(RemoteViews views,
            boolean show) {
        if (show) {
            views.setViewVisibility(R.id.icon_loading, View.VISIBLE);
            views.setViewVisibility(R.id.btn_update, View.GONE);
            views.setViewVisibility(R.id.ic_update_error, View.GONE);
        } else {
            views.setViewVisibility(R.id.icon_loading, View.GONE);
            views.setViewVisibility(R.id.btn_update, View.VISIBLE);
        }
    }

    /**
     * Draws stored weather for the widget's city, falling back to placeholders when the provider
     * has no row or the query fails.
     */
    private void updateWidgetWeatherById(Context context, RemoteViews views,
            int appWidgetId, boolean doAnimate) {

        try {
            String cityId = clockPref.getPreferenceString(context,
                    appWidgetId, ClockPreference.DISPLAY_CITY_ID,
                    WeatherInfoUpdater.DYNAMIC_LOCATION);
            cityId = WeatherInfoUpdater.getRealCityId(cityId);
            ContentResolver r = context.getContentResolver();
            Cursor cursor = r.query(WeatherDB.WidgetWeatherProvider.CONTENT_URI,
                            null, "cityid=?",
                            new String[] {cityId}, null);

            // The error icon follows the flag set by the weather path: it is visible until
            // updateWidgetByIdFromWeather records a success.
            boolean updateSuccess = clockPref.getPreferenceBoolean(context, appWidgetId,
                    ClockPreference.UPDATE_SUCCESS);

            if (updateSuccess) {
                views.setViewVisibility(R.id.ic_update_error, View.GONE);
            } else {
                views.setViewVisibility(R.id.ic_update_error, View.VISIBLE);
            }

            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    showDefaultWidget(context, views, appWidgetId);
                } else {
                    updateWidgetWeatherById(context, views, appWidgetId, cursor, doAnimate);
                }

                // The cursor is closed only after the row has been read into the views.
                cursor.close();
            } else {
                showDefaultWidget(context, views, appWidgetId);
            }

            // Ends a possible loading state from an earlier render. A caller that wants the
            // spinner must set it again after this runs, which the main update method does.
            setWeatherLoadingIconVisibility(views, false);
        } catch (Exception e) {
            // Any exception while reading falls back to placeholders, so the weather area is never
            // left empty.
            showDefaultWidget(context, views, appWidgetId);
        }
    }

    /**
     * Placeholder weather: dashes in the chosen unit, the city name, and icon code 0. The
     * temperature scale defaults to 1, which means Celsius; any other stored value gives
     * Fahrenheit.
     */
    private void showDefaultWidget(Context context, RemoteViews views, int appWidgetId) {
        int tempScale = clockPref.getPreferenceInt(context,
                appWidgetId, ClockPreference.TEMPERATURE_SCALE_PREFIX,
                1);

        String tempSuffix;
        if (1 == tempScale) {
            tempSuffix = "\u00b0C";
        } else {
            tempSuffix = "\u00b0F";
        }

        String cityId = clockPref.getPreferenceString(context,
                appWidgetId, ClockPreference.DISPLAY_CITY_ID,
                WeatherInfoUpdater.DYNAMIC_LOCATION);
        String cityName;
        if (!WeatherInfoUpdater.isDynamicCityId(cityId)) {
            cityName = clockPref.getPreferenceString(context,
                    appWidgetId, ClockPreference.DISPLAY_CITY_NAME,
                    context.getString(R.string.local));
            // Only the part before the first comma is shown, so a stored "Name, Region" displays
            // as "Name".
            cityName = cityName.split(",")[0];
        } else {
            cityName = context.getString(R.string.local);
        }

        views.setTextViewText(R.id.lbl_location, cityName);
        views.setTextViewText(R.id.lbl_curr_temperature, "--".concat(tempSuffix));
        views.setTextViewText(R.id.lbl_high_temperature, "--".concat(tempSuffix));
        views.setTextViewText(R.id.lbl_low_temperature, "--".concat(tempSuffix));
        // Code 0 with isStatic true draws the fallback fade-in layout without animation and
        // records 0 as this widget's last icon.
        setWeatherImage(context, views, appWidgetId, 0, true);
    }

    /**
     * Draws a provider row and copies the city's GMT offset and observed-daylight flag into the
     * widget's settings. These are written before getTimeZoneById and checkDST read them in the
     * same render.
     */
    private void updateWidgetWeatherById(Context context, RemoteViews views,
            int appWidgetId, Cursor cursor, boolean doAnimate) {
        String[] tempInfo = getTempInfo(context, appWidgetId, cursor);
        String cityName = getWeatherInfoString(cursor, "cityname");
        String weatherIcon = getWeatherInfoString(cursor,
            "todayweathericonpath");

        String currGmtOffsetString = getWeatherInfoString(cursor,
                "currentgmtoffset");
        String obsDaylightString = getWeatherInfoString(cursor,
                "obsdaylight");

        String todayWeatherLink = getWeatherInfoString(cursor,
                "todayweatherurl");
        // The weather area opens the row's weather page, if the row has a link.
        setLaunchTodayLink(context, views, todayWeatherLink, R.id.layout_weather_info);

        cityName = SysInfoProvider.removeSuffixSpace(cityName);
        LLog.log("get widget((" + appWidgetId + ")) city name ((" + cityName + "))");
        String origCityName = clockPref.getPreferenceString(context,
                appWidgetId, ClockPreference.DISPLAY_CITY_NAME, "");
        // A stored name that starts with the provider's name is kept, so "Name, Region" survives
        // when the provider reports "Name"; any other stored name is replaced.
        if (!origCityName.startsWith(cityName)) {
            clockPref.putPreferenceString(context,
                    appWidgetId, ClockPreference.DISPLAY_CITY_NAME, cityName);
        }

        //put current gmt offset and obs daylight hour in general
        clockPref.putPreferenceString(context,
                appWidgetId, ClockPreference.DISPLAY_CITY_GMT_OFFSET_PREFIX, currGmtOffsetString);
        clockPref.putPreferenceString(context,
                appWidgetId, ClockPreference.DISPLAY_CITY_OBS_DAYLIGHT_PREFIX, obsDaylightString);

        views.setTextViewText(R.id.lbl_location,        cityName);
        // tempInfo holds current, high, low and the unit suffix in that order, so each label is a
        // value followed by its suffix.
        views.setTextViewText(R.id.lbl_curr_temperature, tempInfo[0] + tempInfo[3]);
        views.setTextViewText(R.id.lbl_high_temperature, tempInfo[1] + tempInfo[3]);
        views.setTextViewText(R.id.lbl_low_temperature,  tempInfo[2] + tempInfo[3]);

        Integer preWeatherIcon = weatherIconTable.get(appWidgetId);
        // An unparsable or missing icon code becomes 0, which selects the fallback layout.
        int iWeatherIcon = UnitConverter.parseInt(weatherIcon, 0);
        // The condition reads as (same code as last time) or (animation off). The icon is static
        // when either holds, and animates only for a new code with doAnimate set.
        if (preWeatherIcon != null &&
                preWeatherIcon.intValue() == iWeatherIcon ||
                !doAnimate) {
            setWeatherImage(context, views, appWidgetId, iWeatherIcon, true);
        } else {
            setWeatherImage(context, views, appWidgetId, iWeatherIcon, false);
        }
    }

    /**
     * Returns {current, high, low, unit suffix}. The provider values are treated as Fahrenheit and
     * converted only when the scale is 1 (Celsius); otherwise they are shown unchanged.
     */
    private String[] getTempInfo(Context context, int appWidgetId, Cursor cursor) {
        int tempScale = clockPref.getPreferenceInt(context,
                appWidgetId, ClockPreference.TEMPERATURE_SCALE_PREFIX,
                1);
        String todayTemp = getWeatherInfoString(cursor,
                "todaytemp");
        String todayHighTemp = getWeatherInfoString(cursor,
                "firsthightemp");
        String todayLowTemp = getWeatherInfoString(cursor,
                "firstlowtemp");

        /* Unit string */
        String tempSufix;

        if (1 == tempScale) {
            tempSufix = "\u00b0C";
            todayTemp = UnitConverter.fahrenheitToCentigrade(todayTemp);
            todayHighTemp = UnitConverter.fahrenheitToCentigrade(todayHighTemp);
            todayLowTemp = UnitConverter.fahrenheitToCentigrade(todayLowTemp);
        } else {
            tempSufix = "\u00b0F";
        }

        String[] result = {todayTemp, todayHighTemp, todayLowTemp, tempSufix};

        return result;
    }

    /**
     * Reads one column from the cursor's first row. The cursor is moved to the first row on every
     * call, so calls can come in any order. An empty cursor, a missing column or an exception each
     * give "".
     */
    private String getWeatherInfoString(Cursor c, String type) {
        String s = "";
        try {
            if (c.moveToFirst()) {
                int index = c.getColumnIndex(type);
                if (index < 0) {
                    s = "";
                } else {
                    s = c.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            s = "";
        }


        return s;
    }

    /**
     * Rebuilds the weather picture into one background container and up to six image layers. The
     * icon code is cached here, so the next render can tell whether it changed.
     */
    private void setWeatherImage(Context context, RemoteViews remoteView, int appWidgetId,
            int weatherIcon, boolean isStatic) {
        //isStatic = true means not doing animation
        LLog.log("show animation::" + !isStatic);
        String packageName = context.getPackageName();
        weatherIconTable.put(appWidgetId, weatherIcon);

        // All seven containers are cleared because addView appends; without this each render would
        // pile new images on top of the old ones.
        remoteView.removeAllViews(R.id.weather_image_layer_bg);
        remoteView.removeAllViews(R.id.weather_image_layer_0);
        remoteView.removeAllViews(R.id.weather_image_layer_1);
        remoteView.removeAllViews(R.id.weather_image_layer_2);
        remoteView.removeAllViews(R.id.weather_image_layer_3);
        remoteView.removeAllViews(R.id.weather_image_layer_4);
        remoteView.removeAllViews(R.id.weather_image_layer_5);

        int[] resIds = getResourceIdArray(context, weatherIcon, isStatic);

        //weather background
        Integer preBackground = weatherBackground.get(appWidgetId);
        boolean bgChanged = false;
        int currBgResId = UnitConverter.getBackground(weatherIcon);
        // The background is treated as changed on a widget's first render and whenever the
        // drawable differs from the cached one; the cache is updated at once.
        if (preBackground == null || preBackground.intValue() != currBgResId) {
            bgChanged = true;
            weatherBackground.put(appWidgetId, currBgResId);
        }

        int bgLayoutResId;
        // The background animates only when it changed and animation is allowed; otherwise the
        // static background layout shows the same drawable.
        if (bgChanged && !isStatic) {
            bgLayoutResId = R.layout.background_anim;
        } else {
            bgLayoutResId = R.layout.background_static;
        }
        RemoteViews bgLayout = new RemoteViews(packageName, bgLayoutResId);
        bgLayout.setImageViewResource(R.id.display_image, currBgResId);
        remoteView.addView(R.id.weather_image_layer_bg, bgLayout);

        //weather image
        final int N = resIds.length;
        int layoutIndex = 0; //only need to update layer with valid animation/imaged

        // Walks the pairs from getResourceIdArray. Pairs whose layout id is 0 are skipped without
        // using a layer, so the remaining pairs fill layers from 0 upwards. For example {A, a, 0,
        // b, B, c} puts A into layer 0 and B into layer 1.
        for (int i = 0; i < N; i += 2) {

            if (resIds[i] != 0) {
                // The target container is found by its resource name, "weather_image_layer_"
                // followed by the index, so the layout must declare layers with these ids for
                // every index that can be reached.
                int layoutResId = context.getResources()
                        .getIdentifier("weather_image_layer_" + layoutIndex, "id", packageName);
                RemoteViews currentLayout = new RemoteViews(packageName, resIds[i]);
                currentLayout.setImageViewResource(R.id.display_image, resIds[i + 1]);
                remoteView.addView(layoutResId, currentLayout);
                layoutIndex++;
            }

        }
    }

    /**
     * Re-arms the widget's periodic weather sync with its stored interval, or 10800000 when no
     * value is stored; SyncManager.setAlarm schedules it.
     */
    private void addSyncInterval(Context context, int appWidgetId) {
        LLog.log("addSyncInterval::" + appWidgetId);
        long interval = clockPref.getPreferenceInt(context,
                appWidgetId, ClockPreference.AUTO_SYNC_INTERVAL_PREFIX,
                10800000);
        syncManager.setAlarm(context, appWidgetId, interval);
    }

    /**
     * Only instances of the clock-weather widget's provider are returned. An empty array makes
     * the bulk updates do nothing.
     */
    private int[] getWidgetIds(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        // The two-argument ComponentName combines the context's package with this class name, so
        // the string must match the provider class declared in the manifest.
        return widgetManager.getAppWidgetIds(
                new ComponentName(context, "com.drarevan.widget.digitalclock.DigitalAppWidgetProvider"));
    }

}

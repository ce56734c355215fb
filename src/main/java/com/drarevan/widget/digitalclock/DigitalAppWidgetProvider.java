/*
 * Drives the clock and weather widgets from system and app broadcasts, with the
 * ClockWeatherWidgetInfo singleton doing all drawing and bookkeeping. onUpdate starts
 * ClockUpdateService, redraws each widget and arms a per-widget sync alarm through SyncManager.
 * onReceive handles taps, weather refresh requests and weather-side sync broadcasts. Those sync
 * broadcasts copy data into the local database before the matching widgets are redrawn. onDeleted
 * drops a city's cached weather rows once no remaining widget shows that city. The static
 * preOnUpdate is shared by every instance in the process, while previousNetStatus and
 * serviceIntent live on a single instance.
 */
package com.drarevan.widget.digitalclock;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.galdador.android.widget.digitalclock2.clockwidget.ClockUpdateService;
import com.galdador.android.widget.digitalclock2.clockwidget.ClockWeatherWidgetInfo;
import com.galdador.android.widget.digitalclock2.debug.LLog;
import com.galdador.android.widget.digitalclock2.errorhandler.DialogActivityBuilder;
import com.galdador.android.widget.digitalclock2.globalsetting.ClockPreference;
import com.galdador.android.widget.digitalclock2.globalsetting.SyncManager;
import com.galdador.android.widget.digitalclock2.net.JudgeNetwork;
import com.galdador.android.widget.digitalclock2.net.WeatherInfoUpdater;
import com.galdador.android.widget.digitalclock2.utils.DatabaseCopyer;
import com.galdador.android.widget.digitalclock2.utils.LocalDBHelper;
import com.galdador.android.widget.digitalclock2.utils.ServiceCheck;
import com.galdador.android.widget.digitalclock2.utils.SysInfoProvider;

import java.util.ArrayList;

public class DigitalAppWidgetProvider extends AppWidgetProvider {
	/**
	 * -1 means onUpdate has not yet run in this process; afterwards it holds a millisecond
	 * timestamp but is only ever compared against -1.
	 */
	private static long preOnUpdate = -1;
	public final static String UPDATE_FROM_WEATHER = "com.drarevan.weather.WEATHER_UPDATE";
	public final static String ADD_RECENT_CITY_FROM_WEATHER = "com.drarevan.weather.SYNC_RECENTCITYLIST";
	public final static String ADD_RECENT_CITY_FROM_CLOCK = "com.drarevan.clock.SYNC_RECENTCITYLIST";
	public final static String KEY_SYNC_CITY_ID = "com.drarevan.widget.cityid";
	public final static String KEY_SYNC_CITY_NAME = "com.drarevan.widget.cityname";
	public final static String KEY_SYNC_COUNTRY_CODE = "com.drarevan.widget.countrycode";
	public final static String KEY_SYNC_USE_GPS = "com.drarevan.widget.usegps";
	public static final String ACTION_CLOCK_WEATHER_UPDATE = "com.drarevan.clock.WEATHER_UPDATE";
	private static ClockWeatherWidgetInfo info = ClockWeatherWidgetInfo
			.getInstance();
	private static JudgeNetwork networkStatus = JudgeNetwork.getInstance();
	/**
	 * Last connectivity result, so a full refresh fires only when the network comes up rather than
	 * on every connectivity broadcast.
	 */
	private boolean previousNetStatus = false;
	private static ClockPreference pref = ClockPreference.getInstance();
	public static final String UPDATE_WEATHER = "com.drarevan.weatherwidget.action.UPDATE_WEATHER";
	public static final String MANUAL_UPDATE_WEATHER = "com.drarevan.weatherwidget.action.MANUAL_UPDATE_WEATHER";
	public static final String TAP_ON_LUNAR_CALENDAR = "com.drarevan.clock.action.TAP_ON_LUNAR_CALENDAR";
	public static final String TAP_ON_FESTIVAL = "com.drarevan.clock.action.TAP_ON_FESTIVAL";
	/** ServiceCheck's broadcast each minute: the service is started again if it died, and the next check set. */
	public static final String CHECK_SERVICE = "com.drarevan.weatherwidget.action.CHECK_SERVICE";
	private Intent serviceIntent = null;

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		LLog.log("onEnabled");
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		// The service is started at most once per provider instance; ClockUpdateService returns
		// START_STICKY, so it keeps running between broadcasts.
		if (serviceIntent == null) {
			serviceIntent = new Intent(context, ClockUpdateService.class);
			context.startService(serviceIntent);
		}
		SyncManager syncManager = SyncManager.getInstance();
		for (int i = 0; i < N; i++) {
			LLog.debug("ClockWeatherWidgetProvider onUpdate::" + appWidgetIds[i]);
			// The first onUpdate in the process, or a widget still flagged NEW_WIDGET, takes the
			// full boot update; every other widget is redrawn with both flags false.
			if (-1 != preOnUpdate && !pref.getPreferenceBoolean(context, appWidgetIds[i],
					ClockPreference.NEW_WIDGET)) {
				LLog.log("update widget without update");
				info.updateWidgetById(context, appWidgetIds[i],false,false);
			} else {
				LLog.log("update widget");
				info.updateWidgetAtBoot(context, appWidgetIds[i]);
			}
			// The default of 10800000 ms is 3 hours (10800000 / 3600000), used when the widget has
			// no stored interval.
			long interval = pref.getPreferenceInt(context, appWidgetIds[i],
					ClockPreference.AUTO_SYNC_INTERVAL_PREFIX, 10800000);
			syncManager.setAlarm(context,appWidgetIds[i], interval);
		}
		// Stamped after the loop, so every id in the first batch takes the boot path.
		preOnUpdate = System.currentTimeMillis();
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		Bundle extras = intent.getExtras();
		LLog.debug("onWidgetRecieved get action:" + action);
		if (TAP_ON_LUNAR_CALENDAR.equals(action)) {
			// With no extras the widget id falls back to 0.
			int i = getBundleWidgetId(extras);
			info.updateWidgetById(context, i, ClockWeatherWidgetInfo.MarqueeType.LUNAR_CAL);
		} else if (TAP_ON_FESTIVAL.equals(action)) {
			int i = getBundleWidgetId(extras);
			info.updateWidgetById(context, i, ClockWeatherWidgetInfo.MarqueeType.FESTIVAL);
		} else if (MANUAL_UPDATE_WEATHER.equals(action)) {
			com.galdador.android.widget.digitalclock2.DigitalAppWidgetProvider.actionType = action;
			int i = getBundleWidgetId(extras);
			// On any failed check, the widget is marked unsuccessful and redrawn in its boot
			// state, and the early return also skips super.onReceive.
			boolean error = DialogActivityBuilder.hasError(context, i,
					DialogActivityBuilder.CheckType.ALL);
			if (error) {
				pref.putPreferenceBoolean(context, i,
						ClockPreference.UPDATE_SUCCESS, false);
				info.updateWidgetAtBoot(context, i);
				return;
			}
			info.updateWidgetById(context, i, true, true);
		} else if (UPDATE_WEATHER.equals(action)) {
			int i = getBundleWidgetId(extras);
			// While the screen is off the widget is only queued; ClockUpdateService flushes the
			// queue on SCREEN_ON when the network is available.
			if (SysInfoProvider.SCREEN_ON) {
				info.updateWidgetById(context, i, false, true);
			} else {
				info.addPedding(context, i);
			}
		} else if (UPDATE_FROM_WEATHER.equals(action)) {
			// The id is "" when the broadcast has no extras and DYNAMIC_LOCATION when the key is
			// missing.
			String cityId = getBundleCityId(extras);
			String cityName = "";
			boolean useGps = false;
			if (extras != null) {
				cityName = extras.getString(KEY_SYNC_CITY_NAME);
				if (cityName == null) {
					cityName = "";
				}
				useGps = extras.getBoolean(KEY_SYNC_USE_GPS, false);
			}
			// A GPS-based city is mapped to the dynamic id so it matches widgets set to follow
			// location.
			if (useGps) {
				cityId = WeatherInfoUpdater.getDynamicCityId(cityId);
			}
			ArrayList<Integer> widgetIdList = info.getWidgetIdListFromCityId(
					context, cityId, cityName);
			final int N = widgetIdList.size();
			if (N != 0) {
				// The weather data is copied once per broadcast under the real city id, then each
				// matching widget is redrawn from it.
				DatabaseCopyer dbCopyer = new DatabaseCopyer(context);
				dbCopyer.copyWeatherInformation(WeatherInfoUpdater
						.getRealCityId(cityId));
				for (int i = 0; i < N; i++) {
					info.updateWidgetByIdFromWeather(context,
							widgetIdList.get(i));
				}
			}
		} else if (ADD_RECENT_CITY_FROM_WEATHER.equals(action)) {
			String cityId = getBundleCityId(extras);
			String cityName = "";
			String country = "";
			DatabaseCopyer dbCopyer = new DatabaseCopyer(context);
			if (extras != null) {
				country = extras.getString(KEY_SYNC_COUNTRY_CODE);
				if (country == null) {
					country = "";
				}
				cityName = extras.getString(KEY_SYNC_CITY_NAME);
				if (cityName == null) {
					cityName = "";
				}
			}
			// Missing country or name extras are passed as empty strings, never null.
			dbCopyer.copyRecentCityList(cityId, country, cityName);
		} else if (CHECK_SERVICE.equals(action)) {
			// The service is restarted if needed and the next check is armed, which keeps the
			// check repeating.
			context.startService(new Intent(context, ClockUpdateService.class));
			ServiceCheck.getInstance().setAlarm(context);
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			boolean netAvailable = networkStatus.checkNetwork(context);
			// Examples: off to Wi-Fi refreshes all widgets, while Wi-Fi to Wi-Fi does not. Off to
			// mobile data does not refresh, yet it sets previousNetStatus to true, so a later move
			// to Wi-Fi with no drop in between does not refresh either.
			if (netAvailable && networkStatus.isWifi(context)
					&& !previousNetStatus) {
				info.updateAll(context);
			}
			previousNetStatus = netAvailable;
		}
		// The base class dispatches the standard widget actions to onUpdate, onDeleted and
		// onEnabled.
		super.onReceive(context, intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++) {
			// The shared-city check runs before this widget's record is removed by removeId.
			boolean hasSameCityId = info.checkCityIdBesideWidget(context,
					appWidgetIds[i]);
			if (!hasSameCityId) {
				// The stored id goes through getRealCityId so it matches the key that
				// copyWeatherInformation wrote.
				String cityId = ClockPreference.getInstance()
						.getPreferenceString(context, appWidgetIds[i],
								ClockPreference.DISPLAY_CITY_ID, WeatherInfoUpdater.DYNAMIC_LOCATION);
				cityId = WeatherInfoUpdater.getRealCityId(cityId);
				removeDbWeatherInfo(context, cityId);
			}
			info.removeId(context, appWidgetIds[i]);
			LLog.log("delete widget id:" + appWidgetIds[i]);
		}
		super.onDeleted(context, appWidgetIds);
	}

	/**
	 * Returns 0 when there are no extras or no widget id extra.
	 */
	private int getBundleWidgetId(Bundle extras) {
		int i = 0;
		if (extras != null) {
			i = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		}
		return i;
	}

	private String getBundleCityId(Bundle extras) {
		String cityId = "";
		if (extras != null) {
			cityId = extras.getString(KEY_SYNC_CITY_ID);
			if (cityId == null) {
				cityId = WeatherInfoUpdater.DYNAMIC_LOCATION;
			}
		}
		return cityId;
	}

	/**
	 * Deletes every cached weather row for the city, then closes both the database and the helper.
	 */
	private void removeDbWeatherInfo(Context context, String removeCityId) {
		LocalDBHelper dbHelper = LocalDBHelper.getInstance(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete(LocalDBHelper.TABLE_WEATHER_INFO,
				"cityid=?",
				new String[] { removeCityId });
		db.close();
		dbHelper.close();
	}
}

/*
 * Runs as a sticky background service that draws every large and small digital clock widget,
 * fetches weather over HTTP into shared preferences, and arms an alarm for periodic refreshes.
 * Start intents handled in onStartCommand, system broadcasts caught by UpdateServiceReceiver, and
 * a date-format settings observer lead to redraws through updateAllAppWidget, which rebuilds each
 * widget's RemoteViews in getRemoteView from stored preferences. Weather fetches run on
 * WeatherUpdater threads kept in mWeatherUpdaterList; for the current-location city code they
 * first wait for a network location fix, then fetch by coordinates. GettingCityNameForLang threads
 * gather one city's name in every language and report back through actionGetCityNameDone, which
 * writes the rows once all languages have arrived. The static sFailType carries the latest network
 * or service failure into the views and the fail dialog.
 */
package com.galdador.android.widget.digitalclock2;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.galdador.android.widget.digitalclock2.constant.Cities;
import com.galdador.android.widget.digitalclock2.constant.Constant;
import com.galdador.android.widget.digitalclock2.constant.Weathers.Weather;
import com.galdador.android.widget.digitalclock2.debug.L;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DigitalAppWidgetUpdateService extends Service {

	private static final String TAG = "DigitalAppWidgetUpdateService";
	private static final boolean DEBUG = false;
	private static final boolean DO_INC_LOADING = true;
	private static final Boolean DO_UPDATE = true;
	/**
	 * Last failure kind seen, shared by the service and all worker threads; commands, connectivity
	 * changes, location setup and fetches each overwrite it, so it reflects whichever ran last.
	 */
	private static int sFailType = Weather.NORMAL;
	/**
	 * Single column read by getCityName from the Cities content provider.
	 */
	private static String[] sProjection = new String[] { "cityname_local" };
	/**
	 * Application context captured in onCreate; the worker threads use it, so it must be set
	 * before any command is handled.
	 */
	private Context mContext;

	private UpdateServiceReceiver mBroadcastReceiver;
	/**
	 * Active network snapshot refreshed at the start of every command and in getRemoteView; the
	 * receiver and worker threads read whatever value was stored last, which is null when no
	 * network is active.
	 */
	private NetworkInfo mNetWorkInfo;
	private ConnectivityManager mConnectivityManager;
	/**
	 * Alarm PendingIntent that sends actionWeatherAutoupdate back to this service; setupSchedule
	 * and the manual-interval paths cancel the alarm through this same object.
	 */
	private PendingIntent mSender;
	/**
	 * Updaters that are running, or finished but not yet removed; guarded by synchronizing on the
	 * list itself because worker threads remove themselves from it.
	 */
	private LinkedList<WeatherUpdater> mWeatherUpdaterList;
	/**
	 * City-name fetch threads, added before start so actionStopAllThreads and onDestroy can
	 * interrupt them; each thread removes itself when done.
	 */
	private LinkedList<GettingCityNameForLang> mGettingCityNameForLangThreadPool;
	/**
	 * Language id to fetched city name; its size reaching the language count is the signal that
	 * every name for a city has arrived.
	 */
	private HashMap<String,String> mLangsForCityNameByInternetSearch;
	/**
	 * Per-widget status keyed by widget id, created lazily by updateWidgetStatus.
	 */
	private HashMap<Integer, WidgetStatus> mAppWidgetStatus;
	/**
	 * Latest location fix, written by any updater's location callback and read by
	 * getWeatherDataForLBS; 0.0 until the first fix.
	 */
	private Double mLatitude = 0.0;
	private Double mLongitude = 0.0;
	/**
	 * Guards scheduleUpdate against running again while it is already inside an update pass.
	 */
	private boolean mScheduleUpdateInUpdate = false;
	private Observer mObserver;

	public DigitalAppWidgetUpdateService() {
		// The Handler binds to the looper of the thread constructing the service, so
		// Observer.onChange runs on that thread.
		mObserver = new Observer(new Handler());
	}

	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind; all work arrives through start intents and the
		// registered callbacks.
		return null;
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		// Because onStartCommand returns START_STICKY, a restart after the process is killed
		// delivers a null intent; it is treated as a request to redraw every widget.
		if (intent == null) {
			intent = new Intent();
			intent.setAction(Constant.actionUpdateAllWidgetView);
			Log.w(TAG, "## DC receive null intent ##");
		}
		String action = intent.getAction();
		if (action != null) {
			// Missing extras default to widget id 0 and to no connectivity.
			int appWidgetId = intent.getIntExtra("widgetid", 0);
			boolean connectivityIsAvailable = intent.getBooleanExtra(
					"connectivityisavailable", false);
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			mNetWorkInfo = connectivityManager.getActiveNetworkInfo();
			// The failure type is reset from the live network state on every command, before any
			// branch reads it.
			if (mNetWorkInfo != null
					&& mNetWorkInfo.getState().equals(
							NetworkInfo.State.CONNECTED))
				sFailType = Weather.NORMAL;
			else
				sFailType = Weather.NO_NETWORK_CONNECTION;
			if (action
					.equals(Constant.actionAddWidget)) {
				// An added widget is drawn directly from the values carried in the intent, without
				// a preference lookup.
				updateAppWidget(
						mContext,
						appWidgetId,
						intent.getStringExtra("timezone"),
						intent.getStringExtra("citycode"),
						intent.getStringExtra("hightemp"),
						intent.getStringExtra("lowtemp"),
						intent.getStringExtra("currenttemp"),
						intent.getIntExtra("icon", 0));
			} else if (action
					.equals(Constant.actionUpdateWeatherData)) {
				// Offline, the widget is redrawn from the cached weather of its city instead of
				// starting a fetch.
				if (mNetWorkInfo != null && mNetWorkInfo.isAvailable()) {
					updateWeatherData(mContext, appWidgetId);
				} else {
					String citycode = SelectCityActivity.loadCityCodePref(
							mContext, appWidgetId);
					updateAppWidget(
							mContext,
							appWidgetId,
							SelectCityActivity.loadTimezonePref(mContext,
									appWidgetId),
							citycode,
							SelectCityActivity.loadHighTempPref(mContext,
									citycode),
							SelectCityActivity.loadLowTempPref(mContext,
									citycode),
							SelectCityActivity.loadCurrentTempPref(mContext,
									citycode),
							SelectCityActivity.loadIconPref(mContext, citycode));
				}
			} else
				if (action
					.equals(Constant.actionDoUpdateWidgetClick)) {
				// The click state acts as a per-widget busy flag: a second tap while a
				// click-started update runs is ignored, and onUpdateWidgetViewDone or a failure
				// path clears it.
				if (!SelectCityActivity.loadClickState(mContext, appWidgetId)) {
					SelectCityActivity.saveClickState(mContext, appWidgetId,
							true);
					updateWidgetViewByClick(mContext, appWidgetId);
					updateWeatherData(mContext, appWidgetId);
				}
			} else if (action
					.equals(Constant.actionWeatherAutoupdate)) {
				// Alarm delivery path; scheduleUpdate arms the next alarm when it finishes.
				scheduleUpdate(mContext);
			} else if (action
					.equals(Constant.actionConnectivityChange)) {
				handleConnectivityChange(mContext, connectivityIsAvailable);
			} else if (action
					.equals(Constant.actionRefreshAllWidget)) {
				updateAllAppWidget(mContext);
			} else if (action
					.equals(Constant.actionUpdateAllWidgetView)) {
				updateAllAppWidget(mContext);
			} else if (action
					.equals(Constant.actionStartThreads)) {
				String cityCode = intent.getStringExtra("citycode");
				startThreadsToGetAllLangsForClickedCityName(cityCode);
			} else if (action
					.equals(Constant.actionGetCityNameDone)) {
				synchronized (mLangsForCityNameByInternetSearch) {
					// Writes nothing until every language thread has stored a name; each finished
					// thread sends this action, so earlier arrivals fall through.
					if (mLangsForCityNameByInternetSearch.size() == Cities.LangIdArray.length) {
						ContentValues values = new ContentValues();
						String timeInMillis = String.valueOf(Calendar
								.getInstance().getTimeInMillis());
						ContentResolver resolver = getContentResolver();
						Uri preferenceCityDbTableUri;
						// Index 0 of LangIdArray supplies the English name; for each table index i
						// the loop reads LangIdArray[i], so that array must have at least as many
						// entries as tableNameArray.
						String en_CityName = mLangsForCityNameByInternetSearch
								.get(Cities.LangIdArray[0]);
						// A space is added after each comma, so "A,B" is stored as "A, B".
						en_CityName = en_CityName.replace(",", ", ");
						for (int i = 0; i < Cities.tableNameArray.length; i++) {
							// The row for table 0 stores the English name as its local name with
							// an empty cityname; every other table gets the English name plus that
							// language's name.
							if (i == 0) {
								values.put("cityname", "");
								values.put("cityname_local", en_CityName);
							} else {
								String local_CityName = mLangsForCityNameByInternetSearch
										.get(Cities.LangIdArray[i]);
								local_CityName = local_CityName.replace(",",
										", ");
								values.put("cityname", en_CityName);
								values.put("cityname_local", local_CityName);
							}
							values.put("citycode",
									intent.getStringExtra("citycode"));
							values.put("updatetime", timeInMillis);
							values.put("isinpreloaddatabase", 0);
							// Each language's row is inserted under the preference URI with its
							// table index appended as the id.
							preferenceCityDbTableUri = ContentUris
									.withAppendedId(
											Cities.City.PREFERENCE_CONTENT_URI,
											i);
							resolver.insert(preferenceCityDbTableUri, values);
						}
						// Clearing lets the next city start from an empty map, so the size test
						// works again.
						mLangsForCityNameByInternetSearch.clear();
					}
				}
			} else if (action
					.equals(Constant.actionStopAllThreads)) {
				GettingCityNameForLang gettingCityNameForLang;
				synchronized (mGettingCityNameForLangThreadPool) {
					// Elements are removed while indexing forward, so i is stepped back to visit
					// the element that shifted into the removed slot.
					for (int i = 0; i < mGettingCityNameForLangThreadPool.size(); i++) {
						gettingCityNameForLang = mGettingCityNameForLangThreadPool
								.get(i);
						if (TextUtils.equals(gettingCityNameForLang.mCityCode, intent
								.getStringExtra("citycode"))) {
							if (gettingCityNameForLang.isAlive()) {
								gettingCityNameForLang.interrupt();
							}
							mGettingCityNameForLangThreadPool
									.remove(gettingCityNameForLang);
							i--;
						}
					}
				}
				// Names already collected are discarded together with the stopped threads.
				synchronized (mLangsForCityNameByInternetSearch) {
					mLangsForCityNameByInternetSearch.clear();
				}
			} else if (action.equals(Constant.actionUpdateAllWidgetData)) {
				// Runs once after a reboot: only when the network is up, the small-widget provider
				// has flagged a reboot and device setup has finished; clearing the flag stops
				// repeats.
				if (sFailType == Weather.NORMAL) {
					int deviceProvisioned = android.provider.Settings.Secure.getInt(getContentResolver(),
                            android.provider.Settings.Secure.DEVICE_PROVISIONED, 0);
					if (DigitalAppWidgetProviderSmall.reBoot && (deviceProvisioned == 1)) {
						DigitalAppWidgetProviderSmall.reBoot = false;
	                    updateAllWidgetData(mContext);					
					}
				}
			}
		}
		return START_STICKY;
	}

	private void startThreadsToGetAllLangsForClickedCityName(String cityCode) {
		GettingCityNameForLang gettingCityNameForLang;
		// Nothing starts without a connected network, so no done or stop intent follows in that
		// case.
		if (mNetWorkInfo != null
				&& mNetWorkInfo.getState().equals(
						NetworkInfo.State.CONNECTED)) {
			for (int i = 0; i < Cities.LangIdArray.length; i++) {
				gettingCityNameForLang = new GettingCityNameForLang(
						cityCode, Cities.LangIdArray[i]);
				// Each thread joins the pool before it starts, so a stop request arriving early
				// can still find and interrupt it.
				synchronized (mGettingCityNameForLangThreadPool) {
					mGettingCityNameForLangThreadPool.add(gettingCityNameForLang);
				}
				gettingCityNameForLang.start();
			}
		}
	}

	public void onCreate() {
		super.onCreate();

		Log.d(TAG, "## DigitalClock service onCreate ##");

		Constant.initTemperatureUnit();

		mContext = getApplicationContext();

		// Every alarm set by setupSchedule fires this intent back into the service;
		// FLAG_UPDATE_CURRENT keeps one reusable PendingIntent.
		Intent intent = new Intent(mContext, DigitalAppWidgetUpdateService.class);
		intent.setAction(Constant.actionWeatherAutoupdate);
		mSender = PendingIntent.getService(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mWeatherUpdaterList = new LinkedList<WeatherUpdater>();
		mGettingCityNameForLangThreadPool = new LinkedList<GettingCityNameForLang>();
		mLangsForCityNameByInternetSearch = new HashMap<String,String>();
		mAppWidgetStatus = new HashMap<Integer, WidgetStatus>();

		// Time ticks keep the digits current once a minute; the other actions re-check the weather
		// schedule or refetch data, as UpdateServiceReceiver decides.
		mBroadcastReceiver = new UpdateServiceReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		filter.addAction(Constant.actionSettingUpdate);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		registerReceiver(mBroadcastReceiver, filter);

		// Arms the first weather alarm as soon as the service starts.
		calculateNextUpdateTime(mContext);
		// Click flags left set by an earlier process would keep taps from starting updates,
		// because actionDoUpdateWidgetClick ignores widgets whose flag is set.
		setClickStateFalse(DigitalAppWidgetProvider.getLargeWidgetIDS(mContext));
		setClickStateFalse(DigitalAppWidgetProviderSmall
				.getSmallWidgetIDS(mContext));
		// Any change to the system date format setting redraws all widgets through Observer.
		mContext
				.getContentResolver()
				.registerContentObserver(
						android.provider.Settings.System.getUriFor(android.provider.Settings.System.DATE_FORMAT), true,
						mObserver);
	}

	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "## digital clock onDestroy ##");
		GettingCityNameForLang gettingCityNameForLang;
		synchronized (mGettingCityNameForLangThreadPool) {
			// Only live threads are interrupted and removed here; finished ones remove themselves.
			// i is stepped back after each removal.
			for (int i = 0; i < mGettingCityNameForLangThreadPool.size(); i++) {
				gettingCityNameForLang = mGettingCityNameForLangThreadPool.get(i);
				if (gettingCityNameForLang.isAlive()) {
					gettingCityNameForLang.interrupt();
					mGettingCityNameForLangThreadPool
							.remove(gettingCityNameForLang);
					i--;
				}
			}
		}
		synchronized (mLangsForCityNameByInternetSearch) {
			mLangsForCityNameByInternetSearch.clear();
		}
		// The receiver and observer registered in onCreate are released here.
		unregisterReceiver(mBroadcastReceiver);
		mContext.getContentResolver().unregisterContentObserver(mObserver);
	}

	// Starts a weather update for one widget.
	private void updateWeatherData(Context context, int appWidgetId) {

		// A finished updater for this widget is discarded so a fresh one replaces it; a syncing
		// one is left in the list.
		synchronized (mWeatherUpdaterList) {
			Iterator<WeatherUpdater> updaterItor = mWeatherUpdaterList.iterator();
			while (updaterItor.hasNext()) {
				WeatherUpdater tmp = updaterItor.next();
				if (tmp.mWidgetId == appWidgetId && tmp.mIsSyncing == false) {
					mWeatherUpdaterList.remove(tmp);
					break;
				}
			}
		}
		// A widget with no stored timezone has not been set up, so it follows the current
		// location.
		String cityCode = null;
		if (SelectCityActivity.loadTimezonePref(context, appWidgetId) != null)
			cityCode = SelectCityActivity.loadCityCodePref(context,
					appWidgetId);
		else
			cityCode = Constant.CURRENT_LOCATION_CITYCODE;
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		// The progress bar is shown before the thread starts.
		RemoteViews remoteView = changeRefreshIcon(context, appWidgetId, true);
		appWidgetManager.updateAppWidget(appWidgetId, remoteView);
		WeatherUpdater updater = new WeatherUpdater(appWidgetId, cityCode);
		synchronized (mWeatherUpdaterList) {
			mWeatherUpdaterList.add(updater);
		}
		// mIsSyncing is set before start because the fetch saves results and cleans up only while
		// it is true.
		updater.mIsSyncing = true;
		updater.start();
	}

	/*
	 * Hides the progress bar and refreshes all widget views after an update.
	 */
	private void onUpdateWidgetViewDone(Context context, int appWidgetId,
			String citycode) {
		// Widget id 0 means no id was supplied; the last stored widget id is used instead.
		if (appWidgetId == 0)
			appWidgetId = context.getSharedPreferences(
					Constant.PREFS_NAME, Context.MODE_PRIVATE).getInt(
					"widgetid", 0);
		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		RemoteViews remoteView = changeRefreshIcon(context, appWidgetId, false);
		appWidgetManager.updateAppWidget(appWidgetId, remoteView);
		// Clearing the click state re-enables taps on this widget, and the full redraw then
		// installs the click handlers again.
		SelectCityActivity.saveClickState(context, appWidgetId, false);
		updateAllAppWidget(context);
	}

	/*
	 * Calculates the next update time and schedules the alarm for it.
	 */
	private void calculateNextUpdateTime(Context context) {
		// The manual interval cancels the alarm instead of computing a slot.
		int iWeatherUpdateInterval = getUpdateInterval();
		if (iWeatherUpdateInterval != Constant.WEATHER_INTERVAL_MANUAL) {
			// Each slot is the top of an hour: minutes and seconds are zeroed, then whole hours
			// are added.
			Calendar nextModifiedTime = Calendar.getInstance();
			int currentHour = nextModifiedTime.get(Calendar.HOUR_OF_DAY);
			nextModifiedTime.set(Calendar.MINUTE, 0);
			nextModifiedTime.set(Calendar.SECOND, 0);
			switch (iWeatherUpdateInterval) {
			case Constant.WEATHER_INTERVAL_1HR:
				// h % 1 is always 0, so this gives the next full hour, e.g. 10:40 becomes 11:00.
				nextModifiedTime.add(Calendar.HOUR_OF_DAY, 1 - nextModifiedTime.get(Calendar.HOUR_OF_DAY) % 1);
				break;
			case Constant.WEATHER_INTERVAL_3HR:
				// Next multiple of three hours: at 10:40, 3 - 10 % 3 = 2, giving 12:00; at 12:05
				// it gives 15:00.
				nextModifiedTime.add(Calendar.HOUR_OF_DAY, 3 - nextModifiedTime.get(Calendar.HOUR_OF_DAY) % 3);
				break;
			case Constant.WEATHER_INTERVAL_6HR:
				// Next multiple of six hours: at 10:40, 6 - 10 % 6 = 2, giving 12:00.
				nextModifiedTime.add(Calendar.HOUR_OF_DAY, 6 - nextModifiedTime.get(Calendar.HOUR_OF_DAY) % 6);
				break;
			case Constant.WEATHER_INTERVAL_12HR:
				// Twelve-hour updates land at 06:00 and 18:00: before 6 go to 06:00 today, from 6
				// to 17 go to 18:00, otherwise to 06:00 tomorrow, e.g. at 20:00, (12 - 8) + 6 = 10
				// hours later.
				if (currentHour < 6){
					nextModifiedTime.add(Calendar.HOUR_OF_DAY, 6 - nextModifiedTime.get(Calendar.HOUR_OF_DAY));
				}
				else if (currentHour >= 6 && currentHour < 18) {
					nextModifiedTime.add(Calendar.HOUR_OF_DAY, 18 - nextModifiedTime.get(Calendar.HOUR_OF_DAY));
				}
				else{
					nextModifiedTime.add(Calendar.HOUR_OF_DAY,
							(12 - nextModifiedTime.get(Calendar.HOUR_OF_DAY) % 12) + 6);
				}
				break;
			case Constant.WEATHER_INTERVAL_24HR:
				// Daily updates land at 06:00: before 6 today, otherwise tomorrow, e.g. at 10:00,
				// (24 - 10) + 6 = 20 hours later.
				if (currentHour < 6){
					nextModifiedTime.add(Calendar.HOUR_OF_DAY, 6 - nextModifiedTime.get(Calendar.HOUR_OF_DAY));
				}
				else{
					nextModifiedTime.add(Calendar.HOUR_OF_DAY,
							(24 - nextModifiedTime.get(Calendar.HOUR_OF_DAY) % 24) + 6);
				}
				break;
			}
			String nextTime = String.format(
					"NextTime = %d/%d %d:%d:%d",
					nextModifiedTime.get(Calendar.MONTH) + 1,
					nextModifiedTime.get(Calendar.DAY_OF_MONTH),
					nextModifiedTime.get(Calendar.HOUR_OF_DAY),
					nextModifiedTime.get(Calendar.MINUTE),
					nextModifiedTime.get(Calendar.SECOND));
			L.d(TAG, nextTime);
			// Replaces any pending alarm with this slot.
			setupSchedule(nextModifiedTime.getTimeInMillis());
		} else {
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.cancel(mSender);
		}
	}

	/*
	 * Reads the auto update interval for weather data.
	 */
	private int getUpdateInterval() {
		SharedPreferences sharedPref = getSharedPreferences(
				Constant.PREFS_NAME, Context.MODE_PRIVATE);
		// Falls back to WEATHER_INTERVAL_DEFAULT when no interval was ever stored.
		int iWeatherUpdateInterval = sharedPref.getInt(
				Constant.KEY_TEMP_INTERVAL,
				Constant.WEATHER_INTERVAL_DEFAULT);
		return iWeatherUpdateInterval;
	}

	void setupSchedule(Long schedule) {
		AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Cancelling first leaves a single pending alarm; RTC does not wake the device, so a slot
		// reached during sleep fires on the next wake.
		am.cancel(mSender);
		am.set(AlarmManager.RTC, schedule, mSender);
	}
/*
 * Runs the scheduled weather data update.
 */
	private void scheduleUpdate(Context context) {
		// Both the alarm path and checkIfScheduleUpdateExpired end up here; the flag blocks a
		// second entry while a pass is running.
		if (!mScheduleUpdateInUpdate) {
			mScheduleUpdateInUpdate = true;
			SharedPreferences sharedPref = getSharedPreferences(Constant.PREFS_NAME,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
			// The attempt time is stored before fetching; checkIfScheduleUpdateExpired later
			// compares it with the success time to spot attempts that never succeeded.
			sharedPrefEditor.putLong(Constant.KEY_LAST_UPDATE_TIME, Calendar.getInstance()
					.getTimeInMillis());
			sharedPrefEditor.commit();

			updateAllWidgetData(context);
			// The next alarm is armed right after the fetch threads start, without waiting for
			// them to finish.
			calculateNextUpdateTime(context);
			mScheduleUpdateInUpdate = false;
		}
	}

	/*
	 * Starts weather updates for the given widgets.
	 */
	private void updateWidgetData(Context context, int[] widgets) {
		AppWidgetManager appWidgetManager;
		RemoteViews remoteView;
		// For each widget, a finished updater is replaced by a new one; if the only match is still
		// syncing, isNew becomes true and the widget is skipped, so no second fetch starts.
		int widgetCount = widgets.length;
		for (int i = 0; i < widgetCount; i++) {
			boolean isNew = false;
			String cityCode = SelectCityActivity.loadCityCodePref(context,
					widgets[i]);
			synchronized (mWeatherUpdaterList) {
				int size = mWeatherUpdaterList.size();
				// Example: with a syncing updater for widget 5 in the list, isNew turns true and
				// nothing starts; with a finished one, it is removed and a new updater starts.
				for (int j = 0; j < size; ++j) {
					WeatherUpdater tmp = mWeatherUpdaterList.get(j);
					if (tmp.mWidgetId == widgets[i])
						if (!tmp.mIsSyncing) {
							mWeatherUpdaterList.remove(tmp);
							isNew = false;
							break;
						} else {
							isNew = true;
						}
				}
			}
			if (!isNew) {
				appWidgetManager = AppWidgetManager.getInstance(context);
				remoteView = changeRefreshIcon(context, widgets[i], true);
				appWidgetManager.updateAppWidget(widgets[i], remoteView);
				WeatherUpdater updater = new WeatherUpdater(widgets[i],
						cityCode);
				synchronized (mWeatherUpdaterList) {
					mWeatherUpdaterList.add(updater);
				}
				updater.mIsSyncing = true;
				updater.start();
			}
		}
	}	

	private String convertTemperature(Context context, String tempString,
			int iWeatherTempUnits) {
		// The default placeholder passes through unchanged; anything else must be an integer
		// before the degree sign or parseInt throws.
		if (!tempString.equals(Constant.weatherRecordTemperatureDefaultValue)) {
			String[] temps = tempString.split("°");
			// Stored values are read as Fahrenheit: "77°" gives round(5/9 × 45) = 25 for Celsius,
			// and "77" for any other unit.
			if (iWeatherTempUnits == Constant.TEMP_UNIT_CELCIUS)
				tempString = Integer
						.toString((int) Math
								.round(5.0 / 9 * (Integer
										.parseInt(temps[0]) - 32)));
			else
				tempString = temps[0];
		}
		return tempString;
	}

	private void updateWidgetViewByClick(Context context, int appWidgetId) {
		// Marks the widget as updating, then, because that was just set, advances its loading
		// counter by one.
		updateWidgetStatus(appWidgetId, 0,
				DO_UPDATE, false);
		synchronized (mAppWidgetStatus) {
			WidgetStatus status = getWidgetStatus(appWidgetId);
			if (status.updating)
				updateWidgetStatus(appWidgetId, 0,
						null, true);
		}
	}

	private int updateWidgetStatus(int appWidgetId, int removedCount,
			Boolean updating, boolean incLoading) {
		synchronized (mAppWidgetStatus) {
			WidgetStatus old = mAppWidgetStatus
					.get(appWidgetId);
			if (old == null)
				old = new WidgetStatus();
			// removedCount may be negative; the running total is clamped at 0.
			old.removed_msg += removedCount;
			if (old.removed_msg < 0)
				old.removed_msg = 0;
			// A null Boolean leaves the updating flag as it was.
			if (updating != null)
				old.updating = updating;
			if (incLoading)
				old.loading_counter = (old.loading_counter + 1) % 12;
			mAppWidgetStatus.put(appWidgetId, old);
			return old.removed_msg;
		}
	}

	private WidgetStatus getWidgetStatus(int appWidgetId) {
		WidgetStatus ret;
		synchronized (mAppWidgetStatus) {
			ret = mAppWidgetStatus.get(appWidgetId);
			// A missing entry yields a default status that is not stored in the map.
			if (ret == null)
				ret = new WidgetStatus();
		}
		return ret;
	}

	private RemoteViews changeRefreshIcon(Context context, int appWidgetId,
			boolean visibility) {
		String citycode = SelectCityActivity.loadCityCodePref(context,
				appWidgetId);
		String hightemp = SelectCityActivity
				.loadHighTempPref(context, citycode);
		String lowtemp = SelectCityActivity.loadLowTempPref(context, citycode);
		String currenttemp = SelectCityActivity.loadCurrentTempPref(context,
				citycode);

		// Rebuilds the whole view from stored preferences so the progress-bar toggle can be pushed
		// with a full updateAppWidget.
		RemoteViews remoteView = getRemoteView(context,
				SelectCityActivity.loadTimezonePref(context, appWidgetId),
				SelectCityActivity.loadCityCodePref(context, appWidgetId),
				hightemp, lowtemp, currenttemp,
				SelectCityActivity.loadIconPref(context, citycode), appWidgetId);
		if (visibility) {
			remoteView.setViewVisibility(R.id.StatusProgressBar, View.VISIBLE);
		} else {
			remoteView.setViewVisibility(R.id.StatusProgressBar, View.GONE);
		}
		return remoteView;
	}

	private void checkIfScheduleUpdateExpired(Context context) {
		int iWeatherUpdateInterval = getUpdateInterval();
		if (iWeatherUpdateInterval != Constant.WEATHER_INTERVAL_MANUAL) {
			long now = Calendar.getInstance().getTimeInMillis();
			long lSuccessUpdateTimePref = SelectCityActivity
					.loadSuccessUpdateTime(context);
			long lUpdateTimePref = getSharedPreferences(
					Constant.PREFS_NAME, Context.MODE_PRIVATE).getLong(
					Constant.KEY_LAST_UPDATE_TIME, now);
			// With no stored attempt time, getLong returns now, so the current time is recorded as
			// the first attempt.
			if (lUpdateTimePref == now) {
				SharedPreferences sharedPref = getSharedPreferences(
						Constant.PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
				sharedPrefEditor.putLong(Constant.KEY_LAST_UPDATE_TIME, Calendar
						.getInstance().getTimeInMillis());
				sharedPrefEditor.commit();
			}
			// Same slot arithmetic as calculateNextUpdateTime, computed fresh for the comparison
			// below.
			Calendar nextModifiedTime = Calendar.getInstance();
			int currentHour = nextModifiedTime.get(Calendar.HOUR_OF_DAY);
			nextModifiedTime.set(Calendar.MINUTE, 0);
			nextModifiedTime.set(Calendar.SECOND, 0);
			switch (iWeatherUpdateInterval) {
			case Constant.WEATHER_INTERVAL_1HR:
				nextModifiedTime.add(Calendar.HOUR_OF_DAY, 1 - nextModifiedTime.get(Calendar.HOUR_OF_DAY) % 1);
				break;
			case Constant.WEATHER_INTERVAL_3HR:
				nextModifiedTime.add(Calendar.HOUR_OF_DAY, 3 - nextModifiedTime.get(Calendar.HOUR_OF_DAY) % 3);
				break;
			case Constant.WEATHER_INTERVAL_6HR:
				nextModifiedTime.add(Calendar.HOUR_OF_DAY, 6 - nextModifiedTime.get(Calendar.HOUR_OF_DAY) % 6);
				break;
			case Constant.WEATHER_INTERVAL_12HR:
				if (currentHour < 6){
					nextModifiedTime.add(Calendar.HOUR_OF_DAY, 6 - nextModifiedTime.get(Calendar.HOUR_OF_DAY));
				}
				else if (currentHour >= 6 && currentHour < 18) {
					nextModifiedTime.add(Calendar.HOUR_OF_DAY, 18 - nextModifiedTime.get(Calendar.HOUR_OF_DAY));
				}
				else{
					nextModifiedTime.add(Calendar.HOUR_OF_DAY,
							(12 - nextModifiedTime.get(Calendar.HOUR_OF_DAY) % 12) + 6);
				}
				break;
			case Constant.WEATHER_INTERVAL_24HR:
				if (currentHour < 6){
					nextModifiedTime.add(Calendar.HOUR_OF_DAY, 6 - nextModifiedTime.get(Calendar.HOUR_OF_DAY));
				}
				else{
					nextModifiedTime.add(Calendar.HOUR_OF_DAY,
							(24 - nextModifiedTime.get(Calendar.HOUR_OF_DAY) % 24) + 6);
				}
				break;
			}
			L.d(TAG, "LastUpdateTime: "
					+ formatUpdateTime(lUpdateTimePref) + ", CurrentTime: "
					+ formatUpdateTime(now) + ", NextTime: "
					+ formatUpdateTime(nextModifiedTime.getTimeInMillis()));
			// Any of these forces an immediate update: an attempt time in the future, e.g. after
			// the clock was set back; an attempt after the next slot; now past the slot; or an
			// attempt newer than the last recorded success.
			if ((lUpdateTimePref > now)
					|| (lUpdateTimePref > nextModifiedTime.getTimeInMillis())
					|| (now > nextModifiedTime.getTimeInMillis())
					|| (lUpdateTimePref > lSuccessUpdateTimePref)) {
				L.d(TAG,
						"Not normal case, do scheduleUpdate");
				scheduleUpdate(context);
			} else {
				L.d(TAG,
						"Normal case, not do scheduleUpdate");
			}
		} else {
			AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			am.cancel(mSender);
		}
	}

	private void handleConnectivityChange(Context context,
			boolean connectivityIsAvailable) {
		// Providers enabled right now; the network provider must be among them for
		// current-location weather.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> strLocationProvider = locationManager.getProviders(true);
		// Uses the network snapshot taken at the start of this command.
		if (mNetWorkInfo != null
				&& mNetWorkInfo.getState().equals(
						NetworkInfo.State.CONNECTED)) {
			sFailType = Weather.NORMAL;
			if (!strLocationProvider
					.contains(LocationManager.NETWORK_PROVIDER))
				sFailType = Weather.NO_LOCATION_PROVIDER;
		} else {
			sFailType = Weather.NO_NETWORK_CONNECTION;
		}
		int deviceProvisioned = android.provider.Settings.Secure.getInt(getContentResolver(),
				  android.provider.Settings.Secure.DEVICE_PROVISIONED, 0);

		// After a reboot, the first connected change on a set-up device fetches all weather once;
		// otherwise widgets are redrawn and the alarm schedule is checked.
		if (DigitalAppWidgetProviderSmall.reBoot && (deviceProvisioned == 1) && sFailType == Weather.NORMAL) {
			DigitalAppWidgetProviderSmall.reBoot = false;
			updateAllWidgetData(context);
		} else {			
			updateAllAppWidget(context);
			checkIfScheduleUpdateExpired(context);
		}
	}

	public static int getFailType() {
		return sFailType;
	}

	private void updateAppWidgetView(Context context, int[] appWidgetIds) {
		int widgetCount = appWidgetIds.length;
		for (int i = 0; i < widgetCount; i++) {
			int appWidgetId = appWidgetIds[i];
			// First-time defaults: a widget with no timezone gets the system zone, the
			// current-location city and the default weather icon.
			if (SelectCityActivity.loadTimezonePref(context, appWidgetId) == null) {
				SelectCityActivity.saveTimezonePref(context, appWidgetId,
						Constant.SYSTEM_TIME_ZONE_STRING, Constant.CURRENT_LOCATION_CITYCODE, true);
				SelectCityActivity.saveWeatherIconPref(context, appWidgetId, Constant.DEFAULT_WEATHER_ICON);
			}
			String timezone = SelectCityActivity.loadTimezonePref(context,
					appWidgetId);
			String citycode = SelectCityActivity.loadCityCodePref(context,
					appWidgetId);
			// A missing city code is saved as current location so later fetches have one to use.
			if (citycode == null) {
				citycode = Constant.CURRENT_LOCATION_CITYCODE;
				SelectCityActivity.saveCityCodePref(context, appWidgetId,
						citycode);

			}
			// Weather values are keyed by city code, not widget id, so widgets showing the same
			// city share them.
			String hightemp = SelectCityActivity.loadHighTempPref(context,
					citycode);
			String lowtemp = SelectCityActivity.loadLowTempPref(context,
					citycode);
			String currenttemp = SelectCityActivity.loadCurrentTempPref(
					context, citycode);
			int icon = SelectCityActivity.loadIconPref(context, citycode);
			updateAppWidget(context, appWidgetId, timezone, citycode, hightemp,
					lowtemp, currenttemp, icon);
		}
	}

	private void updateAllAppWidget(Context context) {
		updateAppWidgetView(context,
				DigitalAppWidgetProvider.getLargeWidgetIDS(context));
		updateAppWidgetView(context,
				DigitalAppWidgetProviderSmall.getSmallWidgetIDS(context));
	}

	void updateAppWidget(Context context, int appWidgetId, String timezone,
			String citycode, String hightemp, String lowtemp,
			String currenttemp, int icon) {

		AppWidgetManager appWidgetManager = AppWidgetManager
				.getInstance(context);
		RemoteViews remoteView = getRemoteView(context, timezone, citycode,
				hightemp, lowtemp, currenttemp, icon, appWidgetId);
		appWidgetManager.updateAppWidget(appWidgetId, remoteView);
	}

	/**
	 * Returns the text before the first comma of cityname_local, e.g. "A, B" gives "A"; with no
	 * cursor or no matching row, the display name saved by the last fetch is used.
	 */
	private String getCityName(Context context, String cityCode) {
		String cityName = "";
		ContentResolver resolver = getContentResolver();
		Cursor result = resolver.query(Cities.City.CONTENT_URI, sProjection,
				"citycode=?",
				new String[] { cityCode },
				null);
		if (result != null) {
			if (result.moveToNext()) {
				String tmp = result.getString(0);
				cityName = tmp.split(",")[0];
				result.close();
			} else {
				result.close();
				cityName = SelectCityActivity.loadDisplayNamePref(context,
						cityCode);
			}
		} else {
			cityName = SelectCityActivity.loadDisplayNamePref(context, cityCode);
		}
		return cityName;
	}
	
	public RemoteViews getRemoteView(Context context, String timezone,
			String citycode, String hightemp, String lowtemp,
			String currenttemp, int icon, int appWidgetId) {
		// isSmall picks the layout and every resource set used below.
		boolean isSmall = DigitalAppWidgetProviderSmall.isSmall(appWidgetId,
				mContext);
		Resources res = context.getResources();
		RemoteViews remoteView;
		// Replacing null keeps the equals checks below from throwing.
		if (timezone == null) {
			timezone = "default";
		}

		if (!isSmall) {
			remoteView = new RemoteViews(context.getPackageName(),
					R.layout.clock_view);
		} else {
			remoteView = new RemoteViews(context.getPackageName(),
					R.layout.clock_view_small);
		}

		if (citycode == null) {
			citycode = Constant.CURRENT_LOCATION_CITYCODE;
		}

		String city;
		// Current-location widgets show the city name saved by the location fetch; others look the
		// name up by code.
		if (!SelectCityActivity.loadIsCurrentLocationPref(context, appWidgetId))
			city = getCityName(context, citycode);
		else
			city = SelectCityActivity.loadCurrentCityNamePref(context);
		remoteView.setTextViewText(R.id.tv_cityname, city);

		TimeZone tz = null;
		// The alarm icon shows whenever an enabled alarm is pending, in either timezone branch.
		Alarm nextAlarm = calculateNextAlert(context);
		if (timezone.equals(Constant.SYSTEM_TIME_ZONE_STRING)) {
			tz = TimeZone.getDefault();
			// show whether an alarm is set
			if (nextAlarm != null) {
				remoteView.setViewVisibility(R.id.iv_alarmStatus, View.VISIBLE);
			} else {
				remoteView
						.setViewVisibility(R.id.iv_alarmStatus, View.INVISIBLE);
			}
		} else {
			if (timezone.equals(Constant.DEFAULT_LOCAL_TIMEZONE)) {
				tz = TimeZone.getDefault();
			} else {
				tz = TimeZone.getTimeZone(timezone);
			}
			// show whether an alarm is set
			if (nextAlarm == null) {
				remoteView
						.setViewVisibility(R.id.iv_alarmStatus, View.INVISIBLE);
			} else {
				remoteView.setViewVisibility(R.id.iv_alarmStatus, View.VISIBLE);
			}
		}

		Time nowTime = new Time();
		nowTime.setToNow();

		// Shifts the instant so the local-zone Time fields read the wall clock of tz: with a local
		// offset of +8 h and tz at +1 h, lCurrent = now + 1 h − 8 h, so the digits show a time 7
		// hours earlier.
		long lCurrent = nowTime.toMillis(true)
				+ tz.getOffset(Calendar.getInstance().getTimeInMillis())
				- (nowTime.gmtoff * 1000);
		nowTime.set(lCurrent);
		String strHour = "";
		String strMin = "";
		String strAM = "";

		// Twelve-hour mode formats the hour with "hh" and adds an AM/PM marker; the
		// LOCALE_PORTUGAL_STR locale takes the fixed marker constants instead of the formatted
		// one.
		if (!DateFormat.is24HourFormat(context)) {
			strHour = (String) DateFormat.format("hh",
					nowTime.toMillis(true));
			String langStr = Locale.getDefault().toString();
			boolean is24Format = DateFormat.is24HourFormat(context);
			
			if(langStr.equalsIgnoreCase(Constant.LOCALE_PORTUGAL_STR) && is24Format == false){
				if(nowTime.hour >= 12){
					strAM = Constant.DEFAUL_PM_STR;
				}else {
					strAM = Constant.DEFAUL_AM_STR;
				}
			}else {				
		            strAM = ((String) DateFormat.format(
			                "AA", nowTime.toMillis(true))).toUpperCase();		
					
            }
		} else {
			strHour = (String) DateFormat.format("kk",
					nowTime.toMillis(true));
		}
		// Minutes are zero-padded by hand, e.g. 7 becomes "07".
		strMin = String.valueOf(nowTime.minute);
		if (strMin.length() == 1) {
			strMin = "0" + strMin;
		}

		// Weekday text comes from a resource pattern applied to the shifted time.
		String weekFormatString = context.getString(R.string.clock_week_day);
		String sWeek = (String) DateFormat.format(
				weekFormatString, nowTime.toMillis(true));

		remoteView.setTextViewText(R.id.tv_ampm, strAM);

		Date nowDate = new Date(lCurrent);
		SimpleDateFormat sCurrentDateFormat = (SimpleDateFormat) DateFormat
				.getDateFormat(context);
		String sPattern = sCurrentDateFormat.toPattern();
		// These exact system patterns are trimmed of their weekday part, since the weekday has its
		// own view; any other pattern is used as is.
		if (sPattern.equals("E, MMM d日, yyyy年")) {
			sPattern = "MMM d日, yyyy年";
		} else if (sPattern.equals("E, MMM d, yyyy")) {
			sPattern = "MMM d, yyyy";
		} else if (sPattern.equals("E, d日 MMM yyyy年")) {
			sPattern = "d日 MMM yyyy年";
		} else if (sPattern.equals("E, d MMM yyyy")) {
			sPattern = "d MMM yyyy";
		} else if (sPattern.equals("yyyy年 MMM d日, E")) {
			sPattern = "yyyy年 MMM d日";
		} else if (sPattern.equals("yyyy MMM d, E")) {
			sPattern = "yyyy MMM d";
		}
		SharedPreferences sharedPref = context.getSharedPreferences(
				Constant.PREFS_NAME, Context.MODE_PRIVATE);
		// Per-widget setting, keyed by prefix plus widget id.
		boolean showWeekNumber = sharedPref.getBoolean(
				Constant.PREF_PREFIX_KEY_WEEK_NUMBER + appWidgetId,
				Constant.SHOW_WEEK_NUMBER_DEFAULT);
		// With week numbers on, the three views hold date, weekday and week number; with them off,
		// the date view is emptied, the system-format date takes the weekday view and the weekday
		// takes the week-number view.
		if (showWeekNumber) {
			remoteView
					.setTextViewText(R.id.tv_date,
							DateFormat.format(
									sPattern, nowDate));
			remoteView.setTextViewText(R.id.tv_WeekDay, sWeek);
			// The week number is computed in tz from the shifted time.
			sWeek = context.getString(R.string.clock_week, getWeekNumberFromTime(
							nowTime.toMillis(true)
							+ (nowTime.gmtoff * 1000), mContext, tz));
			remoteView.setTextViewText(
					R.id.tv_Week_Number,
					sWeek);
		} else {
			remoteView.setTextViewText(R.id.tv_date, "");
			remoteView.setTextViewText(R.id.tv_WeekDay, DateFormat
					.getDateFormat(context).format(nowDate));
			remoteView.setTextViewText(R.id.tv_Week_Number, sWeek);
		}

		if (!DateFormat.is24HourFormat(context)) {
			strAM = ((String) DateFormat.format("AA",
					nowTime.toMillis(true))).toUpperCase();
			strHour = (String) DateFormat.format("hh",
					nowTime.toMillis(true));
		} else {
			strHour = (String) DateFormat.format("kk",
					nowTime.toMillis(true));
		}
		if (strMin.length() == 1) {
			strMin = "0" + strMin;
		}

		// Hour digits in 12-hour mode: 13 to 23 drop by 12 and 0 becomes 12, while 12 stays 12.
		int nHour = nowTime.hour;
		if (!DateFormat.is24HourFormat(context)) {
			if (nHour >= 13)
				nHour = nHour - 12;
			if (nHour == 0)
				nHour = 12;
		}

		if (isSmall == true) {
			// Hours 10 and up and midnight are split into tens and ones: 12-hour midnight gives
			// nHour 12, drawn as 1 and 2, and 12-hour 15:00 gives 0 and 3. Other hours get a
			// leading zero and the raw hour, e.g. 9 shows as 0 and 9.
			if ((nowTime.hour / 10 >= 1) || (nowTime.hour == 0)) {
				remoteView.setImageViewResource(R.id.iv_hour_left,
						getNumberDrawableSmall(context, nHour / 10));
				remoteView.setImageViewResource(
						R.id.iv_hour_right,
						getNumberDrawableSmall(context,
								(nHour - ((nHour / 10) * 10))));
			} else {
				remoteView.setImageViewResource(R.id.iv_hour_left,
						getNumberDrawableSmall(context, 0));
				remoteView.setImageViewResource(R.id.iv_hour_right,
						getNumberDrawableSmall(context, nowTime.hour));
			}
			// Minutes are split into tens and ones: 47 gives 4 and 7, 5 gives 0 and 5.
			if ((nowTime.minute / 10) >= 1) {

				remoteView.setImageViewResource(R.id.iv_min_left,
						getNumberDrawableSmall(context, nowTime.minute / 10));
				remoteView
						.setImageViewResource(R.id.iv_min_right,
								getNumberDrawableSmall(
										context,
										(nowTime.minute - ((nowTime.minute / 10) * 10))));
			} else {
				remoteView.setImageViewResource(R.id.iv_min_left,
						getNumberDrawableSmall(context, 0));
				remoteView.setImageViewResource(R.id.iv_min_right,
						getNumberDrawableSmall(context, nowTime.minute));
			}
		} else {

			// The large layout uses the same split, with separate digit sets for hours and
			// minutes.
			if ((nowTime.hour / 10 >= 1) || (nowTime.hour == 0)) {
				remoteView.setImageViewResource(R.id.iv_hour_left,
						getNumberDrawable(context, nHour / 10));
				remoteView.setImageViewResource(R.id.iv_hour_right,
						getNumberDrawable(context,
								(nHour - ((nHour / 10) * 10))));
			} else {
				remoteView.setImageViewResource(R.id.iv_hour_left,
						getNumberDrawable(context, 0));
				remoteView.setImageViewResource(R.id.iv_hour_right,
						getNumberDrawable(context, nowTime.hour));
			}
			if ((nowTime.minute / 10) >= 1) {
				remoteView.setImageViewResource(R.id.iv_min_left,
						getNumberDrawableWhite(context, nowTime.minute / 10));
				remoteView
						.setImageViewResource(R.id.iv_min_right,
								getNumberDrawableWhite(
										context,
										(nowTime.minute - ((nowTime.minute / 10) * 10))));
			} else {
				remoteView.setImageViewResource(R.id.iv_min_left,
						getNumberDrawableWhite(context, 0));
				remoteView.setImageViewResource(R.id.iv_min_right,
						getNumberDrawableWhite(context, nowTime.minute));
			}
		}

		// Temperatures are shown only for values already cached; each gets its unit suffix after
		// conversion.
		int iWeatherTempUnits = sharedPref.getInt(
				Constant.PREF_PREFIX_KEY_TEMP_UNIT + appWidgetId,
				Constant.TEMP_UNIT_DEFAULT);
		if (hightemp != null) {
			if (iWeatherTempUnits == Constant.TEMP_UNIT_CELCIUS)
				remoteView.setTextViewText(
						R.id.tv_tempHigh,
						convertTemperature(context, hightemp,
										iWeatherTempUnits) + "°C");
			else
				remoteView.setTextViewText(
						R.id.tv_tempHigh,
						convertTemperature(context, hightemp,
										iWeatherTempUnits) + "°F");
			remoteView.setViewVisibility(R.id.tv_tempHigh, View.VISIBLE);
			remoteView.setViewVisibility(R.id.tv_tempHighest, View.VISIBLE);
		}
		if (lowtemp != null) {
			if (iWeatherTempUnits == Constant.TEMP_UNIT_CELCIUS)
				remoteView.setTextViewText(
						R.id.tv_tempLow,
						convertTemperature(context, lowtemp,
										iWeatherTempUnits) + "°C");
			else
				remoteView.setTextViewText(
						R.id.tv_tempLow,
						convertTemperature(context, lowtemp,
										iWeatherTempUnits) + "°F");
			remoteView.setViewVisibility(R.id.tv_tempLow, View.VISIBLE);
			remoteView.setViewVisibility(R.id.tv_tempLowest, View.VISIBLE);
		}
		if (currenttemp != null) {
			if (iWeatherTempUnits == Constant.TEMP_UNIT_CELCIUS)
				remoteView.setTextViewText(
						R.id.tv_tempNow,
						convertTemperature(context,
										currenttemp, iWeatherTempUnits) + "°C");
			else
				remoteView.setTextViewText(
						R.id.tv_tempNow,
						convertTemperature(context,
										currenttemp, iWeatherTempUnits) + "°F");
			remoteView.setViewVisibility(R.id.tv_tempNow, View.VISIBLE);
		}
		// Refreshes the network snapshot that the click targets below depend on.
		mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		mNetWorkInfo = mConnectivityManager.getActiveNetworkInfo();

		// A real weather icon selects one of three backgrounds by icon-code group; the index into
		// the icon array is the icon code itself.
		if (icon != Constant.DEFAULT_WEATHER_ICON) {
			TypedArray imgs;
			remoteView.setViewVisibility(R.id.iv_weather, View.VISIBLE);
			if (isSmall) {
				remoteView.setImageViewResource(R.id.iv_background,
						R.drawable.digclock_bg);
				remoteView.setViewVisibility(R.id.iv_weather_bg, View.VISIBLE);
				imgs = res.obtainTypedArray(R.array.weather_backgrounds_small);
			} else {
				imgs = res.obtainTypedArray(R.array.weather_backgrounds);
			}
			// Icon codes map to background index 0, 1 or 2; codes in neither list take index 2.
			switch (icon) {

			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 10:
			case 11:
			case 13:
			case 14:
			case 17:
			case 18:
			case 20:
			case 25:
				remoteView.setImageViewResource(R.id.iv_weather_bg,
						imgs.getResourceId(0, 0));
				break;

			case 6:
			case 7:
			case 8:
			case 9:
			case 12:
			case 15:
			case 16:
			case 19:
			case 21:
			case 22:
			case 23:
			case 24:
			case 26:
			case 27:
				remoteView.setImageViewResource(R.id.iv_weather_bg,
						imgs.getResourceId(1, 0));
				break;

			default:
				remoteView.setImageViewResource(R.id.iv_weather_bg,
						imgs.getResourceId(2, 0));
				break;
			}
			if (isSmall) {
				imgs = res.obtainTypedArray(R.array.weather_icons_small);
			}else{
				imgs = res.obtainTypedArray(R.array.weather_icons);
			}
			// getResourceId returns -1 when the array has no entry at that index.
			remoteView.setImageViewResource(R.id.iv_weather,
					imgs.getResourceId(icon, -1));
		} else {
			// While only the default icon is stored, tapping the small widget's background opens
			// the fail dialog when offline or starts an update otherwise.
			if (isSmall) {
				if (mNetWorkInfo == null || !mNetWorkInfo.isAvailable()) {
					remoteView.setOnClickPendingIntent(R.id.iv_background,
							getOpenFailDialogIntent(appWidgetId));
				} else {
					remoteView.setOnClickPendingIntent(R.id.iv_background,
							getActionDoUpdateWidgetClickIntent(appWidgetId));
				}
			}
		}

		// While a click-started update runs, this block is skipped, so neither click handlers nor
		// a progress-bar change are added here.
		if (SelectCityActivity.loadClickState(context, appWidgetId) == false) {
			// Order matters: a missing location provider is reported only for current-location
			// widgets; otherwise no network opens the fail dialog, and a working network makes the
			// weather area start an update.
			if (sFailType == Weather.NO_LOCATION_PROVIDER
					&& SelectCityActivity.loadCityCodePref(mContext,
							appWidgetId).equals(Constant.CURRENT_LOCATION_CITYCODE)) {
				if (isSmall) {
					remoteView.setOnClickPendingIntent(R.id.iv_weather,
							getOpenFailDialogIntent(appWidgetId));
				} else {
					remoteView.setOnClickPendingIntent(
							R.id.frameLayout_left_down,
							getOpenFailDialogIntent(appWidgetId));
				}
			} else if (mNetWorkInfo == null || !mNetWorkInfo.isAvailable()) {
				if (isSmall) {
					remoteView.setOnClickPendingIntent(R.id.iv_weather,
							getOpenFailDialogIntent(appWidgetId));
				} else {
					remoteView.setOnClickPendingIntent(
							R.id.frameLayout_left_down,
							getOpenFailDialogIntent(appWidgetId));
				}
			} else {
				if (isSmall) {
					remoteView.setOnClickPendingIntent(R.id.iv_weather,
							getActionDoUpdateWidgetClickIntent(appWidgetId));
				} else {
					remoteView.setOnClickPendingIntent(
							R.id.frameLayout_left_down,
							getActionDoUpdateWidgetClickIntent(appWidgetId));
				}
			}

			remoteView.setViewVisibility(R.id.StatusProgressBar, View.GONE);
		}

		// The request code is the widget id, so each widget keeps its own settings PendingIntent,
		// whose extras FLAG_UPDATE_CURRENT refreshes.
		Intent i = new Intent(context, Settings.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("widgetid", appWidgetId);
		i.putExtra("timezone", ZoneList.getTimezoneString(mContext, timezone));
		i.putExtra("cityname", city);
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				appWidgetId, i, PendingIntent.FLAG_UPDATE_CURRENT);
		if (isSmall) {
			remoteView.setOnClickPendingIntent(R.id.LinearLayout_grayboard,
					pendingIntent);
		} else {
			remoteView.setOnClickPendingIntent(R.id.linearLayout_up,
					pendingIntent);
		}

		// The date area opens the calendar at the current time; it shares the request code with
		// the settings intent but differs in action and data, so the two PendingIntents stay
		// separate.
		Intent i1 = new Intent(Intent.ACTION_VIEW);
		i1.setData(Uri.parse("content://com.android.calendar/time"));
		i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		pendingIntent = PendingIntent.getActivity(context, appWidgetId, i1,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (isSmall) {
			remoteView.setOnClickPendingIntent(R.id.LinearLayout_date_info,
					pendingIntent);
		} else {
			remoteView.setOnClickPendingIntent(R.id.linearLayout_right_down,
					pendingIntent);
		}

		return remoteView;
	}

	private PendingIntent getActionDoUpdateWidgetClickIntent(
			int appWidgetId) {
		Intent i = new Intent(mContext, DigitalAppWidgetUpdateService.class);
		i.putExtra("widgetid", appWidgetId);
		i.setAction(Constant.actionDoUpdateWidgetClick);
		// FLAG_ONE_SHOT lets the tap fire once; the next redraw creates a new PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getService(mContext,
				appWidgetId, i, PendingIntent.FLAG_ONE_SHOT);
		return pendingIntent;
	}

	private PendingIntent getOpenFailDialogIntent(int appWidgetId) {
		Intent i = new Intent(mContext, FailDialog.class);
		// The failtype extra is omitted when there is no failure.
		if (getFailType() != Weather.NORMAL)
			i.putExtra("failtype", getFailType());
		i.putExtra("widgetid", appWidgetId);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
				appWidgetId, i, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}

	private Calendar calculateAlarm(int hour, int minute,
			Alarm.DaysOfWeek daysOfWeek) {

		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());

		// Start with setting the date to what would be the next desired date.
		int nowHour = c.get(Calendar.HOUR_OF_DAY);
		int nowMinute = c.get(Calendar.MINUTE);
		// Example: at 10:30, an alarm at 10:30 or at 9:00 moves to tomorrow, while one at 10:31
		// stays today.
		if (hour < nowHour || (hour == nowHour && minute <= nowMinute)) {
			c.add(Calendar.DAY_OF_YEAR, 1);
		}
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// The repeat days may push the date further; only positive day counts are added.
		int addDays = daysOfWeek.getNextAlarm(c);
		if (addDays > 0)
			c.add(Calendar.DAY_OF_WEEK, addDays);
		return c;
	}

	/**
	 * Returns the enabled alarm that fires soonest, or null when none remains or the alarm
	 * provider cannot be queried.
	 */
	public Alarm calculateNextAlert(Context context) {
		Alarm alarm = null;
		long minTime = Long.MAX_VALUE;
		long now = System.currentTimeMillis();
		Cursor c = getFilteredAlarmsCursor(context.getContentResolver());
		if (c != null) {
			if (c.moveToFirst()) {
				do {
					Alarm a = new Alarm(c);
					// A time of 0 means this alarm repeats. If the time is
					// non-zero, check if the time is before now.
					if (a.time == 0) {
						a.time = calculateAlarm(a.hour, a.minutes,
								a.daysOfWeek).getTimeInMillis();
					} else if (a.time < now) {
						// Expired alarm, disable it and move along.
						enableAlarmInternal(context, a, false);
						// continue inside a do-while jumps to the moveToNext test, so the loop
						// still advances.
						continue;
					}
					if (a.time < minTime) {
						minTime = a.time;
						alarm = a;
					}
				} while (c.moveToNext());
			}
			c.close();
		}
		return alarm;
	}

	private Cursor getFilteredAlarmsCursor(ContentResolver contentResolver) {
		Cursor cursor = null;
		try {
			// A SecurityException from the provider yields null, which calculateNextAlert treats
			// as no alarms.
			cursor = contentResolver.query(Alarm.Columns.CONTENT_URI,
					Alarm.Columns.ALARM_QUERY_COLUMNS, "enabled=1", null,
					null);
		} catch (SecurityException se) {
		}

		return cursor;
	}

	private void enableAlarmInternal(Context context, Alarm alarm,
			boolean enabled) {
		ContentResolver resolver = context.getContentResolver();
		ContentValues values = new ContentValues(2);
		values.put("enabled", enabled ? 1 : 0);

		// Only enabling writes a time: a one-off alarm gets its next occurrence and a repeating
		// one 0, which calculateNextAlert recomputes.
		if (enabled) {
			long time = 0;
			if (!alarm.daysOfWeek.isRepeatSet()) {
				time = calculateAlarm(alarm.hour, alarm.minutes,
						alarm.daysOfWeek).getTimeInMillis();
			}
			values.put("alarmtime", time);
		}
		resolver.update(
				ContentUris.withAppendedId(Alarm.Columns.CONTENT_URI, alarm.id),
				values, null, null);
	}

	/**
	 * Time.getWeekNumber follows ISO 8601, where weeks start on Monday. For Sunday-start and
	 * Saturday-start weeks, the opening days are pushed into the next ISO week: a Sunday moves
	 * forward one day, and with Saturday-start weeks a Saturday moves forward two days, both
	 * landing on Monday.
	 */
	private int getWeekNumberFromTime(long millisSinceEpoch, Context cxt,
			TimeZone timeZone) {
		Time weekTime = new Time(timeZone.toString());

		weekTime.set(millisSinceEpoch);
		weekTime.normalize(true);

		int n = getFirstDayOfWeek();
		if ((weekTime.weekDay == Time.SUNDAY) && ((n == Time.SUNDAY) || (n == Time.SATURDAY))) {
			weekTime.monthDay += 1;
			weekTime.normalize(true);
		} else if ((weekTime.weekDay == Time.SATURDAY) && (n == Time.SATURDAY)) {
			weekTime.monthDay += 2;
			weekTime.normalize(true);
		}

		return weekTime.getWeekNumber();
	}

	/**
	 * Maps the Calendar first-day constant to the matching Time constant; any day other than
	 * Saturday or Monday is treated as Sunday.
	 */
	private int getFirstDayOfWeek() {
		int i = Calendar.getInstance().getFirstDayOfWeek();
		if (i == Calendar.SATURDAY)
			return Time.SATURDAY;
		else if (i == Calendar.MONDAY) {
			return Time.MONDAY;
		}
		return Time.SUNDAY;
	}

	/**
	 * Digit 0 to 9 indexes the hour digit drawables; -1 if the index has no entry.
	 */
	private int getNumberDrawable(Context context, int timeNumber) {
		Resources res = context.getResources();
		TypedArray hours_time = res.obtainTypedArray(R.array.digclock_hour);
		return hours_time.getResourceId(timeNumber, -1);
	}

	/**
	 * Same lookup against the minute digit drawables of the large layout.
	 */
	private int getNumberDrawableWhite(Context context, int timeNumber) {
		Resources res = context.getResources();
		TypedArray hours_time = res.obtainTypedArray(R.array.digclock_min);
		return hours_time.getResourceId(timeNumber, -1);
	}

	/**
	 * Same lookup against the digit drawables of the small layout.
	 */
	private int getNumberDrawableSmall(Context context, int timeNumber) {
		Resources res = context.getResources();
		TypedArray hours_time = res.obtainTypedArray(R.array.digclock_small);
		return hours_time.getResourceId(timeNumber, -1);
	}

	/**
	 * Formats times for the schedule log lines, following the 12- or 24-hour setting.
	 */
	private String formatUpdateTime(long updatetime) {
		SimpleDateFormat updateSdf;
		if (!DateFormat.is24HourFormat(mContext)) {
			updateSdf = new SimpleDateFormat("M/d, hh:mm a");
		} else {
			updateSdf = new SimpleDateFormat("M/d, kk:mm ");
		}
		Date date = new Date(updatetime);
		return updateSdf.format(date);
	}

	/**
	 * Large widgets are queued before small ones.
	 */
	private void updateAllWidgetData(Context context) {
		updateWidgetData(context,
				DigitalAppWidgetProvider.getLargeWidgetIDS(context));
		updateWidgetData(context,
				DigitalAppWidgetProviderSmall.getSmallWidgetIDS(context));
	}

	/**
	 * Writes only flags that are currently set.
	 */
	private void setClickStateFalse(int[] widgetIds) {
		int widgetCount = widgetIds.length;
		for (int i = 0; i < widgetCount; i++)
			if (SelectCityActivity.loadClickState(mContext, widgetIds[i]))
				SelectCityActivity.saveClickState(mContext, widgetIds[i], false);
	}

	private class UpdateServiceReceiver extends BroadcastReceiver {

		public UpdateServiceReceiver() {
		}

		/**
		 * Time, timezone and settings changes can move the next slot, so the schedule is checked
		 * before redrawing.
		 */
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_TIME_CHANGED)
					|| action.equals(Intent.ACTION_TIMEZONE_CHANGED)
					|| action.equals(Constant.actionSettingUpdate)) {
				checkIfScheduleUpdateExpired(context);
				updateAllAppWidget(context);
			} else if (action.equals(Intent.ACTION_TIME_TICK))
				updateAllAppWidget(context);
			else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
				// A locale change refetches weather so city names come back in the new language,
				// but only when the last network snapshot shows a network available.
				if (mNetWorkInfo == null || !mNetWorkInfo.isAvailable()) {
				} else {
					updateAllWidgetData(context);
				}
			}

			else if (action.equals(Intent.ACTION_SCREEN_ON)) {
				// Turning the screen on catches slots missed while the device slept.
				checkIfScheduleUpdateExpired(context);
			}
		}
	}

	/**
	 * One weather fetch for one widget. A fixed city fetches directly in run; the current location
	 * first asks for a network location fix, and run waits up to UPDATE_TIMEOUT for the fetch
	 * thread that the fix starts.
	 */
	private class WeatherUpdater extends Thread {

		private static final long UPDATE_TIMEOUT = 60000L;
		private int mWidgetId;
		private String mCityCode;
		/**
		 * Boxed flag read by the update methods to decide whether this updater may be replaced;
		 * the fetch saves and cleans up only while it is true.
		 */
		private Boolean mIsSyncing;
		private boolean mIsLBS;
		private LocationManager mLocationManager;
		private Double mXCoordinate;
		private Double mYCoordinate;

		/**
		 * Set by GetLbsWeatherThread once the coordinate fetch has done its own cleanup, so run
		 * does not repeat it.
		 */
		private boolean mIsFinish;
		/**
		 * True when no location request was made, so run must not wait for a fix.
		 */
		private boolean mNoLocationProvider;
		private boolean mIsStop;
		private Object mLock;

		/**
		 * The first fix is used once: coordinates go to the service-wide fields, a fetch thread
		 * starts and updates are removed.
		 */
		private LocationListener mCallLocation = new LocationListener() {
			public void onLocationChanged(Location location) {
				mXCoordinate = location.getLatitude();
				mYCoordinate = location.getLongitude();
				L.d(
						TAG,
						"x=" + Double.toString(mXCoordinate)
								+ "y="
								+ Double.toString(mYCoordinate));
				mLatitude = mXCoordinate;
				mLongitude = mYCoordinate;
				GetLbsWeatherThread getLbsWeatherThread = new GetLbsWeatherThread(
						mXCoordinate, mYCoordinate);
				getLbsWeatherThread.start();
				if (mLocationManager != null)
					mLocationManager.removeUpdates(mCallLocation);
			}

			public void onProviderDisabled(String provider) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}
		};
		/**
		 * Created with the updater, so it runs on the constructing thread's looper; a message
		 * wakes run from its wait.
		 */
		private Handler mHandler = new Handler() {

			public void handleMessage(Message msg) {
				synchronized (mLock) {
					mLock.notifyAll();
				}
			}
		};

		/**
		 * Location updates are requested here, on the constructing thread, so callbacks arrive on
		 * that thread's looper rather than in run.
		 */
		public WeatherUpdater(int widgetId, String citycode) {
			mXCoordinate = 0.0;
			mYCoordinate = 0.0;
			mIsFinish = false;
			mNoLocationProvider = false;
			mIsStop = false;
			mLock = new Object();
			mWidgetId = widgetId;
			mCityCode = citycode;
			if (citycode.equals(Constant.CURRENT_LOCATION_CITYCODE))
				mIsLBS = true;
			else
				mIsLBS = false;
			if (mIsLBS)
				setLBS();
		}

		private void setLBS() {
			// A connected network with the network provider enabled is the only case that requests
			// location; otherwise the failure kind is recorded and run skips the wait.
			if (mNetWorkInfo != null && mNetWorkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
				sFailType = Weather.NORMAL;
				mLocationManager = (LocationManager) getSystemService(
						Context.LOCATION_SERVICE);
				List<String> strLocationProvider = mLocationManager
						.getProviders(true);
				if (strLocationProvider
						.contains(LocationManager.NETWORK_PROVIDER)) {
					sFailType = Weather.NORMAL;
					mLocationManager.requestLocationUpdates(
							LocationManager.NETWORK_PROVIDER, 0, 0,
							mCallLocation);
				} else {
					sFailType = Weather.NO_LOCATION_PROVIDER;
					mNoLocationProvider = true;
				}
			} else {
				sFailType = Weather.NO_NETWORK_CONNECTION;
				L.w(TAG,
						"mFailType = Weather.NO_NETWORK_CONNECTION");
				mNoLocationProvider = true;
			}
		}

		public void run() {
			if (!mIsLBS) {
				getWeatherData();
			} else {
				try {
					if (!mNoLocationProvider) {
						synchronized (mLock) {
							// Waits until the fetch thread signals or 60 seconds pass; removing
							// updates afterwards stops a late fix from starting another fetch.
							mLock.wait(UPDATE_TIMEOUT);
							if (mLocationManager != null)
								mLocationManager.removeUpdates(mCallLocation);
						}
					} else if (SelectCityActivity.loadClickState(mContext,
							mWidgetId)) {
						// Without a provider, a tap-started update shows the fail dialog and
						// clears the click flag.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setClassName("com.galdador.android.widget.digitalclock2",
								"com.galdador.android.widget.digitalclock2.FailDialog");
						intent.putExtra("failtype", sFailType);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						SelectCityActivity.saveClickState(mContext, mWidgetId,
								false);
					}
				} catch (Exception e) {
					L.e(TAG,
							"exception=" + e.toString());
					mIsSyncing = false;
					synchronized (mWeatherUpdaterList) {
						mWeatherUpdaterList.remove(this);
					}
					return;
				}				
				// On timeout or without a provider, the coordinate fetch did not finish, so this
				// thread hides the progress bar and removes itself. If the fetch thread signals
				// before the wait begins, the wait lasts the full timeout, but mIsFinish is
				// already true and cleanup is not repeated.
				if(!mIsFinish){
					if(mCallLocation != null && mLocationManager != null){
						mLocationManager.removeUpdates(mCallLocation);
					}
					if(!mIsStop){
						onUpdateWidgetViewDone(mContext, mWidgetId, null);
						mIsStop = false;
					}
					mIsSyncing = false;
					synchronized (mWeatherUpdaterList) {
						mWeatherUpdaterList.remove(this);
					}
				}
			}
		}

		private void getWeatherData() {
			WeatherRecord nowadaysWeather = null;
			WeatherRecord local_nowadaysWeather = null;
			String en_path = "http://weather-feed.example/widget/weather-data.asp?location=";
			en_path += SelectCityActivity
					.loadCityCodePref(mContext, mWidgetId);
			Log.d(TAG,
					"Access city code is: "
							+ SelectCityActivity.loadCityCodePref(mContext,
									mWidgetId));
			// Offline, both records stay null and nothing is saved, yet the code below still hides
			// the progress bar.
			if (mNetWorkInfo != null && mNetWorkInfo.getState().equals(NetworkInfo.State.CONNECTED)) {
				sFailType = Weather.NORMAL;
				try {
					URL en_url;
					URL local_url;
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					WeatherXMLHandler weatherHandler = new WeatherXMLHandler();
					xr.setContentHandler(weatherHandler);
					// Spaces in the city code are escaped for the URL.
					en_url = new URL(en_path.replace(" ", "%20"));
					xr.parse(new InputSource(en_url.openStream()));
					nowadaysWeather = weatherHandler.getWeather();
					// A second request with the system language id gives the localized city name;
					// the same handler parses both responses, English first.
					String local_path = en_path + "&langid="
							+ Cities.chooseLangIdBySystem();
					local_url = new URL(local_path.replace(" ", "%20"));
					xr.parse(new InputSource(local_url.openStream()));
					local_nowadaysWeather = weatherHandler.getWeather();
					Log.d(TAG, "Get weather Info from preload city");
					Log.d(TAG, "City: " + nowadaysWeather.getCity()
							+ ", HighTemp: " + nowadaysWeather.getHighTemp(0)
							+ ", LowTemp: " + nowadaysWeather.getLowTemp(0)
							+ ", NowTemp: " + nowadaysWeather.getTemp()
							+ ", TempIcon: " + nowadaysWeather.getTempIcon(0));
					// A record is rejected when any field is empty, the high or low equals the
					// fixed strings compared here, or the icon is -1; the throw routes it to the
					// failure path.
					if (nowadaysWeather.getCity().equals("")
							|| nowadaysWeather.getHighTemp(0).equals(
									String.valueOf(-1023) + "°")
							|| nowadaysWeather.getLowTemp(0).equals(
									String.valueOf(1024) + "°")
							|| nowadaysWeather.getTemp().equals("")
							|| nowadaysWeather.getTempIcon(0) == -1) {
						Log.d(TAG, "## Get full weather Info fail ##");
						nowadaysWeather = null;
						throw new Exception("getWeatherData exception");
					}
				} catch (Exception e) {
					L.e(TAG,
							"get new data failed ");
					e.printStackTrace();
					// Network, parse and validation failures all end here.
					sFailType = Weather.SERVICE_IS_NOT_AVAILABLE;
					L.w(TAG,
							"mFailType = Weather.SERVICE_IS_NOT_AVAILABLE");
					if (SelectCityActivity.loadClickState(mContext, mWidgetId)) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setClassName("com.galdador.android.widget.digitalclock2",
								"com.galdador.android.widget.digitalclock2.FailDialog");
						intent.putExtra("failtype", sFailType);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						mContext.startActivity(intent);
						SelectCityActivity.saveClickState(mContext, mWidgetId,
								false);
					}
				}
			}
			// Results are saved only while this updater is still marked syncing.
			if (mIsSyncing != false) {
				// Both parses must have succeeded; weather is stored under the city code, and the
				// display name comes from the localized record.
				if (nowadaysWeather != null && local_nowadaysWeather != null) {
					Log.d(TAG, "Got weather data and save to Pref");
					SelectCityActivity.saveWeatherInfoPref(mContext, mCityCode,
							nowadaysWeather.getHighTemp(0),
							nowadaysWeather.getLowTemp(0),
							nowadaysWeather.getTemp(),
							nowadaysWeather.getTempIcon(0));
					SelectCityActivity
							.saveWeatherURL(mContext, mWidgetId, nowadaysWeather.getUrl(0));
					SelectCityActivity.saveDisplayNamePref(mContext, mCityCode,
							local_nowadaysWeather.getCity());
					// Click-started successes leave the success time alone, which
					// checkIfScheduleUpdateExpired compares with the scheduled attempt time.
					if (SelectCityActivity.loadClickState(mContext, mWidgetId) == false) {
						SelectCityActivity.saveSuccessUpdateTime(mContext,
								new Date().getTime());
					}
				}
				// Runs after success or failure alike, hiding the progress bar, clearing the click
				// flag and redrawing every widget.
				onUpdateWidgetViewDone(mContext, mWidgetId, null);
				mIsSyncing = false;
				synchronized (mWeatherUpdaterList) {
					mWeatherUpdaterList.remove(this);
				}
			}
		}

		private void getWeatherDataForLBS() {
			WeatherRecord nowadaysWeather = null;
			WeatherRecord local_nowadaysWeather = null;
			// Coordinates come from the service-wide fields the location callback wrote.
			String en_path = "http://weather-feed.example/widget/weather-data.asp?latitude="
					+ Double.toString(mLatitude)
					+ "&longitude="
					+ Double.toString(mLongitude);
			Log.d(TAG,
					"Access Latitude is: " + String.valueOf(mLatitude)
							+ " and Longitude is: " + String.valueOf(mLongitude));
			try {
				URL en_url;
				URL local_url;
				// SAX
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				WeatherXMLHandler weatherHandler = new WeatherXMLHandler();
				xr.setContentHandler(weatherHandler);
				en_url = new URL(en_path);
				xr.parse(new InputSource(en_url.openStream()));
				nowadaysWeather = weatherHandler.getWeather();
				String local_path = en_path + "&langid="
						+ Cities.chooseLangIdBySystem();
				local_url = new URL(local_path);
				xr.parse(new InputSource(local_url.openStream()));
				local_nowadaysWeather = weatherHandler.getWeather();
				Log.d(TAG, "Get weather Info from LBS");
				Log.d(TAG, "City: " + nowadaysWeather.getCity()
						+ ", HighTemp: " + nowadaysWeather.getHighTemp(0)
						+ ", LowTemp: " + nowadaysWeather.getLowTemp(0)
						+ ", NowTemp: " + nowadaysWeather.getTemp()
						+ ", TempIcon: " + nowadaysWeather.getTempIcon(0));
				if ((nowadaysWeather.getCity().equals(""))
						|| (nowadaysWeather.getHighTemp(0).equals(
								String.valueOf(-1023) + "°"))
						|| (nowadaysWeather.getLowTemp(0).equals(
								String.valueOf(1024) + "°"))
						|| (nowadaysWeather.getTemp().equals(""))
						|| (nowadaysWeather.getTempIcon(0) == -1)) {
					Log.d(TAG,
							"Get weather Info from LBS error: This location does not exist");
					nowadaysWeather = null;
					throw new Exception("getWeatherDataForLBS exception");
				}
			} catch (Exception e) {
				L.e(TAG,
						"getWeatherDataForLBS exception");
				e.printStackTrace();
				sFailType = Weather.SERVICE_IS_NOT_AVAILABLE;
				L.w(TAG,
						"mFailType = Weather.SERVICE_IS_NOT_AVAILABLE");
				if (SelectCityActivity.loadClickState(mContext, mWidgetId)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClassName("com.galdador.android.widget.digitalclock2",
							"com.galdador.android.widget.digitalclock2.FailDialog");
					intent.putExtra("failtype", sFailType);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					SelectCityActivity.saveClickState(mContext, mWidgetId,
							false);
				}
			}
			if (mIsSyncing != false) {
				// Also requires this updater's own fix to be non-zero; results are stored under
				// the current-location code that all such widgets share.
				if (nowadaysWeather != null && local_nowadaysWeather != null
						&& mXCoordinate != 0.0
						&& mYCoordinate != 0.0) {
					Log.d(TAG, "Got weather data and save to Pref");
					SelectCityActivity.saveCurrentCityNamePref(mContext,
							local_nowadaysWeather.getCity());
					SelectCityActivity.saveWeatherInfoPref(mContext,
							Constant.CURRENT_LOCATION_CITYCODE, nowadaysWeather.getHighTemp(0),
							nowadaysWeather.getLowTemp(0),
							nowadaysWeather.getTemp(),
							nowadaysWeather.getTempIcon(0));
					SelectCityActivity
							.saveWeatherURL(mContext, mWidgetId, nowadaysWeather.getUrl(0));
					if (SelectCityActivity.loadClickState(mContext, mWidgetId) == false) {
						SelectCityActivity.saveSuccessUpdateTime(mContext,
								new Date().getTime());
					}
				}
				onUpdateWidgetViewDone(mContext, mWidgetId, null);
				mIsSyncing = false;
				synchronized (mWeatherUpdaterList) {
					mWeatherUpdaterList.remove(this);
				}
			}
		}

		/**
		 * Runs the coordinate fetch off the location callback, then marks the updater finished and
		 * wakes run.
		 */
		class GetLbsWeatherThread extends Thread {

			private double mXcoordinate;
			private double mYcoordinate;

			public void run() {
				getWeatherDataForLBS();
				mIsFinish = true;
				try {
					// Pending wake messages are dropped first so only one is queued; exceptions
					// from these calls are ignored.
					mHandler.removeMessages(0);
					mHandler.sendEmptyMessage(0);
				} catch (Exception npe) {
				}
			}

			public GetLbsWeatherThread(double x1, double y1) {
				mXcoordinate = x1;
				mYcoordinate = y1;
			}
		}

	}

	/**
	 * Per-widget display state; loading_counter cycles modulo 12 in updateWidgetStatus.
	 */
	private class WidgetStatus {
		int removed_msg;
		boolean updating;
		int loading_counter;

		WidgetStatus() {
			removed_msg = 0;
			updating = false;
			loading_counter = 0;
		}
	}

	/**
	 * Fetches one city's name in one language and reports it to the service by intent.
	 */
	private class GettingCityNameForLang extends Thread {
		String mCityCode = "";
		String mLangId = "";

		GettingCityNameForLang(String cityCode, String langId) {
			mCityCode = cityCode;
			mLangId = langId;
		}

		public void run() {
			NodeList nodeList = null;
			String attributeString = "";
			String path = "http://weather-feed.example/widget/weather-data.asp?location=";
			try {
				URL url = new URL(path + mCityCode + "&langid="
						+ mLangId);
				nodeList = AddCityActivity.getNodeListFromHttpURLConnectionwithDoc(url);
			} catch (Exception e) {
				// Any failure asks the service to stop all threads for this city, which also
				// discards names already collected, so the partial set is not written.
				e.printStackTrace();
				Intent stopAllThreads = new Intent(mContext,
						DigitalAppWidgetUpdateService.class);
				stopAllThreads
						.setAction(Constant.actionStopAllThreads);
				stopAllThreads.putExtra("citycode", mCityCode);
				mContext.startService(stopAllThreads);
				return;
			}
			// A null node list stores an empty name, which still counts toward the language total.
			if (nodeList != null) {
				attributeString = AddCityActivity
						.getAttributeStringFromNodeList(nodeList);
			}
			// The name is stored before the done intent is sent, so the service's size check can
			// see it.
			synchronized (mLangsForCityNameByInternetSearch) {
				mLangsForCityNameByInternetSearch.put(mLangId, attributeString);
			}
			Intent getCityNameDone = new Intent(mContext,
					DigitalAppWidgetUpdateService.class);
			getCityNameDone
					.setAction(Constant.actionGetCityNameDone);
			getCityNameDone.putExtra("citycode", mCityCode);
			mContext.startService(getCityNameDone);
			synchronized (mGettingCityNameForLangThreadPool) {
				mGettingCityNameForLangThreadPool.remove(this);
			}
		}
	}

	/**
	 * Redraws every widget when the system date format setting changes.
	 */
	private class Observer extends ContentObserver {

		public Observer(Handler handler) {
			super(handler);
		}

		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			updateAllAppWidget(mContext);
		}
	}

}

/*
 * Downloads weather XML for a city on a background thread and pushes the result into the
 * home-screen widgets. Each constructor call replaces the shared worker thread and starts a
 * 45-second timeout timer for its widget, so an instance must be constructed before any refresh is
 * posted. A refresh either goes straight to a city id or first resolves one from coordinates, then
 * builds the request URL. Static state shared by all instances is the worker handler, the set of
 * URLs in flight and a table of timers keyed by widget id. On success every widget showing the
 * same city is redrawn; on failure or timeout only this widget is marked unsuccessful.
 */
package com.galdador.android.widget.digitalclock2.net;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;

import com.drarevan.widget.digitalclock.DigitalAppWidgetProvider;
import com.galdador.android.widget.digitalclock2.clockwidget.ClockWeatherWidgetInfo;
import com.galdador.android.widget.digitalclock2.debug.LLog;
import com.galdador.android.widget.digitalclock2.errorhandler.DialogActivityBuilder;
import com.galdador.android.widget.digitalclock2.globalsetting.ClockPreference;
import com.galdador.android.widget.digitalclock2.utils.SysInfoProvider;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.Security;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class WeatherInfoUpdater {
	private static HandlerThread sWorkerThread;
	private static Handler sWorkerQueue;
	private static final String THREAD_NAME = "WEATHER_UPDATE";
	private static HashSet<String> workUrl = new HashSet<String>();
	private static Hashtable<Integer, Timer> timerTable = new Hashtable<Integer, Timer>();
	private ClockWeatherWidgetInfo widgetInfo = ClockWeatherWidgetInfo.getInstance();
	private ClockPreference pref = ClockPreference.getInstance();
	private boolean timeout = false;
	private boolean needSync = false;

	public static final String DYNAMIC_SYMBOL = "-";
	public static final String CITY_ID_PREFIX = "cityId:";
	public static final String DYNAMIC_LOCATION = CITY_ID_PREFIX + DYNAMIC_SYMBOL + "0";

	private boolean mShowErr = false;

	private Context ctx;
	private int widgetId;

	/**
	 * True when the dash appears anywhere, e.g. "cityId:-0" is dynamic and "cityId:42" is not.
	 */
	public static boolean isDynamicCityId(String cityId) {
		return cityId.contains(DYNAMIC_SYMBOL);
	}

	/**
	 * Only the first dash is removed, so "cityId:-42" becomes "cityId:42"; an id without a dash
	 * comes back unchanged.
	 */
	public static String getRealCityId(String orgCityId) {
		String result;
		if (orgCityId.contains(DYNAMIC_SYMBOL)) {
			result = orgCityId.replaceFirst(DYNAMIC_SYMBOL, "");
		} else {
			result = orgCityId;
		}
		return result;
	}

	/**
	 * Strips every prefix and dash, then puts both back in front, so "42" and "cityId:42" both
	 * become "cityId:-42". An id that already starts with the prefix and contains a dash is
	 * returned as is.
	 */
	public static String getDynamicCityId(String orgCityId) {
		String result;

		if (!(orgCityId.contains(DYNAMIC_SYMBOL) && orgCityId.startsWith(CITY_ID_PREFIX))) {
			result = CITY_ID_PREFIX + DYNAMIC_SYMBOL + orgCityId.replaceAll(CITY_ID_PREFIX, "").replaceAll(DYNAMIC_SYMBOL, "");
		} else {
			result = orgCityId;
		}

		LLog.record("WeatherInfoUpdater::WeatherInfoUpdater", "orgCityId: " + orgCityId + ", result: " + result);

		return result;
	}

	public WeatherInfoUpdater(Context context, int appWidgetId, boolean showErr, boolean needSync) {
		// Each new instance replaces the shared worker thread.
		if (sWorkerThread == null) {
			sWorkerThread = new HandlerThread(THREAD_NAME);
			sWorkerThread.start();
		} else {
			// Refreshes already queued still run on the old thread before it ends.
			sWorkerThread.quitSafely();
			sWorkerThread = new HandlerThread(THREAD_NAME);
			sWorkerThread.start();
		}
		// getLooper waits until the just-started thread has its looper ready, and every later post
		// in this class goes through the handler built here.
		if (sWorkerThread != null && sWorkerThread.getLooper() != null) {
			sWorkerQueue = new Handler(sWorkerThread.getLooper());
		}
		ctx = context;
		this.widgetId = appWidgetId;
		this.needSync = needSync;

		LLog.log("WeatherInfoUpdater::" + appWidgetId + ", " + showErr);

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// Bytes divided by 1048576 give whole megabytes, e.g. 536870912 bytes logs as 512.
		long availableMegs = mi.availMem / 1048576L;// megabyte ==
		// 1048576byte
		LLog.record("WeatherInfoUpdater::WeatherInfoUpdater","availableMegs: " + availableMegs);

		LLog.record("WeatherInfoUpdater::WeatherInfoUpdater", "widgetId: " + widgetId + ", needSync: " + needSync + ",showErr: " + showErr + ", startTimer()");

		mShowErr = showErr;
		// The timeout window is counted from construction, not from when the request is posted.
		startTimer();
	}

	public void refreshWeatherInfoByGeo(double latitude, double longitude, String cityId) {
		LLog.record("WeatherInfoUpdater::refreshWeatherInfoByGeo", "latitude: " + latitude + ", longitude: " + longitude + ", cityId" + cityId + ", widgetId: " + widgetId);
		CityListFinder cityFinder = new CityListFinder(ctx, widgetId);

		// Runs whether or not the search succeeded, re-reading the city id stored for this widget
		// and falling back to DYNAMIC_LOCATION when none is stored.
		WeatherSearchCityListener listener = new WeatherSearchCityListener() {
			@Override
			public void onStatusChanged(boolean success) {
				LLog.record("WeatherInfoUpdater::refreshWeatherInfoByGeo::onStatusChanged", "widgetId: " + widgetId + ", success: " + success);
				final String newCityId = ClockPreference.getInstance()
						.getPreferenceString(ctx, widgetId, ClockPreference.DISPLAY_CITY_ID, DYNAMIC_LOCATION);
				LLog.log("get new city id((" + newCityId + "))");

				LLog.record("WeatherInfoUpdater::refreshWeatherInfoByGeo", 
							"newCityId: " + newCityId + ", getRealCityId(newCityId): " + getRealCityId(newCityId));
				refreshWeatherInfoByCityId(getRealCityId(newCityId));
			}
		};
		cityFinder.searchCityListByGeo(latitude, longitude, listener);
	}

	public void refreshWeatherInfoByCityId(String cityId) {
		// The system language id is sent along with the city id in the request URL.
		int langId = SysInfoProvider.getSysLanguageId();
		LLog.record("WeatherInfoUpdater::WeatherInfoUpdater", 
			"cityId: " + cityId + 
			", String.format(UPDATE_URL, cityId, langId): "+ String.format("http://acer5.accu-weather.com/widget/acer5/weather-data.asp?location=%s&langid=%d&xmlVersion=5", cityId, langId) + 
			", cityId: " + cityId);
		refreshWeatherInfo(String.format("http://acer5.accu-weather.com/widget/acer5/weather-data.asp?location=%s&langid=%d&xmlVersion=5", cityId, langId), cityId);
	}


	/**
	 * Holds the most recent URL so the timeout task can release it from workUrl.
	 */
	private String url = null;
	private void refreshWeatherInfo(final String urlString, final String cityId) {
		url = urlString;
		boolean addSuccess;
		// workUrl is static and is touched from the caller, the worker thread and timer threads,
		// so every access locks it.
		synchronized (workUrl) {
			addSuccess = workUrl.add(urlString);
		}
		// The same URL is already in flight, so nothing is posted and the running request serves
		// this call as well.
		if (!addSuccess) {
			LLog.debug("url((" + urlString + ")) has been added.");
			LLog.record("WeatherInfoUpdater::refreshWeatherInfo", "cityId: " + cityId + ", urlString: " + urlString);
			return;
		}
		// The handler runs posted requests one at a time on the worker thread.
		sWorkerQueue.post(new Runnable() {
			public void run() {
				boolean parseInThread = parseInThread(urlString, cityId);
				LLog.record("WeatherInfoUpdater::refreshWeatherInfo::Runnable::run", "parseInThread: " + parseInThread + ", timeout: " + timeout);
				// A result is applied only if the timer has not fired; after a timeout the widget
				// was already marked failed.
				if (!timeout && parseInThread) {// update success

					DialogActivityBuilder.clearNotification(ctx);
					Context context = ctx;
					int widgetId = WeatherInfoUpdater.this.widgetId;
					String currCityId =
							pref.getPreferenceString(context, widgetId, ClockPreference.DISPLAY_CITY_ID, DYNAMIC_LOCATION);
					String currCityName =
							pref.getPreferenceString(context, widgetId, ClockPreference.DISPLAY_CITY_NAME, "");

					//find sibling weather widget id according to city id
					ArrayList<Integer> list = widgetInfo.getWidgetIdListFromCityId(context, currCityId, currCityName);
					int N = list.size();
					for (int i=0 ; i<N ; i++) {
						int id = list.get(i);
						// The timer is cancelled before the widget is marked successful so a late
						// timeout cannot overwrite the success.
						cancelTimer(id);
						pref.putPreferenceBoolean(ctx, id, ClockPreference.UPDATE_SUCCESS, true);
						widgetInfo.updateWidgetByIdFromWeather(ctx, id);
					}
					if (needSync) {
						sendSyncData(currCityId, currCityName);
					}
				} else if (!timeout) {
					pref.putPreferenceBoolean(ctx, widgetId, ClockPreference.UPDATE_SUCCESS, false);
					widgetInfo.updateWidgetById(ctx, widgetId);
				}
				Calendar cal = Calendar.getInstance();
				LLog.debug("update success((" + parseInThread + "))::need sync((" + needSync + "))::((" + String.format("%tF %tT", cal, cal) + "))");
				LLog.debug("url::((" + urlString + "))");
				// The URL is released whatever the outcome, so the next refresh for it can run.
				synchronized (workUrl) {
					workUrl.remove(urlString);
				}
			}
		});
	}

	/**
	 * Returns true only if the whole document parsed with no exception; any exception, from
	 * network or parser, yields false and is logged.
	 */
	private boolean parseInThread(String url, String cityId) {
		boolean parseInThread = false;
		try {
			// disable DNS caching
			Security.setProperty("networkaddress.cache.ttl" , "0");
			java.net.URL weatherUrl = new java.net.URL(url);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities from the downloaded document
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// The parser is created with the city and widget id of this request.
			WidgetWeatherParser weatherParser = new WidgetWeatherParser(ctx, cityId, widgetId);

			xr.setContentHandler(weatherParser);

			java.net.URLConnection urlConn = weatherUrl.openConnection();

			InputStream ist = urlConn.getInputStream();
			// The stream is always decoded as UTF-8, whatever the response declares.
			InputStreamReader isr = new InputStreamReader(ist, "UTF-8");
			InputSource is = new InputSource(isr);

			xr.parse(is);
			parseInThread = true;
		} catch (Exception ex) {
			parseInThread = false;
			LLog.record("WeatherInfoUpdater::parseInThread", "get exception: " + ex.toString());
		}
		return parseInThread;
	}

	/**
	 * Broadcasts the city with its dash removed, plus a flag for whether it was dynamic, and logs
	 * a cancelled intent without rethrowing.
	 */
	private void sendSyncData(String cityId, String city) {
		PendingIntent clockPendingIntent = SysInfoProvider.getBroadcastIntent(
				ctx,
				DigitalAppWidgetProvider.ACTION_CLOCK_WEATHER_UPDATE,
				DigitalAppWidgetProvider.KEY_SYNC_CITY_ID,
				getRealCityId(cityId),
				isDynamicCityId(cityId),
				city
				);

		try {
			clockPendingIntent.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

	private void startTimer() {
		// Only one timer per widget is kept: a pending timeout from an earlier instance for the
		// same widget is cancelled here.
		Timer timerCancel = timerTable.get(widgetId);
		if (timerCancel != null) {
			timerCancel.cancel();
		}
		Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				LLog.log("TimerTask task = new TimerTask()");
				// Tells the worker's pending result to skip its widget updates.
				timeout = true;
				pref.putPreferenceBoolean(ctx, widgetId, ClockPreference.UPDATE_SUCCESS, false);
				widgetInfo.updateWidgetById(ctx, widgetId);
				// url is still null if no refresh has been requested on this instance yet.
				if (url != null) {
					synchronized (workUrl) {
						workUrl.remove(url);
						LLog.record("WeatherInfoUpdater::startTimer", "remove url: " + url);
						LLog.debug("Strat print content of workUrl");
						for (String urlQueue : workUrl) {
							LLog.debug(urlQueue);
							LLog.record("WeatherInfoUpdater::startTimer", "urlQueue: " + urlQueue);
						}
						LLog.debug("End print content of workUrl");
					}
				}
				LLog.record("WeatherInfoUpdater::startTimer", "mShowErr: " + mShowErr);
				if (mShowErr) {
					// An error dialog appears only for instances constructed with showErr.
					DialogActivityBuilder.buildDialog(ctx, 0);
				}
				LLog.debug("update widget::((" + widgetId + ")) time out!!");
				LLog.record("WeatherInfoUpdater::startTimer", "Timeout here, widget ID: " + widgetId);
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
				activityManager.getMemoryInfo(mi);
				long availableMegs = mi.availMem / 1048576L;// megabyte ==
																		// 1048576byte
				LLog.record("WeatherInfoUpdater::startTimer", "availableMegs: " + availableMegs);

				// Network state is only logged, to help diagnose why the request timed out.
				ConnectivityManager conn = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo connInfo = conn.getActiveNetworkInfo();

				LLog.record("WeatherInfoUpdater::startTimer", 
					"is connect to network: "+JudgeNetwork.getInstance().checkNetwork(ctx));
				LLog.record("WeatherInfoUpdater::startTimer",
					connInfo == null 
					? "connect Info is null(no Internet)" 
					: "connect type is: " + connInfo.getType());
				LLog.record("WeatherInfoUpdater::startTimer", "url: " + url);

			}
		};

		// One-shot timeout after 45000 ms, i.e. 45 seconds.
		timer.schedule(task, 45000);
		// Stored so cancelTimer and later instances for the same widget can find it.
		timerTable.put(widgetId, timer);
	}

	/**
	 * Does nothing when the widget has no pending timer.
	 */
	private void cancelTimer(int widgetId) {
		Timer timerCancel = timerTable.get(widgetId);
		if (timerCancel != null) {
			timerCancel.cancel();
			timerTable.remove(widgetId);
		}
	}
}

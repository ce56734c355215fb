/*
 * Per-widget settings screen for the clock-weather widget: it reads the widget id and city details
 * from the launching intent, fills the preference screen from stored per-widget values, and lets
 * the user change city, temperature scale, sync interval, week number and, for some countries, the
 * lunar calendar. Edits made on screen go only into fields and preference summaries. Nothing
 * reaches the per-widget store until the done menu item runs completeSetting, which saves
 * everything, reschedules the weather sync alarm, refreshes the widget and returns RESULT_OK with
 * the widget id. The country code held in a field decides whether the lunar option is shown and
 * which temperature scale is the default.
 */
package com.galdador.android.widget.digitalclock2.globalsetting;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.galdador.android.widget.digitalclock2.R;
import com.galdador.android.widget.digitalclock2.clockwidget.ClockUpdateService;
import com.galdador.android.widget.digitalclock2.clockwidget.ClockWeatherWidgetInfo;
import com.galdador.android.widget.digitalclock2.debug.LLog;
import com.galdador.android.widget.digitalclock2.net.WeatherInfoUpdater;
import com.galdador.android.widget.digitalclock2.utils.ServiceCheck;
import com.galdador.android.widget.digitalclock2.utils.SysInfoProvider;
import com.galdador.android.widget.digitalclock2.utils.UnitConverter;
import com.galdador.android.widget.digitalclock2.utils.WeatherDB;

import java.util.ArrayList;
import java.util.Calendar;

public class ClockSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	// Intent Extra flag
	public static final String CALL_FROM_SUMMARY = "call_from_summary";

	// Preference Keys
	private static final String PREF_CLOCK_CATE_KEY = "setting_clock_category";
	private static final String PREF_LUNAR_CAL_KEY = "show_lunar_calendar";
	private static final String PREF_WEEK_NUM_KEY = "show_week_num";
	private static final String PREF_CITY_PICKER_KEY = "setting_city_picker";
	private static final String PREF_TEMP_LIST_KEY = "setting_temperature_list";
	private static final String PREF_AUTO_SYNC_LIST_KEY = "setting_sync_interval_list";

	private static final String PREF_VERSION_NUMBER = "setting_version";

	/**
	 * Extra keys that getCityInfo reads from the launching intent or from the city picker's
	 * result.
	 */
	public static final String PREF_CITY_ID = "setting_city_id";
	public static final String PREF_CITY_NAME = "setting_city_name";
	public static final String PREF_COUNTRY_CODE = "setting_country_code";
	public static final String PREF_NEW_WIDGET = "setting_widget_new";

	public static final String DEFAULT_COUNTRY_CODE = "";

	/**
	 * Number of preferences in the clock category while the lunar checkbox is attached;
	 * changeLayout compares against it to decide whether to add or remove that checkbox.
	 */
	private static final int CLOCK_CATEGORY_COUNT = 2;
	private static ClockWeatherWidgetInfo info = ClockWeatherWidgetInfo
			.getInstance();
	private static ClockPreference pref = ClockPreference.getInstance();
	private static SyncManager syncManager = SyncManager.getInstance();
	/**
	 * Stays invalid when the launching intent carries no id, and then getAppWidgetId finishes the
	 * activity.
	 */
	private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

	/**
	 * Selected city, filled by getCityInfo and written to the per-widget store only when the city
	 * changed or the widget is new.
	 */
	private String cityId = WeatherInfoUpdater.DYNAMIC_LOCATION;
	private String cityName = "";
	private String countryCode = "";

	private int tempScale;
	private int syncInterval;
	/**
	 * Becomes true once the user changes the sync interval list, so completeSetting rewrites the
	 * alarm only when needed.
	 */
	private boolean setSyncInterval = false;
	/**
	 * Set only by onActivityResult after the city picker returns a city.
	 */
	private boolean cityChanged = false;
	private boolean newWidget = false;
	private boolean showLunarCalendar = false;

	private CheckBoxPreference chkLunarCalendar = null;
	private CheckBoxPreference chkWeekNum = null;

	private Preference prefLocation = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Until completeSetting replaces it, the result is canceled, so leaving the screen any
		// other way reports no configuration to the caller.
		setResult(RESULT_CANCELED);
		addPreferencesFromResource(R.layout.layout_clock_settings);

		Intent data = getIntent();
		Bundle extras = data.getExtras();

		// findPreferences must run before getCityInfo, because getCityInfo sets the title and
		// summary of prefLocation.
		findPreferences();
		// getAppWidgetId may call finish(), which only schedules closing, so the rest of onCreate
		// still runs.
		getAppWidgetId(extras);

		// get new widget preference value, if we can't get this information by
		// intent
		if (extras != null) {
			newWidget = extras.getBoolean(PREF_NEW_WIDGET, false);

			// A false or missing extra still lets the stored flag mark the widget as new.
			if (!newWidget) {
				newWidget = pref.getPreferenceBoolean(this, appWidgetId,
						ClockPreference.NEW_WIDGET);
			}
		}

		LLog.log("get new widget::" + newWidget);

		// newWidget must be settled first: getCityInfo takes the city from the extras for a new
		// widget and from the store otherwise.
		getCityInfo(extras, false);

		setZonePref();
		// updateSettings loads the stored scale first, so the country default set below takes
		// precedence over it.
		updateSettings();

		// A new widget starts with the scale of its country and drops the value saved for it.
		if (newWidget) {
			setDefaultTempScale();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		LLog.log("onStart clock settings activity");

		changeLayout();
	}

	@Override
	protected void onResume() {
		LLog.log("onResume clock settings activity");

		super.onResume();
		// Registered here and unregistered in onPause, so list changes are tracked only while the
		// screen is in front.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		// If the update service is not running, its alarm is reset, the service is restarted and
		// all widgets are redrawn for the current time.
		if (!isServiceRunning(getApplicationContext())) {
			ServiceCheck.getInstance().removeAlarm(getApplicationContext());
			ServiceCheck.getInstance().setAlarm(getApplicationContext());

			LLog.record("ClockSettings::onResume",
					"The service is not running, restart the service");

			Intent service = new Intent(getApplicationContext(),
					ClockUpdateService.class);
			getApplication().stopService(service);
			getApplication().startService(service);

			Calendar cal = Calendar.getInstance();
			info.updateAll(getApplicationContext(), cal);
		}

	}

	@Override
	protected void onPause() {
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK, such as backing out of the picker, leaves the current
		// city untouched; the request code, set to appWidgetId in setZonePref, is not checked.
		switch (resultCode) {
		case RESULT_OK:
			LLog.log("onActivityResult");
			cityChanged = true;

			Bundle extras = data.getExtras();
			getCityInfo(extras, true);
			// onStart has run already: the new city's country sets the lunar option and resets
			// the scale to its default.
			changeLayout();
			setDefaultTempScale();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.setting_action, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.setting_done:
			completeSetting();
			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// when back pressed
		if (4 == keyCode) {
			// exit
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Only the two list preferences are handled here; checkbox states are read directly from
		// the checkboxes in completeSetting.
		if (PREF_TEMP_LIST_KEY.equals(key)) {
			// 1 = Celsius, 0 = Fahrenheit
			int defaultValue = 1;

			// For a country that defaults to Fahrenheit, the fallback for a missing value becomes
			// 0.
			if (SysInfoProvider.useFahrenheitDefault(countryCode)) {
				defaultValue = 0;
			}

			tempScale = getPreferenceValue(key, defaultValue);
			setPreferenceSummary(key, tempScale);
		} else if (PREF_AUTO_SYNC_LIST_KEY.equals(key)) {
			setSyncInterval = true;
			// 10800000 ms is three hours, the same default that updateSettings uses.
			syncInterval = getPreferenceValue(key, 10800000);
			setPreferenceSummary(key, syncInterval);
		}
	}

	public void clickOnUrl(View v) {
	}

	/**
	 * Caches the checkbox and location preferences and titles the non-selectable version row with
	 * the ver string, a colon and the package versionName; if the package lookup fails, the title
	 * stays as the layout set it.
	 */
	private void findPreferences() {
		chkLunarCalendar = (CheckBoxPreference) getPreferenceScreen()
				.findPreference(PREF_LUNAR_CAL_KEY);
		chkWeekNum = (CheckBoxPreference) getPreferenceScreen()
				.findPreference(PREF_WEEK_NUM_KEY);
		prefLocation = getPreferenceScreen().findPreference(
				PREF_CITY_PICKER_KEY);

		Preference versionNumber = getPreferenceScreen().findPreference(
				PREF_VERSION_NUMBER);
		versionNumber.setSelectable(false);

		PackageInfo pInfo = null;
		try {
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// do nothing
		}
		if (pInfo != null) {
			versionNumber.setTitle(new StringBuilder(getString(R.string.ver))
					.append(": ").append(pInfo.versionName).toString());
		}
	}

	private void setZonePref() {
		prefLocation
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference preference) {
						Intent zonePickerActivity = new Intent(
								ClockSettings.this, CityPickerPreferenceScreen.class);
						zonePickerActivity.putExtra(
								AppWidgetManager.EXTRA_APPWIDGET_ID,
								appWidgetId);
						zonePickerActivity.putExtra(CALL_FROM_SUMMARY, true);
						startActivityForResult(zonePickerActivity, appWidgetId);
						return false;
					}
				});
	}

	/**
	 * Loads this widget's stored scale (default 1, Celsius), sync interval (default three hours)
	 * and both checkbox states, and shows them on screen.
	 */
	private void updateSettings() {
		LLog.log("updateSettings");

		// set temperature scale
		tempScale = pref.getPreferenceInt(this, appWidgetId,
				ClockPreference.TEMPERATURE_SCALE_PREFIX, 1);
		setPreferenceSummary(PREF_TEMP_LIST_KEY, tempScale);

		// set sync interval
		syncInterval = pref.getPreferenceInt(this, appWidgetId,
				ClockPreference.AUTO_SYNC_INTERVAL_PREFIX, 10800000);

		setPreferenceSummary(PREF_AUTO_SYNC_LIST_KEY, syncInterval);

		// set week number
		chkWeekNum.setChecked(pref.getPreferenceBoolean(this, appWidgetId,
				ClockPreference.WEEK_NUM_PREFIX));
		// set lunar calendar
		chkLunarCalendar.setChecked(pref.getPreferenceBoolean(this,
				appWidgetId, ClockPreference.LUNAR_CALENDAR_PREFIX));
	}

	/**
	 * List values are stored as strings and parsed through UnitConverter with 0 as its second
	 * argument; a missing key parses the default's string form, and a thrown exception leaves the
	 * default as the result.
	 */
	private int getPreferenceValue(String key, int defaultValue) {
		int result = defaultValue;
		try {
			result = UnitConverter.parseInt(
					getPreferenceScreen().getSharedPreferences().getString(key,
							String.valueOf(defaultValue)), 0);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Selects the list entry that matches value and writes a readable summary; for any value not
	 * listed below, the problem is only logged and the summary keeps its previous text.
	 */
	private void setPreferenceSummary(String key, int value) {
		ListPreference preference = (ListPreference) getPreferenceScreen()
				.findPreference(key);

		if (PREF_TEMP_LIST_KEY.equals(key)) {
			preference.setValueIndex(preference.findIndexOfValue(String
					.valueOf(value)));

			if (value == 0) {
				preference.setSummary(getString(R.string.fahrenheit));
			} else if (1 == value) {
				preference.setSummary(getString(R.string.centigrade));
			} else {
				LLog.log("Error: the value \"" + value
						+ "\" is out of range of " + key);
			}
		} else if (PREF_AUTO_SYNC_LIST_KEY.equals(key)) {
			preference.setValueIndex(preference.findIndexOfValue(String
					.valueOf(value)));

			// Each constant is a number of hours times 3600000 ms (1, 3, 6, 12 and 24 hours), and
			// 0 means manual sync.
			if (3600000 == value) {
				preference.setSummary(getString(R.string.every_1_hour));
			} else if (10800000 == value) {
				preference.setSummary(getString(R.string.every_3_hours));
			} else if (21600000 == value) {
				preference.setSummary(getString(R.string.every_6_hours));
			} else if (43200000 == value) {
				preference.setSummary(getString(R.string.every_12_hours));
			} else if (86400000 == value) {
				preference.setSummary(getString(R.string.every_1_day));
			} else if (value == 0) {
				preference.setSummary(getString(R.string.manually));
			} else {
				LLog.log("Error: the value \"" + value
						+ "\" is out of range of " + key);
			}
		} else {
			LLog.log("Key: " + key + " should NOT set summary!");
		}
	}

	/**
	 * Shows the lunar checkbox only when the current country code supports the lunar calendar,
	 * with the count check ensuring repeated calls neither add nor remove it twice; the box is
	 * pre-checked for a new widget or a newly picked city.
	 */
	private void changeLayout() {
		LLog.log("changeLayout::" + countryCode);

		showLunarCalendar = SysInfoProvider.inSupportLunarCalendar(countryCode);

		PreferenceCategory clockCategory = (PreferenceCategory) getPreferenceScreen()
				.findPreference(PREF_CLOCK_CATE_KEY);

		if (showLunarCalendar
				&& CLOCK_CATEGORY_COUNT != clockCategory.getPreferenceCount()) {
			clockCategory.addPreference(chkLunarCalendar);
		} else if (!showLunarCalendar
				&& CLOCK_CATEGORY_COUNT == clockCategory.getPreferenceCount()) {
			clockCategory.removePreference(chkLunarCalendar);
		}

		LLog.log("showLunarCalendar((" + showLunarCalendar + "))cityChanged(("
				+ cityChanged + "))newWidget((" + newWidget + "))");

		if (showLunarCalendar && (cityChanged || newWidget)) {
			chkLunarCalendar.setChecked(true);
		}
	}

	/**
	 * Replaces the scale with the country's default, 0 where Fahrenheit is the default and 1
	 * otherwise; completeSetting later stores whatever tempScale then holds.
	 */
	private void setDefaultTempScale() {
		// set default temperature scale
		tempScale = SysInfoProvider.useFahrenheitDefault(countryCode) ? 0
				: 1;
		setPreferenceSummary(PREF_TEMP_LIST_KEY, tempScale);
	}

	/**
	 * Takes the city id, name and country code from extras when asked to or for a new widget with
	 * extras present, and from the per-widget store otherwise; missing values fall back to dynamic
	 * location, the local string and DEFAULT_COUNTRY_CODE.
	 */
	private void getCityInfo(Bundle extras, boolean getFromExtra) {
		if ((getFromExtra || newWidget) && extras != null) {
			LLog.log("get from extra");

			cityId = extras.getString(PREF_CITY_ID);
			if (cityId == null) {
				cityId = WeatherInfoUpdater.DYNAMIC_LOCATION;
			}

			cityName = extras.getString(PREF_CITY_NAME);
			if (cityName == null) {
				cityName = getString(R.string.local);
			}

			countryCode = extras.getString(PREF_COUNTRY_CODE);
			if (countryCode == null) {
				countryCode = ClockSettings.DEFAULT_COUNTRY_CODE;
			}
		} else {
			LLog.log("get from preference");

			cityId = pref.getPreferenceString(this, appWidgetId,
					ClockPreference.DISPLAY_CITY_ID, WeatherInfoUpdater.DYNAMIC_LOCATION);
			cityName = pref.getPreferenceString(this, appWidgetId,
					ClockPreference.DISPLAY_CITY_NAME, getString(R.string.local));
			countryCode = pref.getPreferenceString(this, appWidgetId,
					ClockPreference.DISPLAY_COUNTRY_CODE,
					ClockSettings.DEFAULT_COUNTRY_CODE);
		}

		LLog.log("country Code::((" + countryCode + "))");

		// The title tells a dynamic location apart from a manually chosen city.
		if (WeatherInfoUpdater.isDynamicCityId(cityId)) {
			prefLocation.setTitle(getString(R.string.current_location));
		} else {
			prefLocation.setTitle(getString(R.string.manually));
		}

		// Empty parentheses are stripped from the name, so "Paris()" shows as "Paris".
		prefLocation.setSummary(cityName.replace("()", ""));
	}

	private void getAppWidgetId(Bundle extras) {
		if (extras != null) {
			appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
			finish();
		}
	}

	/**
	 * Deletes cached weather rows for the old city only when at most one widget (this one, whose
	 * stored id is still old) refers to it, so widgets sharing the city keep their data; any
	 * failure is ignored.
	 */
	private void removeOldWeatherData(String oldCityId) {
		// remove old weather data from ContentProvider
		Context context = getApplicationContext();

		ArrayList<Integer> cityList = info.getWidgetIdListFromCityId(context,
				oldCityId, "");

		try {
			if (1 >= cityList.size()) {
				ContentResolver resolver = context.getContentResolver();
				resolver.delete(
						WeatherDB.WidgetWeatherProvider.CONTENT_URI,
						"cityid=?",
						new String[] { oldCityId });
			}
		} catch (Exception e) {
			// do nothing
		}
	}

	/**
	 * Acts only for a new widget or a changed city: it records non-dynamic cities in the recent
	 * list, drops old weather data when the real city id differs, clears time settings and stores
	 * the new city details.
	 */
	private void requestWeatherInfoByCityId() {
		if (newWidget || cityChanged) {
			if (!WeatherInfoUpdater.isDynamicCityId(cityId)) {
				saveRecentList();
			}

			// The old id must be read before the puts below overwrite it.
			String oldCityId = pref.getPreferenceString(this, appWidgetId,
					ClockPreference.DISPLAY_CITY_ID, WeatherInfoUpdater.DYNAMIC_LOCATION);

			// Both ids go through getRealCityId, so two forms mapping to the same real id keep the
			// cached data.
			oldCityId = WeatherInfoUpdater.getRealCityId(oldCityId);

			if (!oldCityId.equals(WeatherInfoUpdater.getRealCityId(cityId))) {
				removeOldWeatherData(oldCityId);
			}

			pref.removeTimeSetting(this, appWidgetId);
			pref.putPreferenceString(this, appWidgetId,
					ClockPreference.DISPLAY_CITY_ID, cityId);
			pref.putPreferenceString(this, appWidgetId,
					ClockPreference.DISPLAY_CITY_NAME, cityName);
			pref.putPreferenceString(this, appWidgetId,
					ClockPreference.DISPLAY_COUNTRY_CODE, countryCode);
		}
	}

	private static final String SYNC_RECENTCITYLIST = "com.drarevan.clock.SYNC_RECENTCITYLIST";
	private static final String CITY_ID = "com.drarevan.widget.cityid";
	private static final String CITY_NAME = "com.drarevan.widget.cityname";
	private static final String COUNTRY_CODE = "com.drarevan.widget.countrycode";

	/**
	 * Broadcasts the city under the recent-list sync action; request code 0 with
	 * FLAG_UPDATE_CURRENT reuses one pending intent and replaces its extras each time.
	 */
	private void sendSyncRecentCityId(String cityId, String cityName,
			String countryCode) {
		Intent intent = new Intent(SYNC_RECENTCITYLIST);
		intent.putExtra(CITY_ID, cityId);
		intent.putExtra(CITY_NAME, cityName);
		intent.putExtra(COUNTRY_CODE, countryCode);

		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		try {
			pendingIntent.send();
		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts the city into the recent-city provider, then broadcasts it.
	 */
	private void saveRecentList() {
		ContentResolver resolver = getContentResolver();

		ContentValues values = new ContentValues();
		values.put("cityid", cityId);
		values.put("cityname", cityName);
		values.put("countrycode", countryCode);

		resolver.insert(WeatherDB.CityListRecentProvider.CONTENT_URI, values);

		sendSyncRecentCityId(cityId, cityName, countryCode);
	}

	/**
	 * Saves in order: city, sync alarm, new-widget flag, scale and checkboxes. It then refreshes
	 * the widget, a full redraw when the city or widget is new, and returns RESULT_OK with the id.
	 */
	private void completeSetting() {
		requestWeatherInfoByCityId();

		// save sync interval setting
		if (newWidget || setSyncInterval) {
			pref.putPreferenceInt(this, appWidgetId,
					ClockPreference.AUTO_SYNC_INTERVAL_PREFIX, syncInterval);

			// An interval of 0 means manual sync, so the alarm is cancelled instead of scheduled.
			if (syncInterval == 0) {
				syncManager.removeAlarm(this, appWidgetId);
			} else {
				syncManager.setAlarm(this, appWidgetId, syncInterval);
			}
		}

		// clear new widget flag
		if (newWidget) {
			pref.putPreferenceBoolean(this, appWidgetId,
					ClockPreference.NEW_WIDGET, false);
		}

		LLog.log("get newWidget preference::"
				+ pref.getPreferenceBoolean(this, appWidgetId,
						ClockPreference.NEW_WIDGET));

		// The scale is saved every time, since setDefaultTempScale can change it without any list
		// edit.
		pref.putPreferenceInt(this, appWidgetId,
				ClockPreference.TEMPERATURE_SCALE_PREFIX, tempScale);
		info.saveSetting(this, appWidgetId,
				ClockPreference.WEEK_NUM_PREFIX,
				chkWeekNum.isChecked());

		// The lunar setting is saved only while its checkbox is shown, so a hidden box leaves the
		// stored value alone.
		if (showLunarCalendar) {
			info.saveSetting(this, appWidgetId,
					ClockPreference.LUNAR_CALENDAR_PREFIX,
					chkLunarCalendar.isChecked());
		}

		// if clock's info did not change, do not change the clock's text
		if (cityChanged || newWidget) {
			LLog.log("info.updateWidgetById(this, appWidgetId, false);");
			info.updateWidgetById(this, appWidgetId, false, true);
		} else {
			LLog.log("info.updateWidgetById(this, appWidgetId);");
			info.updateWidgetById(this, appWidgetId);
		}

		Intent widgetResultIntent = new Intent();
		widgetResultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				appWidgetId);
		setResult(RESULT_OK, widgetResultIntent);
		finish();
	}

	/**
	 * Scans all running services, with Integer.MAX_VALUE as the limit, for ClockUpdateService by
	 * class name; an entry with pid 0 does not count as running.
	 */
	private boolean isServiceRunning(Context ctx) {
		ActivityManager manager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (ClockUpdateService.class.getName().equals(
					service.service.getClassName())) {
				if (0 != service.pid) {
					LLog.record(
							"DigitalAppWidgetProvider::isServiceRunning",
							"service pid: "
									+ service.pid);
					return true;
				}
			}
		}
		return false;
	}
}

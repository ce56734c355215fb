/*
 * Keeps per-widget clock settings in one app-private SharedPreferences file. Each key is a prefix
 * constant followed by the widget id, so "week_num_id_" for widget 7 becomes "week_num_id_7". A
 * lazily created singleton offers synchronized get and put pairs for boolean, int and String
 * values. Each Context overload opens the file and passes it to the matching SharedPreferences
 * overload. Two reads work out their default from other stored keys, and a last group of overloads
 * reads and writes global keys that carry no widget id.
 */
package com.galdador.android.widget.digitalclock2.globalsetting;

import android.content.Context;
import android.content.SharedPreferences;

import com.galdador.android.widget.digitalclock2.net.WeatherInfoUpdater;
import com.galdador.android.widget.digitalclock2.utils.SysInfoProvider;

public class ClockPreference {

	// prefix: new_widget_id_
	public static final String NEW_WIDGET = "new_widget_id_";

	// prefix: lunar_calendar_id_
	public static final String LUNAR_CALENDAR_PREFIX = "lunar_calendar_id_";

	// prefix: week_num_id_
	public static final String WEEK_NUM_PREFIX = "week_num_id_";

	// prefix: temp_scale_id_
	public static final String TEMPERATURE_SCALE_PREFIX = "temp_scale_id_";
	
	// prefix: display_city_id_
	public static final String	DISPLAY_CITY_ID = "display_city_id_";

	// prefix: display_city_name_id_
	public static final String	DISPLAY_CITY_NAME = "display_city_name_id_";
	
	// prefix: display_country_code_id_
	public static final String	DISPLAY_COUNTRY_CODE = "display_country_code_id_";
	
	// prefix: display_city_gmt_offset_id_
	public static final String DISPLAY_CITY_GMT_OFFSET_PREFIX = "display_city_gmt_offset_id_";
	
	// prefix: display_city_obs_daylight_id_
	public static final String DISPLAY_CITY_OBS_DAYLIGHT_PREFIX = "display_city_obs_daylight_id_";
	
	// prefix: display_indicator_id_
	public static final String DISPLAY_INDICATOR = "display_indicator_id_";

	// prefix: update_success_id_
	public static final String UPDATE_SUCCESS = "update_success_id_";
	
	// prefix: auto_sync_interval_id_
	public static final String AUTO_SYNC_INTERVAL_PREFIX = "auto_sync_interval_id_";
	
	public static final int	CENTIGRADE = 1;

	public static final int	FAHRENHEIT = 0;

	public static final int	MANUALLY = 0;

	/**
	 * Intervals are milliseconds held in int. The largest, ONE_DAY at 24 × 3,600,000 = 86,400,000,
	 * is far below Integer.MAX_VALUE, so these products do not overflow.
	 */
	public static final int	ONE_HOUR = 60 * 60 * 1000; // 3600000

	public static final int	THREE_HOUR = ONE_HOUR * 3; // 10800000

	public static final int	SIX_HOUR = ONE_HOUR * 6; // 21600000

	public static final int	TWELVE_HOUR = ONE_HOUR * 12; // 43200000

	public static final int	ONE_DAY = ONE_HOUR * 24; // 86400000

	private static final String	PREFS_NAME = "com.drarevan.clockwidget.setting";

	private static ClockPreference	mInstance = null;

	/**
	 * The null check and the creation both run inside the class lock, so two threads cannot each
	 * build an instance. Instance methods lock on that single instance, which makes every read and
	 * write here run one at a time within the process.
	 */
	public static ClockPreference getInstance() {
		synchronized (ClockPreference.class) {
			if (mInstance == null)
				mInstance = new ClockPreference();
		}
		return mInstance;
	}

	private ClockPreference() {
		// Hide Default Constructor
	}

	public synchronized boolean getPreferenceBoolean(final Context context, int appWidgetId, final String prefix) {
		return getPreferenceBoolean(getSharedPreferences(context), appWidgetId, prefix);
	}

	/**
	 * The default applies only when the key is missing, because a stored value always wins. For
	 * the lunar-calendar key, the default turns false when SysInfoProvider rejects the stored
	 * country code, and an empty string is passed when no code is stored. The code is read
	 * straight from sp, so the dynamic-location substitution in getPreferenceString does not apply
	 * here.
	 */
	public synchronized boolean getPreferenceBoolean(final SharedPreferences sp, final int appWidgetId, final String prefix) {
		boolean defaultValue = true;
		if (LUNAR_CALENDAR_PREFIX.equals(prefix)) {
			String defaultCountryCode = sp.getString(DISPLAY_COUNTRY_CODE + appWidgetId, "");
			if (!SysInfoProvider.inSupportLunarCalendar(defaultCountryCode)) {
				defaultValue = false;
			}
		}
		return sp.getBoolean(prefix + appWidgetId, defaultValue);
	}

	/**
	 * A ClassCastException from the delegate, raised when the key holds a non-int value, is
	 * printed and turned into defaultValue.
	 */
	public synchronized int getPreferenceInt(final Context context, int appWidgetId, final String prefix, final int defaultValue) {
		try {
			return getPreferenceInt(getSharedPreferences(context), appWidgetId, prefix, defaultValue);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return defaultValue;
	}

	/**
	 * The ClassCastException is not caught here, so callers of this overload must handle a key
	 * stored under another type.
	 */
	public synchronized int getPreferenceInt(final SharedPreferences sp, final int appWidgetId, final String prefix, final int defaultValue)
			throws ClassCastException {
		return sp.getInt(prefix + appWidgetId, defaultValue);
	}

	public synchronized void putPreferenceBoolean(final Context context, int appWidgetId, final String prefix, final boolean bValue) {
		putPreferenceBoolean(getSharedPreferences(context), appWidgetId, prefix, bValue);
	}

	public synchronized void putPreferenceBoolean(final SharedPreferences sp, final int appWidgetId, final String prefix, final boolean bValue) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(prefix + appWidgetId, bValue);
		// commit writes to disk before returning. Its boolean result is ignored, so a failed write
		// goes unnoticed.
		editor.commit();
	}

	public synchronized void putPreferenceInt(final Context context, int appWidgetId, final String prefix, final int iValue) {
		putPreferenceInt(getSharedPreferences(context), appWidgetId, prefix, iValue);
	}

	public synchronized void putPreferenceInt(final SharedPreferences sp, final int appWidgetId, final String prefix, final int iValue) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(prefix + appWidgetId, iValue);
		editor.commit();
	}
	
	public synchronized String getPreferenceString(final Context context, int appWidgetId, final String prefix, final String defaultValue) {
		return getPreferenceString(getSharedPreferences(context), appWidgetId, prefix, defaultValue);
	}

	/**
	 * For the country-code key, a widget with no stored city id counts as DYNAMIC_LOCATION. When
	 * isDynamicCityId accepts the city id, the local country code is returned, and both the stored
	 * code and defaultValue are ignored. All other keys return the stored value or defaultValue.
	 */
	public synchronized String getPreferenceString(final SharedPreferences sp, final int appWidgetId, final String prefix, final String defaultValue) {
		String tempDefaultValue = null;
		if (DISPLAY_COUNTRY_CODE.equals(prefix)) {
			String cityId = sp.getString(DISPLAY_CITY_ID+appWidgetId, WeatherInfoUpdater.DYNAMIC_LOCATION);
			if (WeatherInfoUpdater.isDynamicCityId(cityId)) {
				tempDefaultValue = SysInfoProvider.getLocalCountryCode();
			} else {
				tempDefaultValue = sp.getString(prefix + appWidgetId, defaultValue);
			}
		} else {
			tempDefaultValue = sp.getString(prefix + appWidgetId, defaultValue);
		}
		return tempDefaultValue;
	}

	public synchronized void putPreferenceString(final Context context, int appWidgetId, final String prefix, final String sValue) {
		putPreferenceString(getSharedPreferences(context), appWidgetId, prefix, sValue);
	}

	public synchronized void putPreferenceString(final SharedPreferences sp, final int appWidgetId, final String prefix, final String sValue) {
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(prefix + appWidgetId, sValue);
		editor.commit();
	}
	
	public synchronized void removeSetting(final Context context, int appWidgetId) {
		removeSetting(getSharedPreferences(context), appWidgetId);
	}
	
	public synchronized void removeTimeSetting(final Context context, int appWidgetId) {
        removeTimeSetting(getSharedPreferences(context), appWidgetId);
    }
	
	/**
	 * Only the GMT-offset and daylight keys are dropped, while city id, name and country code stay
	 * in place. Both removals are applied in one commit.
	 */
	public synchronized void removeTimeSetting(final SharedPreferences sp, final int appWidgetId) {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(DISPLAY_CITY_GMT_OFFSET_PREFIX+appWidgetId);
        editor.remove(DISPLAY_CITY_OBS_DAYLIGHT_PREFIX+appWidgetId);
        editor.commit();
    }

	/**
	 * All twelve per-widget keys go in a single commit, so readers never see a half-cleared
	 * widget. Global keys written without a widget id are left untouched.
	 */
	public synchronized void removeSetting(final SharedPreferences sp, final int appWidgetId) {
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(UPDATE_SUCCESS+appWidgetId);
		editor.remove(NEW_WIDGET+appWidgetId);
		editor.remove(LUNAR_CALENDAR_PREFIX+appWidgetId);
		editor.remove(WEEK_NUM_PREFIX+appWidgetId);
		editor.remove(AUTO_SYNC_INTERVAL_PREFIX+appWidgetId);
		editor.remove(TEMPERATURE_SCALE_PREFIX+appWidgetId);
		editor.remove(DISPLAY_CITY_ID+appWidgetId);
		editor.remove(DISPLAY_INDICATOR+appWidgetId);
		editor.remove(DISPLAY_CITY_NAME+appWidgetId);
		editor.remove(DISPLAY_COUNTRY_CODE+appWidgetId);
		editor.remove(DISPLAY_CITY_GMT_OFFSET_PREFIX+appWidgetId);
		editor.remove(DISPLAY_CITY_OBS_DAYLIGHT_PREFIX+appWidgetId);

		editor.commit();
	}
	
	private SharedPreferences getSharedPreferences(Context context) {
		// Mode 0 is Context.MODE_PRIVATE, so the file is visible only to this app.
		return context.getSharedPreferences(PREFS_NAME, 0);
	}
	
	/**
	 * The prefix is used as the whole key, with no widget id appended. Any exception is printed
	 * and swallowed, so a failed write is silent.
	 */
	public synchronized void putPreferenceInt(final Context context, final String prefix, final int iValue) {
		try {
			SharedPreferences sp = getSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();
			editor.putInt(prefix, iValue);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If anything throws, including a ClassCastException from a non-int value, defaultValue is
	 * returned.
	 */
	public synchronized int getPreferenceInt(final Context context, final String prefix, final int defaultValue) {
		int value = defaultValue;
		try {
			SharedPreferences sp = getSharedPreferences(context);
			value = sp.getInt(prefix, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * bValue is unboxed for putBoolean inside the try. A null therefore throws, is caught, and
	 * leaves the key unchanged.
	 */
	public synchronized void putPreferenceBoolean(final Context context, final String prefix, final Boolean bValue) {
		try {
			SharedPreferences sp = getSharedPreferences(context);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(prefix, bValue);
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null defaultValue is unboxed before getBoolean runs. The resulting exception is caught and
	 * null is returned, even when the key is stored.
	 */
	public synchronized Boolean getPreferenceBoolean(final Context context, final String prefix, final Boolean defaultValue) {
		Boolean value = defaultValue;
		try {
			SharedPreferences sp = getSharedPreferences(context);
			value = sp.getBoolean(prefix, defaultValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
}

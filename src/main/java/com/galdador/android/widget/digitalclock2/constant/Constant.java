/*
 * Shared constants for the clock and weather widget: temperature unit and refresh interval codes,
 * update status codes, placeholder values for an empty weather record, provider authorities,
 * broadcast action strings and preference keys. Most are compile-time constants, but
 * TEMP_UNIT_DEFAULT and SHOW_WEEK_NUMBER_DEFAULT are plain statics. initTemperatureUnit may switch
 * TEMP_UNIT_DEFAULT to Fahrenheit from the product name system property, so it has to run before
 * that default is read for the switch to show.
 */
package com.galdador.android.widget.digitalclock2.constant;

import android.os.SystemProperties;
import android.util.Log;

public class Constant {
	/**
	 * Declared final and true, so any branch guarded by Constant.DEBUG is always taken.
	 */
	public static final boolean DEBUG = true;
	
	public static final boolean DEV = true;
	
	public static final String SYSTEM_TIME_ZONE_STRING = "SYSTEM_TIME_ZONE";
	
    public static final String SYSTEM_TIME_ZONE_VALUE = "-20";
    
    public static final String DEFAUL_AM_STR = "AM";
    
    public static final String DEFAUL_PM_STR = "PM";
    
    /**
     * Fahrenheit is 0 and Celsius 1; TEMP_UNIT_DEFAULT starts at 1 and initTemperatureUnit can
     * only lower it to 0.
     */
    public static final int TEMP_UNIT_FAHREHHEIT = 0;
    
    public static final int TEMP_UNIT_CELCIUS = 1;
    
    /**
     * Equal to WEATHER_INTERVAL_1HR, so the default interval is the one-hour setting; the interval
     * codes run from 0 to 5, with 5 for manual.
     */
    public static final int WEATHER_INTERVAL_DEFAULT = 0;

    public static final int WEATHER_INTERVAL_1HR = 0;

    public static final int WEATHER_INTERVAL_3HR = 1;
    
    public static final int WEATHER_INTERVAL_6HR = 2;
    
    public static final int WEATHER_INTERVAL_12HR = 3;
    
    public static final int WEATHER_INTERVAL_24HR = 4;
    
    public static final int WEATHER_INTERVAL_MANUAL = 5;
    
    /**
     * No status takes the value 2; the codes go 0, 1, then 3 to 5.
     */
    public static final int WEATHER_STATUS_INIT = 0;
    
    public static final int WEATHER_STATUS_UPDATING = 1;
    
    public static final int WEATHER_STATUS_UPDATE_SUCCESS = 3;
    
    public static final int WEATHER_STATUS_UPDATE_FAIL = 4;
    
    public static final int WEATHER_STATUS_OUTOFDATE = 5;
    
    public static final String CITY_CONTENT_URI = "com.galdador.android.widget.digitalclock2.city";
    
    public static final String WEATHER_CONTENT_URI = "com.galdador.android.widget.digitalclock2.weather";
    
    public static final String CONFIGURE_COMPLETE = "configure_complete";
    
    /**
     * -1 marks no icon, the same value as DEFAULT_WEATHER_ICON.
     */
    public static final int weatherRecordIconDefaultValue = -1;
    
    public static final String weatherRecordUrlDefaultValue = "http://www.accuweather.com/";
    
    /**
     * The weekday placeholders for today and days two to five run as consecutive days, Tuesday
     * through Saturday.
     */
    public static final String weatherRecordWeekDefaultValue = "Tuesday";
    
    public static final String weatherRecordDayTwoWeekDefaultValue = "Wednesday";
    
    public static final String weatherRecordDayThreeWeekDefaultValue = "Thursday";
    
    public static final String weatherRecordDayFourWeekDefaultValue = "Friday";
    
    public static final String weatherRecordDayFiveWeekDefaultValue = "Saturday";
    
    public static final int weatherRecordTimeDefaultValue = 0;
    
    public static final String weatherRecordTemperatureDefaultValue = "--\u00B0";
    
    public static final int weatherRecordStatusDefaultValue = 0;
    
    public static final int DEFAULT_WEATHER_ICON = -1;
    
    /**
     * These three authorities match the ones in the Cities.City and Weathers.Weather URIs, so
     * change them together.
     */
    public static final String AUTHORITY_WeatherProvider = "com.galdador.android.widget.weather2.weather";
    
    public static final String AUTHORITY_CityProvider = "com.galdador.android.widget.weather2.city";
    
    public static final String AUTHORITY_PreferenceCityProvider = "com.galdador.android.widget.weather2.preferencecity";
    
    /**
     * Intent filters match the string value, not the field name; e.g. actionUpdateWeatherData
     * carries the value ending in action.updatewidget.
     */
    public static final String actionConnectivityChange = "com.galdador.android.widget.digitalclock2.action.connectivitychange";
    
    public static final String actionAddWidget = "com.galdador.android.widget.digitalclock2.action.addwidget";
    
	public static final String actionDeleteWidget = "com.galdador.android.widget.digitalclock2.action.deletewidget";
	
	public static final String actionUpdateAllWidgetData = "com.galdador.android.widget.digitalclock2.action.updateallwidgetdata";
	
	public static final String actionUpdateAllWidgetView = "com.galdador.android.widget.digitalclock2.action.updateallwidgetview";
	
	public static final String actionRefreshWidget = "com.galdador.android.widget.digitalclock2.action.refreshwidget";
	
	public static final String actionRefreshAllWidget = "com.galdador.android.widget.digitalclock2.action.refreshallwidget";
	
	public static final String actionUpdateWeatherData = "com.galdador.android.widget.digitalclock2.action.updatewidget";
	
	public static final String actionUpdateWidgetDone = "com.galdador.android.widget.digitalclock2.action.updatewidgetdone";
	
	public static final String actionDoUpdateWidget = "com.galdador.android.widget.digitalclock2.action.doupdatewidget";
	
	public static final String actionDoUpdateWidgetClick = "com.galdador.android.widget.digitalclock2.action.doupdatewidgetClick";
	
	public static final String actionStopUpdateWidget = "com.galdador.android.widget.digitalclock2.action.stopupdatewidget";
	
	public static final String actionMergedReceiver = "com.galdador.android.widget.digitalclock2.action.mergedReceiver";
	
	public static final String actionDismissIcon = "com.galdador.android.widget.digitalclock2.action.dismissicon";
	
	public static final String actionSetErrorIcon = "com.galdador.android.widget.digitalclock2.action.seterroricon";
	
	public static final String actionGetCityNameDone = "com.galdador.android.widget.digitalclock2.action.getcitynamedone";
	
	public static final String actionGetWeatherInformation = "com.galdador.android.widget.digitalclock2.action.getWeatherInformation";
	
    public static final String actionSchedule = "com.galdador.android.widget.digitalclock2.scheduleAction";
    
    public static final String actionReSchedule = "com.galdador.android.widget.digitalclock2.RescheduleAction";
    
    public static final String actionWeatherAutoupdate = "com.galdador.android.widget.digitalclock2.autoupdate";
    
	public static final String actionStartThreads = "com.galdador.android.widget.digitalclock2.action.startthreads";
	
	public static final String actionStopAllThreads = "com.galdador.android.widget.digitalclock2.action.stopallthreads";
	
	public static final String actionCheckIsFromCreate = "com.galdador.android.widget.digitalclock2.action.checkIsFromCreate";
	
	public static final String actionDoStopUpdateWidget = "com.galdador.android.widget.digitalclock2.action.dostopupdatewidget";
	
	/**
	 * Unlike its neighbours, this action string has no digitalclock2 segment.
	 */
	public static final String actionSettingUpdate = "com.galdador.android.widget.settings.update";
	
	public static final String actionDoLaunchSetting = "com.galdador.android.widget.digitalclock2.action.launchsetting";
	
	/**
	 * Same string as the package name.
	 */
	public static final String PREFS_NAME = "com.galdador.android.widget.digitalclock2";


	/**
	 * Weather temperature unit
	 * The default temperature unit value is determined by product name
	 * and initial via initTemperatureUnit()
	 */
	public static int TEMP_UNIT_DEFAULT = TEMP_UNIT_CELCIUS;
	
	/**
	 * A plain static like TEMP_UNIT_DEFAULT, so it can change at run time, though nothing in this
	 * class changes it.
	 */
	public static boolean SHOW_WEEK_NUMBER_DEFAULT = true;
	
	public static final String KEY_LAST_UPDATE_TIME = "last_update_time";
	
	public static final String KEY_LAST_SUCCESS_UPDATE_TIME = "last_success_update_time";
	
	/**
	 * 1 * 60 * 1000 ms = 60,000 ms, one minute.
	 */
	public static final long UPDATE_SUCCESS_DISMISS_TIME = 1 * 60 * 1000;
	
	public static final String KEY_TEMP_INTERVAL = "TempInterval";
	
	public static final String DEFAULT_LOCAL_TIMEZONE = "Local";
		
	public static final String KEY_TEMP_UNIT = "TempScale";
	
	/**
	 * Matched as a substring of the lower-cased product name in initTemperatureUnit.
	 */
	public static final String US_SKU_STR = "pa_cus1";
	
	/**
	 * Locale string for Portugal in language_COUNTRY form.
	 */
	public static final String LOCALE_PORTUGAL_STR = "pt_PT";
	
	public static final String CURRENT_LOCATION_CITYCODE = "current_location";
	
	/**
	 * Prefixes for preference keys; all start with prefix_, which no plain key here uses, so a
	 * prefixed key can never equal TempScale, TempInterval or the last-update keys.
	 */
	public static final String PREF_PREFIX_KEY_TIMEZONE = "prefix_timezone_";
	
	public static final String PREF_PREFIX_KEY_DYNAMIC_CITY = "prefix_dynamic_city_";
	
	public static final String PREF_PREFIX_KEY_CURRENTTEMP = "prefix_currenttemp_";
	
	public static final String PREF_PREFIX_KEY_UPDATETIME = "prefix_updatetime_";
	
	public static final String PREF_PREFIX_KEY_ICON = "prefix_icon_";
	
	public static final String PREF_PREFIX_KEY_HIGHTEMP = "prefix_hightemp_";
	
	public static final String PREF_PREFIX_KEY_LOWTEMP = "prefix_lowtemp_";
	
	public static final String PREF_PREFIX_KEY_WEATHER_URL = "prefix_weatherurl_";
	
	public static final String PREF_PREFIX_KEY_CITY_CODE = "prefix_city_code";
	
	public static final String PREF_PREFIX_KEY_DISPLAY_NAME = "prefix_display_name_";
	
	public static final String PREF_PREFIX_KEY_TEMP_UNIT = "prefix_temp_unit_";
	
	public static final String PREF_PREFIX_KEY_ISCURRENTLOCATION = "prefix_iscurrentlocation_";
	
	public static final String PREF_PREFIX_KEY_CLICKED_STATE = "prefix_clicked_state_";
	
	public static final String PREF_PREFIX_KEY_WEEK_NUMBER = "prefix_weeknumber_";
	
	/**
	 * Initial default temperature unit value by product name 
	 */
	public static void initTemperatureUnit() {
		// SystemProperties.get returns an empty string rather than null when the property is
		// unset.
		String sku = SystemProperties.get("ro.product.name");
		Log.i("DC", "sku: "+ sku.toLowerCase());
	    // Case-insensitive substring test: a product name such as "PA_CUS1_XX" lower-cases to
	    // contain "pa_cus1" and switches the default to Fahrenheit, while any other name leaves it
	    // alone. Nothing here sets it back to Celsius, so a later call never undoes a switch.
	    if (sku != null && sku.toLowerCase().contains(US_SKU_STR)) {
	    	TEMP_UNIT_DEFAULT = TEMP_UNIT_FAHREHHEIT;
	    	Log.i("DC", "US SKU");
	    }
	}
}

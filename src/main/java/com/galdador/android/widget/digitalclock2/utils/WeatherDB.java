/*
 * Content URIs and column-name constants for the app's city-list and widget-weather providers,
 * grouped into one nested class per provider. Some URIs use this app's package as the authority
 * prefix. CityListLocalProvider and both WEATHER_URI fields point to authorities under a separate
 * weather2 package. Forecast days share one set of column suffixes, which DailyInfo expands per
 * day from a prefix, while current conditions and index values are plain constants.
 */
package com.galdador.android.widget.digitalclock2.utils;

import android.net.Uri;

public class WeatherDB
{
    /**
     * Base of this app's authorities; each one is this string plus a provider suffix, e.g.
     * ".citylistprovider".
     */
    private static final String pkgName = "com.galdador.android.widget.digitalclock2";
    
    public static class CityListProvider
    {
        public static Uri CONTENT_URI = Uri.parse("content://" + pkgName + ".citylistprovider");
        
        public static class Columns 
        {
            /**
             * "_id", "cityname", "countrycode" and "cityid" are common to all three city-list
             * column sets, and "_id" is the key column that Android cursor adapters expect.
             */
            public static final String ID = "_id";
            public static final String CITY_NAME = "cityname";
            public static final String COUNTRY_CODE = "countrycode";
            public static final String CITY_ID = "cityid";
            public static final String CITY_COUNTRY = "country";
            
            
        }
    }
    
    public static class CityListRecentProvider
    {
        public static final Uri CONTENT_URI = Uri.parse("content://" + pkgName + ".citylistrecentprovider");
        /**
         * Same provider path as CONTENT_URI, but under the weather2 package authority.
         */
        public static final Uri WEATHER_URI = Uri.parse("content://com.galdador.android.widget.weather2.citylistrecentprovider");
        
        public static class Columns { 
            public static final String ID = "_id";
            public static final String CITY_NAME = "cityname";
            public static final String COUNTRY_CODE = "countrycode";
            public static final String CITY_ID = "cityid";
            /**
             * Takes the place of the country column that the other two city lists define.
             */
            public static final String CITY_ADMIN_AREA = "adminarea";
        }
    }

    /**
     * Only a weather2 authority is defined here, and its column names match CityListProvider's one
     * for one.
     */
    public static class CityListLocalProvider
    {
        public static final Uri CONTENT_URI = Uri.parse("content://com.galdador.android.widget.weather2.citylistlocalprovider");
        
        public static class Columns { 
            public static final String ID = "_id";
            public static final String CITY_NAME = "cityname";
            public static final String COUNTRY_CODE = "countrycode";
            public static final String CITY_ID = "cityid";
            public static final String CITY_COUNTRY = "country";
        }
    }
    
    public static class WidgetWeatherProvider {

        public static final Uri CONTENT_URI = Uri.parse("content://" + pkgName + ".widgetweatherprovider");
        /**
         * Forecast authority in the weather2 package, alongside this app's own
         * widgetweatherprovider.
         */
        public static final Uri WEATHER_URI = Uri.parse("content://com.galdador.android.widget.weather2.weatherforecastprovider");
        
        /**
         * Column names for one forecast day; Columns.DAILY_INFO holds five of them, with prefixes
         * first through fifth, and the fourth is spelled "forth", so its day column is "forthday".
         */
        public static class DailyInfo {
            /**
             * Private, so the only instances are the five in DAILY_INFO; each field joins the
             * prefix to a fixed suffix, e.g. "second" gives "secondhightemp" and "secondlowtempc".
             */
            private DailyInfo(String preposition) {
                DAY = preposition + "day";
                WEATHER_TEXT = preposition + "weathertext";
                WEATHER_ICON_PATH = preposition + "weathericonpath";
                HIGH_TEMP = preposition + "hightemp";
                HIGH_TEMPC = preposition + "hightempc";
                LOW_TEMP = preposition + "lowtemp";
                LOW_TEMPC = preposition + "lowtempc";
                WEATHER_URL = preposition + "weatherurl";
            }

            public final String DAY;
            public final String WEATHER_TEXT;
            public final String WEATHER_ICON_PATH;
            public final String HIGH_TEMP;
            public final String HIGH_TEMPC;
            public final String LOW_TEMP;            
            public final String LOW_TEMPC;            
            public final String WEATHER_URL;
        }
        
        public static class Columns 
        {
            /**
             * The city columns here include country but no countrycode, unlike the city-list
             * providers.
             */
            public static final String CITY_NAME = "cityname";
            public static final String COUNTRY = "country";
            public static final String CITY_ID = "cityid";
            public static final String LATITUDE = "latitude";
            public static final String LONGITUDE = "longitude";
            public static final String CURRENT_GMT_OFFSET = "currentgmtoffset";
            public static final String OBS_DAYLIGHT = "obsdaylight";
            public static final String MOONPHASE = "moonphase";
            public static final String OBS_DATE = "obsdate"; 
            public static final String UPDATE_TIME = "updatetime";
            public static final String DIST_UNIT = "distunit";
            public static final String SPEED_UNIT = "speedunit";
            public static final String PRES_UNIT = "presunit";
            public static final String PREC_UNIT = "precunit";
            public static final String CLOUD_COVER = "cloudcover";

            public static final String TODAY_TEMP = "todaytemp";
            public static final String TODAY_TEMPC = "todaytempc";
            /**
             * Today's low and high reuse the first forecast day's columns: they equal
             * DAILY_INFO[0].LOW_TEMP and DAILY_INFO[0].HIGH_TEMP, so both names read the same
             * value.
             */
            public static final String TODAY_LOW_TEMP = "firstlowtemp";
            public static final String TODAY_HIGH_TEMP = "firsthightemp";
            /**
             * Unlike the low and high, today's icon, text and URL have their own "today" columns,
             * distinct from "firstweathericonpath" and "firstweathertext".
             */
            public static final String TODAY_WEATHER_ICON = "todayweathericonpath";
            
            public static final String TODAY_WEATHER_TEXT = "todayweathertext";
            public static final String TODAY_SUNRISE = "todaysunrise";
            public static final String TODAY_SUNSET = "todaysunset";
            
            public static final String TODAY_WEATHER_URL = "todayweatherurl";
            public static final String RAIN_AMOUNT = "rainamount";
            public static final String REAL_FEEL = "realfeel";
            public static final String STARGAZING = "stargazing";
            public static final String GRASSGROWING = "grassgrowing";
            public static final String TENNIS = "tennis";
            public static final String WIND_SPEED = "windspeed";
            public static final String UV_INDEX = "uvindex";
            public static final String HUMIDITY = "humidity";
            
            /**
             * These activity columns, like the health ones after DAILY_INFO, are each the
             * constant's name in lower case, e.g. DOGWALKING is "dogwalking".
             */
            public static final String BIKING = "biking";
            public static final String RUNNING = "running";
            public static final String JOGGING = "jogging";
            public static final String GOLF = "golf";
            public static final String SKIING = "skiing";
            public static final String SKATING = "skating";
            public static final String SAILING = "sailing";
            public static final String SINUS = "sinus";
            public static final String TRAVEL = "travel";
            public static final String MOSQUITO = "mosquito";
            public static final String HIKING = "hiking";
            public static final String DOGWALKING = "dogwalking"; 
            public static final String LAWNMOWING = "lawnmowing";
            public static final String FISHING = "fishing";
            public static final String KITEFLYING = "kiteflying";
            public static final String BARBEQUE = "barbeque";
            public static final String OUTDOOR = "outdoor";  
            public static final String OUTDOORCONCERT = "outdoorconcert";  
            public static final String INDOORACTIVITY = "indooractivity";  
            public static final String BEACHGOING = "beachgoing";  

            // Column names for each of the five forecast days
            public static final DailyInfo[] DAILY_INFO = {
            	new DailyInfo("first"), new DailyInfo("second"), new DailyInfo("third"), new DailyInfo("forth"), new DailyInfo("fifth")};
            
            /**
             * Carries no day prefix, so it is a single column for the whole row rather than one
             * per forecast day.
             */
            public static final String FLU = "flu";
            public static final String COLD = "cold";

            public static final String FRIZZ = "frizz";
            public static final String MIGRAINE = "migraine";
            public static final String ARTHRITISDAYTIME = "arthritisdaytime";
            public static final String ARTHRITISNIGHTTIME = "arthritisnighttime";

            public static final String ASTHMA = "asthma";

        }
    }
}

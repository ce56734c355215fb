/*
 * Maps the device locale to a numeric language id, and holds the per-language city table names
 * plus the URIs and column names of the city provider.
 */
package com.galdador.android.widget.digitalclock2.constant;

import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Locale;

public class Cities {
    /**
     * Lines up index by index with LangIdArray: "city_tw" sits with "14" and "city_cn" with "13",
     * the two ids chooseLangIdBySystem returns for zh, so reorder both arrays together.
     */
    public static String[] tableNameArray = {
    	"city_en",
    	"city_es",
    	"city_fr",
    	"city_pt",
    	"city_nl",
    	"city_it",
    	"city_de",
    	"city_tw",
    	"city_cn",
    	"city_pl",
    	"city_ru"
    };
	
    public static String[] LangIdArray = {
    	"1",
    	"2",
    	"3",
    	"5",
    	"6",
    	"8",
    	"9",
    	"14",
    	"13",
    	"21",
    	"25"
    };
    
    /**
     * Checks only the language code, except for zh, where the country decides: zh_TW gives "14",
     * and zh with any other country gives "13". An unlisted language such as ja keeps the default
     * "1".
     */
    public static String chooseLangIdBySystem() {
        //here is the choose mechanism
    	String langid =  "1";
        String lang = Locale.getDefault().getLanguage();
        
        if(lang.equalsIgnoreCase("en")){   
        	langid = "1";    
          }
          else if(lang.equalsIgnoreCase("es")){   
        	  langid = "2";    
          }
          else if(lang.equalsIgnoreCase("fr")){   
        	  langid = "3";    
          }
          else if(lang.equalsIgnoreCase("pt")){
        	  langid = "5";    
          }
          else if(lang.equalsIgnoreCase("nl")){
        	  langid = "6";    
          }
          else if(lang.equalsIgnoreCase("it")){
        	  langid = "8";    
          }
          else if(lang.equalsIgnoreCase("de")){
        	  langid = "9";    
          }
          else if(lang.equalsIgnoreCase("zh")){
        	  if(Locale.getDefault().getCountry().equalsIgnoreCase("tw"))
        		  langid = "14";
        	  else
        		  langid = "13";  
          }
          else if(lang.equalsIgnoreCase("pl")){
        	  langid = "21";
          }
          else if(lang.equalsIgnoreCase("ru")){
        	  langid = "25";
          }
        return langid;
  	}
    
    /**
     * BaseColumns adds the _id column that DEFAULT_SORT_ORDER sorts by, highest first.
     */
    public static final class City implements BaseColumns {
        public static final String DEFAULT_SORT_ORDER = "_id DESC";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.acer.android.breeze.widget.city";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.acer.android.breeze.widget.city";
        
        /**
         * These authorities equal Constant.AUTHORITY_CityProvider and
         * AUTHORITY_PreferenceCityProvider, and both URIs use the systemlangtable path.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.galdador.android.widget.weather2.city/systemlangtable");
        public static final Uri PREFERENCE_CONTENT_URI = Uri.parse("content://com.galdador.android.widget.weather2.preferencecity/systemlangtable");

        public static final String CITYNAME = "cityname";
        public static final String CITYDISPLAYNAME = "citydisplayname";
        public static final String CITYCODE = "citycode";
        /**
         * order is an SQL keyword, so raw SQL naming this column has to quote it.
         */
        public static final String ORDER = "order";
        public static final String CITYNAME_LOCAL = "cityname_local";
        public static final String TIMEZONE = "timezone";
        public static final String UPDATETIME = "updatetime";
        public static final String ISINPRELOADDATABASE = "isinpreloaddatabase";
    }

    
    
}

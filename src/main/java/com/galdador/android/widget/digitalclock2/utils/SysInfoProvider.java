/*
 * Derives region and language settings from the device's default Locale and TimeZone. It decides
 * whether lunar dates, Fahrenheit or traditional Chinese apply, guesses a country code from the
 * time-zone ID, and turns the locale string into a short language tag or a numeric id. It also
 * checks that a fixed package is installed at a minimum version code, and builds broadcast
 * PendingIntents whose extras carry a widget id or time-zone data. Every method is static and
 * reads the defaults fresh on each call. The only shared state is two mutable public fields. Each
 * lookup is a chain of string comparisons where the first matching branch wins and unmatched input
 * falls through to a fixed default.
 */
package com.galdador.android.widget.digitalclock2.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drarevan.widget.digitalclock.DigitalAppWidgetProvider;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds only static members, so nothing here needs an instance.
 */
public class SysInfoProvider {

	/**
	 * The value equals the name of Android's network location provider, so it can be passed
	 * wherever a LocationManager provider name is expected.
	 */
	public static final String LOCATION_PROVIDER = "network";
	public static final int TIME_OUT = 45000;
	/**
	 * Evaluates to 10,800,000 (3 × 60 × 60 × 1000), which fits easily in an int; much larger
	 * factors would overflow int arithmetic before any widening.
	 */
	public static final int DEFAULT_AUTO_UPDATE = 3 * 60 * 60 * 1000;
	public static final int HIGH_LIGHT_COLOR = 0xFF30B9E7;
	/**
	 * Not final: any class can overwrite it, and each reader sees whatever value was stored last
	 * rather than anything computed here.
	 */
	public static boolean SCREEN_ON = true;
	/**
	 * Starts empty, and no method in this class assigns it, so code that reads it depends on
	 * another class having set it first.
	 */
	public static String CURRENT_COUNTRY_CODE = "";
	/**
	 * Constant false, so any code that tests it takes the false path.
	 */
	public static final boolean TEST_ANIMATION = false;
	
	public static final boolean SHOW_ECLIPSE = false;
	
	/**
	 * Lunar support depends on language first. A Chinese-language device needs only a matching
	 * country. An English-language device needs both the country and the current time zone to fall
	 * in the same group of regions. Every other language gets false.
	 */
	public static boolean inSupportLunarCalendar(String country) {
		// Locale.toString() yields forms such as "zh_TW" or "en_US", so the prefix tests below
		// look only at the language part.
		String lang = Locale.getDefault().toString();
		boolean result = false;
		if (lang.startsWith("zh")) {
			// Country codes are compared ignoring case, so "cn" and "CN" both match; a null
			// country matches nothing, because equalsIgnoreCase returns false for null.
			if ("MO".equalsIgnoreCase(country)
					|| "HK".equalsIgnoreCase(country) 
					|| "TW".equalsIgnoreCase(country) 
					|| "CN".equalsIgnoreCase(country)
					|| "MY".equalsIgnoreCase(country)
					|| "SG".equalsIgnoreCase(country)) {
				result = true;
			}
		} else if (lang.startsWith("en")) {
			// The zone is read fresh on each call, so a change of device time zone takes effect on
			// the next call without any cached state.
			String timeZoneID = TimeZone.getDefault().getID();
			boolean result1 = false;
			if ("MO".equalsIgnoreCase(country)
					|| "HK".equalsIgnoreCase(country) 
					|| "TW".equalsIgnoreCase(country) 
					|| "CN".equalsIgnoreCase(country)
					|| "MY".equalsIgnoreCase(country)
					|| "SG".equalsIgnoreCase(country)) {
				result1 = true;
			}
			
			boolean result2 = false;
			if ("Asia/Taipei".equalsIgnoreCase(timeZoneID)
					|| "Asia/Hong_Kong".equalsIgnoreCase(timeZoneID) 
					|| "Asia/Macau".equalsIgnoreCase(timeZoneID) 
					|| "Asia/Macao".equalsIgnoreCase(timeZoneID)
					|| "Asia/Chongqing".equalsIgnoreCase(timeZoneID) 
					|| "Asia/Chungking".equalsIgnoreCase(timeZoneID)
					|| "Asia/Harbin".equalsIgnoreCase(timeZoneID) 
					|| "Asia/Kashgar".equalsIgnoreCase(timeZoneID)
					|| "Asia/Shanghai".equalsIgnoreCase(timeZoneID) 
					|| "Asia/Urumqi".equalsIgnoreCase(timeZoneID)
					|| "Asia/Singapore".equalsIgnoreCase(timeZoneID)
					|| "Asia/Kuala_Lumpur".equalsIgnoreCase(timeZoneID)
					|| "Asia/Kuching".equalsIgnoreCase(timeZoneID)) {
				result2 = true;
			}
			
			// Both checks must pass. For example, "en_US" with country "SG" in "Asia/Singapore"
			// gives true, but the same country in "Europe/London" gives false.
			if (result1 && result2) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Only "CA" and "US", in any letter case, return true; null or any other code returns false.
	 */
	public static boolean useFahrenheitDefault(String country) {
		boolean result = false;
		
		if ("CA".equalsIgnoreCase(country) 
				|| "US".equalsIgnoreCase(country)) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Looks up the fixed package name with no extra info flags. A missing package throws
	 * NameNotFoundException, which the catch folds into the same null case as an installed package
	 * whose version code is below 32, so both give false.
	 */
	public static boolean checkWeatherInstalled(Context context) {
		boolean hasWeatherWidget = false;
		PackageInfo pacInfo = null;
		try {
			pacInfo = context.getPackageManager().getPackageInfo(
					"com.galdador.android.widget.weather2", 0);
		} catch (PackageManager.NameNotFoundException e) {
			pacInfo = null;
		}
		// the weather widget must be at least version code 32
		if (pacInfo != null && 32 <= pacInfo.versionCode) {
			hasWeatherWidget = true;
		} else {
			hasWeatherWidget = false;
		}
		return hasWeatherWidget;
	}
	
	/**
	 * Requires a non-null lang: null passes the two equals tests and then throws a
	 * NullPointerException at startsWith. Matching here is case-sensitive, so "zh_hk" is not
	 * treated as traditional.
	 */
	public static boolean isDispalyTraditionalLang(String lang) {
		boolean isTraditional = false;
		if ("zh_HK".equals(lang) 
				|| "zh_TW".equals(lang)) {
			isTraditional = true;
		} else if (lang.startsWith("en")) {
			// For English locales, only the Taipei, Hong Kong and Macau zone IDs count. For
			// example, "en_US" in "Asia/Hong_Kong" gives true, while "en_US" in "Asia/Shanghai"
			// gives false.
			String timeZoneID = TimeZone.getDefault().getID();
			if ("Asia/Taipei".equals(timeZoneID)
					|| "Asia/Hong_Kong".equals(timeZoneID) 
					|| "Asia/Macau".equals(timeZoneID) 
					|| "Asia/Macao".equals(timeZoneID)) {
				isTraditional = true;
			}
		}
		return isTraditional;
	}
	
	/**
	 * Locale.toString() returns a String rather than null, so the non-null precondition of the
	 * overload holds here.
	 */
	public static boolean isDispalyTraditionalLang() {
		String lang = Locale.getDefault().toString();
		return isDispalyTraditionalLang(lang);
	}
	
	/**
	 * Exact, case-insensitive match against three full locale strings. A bare "zh", or a
	 * script-tagged form such as "zh_HK_#Hant", returns false, and so does null.
	 */
	public static boolean isChineseLang(String lang) {
		boolean isChinese = false;
		if ("zh_HK".equalsIgnoreCase(lang) 
				|| "zh_TW".equalsIgnoreCase(lang) 
				|| "zh_CN".equalsIgnoreCase(lang)) {
			isChinese = true;
		}
		return isChinese;
	}
	
	public static boolean isChineseLang() {
		String lang = Locale.getDefault().toString();
		return isChineseLang(lang);
	}
	
	/**
	 * The widget id is used both as the extra value and as the PendingIntent request code, so each
	 * widget gets its own PendingIntent. With FLAG_UPDATE_CURRENT, a repeat call for the same
	 * action and id reuses the existing PendingIntent and replaces its extras.
	 */
	public static PendingIntent getBroadcastIntent(Context ctx, String action, String key, int widgetId) {
		Intent intent = new Intent(action);
		PendingIntent pIntent;
		intent.putExtra(key, widgetId);
		pIntent = PendingIntent.getBroadcast(ctx, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pIntent;
	}
	
	/**
	 * The request code is fixed at 0, and extras do not count toward PendingIntent identity. So
	 * every call with the same action shares one PendingIntent, and the latest call's time-zone id
	 * overwrites the earlier one.
	 */
	public static PendingIntent getBroadcastIntent(Context ctx, String action, String key, String timeZoneId) {
		Intent intent = new Intent(action);
		PendingIntent pIntent;
		intent.putExtra(key, timeZoneId);
		pIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pIntent;
	}
	
	/**
	 * Keyed the same way as the overload above, on action and request code 0. A call with the same
	 * action as that overload therefore updates the same PendingIntent. The GPS flag and city name
	 * are stored under keys defined by DigitalAppWidgetProvider, and a receiver must read them
	 * with those same keys.
	 */
	public static PendingIntent getBroadcastIntent(Context ctx, String action, String key, String timeZoneId, boolean useGps, String cityName) {
		Intent intent = new Intent(action);
		PendingIntent pIntent;
		intent.putExtra(key, timeZoneId);
		intent.putExtra(DigitalAppWidgetProvider.KEY_SYNC_USE_GPS, useGps);
		intent.putExtra(DigitalAppWidgetProvider.KEY_SYNC_CITY_NAME, cityName);
		pIntent = PendingIntent.getBroadcast(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pIntent;
	}
	
	/**
	 * trim() strips characters at or below U+0020 from both the start and the end, not only the
	 * end. Null becomes an empty string, so callers never get null back.
	 */
	public static String removeSuffixSpace(String origString) {
		if (null == origString) {
			return "";
		}
		return origString.trim();
	}

	/**
	 * Guesses the country only from the default time-zone ID, never from the locale. IDs are
	 * compared ignoring case, and branches run top to bottom so the first match wins. For example,
	 * "America/Bogota" gives "CO", "PRC" gives "CN", and an ID in no list, such as "Africa/Cairo",
	 * gives "OTHERS".
	 */
	public static String getLocalCountryCode() {
		String timeZoneID = TimeZone.getDefault().getID();
		if ("Asia/Taipei".equalsIgnoreCase(timeZoneID) || "ROC".equalsIgnoreCase(timeZoneID)) {
			return "TW";
		} else if ("Asia/Hong_Kong".equalsIgnoreCase(timeZoneID) || "Hongkong".equalsIgnoreCase(timeZoneID)) {
			return "HK";
		} else if ("Asia/Macau".equalsIgnoreCase(timeZoneID) || "Asia/Macao".equalsIgnoreCase(timeZoneID)) {
			return "MO";
		} else if ("Asia/Chongqing".equalsIgnoreCase(timeZoneID) 
				|| "Asia/Chungking".equalsIgnoreCase(timeZoneID)
				|| "Asia/Harbin".equalsIgnoreCase(timeZoneID) 
				|| "Asia/Kashgar".equalsIgnoreCase(timeZoneID)
				|| "Asia/Shanghai".equalsIgnoreCase(timeZoneID) 
				|| "Asia/Urumqi".equalsIgnoreCase(timeZoneID)
				||"PRC".equalsIgnoreCase(timeZoneID)) {
			return "CN";
		} else if ("Asia/Singapore".equalsIgnoreCase(timeZoneID) 
				|| "Singapore".equalsIgnoreCase(timeZoneID)) {
			return "SG";
		} else if ("Asia/Kuala_Lumpur".equalsIgnoreCase(timeZoneID) 
				|| "Asia/Kuching".equalsIgnoreCase(timeZoneID)) {
			return "MY";
		} else if (inBrazil(timeZoneID)) {
			return "BR";
		} else if (inArgentina(timeZoneID)) {
			return "AR";
		} else if (inUnitedStates(timeZoneID)) {
			return "US";
		} else if (inCanada(timeZoneID)) {
			return "CA";
		} else if ("America/Bogota".equalsIgnoreCase(timeZoneID) ) {
			return "CO";
		} else if (inMaxio(timeZoneID)) {
			return "MX";
		} else if (inAustralia(timeZoneID)) {
			return "AU";
		} else if ("Asia/Aden".equalsIgnoreCase(timeZoneID) 
				|| "Asia/Baghdad".equalsIgnoreCase(timeZoneID) 
				|| "Asia/Bahrain".equalsIgnoreCase(timeZoneID) ||
				 "Asia/Kuwait".equalsIgnoreCase(timeZoneID) 
				 || "Asia/Qatar".equalsIgnoreCase(timeZoneID)
				 || "Asia/Riyadh".equalsIgnoreCase(timeZoneID) ) {
			return "SA";
		} else if ("Asia/Bangkok".equalsIgnoreCase(timeZoneID) 
				|| "Asia/Calcutta".equalsIgnoreCase(timeZoneID) 
				|| "Asia/Colombo".equalsIgnoreCase(timeZoneID) 
				|| "Asia/Ho_Chi_Minh".equalsIgnoreCase(timeZoneID) 
				|| "Asia/Kolkata".equalsIgnoreCase(timeZoneID)
				|| "Asia/Phnom_Penh".equalsIgnoreCase(timeZoneID) 
				|| "Asia/Saigon".equalsIgnoreCase(timeZoneID) ) {
			return "IN";
		} else if ("Asia/Jakarta".equalsIgnoreCase(timeZoneID) 
				|| "Asia/Jayapura".equalsIgnoreCase(timeZoneID) 
				|| "Asia/Makassar".equalsIgnoreCase(timeZoneID) ||
				 "Asia/Pontianak".equalsIgnoreCase(timeZoneID) 
				 || "Asia/Ujung_Pandang".equalsIgnoreCase(timeZoneID) 
				 || "Asia/Vientiane".equalsIgnoreCase(timeZoneID)) {
			return "ID";
		} else if ("Asia/Pyongyang".equalsIgnoreCase(timeZoneID) 
				|| "Asia/Seoul".equalsIgnoreCase(timeZoneID) 
				|| "ROK".equalsIgnoreCase(timeZoneID)) {
			return "KR";
		} else if ("Asia/Tokyo".equalsIgnoreCase(timeZoneID) 
				|| "Japan".equalsIgnoreCase(timeZoneID)) {
			return "JA";
		} else if ("Chile/Continental".equalsIgnoreCase(timeZoneID) ||
				 "Chile/EasterIsland".equalsIgnoreCase(timeZoneID)) {
			return "CL";
		} else if ("Europe/Amsterdam".equalsIgnoreCase(timeZoneID)) {
			return "NL";
		} else if ("Europe/Andorra".equalsIgnoreCase(timeZoneID) 
				|| "Europe/Gibraltar".equalsIgnoreCase(timeZoneID) 
				|| "Europe/Madrid".equalsIgnoreCase(timeZoneID)) {
			return "ES";
		} else if ("Europe/Athens".equalsIgnoreCase(timeZoneID)) {
			return "GR";
		} else if ("Europe/Belfast".equalsIgnoreCase(timeZoneID) 
				|| "Europe/Dublin".equalsIgnoreCase(timeZoneID)
				|| "Europe/London".equalsIgnoreCase(timeZoneID) 
				|| "GB".equalsIgnoreCase(timeZoneID)
				|| "GB-Eire".equalsIgnoreCase(timeZoneID) 
				|| "Greenwich".equalsIgnoreCase(timeZoneID)) {
			return "IE";
		} else if ("Europe/Berlin".equalsIgnoreCase(timeZoneID)) {
			return "DE";
		} else if ("Europe/Bucharest".equalsIgnoreCase(timeZoneID)) {
			return "RO";
		} else if ("Europe/Copenhagen".equalsIgnoreCase(timeZoneID)) {
			return "DK";
		} else if ("Europe/Helsinki".equalsIgnoreCase(timeZoneID)) {
			return "FI";
		} else if ("Europe/Kaliningrad".equalsIgnoreCase(timeZoneID)
				|| "Europe/Minsk".equalsIgnoreCase(timeZoneID) 
				|| "Europe/Moscow".equalsIgnoreCase(timeZoneID)
				|| "Europe/Samara".equalsIgnoreCase(timeZoneID)) {
			return "RU";
		} else if ("Europe/Kiev".equalsIgnoreCase(timeZoneID)
				|| "Europe/Simferopol".equalsIgnoreCase(timeZoneID) 
				|| "Europe/Uzhgorod".equalsIgnoreCase(timeZoneID)) {
			return "UA";
		} else if ("Europe/Nicosia".equalsIgnoreCase(timeZoneID) 
				|| "Europe/Paris".equalsIgnoreCase(timeZoneID)) {
			return "FR";
		} else if ("Europe/Oslo".equalsIgnoreCase(timeZoneID)) {
			return "NO";
		} else if ("Europe/Prague".equalsIgnoreCase(timeZoneID)) {
			return "CZ";
		} else if ("Europe/Rome".equalsIgnoreCase(timeZoneID)
				|| "Europe/San_Marino".equalsIgnoreCase(timeZoneID)) {
			return "IT";
		} else if ("Europe/Prague".equalsIgnoreCase(timeZoneID)) {
			return "CZ";
		} else if ("Europe/Stockholm".equalsIgnoreCase(timeZoneID)
				|| "Europe/Tallinn".equalsIgnoreCase(timeZoneID)) {
			return "SE";
		}
		// The fallback is not a two-letter code, so callers that compare against country codes
		// also need to handle this value.
		return "OTHERS";
	}
	
	/**
	 * Maps the exact, case-sensitive locale string to a short language tag, defaulting to "en".
	 * For example, "pt_BR" gives "pt-br", while "de_AT" gives "en" because only "de_DE" is listed.
	 * Some locales share a tag: "zh_HK" and "zh_TW" both give "zh-tw", and "es_ES" and "es_AR"
	 * both give "es".
	 */
	public static String getSysLanguageString() {
		String lang = Locale.getDefault().toString();
		String sysLang = "en";
		if ("es_ES".equals(lang)) {
			sysLang = "es";
		} else if ("fr_FR".equals(lang)) {
			sysLang = "fr";
		} else if ("da_DK".equals(lang)) {
			sysLang = "da";
		} else if ("pt_PT".equals(lang)) {
			sysLang = "pt";
		} else if ("nl_NL".equals(lang)) {
			sysLang = "nl";
		} else if ("nb_NO".equals(lang)) {
			sysLang = "no";
		} else if ("it_IT".equals(lang)) {
			sysLang = "it";
		} else if ("de_DE".equals(lang)) {
			sysLang = "de";
		} else if ("sv_SE".equals(lang)) {
			sysLang = "sv";
		} else if ("sv_FI".equals(lang)) {
			sysLang = "fi";
		} else if ("zh_HK".equals(lang)) {
			sysLang = "zh-tw";
		} else if ("zh_CN".equals(lang)) {
			sysLang = "zh-cn";
		} else if ("zh_TW".equals(lang)) {
			sysLang = "zh-tw";
		} else if ("es_AR".equals(lang)) {
			sysLang = "es";
		} else if ("ro_RO".equals(lang)) {
			sysLang = "ro";
		} else if ("cs_CZ".equals(lang)) {
			sysLang = "cs";
		} else if ("hu_HU".equals(lang)) {
			sysLang = "hu";
		} else if ("pl_PL".equals(lang)) {
			sysLang = "pl";
		} else if ("pt_BR".equals(lang)) {
			sysLang = "pt-br";
		} else if ("ru_RU".equals(lang)) {
			sysLang = "ru";
		} else if ("ar_AE".equals(lang)) {
			sysLang = "ar";
		} else if ("el_GR".equals(lang)) {
			sysLang = "el";
		} else if ("ja_JP".equals(lang)) {
			sysLang = "ja";
		} else if ("ko_KR".equals(lang)) {
			sysLang = "ko";
		} else if ("tr_TR".equals(lang)) {
			sysLang = "tr";
		} else if ("fr_CA".equals(lang)) {
			sysLang = "ca";
		} else if ("uk_UA".equals(lang)) {
			sysLang = "uk";
		}
		return sysLang;
	}
	
	/**
	 * Numeric counterpart keyed on the same exact locale strings, returning 1 for anything
	 * unlisted, such as "en_US". The ids run from 2 to 34, but no branch yields 16. The locale
	 * lists differ from getSysLanguageString's: "sk_SK" gets id 17 here but "en" there, so one
	 * result cannot be mapped onto the other.
	 */
	public static int getSysLanguageId() {
		String lang = Locale.getDefault().toString();
		int sysLangId = 1;
		if ("es_ES".equals(lang)) {
			sysLangId = 2;
		} else if ("fr_FR".equals(lang)) {
			sysLangId = 3;
		} else if ("da_DK".equals(lang)) {
			sysLangId = 4;
		} else if ("pt_PT".equals(lang)) {
			sysLangId = 5;
		} else if ("nl_NL".equals(lang)) {
			sysLangId = 6;
		} else if ("nb_NO".equals(lang)) {
			sysLangId = 7;
		} else if ("it_IT".equals(lang)) {
			sysLangId = 8;
		} else if ("de_DE".equals(lang)) {
			sysLangId = 9;
		} else if ("sv_SE".equals(lang)) {
			sysLangId = 10;
		} else if ("sv_FI".equals(lang)) {
			sysLangId = 11;
		} else if ("zh_HK".equals(lang)) {
			sysLangId = 12;
		} else if ("zh_CN".equals(lang)) {
			sysLangId = 13;
		} else if ("zh_TW".equals(lang)) {
			sysLangId = 14;
		} else if ("es_AR".equals(lang)) {
			sysLangId = 15;
		} else if ("sk_SK".equals(lang)) {
			sysLangId = 17;
		} else if ("ro_RO".equals(lang)) {
			sysLangId = 18;
		} else if ("cs_CZ".equals(lang)) {
			sysLangId = 19;
		} else if ("hu_HU".equals(lang)) {
			sysLangId = 20;
		} else if ("pl_PL".equals(lang)) {
			sysLangId = 21;
		} else if ("ca_ES".equals(lang)) {
			sysLangId = 22;
		} else if ("pt_BR".equals(lang)) {
			sysLangId = 23;
		}  else if ("hi_IN".equals(lang)) {
			sysLangId = 24;
		} else if ("ru_RU".equals(lang)) {
			sysLangId = 25;
		} else if ("ar_AE".equals(lang)) {
			sysLangId = 26;
		} else if ("el_GR".equals(lang)) {
			sysLangId = 27;
		} else if ("en_GB".equals(lang)) {
			sysLangId = 28;
		} else if ("ja_JP".equals(lang)) {
			sysLangId = 29;
		} else if ("ko_KR".equals(lang)) {
			sysLangId = 30;
		} else if ("tr_TR".equals(lang)) {
			sysLangId = 31;
		} else if ("fr_CA".equals(lang)) {
			sysLangId = 32;
		} else if ("iw_IL".equals(lang)) {
			sysLangId = 33;
		} else if ("sl_SI".equals(lang)) {
			sysLangId = 34;
		} 
		return sysLangId;
	}
	
	private static boolean inUnitedStates(String timeZoneID) {
		if ( "America/Adak".equalsIgnoreCase(timeZoneID) ||
		"America/Anchorage".equalsIgnoreCase(timeZoneID) ||
		"America/Atka".equalsIgnoreCase(timeZoneID) ||
		"America/Boise".equalsIgnoreCase(timeZoneID) ||
		"America/Chicago".equalsIgnoreCase(timeZoneID) ||
		"America/Denver".equalsIgnoreCase(timeZoneID) ||
		"America/Detroit".equalsIgnoreCase(timeZoneID) ||
		"America/Fort_Wayne".equalsIgnoreCase(timeZoneID) ||
		"America/Indiana/Indianapolis".equalsIgnoreCase(timeZoneID) ||
		"America/Indiana/Knox".equalsIgnoreCase(timeZoneID) ||
		"America/Indiana/Marengo".equalsIgnoreCase(timeZoneID) ||
		"America/Indiana/Petersburg".equalsIgnoreCase(timeZoneID) ||
		"America/Indiana/Tell_City".equalsIgnoreCase(timeZoneID) ||
		"America/Indiana/Vevay".equalsIgnoreCase(timeZoneID) ||
		"America/Indiana/Vincennes".equalsIgnoreCase(timeZoneID) ||
		"America/Indiana/Winamac".equalsIgnoreCase(timeZoneID) ||
		"America/Indianapolis".equalsIgnoreCase(timeZoneID) ||
		"America/Juneau".equalsIgnoreCase(timeZoneID) ||
		"America/Kentucky/Louisville".equalsIgnoreCase(timeZoneID) ||
		"America/Kentucky/Monticello".equalsIgnoreCase(timeZoneID) ||
		"America/Knox_IN".equalsIgnoreCase(timeZoneID) ||
		"America/Los_Angeles".equalsIgnoreCase(timeZoneID) ||
		"America/Louisville".equalsIgnoreCase(timeZoneID) ||
		"America/Marigot".equalsIgnoreCase(timeZoneID) ||
		"America/Menominee".equalsIgnoreCase(timeZoneID) ||
		"America/New_York".equalsIgnoreCase(timeZoneID) ||
		"America/Nome".equalsIgnoreCase(timeZoneID) ||
		"America/North_Dakota/Beulah".equalsIgnoreCase(timeZoneID) ||
		"America/North_Dakota/Center".equalsIgnoreCase(timeZoneID) ||
		"America/North_Dakota/New_Salem".equalsIgnoreCase(timeZoneID) ||
		"America/Phoenix".equalsIgnoreCase(timeZoneID) ||
		"America/St_Kitts".equalsIgnoreCase(timeZoneID) ||
		"America/St_Vincent".equalsIgnoreCase(timeZoneID) ||
		"America/Virgin".equalsIgnoreCase(timeZoneID) ||
		"America/Yakutat".equalsIgnoreCase(timeZoneID) ||
		"US/Alaska".equalsIgnoreCase(timeZoneID) ||
		"US/Aleutian".equalsIgnoreCase(timeZoneID) ||
		"US/Arizona".equalsIgnoreCase(timeZoneID) ||
		"US/Central".equalsIgnoreCase(timeZoneID) ||
		"US/East-Indiana".equalsIgnoreCase(timeZoneID) ||
		"US/Eastern".equalsIgnoreCase(timeZoneID) ||
		"US/Hawaii".equalsIgnoreCase(timeZoneID) ||
		"US/Indiana-Starke".equalsIgnoreCase(timeZoneID) ||
		"US/Michigan".equalsIgnoreCase(timeZoneID) ||
		"US/Mountain".equalsIgnoreCase(timeZoneID) ||
		"US/Pacific".equalsIgnoreCase(timeZoneID) ||
		"US/Pacific-New".equalsIgnoreCase(timeZoneID) ||
		"US/Samoa".equalsIgnoreCase(timeZoneID) ) {
			return true;
		}
		return false;
	}
	
	private static boolean inCanada(String timeZoneID) {
		if ("America/Atikokan".equalsIgnoreCase(timeZoneID) ||
				 "America/Blanc-Sablon".equalsIgnoreCase(timeZoneID) ||
				 "America/Cambridge_Bay".equalsIgnoreCase(timeZoneID) ||
				 "America/Coral_Harbour".equalsIgnoreCase(timeZoneID) ||
				 "America/Dawson".equalsIgnoreCase(timeZoneID) ||
				 "America/Dawson_Creek".equalsIgnoreCase(timeZoneID) ||
				 "America/Edmonton".equalsIgnoreCase(timeZoneID) ||
				 "America/Glace_Bay".equalsIgnoreCase(timeZoneID) ||
				 "America/Inuvik".equalsIgnoreCase(timeZoneID) ||
				 "America/Iqaluit".equalsIgnoreCase(timeZoneID) ||
				 "America/Metlakatla".equalsIgnoreCase(timeZoneID) ||
				 "America/Miquelon".equalsIgnoreCase(timeZoneID) ||
				 "America/Moncton".equalsIgnoreCase(timeZoneID) ||
				 "America/Montreal".equalsIgnoreCase(timeZoneID) ||
				 "America/Nipigon".equalsIgnoreCase(timeZoneID) ||
				 "America/Pangnirtung".equalsIgnoreCase(timeZoneID) ||
				 "America/St_Johns".equalsIgnoreCase(timeZoneID) ||
				 "America/Swift_Current".equalsIgnoreCase(timeZoneID) ||
				 "America/Toronto".equalsIgnoreCase(timeZoneID) ||
				 "America/Vancouver".equalsIgnoreCase(timeZoneID) ||
				 "America/Whitehorse".equalsIgnoreCase(timeZoneID) ||
				 "America/Winnipeg".equalsIgnoreCase(timeZoneID) ||
				 "Canada/Atlantic".equalsIgnoreCase(timeZoneID) ||
				 "Canada/Central".equalsIgnoreCase(timeZoneID) ||
				 "Canada/East-Saskatchewan".equalsIgnoreCase(timeZoneID) ||
				 "Canada/Eastern".equalsIgnoreCase(timeZoneID) ||
				 "Canada/Mountain".equalsIgnoreCase(timeZoneID) ||
				 "Canada/Newfoundland".equalsIgnoreCase(timeZoneID) ||
				 "Canada/Pacific".equalsIgnoreCase(timeZoneID) ||
				 "Canada/Saskatchewan".equalsIgnoreCase(timeZoneID) ||
				 "Canada/Yukon".equalsIgnoreCase(timeZoneID)) {
			return true;
		}
		return false;
	}
	
	private static boolean inMaxio(String timeZoneID) {
		if ("America/Chihuahua".equalsIgnoreCase(timeZoneID) ||
				 "America/Ensenada".equalsIgnoreCase(timeZoneID) ||
				 "America/Hermosillo".equalsIgnoreCase(timeZoneID) ||
				 "America/Mazatlan".equalsIgnoreCase(timeZoneID) ||
				 "America/Merida".equalsIgnoreCase(timeZoneID) ||
				 "America/Mexico_City".equalsIgnoreCase(timeZoneID) ||
				 "America/Monterrey".equalsIgnoreCase(timeZoneID) ||
				 "America/Ojinaga".equalsIgnoreCase(timeZoneID) ||
				 "America/Tijuana".equalsIgnoreCase(timeZoneID)) {
			return true;
		}
		return false;
	}

	private static boolean inAustralia(String timeZoneID) {
		if ("Antarctica/Casey".equalsIgnoreCase(timeZoneID) ||
				 "Antarctica/Davis".equalsIgnoreCase(timeZoneID) ||
				 "Antarctica/DumontDUrville".equalsIgnoreCase(timeZoneID) ||
				 "Antarctica/Macquarie".equalsIgnoreCase(timeZoneID) ||
				 "Antarctica/Mawson".equalsIgnoreCase(timeZoneID) ||
				 "Australia/ACT".equalsIgnoreCase(timeZoneID) ||
				 "Australia/Adelaide".equalsIgnoreCase(timeZoneID) ||
				 "Australia/Brisbane".equalsIgnoreCase(timeZoneID) ||
				 "Australia/Broken_Hill".equalsIgnoreCase(timeZoneID) ||
				 "Australia/Canberra".equalsIgnoreCase(timeZoneID) ||
				 "Australia/Currie".equalsIgnoreCase(timeZoneID) ||
				 "Australia/Darwin".equalsIgnoreCase(timeZoneID) ||
				 "Australia/Eucla".equalsIgnoreCase(timeZoneID) ||
				 "Australia/Hobart".equalsIgnoreCase(timeZoneID) ||
				 "Australia/LHI".equalsIgnoreCase(timeZoneID) ||
				 "Australia/Lindeman".equalsIgnoreCase(timeZoneID) ||
				 "Australia/Lord_Howe".equalsIgnoreCase(timeZoneID) ||
				 "Australia/Melbourne".equalsIgnoreCase(timeZoneID) ||
				 "Australia/NSW".equalsIgnoreCase(timeZoneID) ||
				 "Australia/North".equalsIgnoreCase(timeZoneID) ||
				 "Australia/Perth".equalsIgnoreCase(timeZoneID) ||
				 "Australia/Queensland".equalsIgnoreCase(timeZoneID) ||
				 "Australia/South".equalsIgnoreCase(timeZoneID) ||
				 "Australia/Sydney".equalsIgnoreCase(timeZoneID) ||
				 "Australia/Tasmania".equalsIgnoreCase(timeZoneID) ||
				 "Australia/Victoria".equalsIgnoreCase(timeZoneID) ||
				 "Australia/West".equalsIgnoreCase(timeZoneID) ||
				 "Australia/Yancowinna".equalsIgnoreCase(timeZoneID)){
			return true;
		}
		return false;
	}

	private static boolean inBrazil(String timeZoneID) {
		if ("America/Araguaina".equalsIgnoreCase(timeZoneID) ||
		"America/Bahia".equalsIgnoreCase(timeZoneID) ||
		"America/Bahia_Banderas".equalsIgnoreCase(timeZoneID) ||
		"America/Belem".equalsIgnoreCase(timeZoneID) ||
		"America/Boa_Vista".equalsIgnoreCase(timeZoneID) ||
		"America/Campo_Grande".equalsIgnoreCase(timeZoneID) ||
		"America/Cuiaba".equalsIgnoreCase(timeZoneID) ||
		"America/Eirunepe".equalsIgnoreCase(timeZoneID) ||
		"America/Fortaleza".equalsIgnoreCase(timeZoneID) ||
		"America/Maceio".equalsIgnoreCase(timeZoneID) ||
		"America/Manaus".equalsIgnoreCase(timeZoneID) ||
		"America/Noronha".equalsIgnoreCase(timeZoneID) ||
		"America/Porto_Acre".equalsIgnoreCase(timeZoneID) ||
		"America/Porto_Velho".equalsIgnoreCase(timeZoneID) ||
		"America/Recife".equalsIgnoreCase(timeZoneID) ||
		"America/Rio_Branco".equalsIgnoreCase(timeZoneID) ||
		"America/Santarem".equalsIgnoreCase(timeZoneID) ||
		"America/Sao_Paulo".equalsIgnoreCase(timeZoneID) ||
		"Brazil/Acre".equalsIgnoreCase(timeZoneID) ||
		"Brazil/DeNoronha".equalsIgnoreCase(timeZoneID) ||
		"Brazil/East".equalsIgnoreCase(timeZoneID) ||
		"Brazil/West".equalsIgnoreCase(timeZoneID)) {
			return true;
		}
		return false;
	}

	private static boolean inArgentina(String timeZoneID) {
		if ("America/Argentina/Buenos_Aires".equalsIgnoreCase(timeZoneID) ||
		"America/Argentina/Catamarca".equalsIgnoreCase(timeZoneID) ||
		"America/Argentina/ComodRivadavia".equalsIgnoreCase(timeZoneID) ||
		"America/Argentina/Cordoba".equalsIgnoreCase(timeZoneID) ||
		"America/Argentina/Jujuy".equalsIgnoreCase(timeZoneID) ||
		"America/Argentina/La_Rioja".equalsIgnoreCase(timeZoneID) ||
		"America/Argentina/Mendoza".equalsIgnoreCase(timeZoneID) ||
		"America/Argentina/Rio_Gallegos".equalsIgnoreCase(timeZoneID) ||
		"America/Argentina/Salta".equalsIgnoreCase(timeZoneID) ||
		"America/Argentina/San_Juan".equalsIgnoreCase(timeZoneID) ||
		"America/Argentina/San_Luis".equalsIgnoreCase(timeZoneID) ||
		"America/Argentina/Tucuman".equalsIgnoreCase(timeZoneID) ||
		"America/Argentina/Ushuaia".equalsIgnoreCase(timeZoneID) ||
		"America/Buenos_Aires".equalsIgnoreCase(timeZoneID) ||
		"America/Catamarca".equalsIgnoreCase(timeZoneID) ||
		"America/Cordoba".equalsIgnoreCase(timeZoneID) ||
		"America/Jujuy".equalsIgnoreCase(timeZoneID) ||
		"America/Mendoza".equalsIgnoreCase(timeZoneID) ||
		"America/Rosario".equalsIgnoreCase(timeZoneID)) {
			return true;
		}
		return false;
	}
}

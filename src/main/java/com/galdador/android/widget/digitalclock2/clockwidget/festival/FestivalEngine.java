/*
 * Resolves the festival shown for a country and date and bundles it with resource ids for its
 * drawable and font colour. The constructor loads a table from country code to country name.
 * getCountryFestival uses the name to load a CountryFestival subclass by reflection, keeps it
 * while the code stays the same, and points it at that country's string arrays.
 * createFestivalObject then reads the name, adds a lunar festival for some countries, and finds
 * drawable and colour resources by naming convention, with 0 meaning none was found.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival;

import android.content.Context;

import com.galdador.android.widget.digitalclock2.R;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.countries.DefaultFestival;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class FestivalEngine {
	public final String ENGINE_TAG = "Festival Engine";
	private CountryFestival mFestival;
	private Context mContext;
	private String mCountryCode;
	private String mLanguage;
	/**
	 * Maps a lower-case country code to the country name used in class and resource names.
	 */
	protected Map<String, String> mCountryCodesMap;
	
	
	public FestivalEngine(Context context) {
		mContext = context;
		mLanguage = "";
		mCountryCode = "us";
		initialize();
	}
	
	public FestivalObject getCountryFestival(String countryCode, String language, int year, int month, int day) {
		return getCountryFestival(countryCode, language, new GregorianCalendar(year, month, day).getTime());
	}
	
	public FestivalObject getCountryFestival(String countryCode, int year, int month, int day) {
		return getCountryFestival(countryCode, mCountryCode, new GregorianCalendar(year, month, day).getTime());
	}
	
	public FestivalObject getCountryFestival(String countryCode, Date date) {
		return getCountryFestival(countryCode, mLanguage, date);
	}
	
	public FestivalObject getCountryFestival(String countryCode, String language, Date date) {	
		// The lookup uses the lower-case code, so keys in the map must be lower case.
		String country = mCountryCodesMap.get(countryCode.toLowerCase());
		// The instance is reused while the code matches, ignoring case, so its cached year maps
		// carry over between calls.
		if (!mCountryCode.equalsIgnoreCase(countryCode) || mFestival == null) {
			mCountryCode = countryCode.toLowerCase();
			try {
				// The class name joins the app package and the mapped country name, e.g. "Japan"
				// gives ...countries.JapanFestival; newInstance needs a public no-argument
				// constructor.
				mFestival = (CountryFestival) Class.forName(mContext.getPackageName() + ".clockwidget.festival.countries." + country + "Festival").newInstance();
			} catch (InstantiationException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return null;
			} catch (ClassNotFoundException e) {
				mFestival = new DefaultFestival();
				country = "Default";
				mCountryCode = "default";
			}
		}

		// This runs on every call, not only when the instance changes, so the resource ids always
		// follow mCountryCode.
		mFestival.initialize(mContext, 
					getFestivalIdentifier("fixed_festival_dates"), getFestivalIdentifier("fixed_festivals"), 
					getFestivalIdentifier("variable_festivals"), getFestivalIdentifier("drawable_and_color_ids"));
		return createFestivalObject(country, date);
	}
	
	private void initialize() {
		mCountryCodesMap = new HashMap<String, String>();
		String[] countryCodes = mContext.getResources().getStringArray(R.array.country_codes);
		String seperator = ";";
        for (String item : countryCodes) {
        	// Each entry has the form "code;Name"; the text before the first ';' becomes the key
        	// and the text after it the value.
        	mCountryCodesMap.put(item.split(seperator)[0], item.split(seperator)[1]);
        }
	}
	
	private FestivalObject createFestivalObject(String country, Date date) {
		Calendar cale = new GregorianCalendar();
		cale.setTime(date);
		// This call rebuilds the year's maps, so it must come before any getDrawableAndColorId
		// call.
		String festivalName = mFestival.getFestival(cale.getTime());
		int fontId = 0;
		int drawableId = 0;
		
		if (isUsingLunarCalendar(country)) {
			String exceptionFestival = mFestival.getExceptionFestival(date);
			if (!"".equals(exceptionFestival)) {
				// The "/" is added only when a name is already present, e.g. "A" and "B" give
				// "A/B", while "" and "B" give "B".
				festivalName += "".equals(festivalName) ? "" : "/";
				festivalName += exceptionFestival;
			    drawableId = getLunarFestivalResourceId(cale.getTime(), "drawable");
			    fontId = getLunarFestivalResourceId(cale.getTime(), "color");
			}
		}
		
		// The per-country lookup runs only when the lunar branch found no drawable, so a lunar
		// drawable takes precedence.
		if (!festivalName.equals("") && drawableId == 0) {
			drawableId = getFestivalResourceId(cale.getTime(),"drawable");
			fontId = getFestivalResourceId(cale.getTime(), "color");
		}
		return new FestivalObject(festivalName, drawableId, fontId);
	}

	private int getFestivalIdentifier(String festivalType) {
		// mCountryCode must be a key in the code map; e.g. "us" mapped to "USA" gives the array
		// name "usa_fixed_festivals".
		String identifierName = mCountryCodesMap.get(mCountryCode).toLowerCase() + "_" + festivalType;
		return getResourceIdentifier(identifierName, "array");				
	}
	
	private int getFestivalResourceId(Date date, String defType) {
		int drawableId = 0;
		SimpleDateFormat sdf=new SimpleDateFormat("_MM_dd");
		// Three names are tried in turn until one resolves: the code plus the date, as in
		// "us_07_04", then the id string stored by the country table, then "festival_07_04".
		drawableId = getResourceIdentifier(mCountryCode + sdf.format(date), defType);
		
		if (drawableId == 0) {
			drawableId = getResourceIdentifier(mFestival.getDrawableAndColorId(date), defType);
			
			if (drawableId == 0) {
				drawableId = getResourceIdentifier("festival" +  sdf.format(date), defType);
			}
		}
		return drawableId;
	}
	
	private int getLunarFestivalResourceId(Date date, String defType) {
		LunarCalendar lunar = LunarCalendar.getInstance();
		int resourceId = lunar.getFestivalIndex(date);
		String name = "";
		
		// Indexes 6 and 7 map to fixed resource names; any other index uses the lunar month and
		// day, e.g. month 1 day 15 gives "lunar_01_15".
		if (resourceId == 6) {
			name = "qingming_festival";
		} else if (resourceId == 7) {
			name = "winter_solstice";
		} else {
			lunar.setDate(date);
			name = String.format("lunar_%02d_%02d", lunar.getLunarMonth(), lunar.getLunarDay());
		}
		return getResourceIdentifier(name, defType);
	}
	
	private int getResourceIdentifier(String name, String defType) {
		// Resources.getIdentifier returns 0 when no resource of that name and type exists, the
		// "not found" value used throughout.
		return mContext.getResources().getIdentifier(name, defType, mContext.getPackageName());
	}
		
	private boolean isUsingLunarCalendar(String country) {
        return country.equals("China") 
                || country.equals("Taiwan")
                || country.equals("HongKong")
                || country.equals("Macau") 
                || country.equals("Malaysia") 
                || country.equals("Indonesia") 
                || country.equals("Korea");
	}
}

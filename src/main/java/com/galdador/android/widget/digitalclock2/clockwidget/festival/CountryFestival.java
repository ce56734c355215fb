/*
 * Base for per-country festival tables, which map "MM.dd" keys to a festival name and to a
 * drawable/colour id string for one year at a time. initialize must run first to supply the
 * context and the string-array resource ids. getFestival rebuilds both maps whenever the requested
 * year differs from mCurrentYear or the map is empty. A rebuild loads fixed festivals from
 * parallel resource arrays and then asks the subclass to add that year's movable ones.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public abstract class CountryFestival extends MethodOfGetDay{
	public final String Festival_TAG = "ContryFestival";
	
	protected Context mContext;
	protected Map<String, String> mFestivalMap;
	protected Map<String, String> mDrawableAndColorIdMap;
	protected int mCurrentYear;
	protected int mDrawableAndColorId;
	protected int mFixedFestivalDateId;
	protected int mFixedFestivalId;
	protected int mVariableFestivalId;
	
	public CountryFestival() {
		mFestivalMap = new HashMap<String, String>();
		mDrawableAndColorIdMap = new HashMap<String, String>();
	}
	
	protected abstract String getExceptionFestival(Date date);
	
	protected abstract void addVariableFestivals(int year);
	
	public String getFestival(Date date) {
		String festivalName;
		Calendar cale = new GregorianCalendar();
		cale.setTime(date);
		// The maps are cached per year; an empty map forces a rebuild even when the year matches.
		if (mCurrentYear != cale.get(Calendar.YEAR) || mFestivalMap.isEmpty())  {
			mCurrentYear = cale.get(Calendar.YEAR);
            updateFestivalMap();
        }
		
		// The key drops the year, e.g. 25 December becomes "12.25", so it only holds for the year
		// the maps were built for.
		SimpleDateFormat sdf=new SimpleDateFormat("MM.dd");
        festivalName = mFestivalMap.get(sdf.format(date));
        // A date with no festival yields "" rather than null.
        if (festivalName == null) {
        	festivalName = "";
        }
        return festivalName;
	}
	
	public String getFestival(int year, int month, int day) {
		// month is zero-based, as in Calendar.
		return getFestival(new GregorianCalendar(year, month, day).getTime());
	}
	 
	protected void initialize(Context context, int fixedFestivalDateId, int fixedFestivalId, int variableFestivalId, int drawableAndColorId) {
		mContext = context;
		mFixedFestivalDateId = fixedFestivalDateId;
		mFixedFestivalId = fixedFestivalId;
		mVariableFestivalId = variableFestivalId;
		mDrawableAndColorId = drawableAndColorId;
	}
	
	public void listAllFestivalsInYear(int year) {
		if (mCurrentYear != year || mFestivalMap.isEmpty())  {
			mCurrentYear = year;
        	updateFestivalMap();
        }
		TreeMap<String, String> sorted_map = new TreeMap<String, String>(mFestivalMap);
		for (Map.Entry<String, String> item : sorted_map.entrySet()) {
			Log.v(Festival_TAG, item.getKey() + " : " + item.getValue());
		}
	}
	
	/**
	 * This reads the map without rebuilding it, so getFestival must first run for the same year;
	 * FestivalEngine calls it first.
	 */
	public String getDrawableAndColorId(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM.dd");
        String drawableAndColorId = mDrawableAndColorIdMap.get(sdf.format(date));
        if (drawableAndColorId == null) {
        	drawableAndColorId = "";
        }
		return drawableAndColorId;		
	}
	
	protected void addFixedFestivalToList() {
		// The arrays are parallel: date i keys name i, so the name array must be at least as long
		// as the date array. Fixed festivals get no drawable/colour entry.
		String[] fixedFestivalDate = mContext.getResources().getStringArray(mFixedFestivalDateId);
		String[] fixedFestival = mContext.getResources().getStringArray(mFixedFestivalId);
		for (int i = 0; i < fixedFestivalDate.length; i++) {
			// A repeated date replaces the earlier name.
			mFestivalMap.put(fixedFestivalDate[i], fixedFestival[i]);
		}		
	}
	
	protected void updateFestivalMap() {
		mFestivalMap.clear();
		mDrawableAndColorIdMap.clear();
		addFixedFestivalToList();
		// Variable festivals go in after the fixed ones, so one falling on the same date replaces
		// the fixed name.
		addVariableFestivals(mCurrentYear);
	}
	
	/**
	 * The drawable/colour map is cleared with the festival map, so it holds the current year's
	 * entries.
	 */
	protected void addFestivalToMap(Date date, int indexOfStringArray) {
		SimpleDateFormat sdf=new SimpleDateFormat("MM.dd");
		// indexOfStringArray picks the same position in the drawable/colour array and in the
		// variable festival array, so the two must stay aligned.
		mDrawableAndColorIdMap.put(sdf.format(date), mContext.getResources().getStringArray(mDrawableAndColorId)[indexOfStringArray]);
        mFestivalMap.put(sdf.format(date), mContext.getResources().getStringArray(mVariableFestivalId)[indexOfStringArray]);		
	}
	
	/**
	 * Every date in the list gets the same festival index, as when one feast falls twice in a
	 * year.
	 */
	protected void addFestivalsToMap(ArrayList<Date> dates, int indexOfStringArray) {
        for (Date item : dates) {
        	addFestivalToMap(item, indexOfStringArray);
        }
	}
}

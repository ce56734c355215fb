/*
 * Registers no movable holidays, and takes a date's lunar label from
 * LunarCalendar.getFestivalIndex with two indices remapped.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.R;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.LunarCalendar;

import java.util.Date;

public class TaiwanFestival extends CountryFestival {

	@Override
	protected void addVariableFestivals(int year) {
		
	}
	
	@Override
	protected String getExceptionFestival(Date date) {
		LunarCalendar lunarCalendar = LunarCalendar.getInstance();
		// Here only 8 and 9 become 0; 10 and 11 pass through, unlike Macau and Malaysia. Any index
		// reaching the array must lie within R.array.lunar_festivals.
		int index = lunarCalendar.getFestivalIndex(date);
		// Lunar festivals not observed here fall back to the default entry
		if( (index==8) || (index==9) )
			index = 0;	
		String[] lunarFestivals = mContext.getResources().getStringArray(
				R.array.lunar_festivals);
		return lunarFestivals[index];
	}
}

/*
 * Registers Good Friday, Holy Saturday and zero-offset Catholic Easter at slots 0 to 2, in call
 * order. A date's lunar label comes from the index LunarCalendar.getFestivalIndex reports, with
 * some indices remapped before the resource lookup.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.R;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.LunarCalendar;

import java.util.Date;

public class MacauFestival extends CountryFestival {

	@Override
	protected void addVariableFestivals(int year) {
		ChristianityFestival christianityFestival = new ChristianityFestival();
		int ArrayIndex = 0;
		Date tempDate = christianityFestival.getDateOfGoodFriday(year, false);
		addFestivalToMap(tempDate, ArrayIndex++);
		tempDate = christianityFestival.getDateOfHolySaturday(year, false);
		addFestivalToMap(tempDate, ArrayIndex++);
		tempDate = christianityFestival.getDateOfEaster_Catholic(year, 0);
		addFestivalToMap(tempDate, ArrayIndex++);
	}

	@Override
	protected String getExceptionFestival(Date date) {
		LunarCalendar lunarCalendar = LunarCalendar.getInstance();
		// The index is used directly into R.array.lunar_festivals, so any value getFestivalIndex
		// returns must be below that array's length. Otherwise the lookup throws
		// ArrayIndexOutOfBoundsException.
		int index = lunarCalendar.getFestivalIndex(date);
		// Lunar festivals not observed here fall back to the default entry
		if ((index == 9) || (index == 10) || (index == 11))
			index = 0;
		String[] lunarFestivals = mContext.getResources().getStringArray(
				R.array.lunar_festivals);
		return lunarFestivals[index];
	}
}

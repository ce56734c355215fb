/*
 * Combines Islamic, Christian and weekday-rule holidays for one country each year, assigning slots
 * by call order. Islamic lookups return lists of dates and go through addFestivalsToMap; the
 * others return single Dates and use addFestivalToMap. The lunar label comes from
 * LunarCalendar.getFestivalIndex, with a country-specific set of indices remapped.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.R;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.IslamFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.LunarCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MalaysiaFestival extends CountryFestival {

	@Override
	protected void addVariableFestivals(int year) {
		IslamFestival islamFestival = IslamFestival.getInstance();
		ArrayList<Date> temp;
		Date temp_Date;

		// Resulting slots: new year 0, Mawlid 1, getDate(year, 9, 1) 2, Eid al Adha 3, Good Friday
		// 4, Holy Saturday 5, the June SATURDAY rule 6, Eid ul Fitr 7. Moving the Eid ul Fitr call
		// earlier would renumber every slot after it.
		int ArrayIndex = 0;
		temp = islamFestival.getDateOfNewYear(year);
		addFestivalsToMap(temp, ArrayIndex++);
		temp.clear();

		temp = islamFestival.getDateOfMawlid(year);
		addFestivalsToMap(temp, ArrayIndex++);
		temp.clear();

		temp = islamFestival.getDate(year, 9, 1);
		addFestivalsToMap(temp, ArrayIndex++);
		temp.clear();

		temp = islamFestival.getDateOfEid_al_Adha(year);
		addFestivalsToMap(temp, ArrayIndex++);

		ChristianityFestival christianityFestival = new ChristianityFestival();
		temp_Date = christianityFestival.getDateOfGoodFriday(year, false);
		addFestivalToMap(temp_Date, ArrayIndex++);
		temp_Date = christianityFestival.getDateOfHolySaturday(year, false);
		addFestivalToMap(temp_Date, ArrayIndex++);

		// Asks for SATURDAY number 1 in JUNE, reusing temp_Date for the single-date helpers.
		temp_Date = getOrdinalDayInMonth(year, Calendar.JUNE,
				Calendar.SATURDAY, 1);
		addFestivalToMap(temp_Date, ArrayIndex++);
		temp = islamFestival.getDateOfEid_ul_Fitr(year);
		addFestivalsToMap(temp, ArrayIndex++);
	}

	@Override
	protected String getExceptionFestival(Date date) {
		LunarCalendar lunarCalendar = LunarCalendar.getInstance();
		// The remapped set differs per country. Here 8, 10 and 11 become 0, while 9 passes through
		// unchanged to index the resource array.
		int index = lunarCalendar.getFestivalIndex(date);
		// Lunar festivals not observed here fall back to the default entry
		if ((index == 8) || (index == 10) || (index == 11))
			index = 0;
		String[] lunarFestivals = mContext.getResources().getStringArray(
				R.array.lunar_festivals);
		return lunarFestivals[index];
	}

}

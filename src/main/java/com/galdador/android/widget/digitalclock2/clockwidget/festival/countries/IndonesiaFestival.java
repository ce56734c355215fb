/*
 * Supplies this country's yearly movable holidays and a lunar-calendar label for any date.
 * addVariableFestivals registers Islamic dates (lists) and Christian dates (single Dates) under
 * consecutive slot numbers. getExceptionFestival maps a date's lunar month and day to an entry of
 * R.array.lunar_festivals.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.R;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.IslamFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.LunarCalendar;

import java.util.ArrayList;
import java.util.Date;

public class IndonesiaFestival extends CountryFestival {

	@Override
	protected void addVariableFestivals(int year) {
		IslamFestival islamFestival = IslamFestival.getInstance();

		// Slots follow call order: new year 0, Eid ul Fitr 1, Eid al Adha 2, Mawlid 3,
		// getDate(year, 7, 27) 4, Good Friday 5, Ascension 6. Inserting or moving a call shifts
		// every later slot.
		int ArrayIndex = 0;
		ArrayList<Date> temp = islamFestival.getDateOfNewYear(year);
		addFestivalsToMap(temp, ArrayIndex++);
		temp.clear();

		temp = islamFestival.getDateOfEid_ul_Fitr(year);
		addFestivalsToMap(temp, ArrayIndex++);
		temp.clear();

		temp = islamFestival.getDateOfEid_al_Adha(year);
		addFestivalsToMap(temp, ArrayIndex++);
		temp.clear();

		temp = islamFestival.getDateOfMawlid(year);
		addFestivalsToMap(temp, ArrayIndex++);
		temp.clear();

		temp = islamFestival.getDate(year, 7, 27);
		addFestivalsToMap(temp, ArrayIndex++);

		ChristianityFestival christianityFestival = new ChristianityFestival();
		// The Christian lookups return one Date, so they go through addFestivalToMap instead of
		// the list form used above.
		Date tempDate = christianityFestival.getDateOfGoodFriday(year, false);
		addFestivalToMap(tempDate, ArrayIndex++);
		tempDate = christianityFestival.getDateOfFeastOfTheAscension(year,
				false);
		addFestivalToMap(tempDate, ArrayIndex++);

	}

	@Override
	protected String getExceptionFestival(Date date) {

		LunarCalendar lunarCalendar = LunarCalendar.getInstance();
		// Lunar month and day are only valid after setDate. Lunar 1/1 selects entry 2; every other
		// date falls through to entry 0.
		lunarCalendar.setDate(date);
		int index = 0;
		if ((lunarCalendar.getLunarMonth() == 1)
				&& (lunarCalendar.getLunarDay() == 1))
			index = 2;
		String[] lunarFestivals = mContext.getResources().getStringArray(
				R.array.lunar_festivals);
		return lunarFestivals[index];
	}
}

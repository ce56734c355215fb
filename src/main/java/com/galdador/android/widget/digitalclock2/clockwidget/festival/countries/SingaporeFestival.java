/*
 * Registers Islamic and Christian movable holidays per year and labels dates by their lunar month
 * and day. The year-end check looks one day ahead to tell whether the current lunar day closes the
 * year. The chosen index selects an entry of R.array.lunar_festivals.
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
import java.util.GregorianCalendar;

public class SingaporeFestival extends CountryFestival {

	@Override
	protected void addVariableFestivals(int year) {
		IslamFestival islamFestival = IslamFestival.getInstance();
		ChristianityFestival christianityFestival = new ChristianityFestival();
		ArrayList<Date> temp;
		Date temp_Date;

		// Slots in call order: Eid ul Fitr 0, Eid al Adha 1, Good Friday 2.
		int ArrayIndex = 0;
		islamFestival.getDateOfNewYear(year);
		temp = islamFestival.getDateOfEid_ul_Fitr(year);
		addFestivalsToMap(temp, ArrayIndex++);
		temp.clear();
		temp = islamFestival.getDateOfEid_al_Adha(year);
		addFestivalsToMap(temp, ArrayIndex++);
		temp_Date = christianityFestival.getDateOfGoodFriday(year, false);
		addFestivalToMap(temp_Date, ArrayIndex++);
	}

	@Override
	protected String getExceptionFestival(Date date) {
		LunarCalendar lunarCalendar = LunarCalendar.getInstance();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);

		int index = 0;
		lunarCalendar.setDate(date);
		// On lunar 12/29 both calendars move one day forward. Reaching lunar 1/1 gives index 1,
		// reaching 12/30 gives 0, and 12/30 itself gives 1. From then on, lunarCalendar holds the
		// following day.
		if (lunarCalendar.getLunarMonth() == 12) {
			if (lunarCalendar.getLunarDay() == 29) {
				calendar.add(Calendar.DAY_OF_YEAR, 1);
				lunarCalendar.setDate(calendar.getTime());
				if ((lunarCalendar.getLunarMonth() == 1)
						&& (lunarCalendar.getLunarDay() == 1))
					index = 1;
				else
					index = 0;
			} else if (lunarCalendar.getLunarDay() == 30)
				index = 1;
		} else if ((lunarCalendar.getLunarMonth() == 1)
				&& (lunarCalendar.getLunarDay() == 1)) {
			index = 2;
		} else {
			// Only lunar 4/15 yields index 9 here; every other lunar date keeps index 0, apart
			// from the year-end and 1/1 cases above.
			if ((lunarCalendar.getLunarMonth() == 4)
					&& (lunarCalendar.getLunarDay() == 15))
				index = 9;
		}
		String[] lunarFestivals = mContext.getResources().getStringArray(
				R.array.lunar_festivals);
		return lunarFestivals[index];
	}
}

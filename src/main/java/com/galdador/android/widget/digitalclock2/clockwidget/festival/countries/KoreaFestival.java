/*
 * Registers no movable holidays and labels dates only by their lunar month and day, choosing an
 * index into R.array.lunar_festivals. Around the lunar year's end, the label depends on whether
 * the following day starts a new lunar year.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.R;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.LunarCalendar;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class KoreaFestival extends CountryFestival {

	@Override
	protected void addVariableFestivals(int year) {
	}

	@Override
	protected String getExceptionFestival(Date date) {
		LunarCalendar lunarCalendar = LunarCalendar.getInstance();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);

		int index = 0;
		lunarCalendar.setDate(date);
		// Lunar 12/29 alone does not show whether the month ends there, so both calendars move one
		// day ahead. Landing on lunar 1/1 gives index 1; landing on 12/30 gives index 0. From here
		// on, lunarCalendar holds the next day, not the input date.
		if (lunarCalendar.getLunarMonth() == 12) {
			if (lunarCalendar.getLunarDay() == 29) {
				// Adding to DAY_OF_YEAR carries into the next year, so December 31 advances to
				// January 1.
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
			// 春節
			index = 2;
		} else if ( // 佛誕
		(lunarCalendar.getLunarMonth() == 4)
				&& (lunarCalendar.getLunarDay() == 8)) {
			index = 8;
		} else if ( // 中秋節
		(lunarCalendar.getLunarMonth() == 8)
				&& (lunarCalendar.getLunarDay() == 15)) {
			index = 4;
		}
		String[] lunarFestivals = mContext.getResources().getStringArray(
				R.array.lunar_festivals);
		return lunarFestivals[index];
	}

}

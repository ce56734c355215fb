/*
 * Registers four movable holidays per year, each given as the nth occurrence of a weekday within a
 * month. getExceptionFestival returns no lunar label.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Calendar;
import java.util.Date;

public class JapanFestival extends CountryFestival {

	@Override
	protected void addVariableFestivals(int year) {
		// The arguments ask for MONDAY number 2 of JANUARY (slot 0), number 3 of JULY (slot 1),
		// number 3 of SEPTEMBER (slot 2) and number 2 of OCTOBER (slot 3). Slots follow call
		// order.
		int ArrayIndex = 0;
		Date tempDate = getOrdinalDayInMonth(year, Calendar.JANUARY,
				Calendar.MONDAY, 2);
		addFestivalToMap(tempDate, ArrayIndex++);
		tempDate = getOrdinalDayInMonth(year, Calendar.JULY,
				Calendar.MONDAY, 3);
		addFestivalToMap(tempDate, ArrayIndex++);
		tempDate = getOrdinalDayInMonth(year, Calendar.SEPTEMBER,
				Calendar.MONDAY, 3);
		addFestivalToMap(tempDate, ArrayIndex++);
		tempDate = getOrdinalDayInMonth(year, Calendar.OCTOBER,
				Calendar.MONDAY, 2);
		addFestivalToMap(tempDate, ArrayIndex++);
	}

	@Override
	protected String getExceptionFestival(Date date) {
		return null;
	}

}

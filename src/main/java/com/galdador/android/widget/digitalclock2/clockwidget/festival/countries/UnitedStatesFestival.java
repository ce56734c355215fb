/*
 * Computes the country's movable holidays for a given year. Good Friday and Easter come from the
 * shared Christian-calendar helper, and six weekday-in-month holidays come from the inherited
 * helpers. Each date is handed to addFestivalToMap with a running index from 0 to 7, and
 * getExceptionFestival adds no special cases.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Calendar;
import java.util.Date;

public class UnitedStatesFestival extends CountryFestival {
	public final String US_TAG = "United States Festival";

	public UnitedStatesFestival() {
	}

	@Override
	protected void addVariableFestivals(int year) {
		Date date = null;
		ChristianityFestival christianity = new ChristianityFestival();

		// 1. Good Friday
		int index = 0;
		date = christianity.getDateOfGoodFriday(year, false);
		addFestivalToMap(date, index);
		index++;

		// 2. Easter
		date = christianity.getDateOfEaster_Catholic(year, 0);
		addFestivalToMap(date, index);
		index++;

		// 3. Martin Luther King Day
		date = getOrdinalDayInMonth(year, Calendar.JANUARY, Calendar.MONDAY, 3);
		addFestivalToMap(date, index);
		index++;

		// 4. Presidents' Day
		date = getOrdinalDayInMonth(year, Calendar.FEBRUARY, Calendar.MONDAY, 3);
		addFestivalToMap(date, index);
		index++;

		// 5. Memorial Day
		date = getLastDayOfWeeKInMonth(year, Calendar.MAY, Calendar.MONDAY);
		addFestivalToMap(date, index);
		index++;

		// 6. Labor Day
		date = getOrdinalDayInMonth(year, Calendar.SEPTEMBER, Calendar.MONDAY, 1);
		addFestivalToMap(date, index);
		index++;

		// 7. Columbus Day
		date = getOrdinalDayInMonth(year, Calendar.OCTOBER, Calendar.MONDAY, 2);
		addFestivalToMap(date, index);
		index++;

		// 8. Thanksgiving
		date = getOrdinalDayInMonth(year, Calendar.NOVEMBER, Calendar.THURSDAY, 4);
		addFestivalToMap(date, index);
		index++;
	}

	/**
	 * Returns null for every date, so this country defines no exception-based festival.
	 */
	@Override
	protected String getExceptionFestival(Date date) {
		return null;
	}
}

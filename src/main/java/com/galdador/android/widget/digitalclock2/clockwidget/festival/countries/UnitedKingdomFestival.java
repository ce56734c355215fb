package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Calendar;
import java.util.Date;

/**
 * Holiday dates whose day of month changes from year to year, each tied to a slot index.
 */
public class UnitedKingdomFestival extends CountryFestival {

	public UnitedKingdomFestival() {

	}

	@Override
	protected void addVariableFestivals(int year) {

		Date date = null;

		ChristianityFestival christianity = new ChristianityFestival();

		// Good Friday
		int index = 0;
		date = christianity.getDateOfGoodFriday(year, false);
		// Indexes are handed out in call order, so inserting or reordering entries shifts the
		// index of every later holiday.
		addFestivalToMap(date, index);
		index++;

		// Easter
		date = christianity.getDateOfEaster_Catholic(year, 0);
		addFestivalToMap(date, index);
		index++;

		// Easter Monday
		date = christianity.getDateOfEasterMonday(year, false);
		addFestivalToMap(date, index);
		index++;

		// Spring Bank Holiday (the first Monday in May)
		date = getOrdinalDayInMonth(year, Calendar.MAY, Calendar.MONDAY, 1);
		addFestivalToMap(date, index);
		index++;

		// Late Spring Bank Holiday (The last Monday in May)
		date = getLastDayOfWeeKInMonth(year, Calendar.MAY, Calendar.MONDAY);
		addFestivalToMap(date, index);
		index++;

		// Summer Bank Holiday (The last Monday in August)
		date = getLastDayOfWeeKInMonth(year, Calendar.AUGUST, Calendar.MONDAY);
		addFestivalToMap(date, index);
		index++;
	}

	@Override
	protected String getExceptionFestival(Date date) {
		// No date-specific exceptions are returned for this country.
		return null;
	}

}

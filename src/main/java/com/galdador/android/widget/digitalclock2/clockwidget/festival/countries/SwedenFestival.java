/*
 * Registers seven movable holidays per year: five tied to Easter, and two defined as a weekday
 * found from a fixed calendar date. getExceptionFestival gives no lunar label.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Calendar;
import java.util.Date;

public class SwedenFestival extends CountryFestival {

	@Override
	protected void addVariableFestivals(int year) {
		ChristianityFestival christianityFestival = new ChristianityFestival();
		Date tempDate;

		// Slots: Good Friday 0, Easter 1, Easter Monday 2, Ascension 3, Pentecost 4, the June rule
		// 5, the October rule 6.
		int ArrayIndex = 0;
		tempDate = christianityFestival.getDateOfGoodFriday(year, false);
		addFestivalToMap(tempDate, ArrayIndex++);

		tempDate = christianityFestival.getDateOfEaster_Catholic(year, 0);
		addFestivalToMap(tempDate, ArrayIndex++);

		tempDate = christianityFestival.getDateOfEasterMonday(year, false);
		addFestivalToMap(tempDate, ArrayIndex++);

		tempDate = christianityFestival.getDateOfFeastOfTheAscension(year,
				false);
		addFestivalToMap(tempDate, ArrayIndex++);

		tempDate = christianityFestival.getDateOfPentecost(year, false);
		addFestivalToMap(tempDate, ArrayIndex++);

		// getDayOfWeekAfterDate takes a month, a day of the month and a target weekday. Here it
		// searches for a SATURDAY from JUNE 20, and below from OCTOBER 31.
		tempDate = getDayOfWeekAfterDate(year, Calendar.JUNE, 20,
				Calendar.SATURDAY);
		addFestivalToMap(tempDate, ArrayIndex++);

		tempDate = getDayOfWeekAfterDate(year, Calendar.OCTOBER, 31,
				Calendar.SATURDAY);
		addFestivalToMap(tempDate, ArrayIndex++);

	}

	@Override
	protected String getExceptionFestival(Date date) {
		return null;
	}

}

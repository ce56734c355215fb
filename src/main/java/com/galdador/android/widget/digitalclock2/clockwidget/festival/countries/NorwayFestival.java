/*
 * Registers eight Easter-based movable holidays per year, including two given as day offsets from
 * Catholic Easter Sunday. getExceptionFestival gives no lunar label.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Date;

public class NorwayFestival extends CountryFestival {

	@Override
	protected void addVariableFestivals(int year) {
		ChristianityFestival christianityFestival = new ChristianityFestival();
		int ArrayIndex = 0;
		// The offset counts days from Easter Sunday. -7 gives the Sunday one week earlier (slot
		// 0), and -3 gives the Thursday three days earlier (slot 1).
		Date tempDate = christianityFestival
				.getDateOfEaster_Catholic(year, -7);
		addFestivalToMap(tempDate, ArrayIndex++);
		tempDate = christianityFestival.getDateOfEaster_Catholic(year, -3);
		addFestivalToMap(tempDate, ArrayIndex++);
		// Remaining slots: Good Friday 2, Easter 3, Easter Monday 4, Ascension 5, Pentecost 6,
		// Pentecost Monday 7.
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
		tempDate = christianityFestival.getDateOfPentecostMonday(year, false);
		addFestivalToMap(tempDate, ArrayIndex++);
	}

	@Override
	protected String getExceptionFestival(Date date) {
		return null;
	}
}

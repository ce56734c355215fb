/*
 * Registers six Easter-based movable holidays per year for this country, each ChristianityFestival
 * call passing false. getExceptionFestival gives no lunar label.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Date;

public class NetherlandsFestival extends CountryFestival {

	@Override
	protected void addVariableFestivals(int year) {
		ChristianityFestival christianityFestival = new ChristianityFestival();
		// Slots follow call order: Good Friday 0, zero-offset Catholic Easter 1, Easter Monday 2,
		// Ascension 3, Pentecost 4, Pentecost Monday 5. A fresh ChristianityFestival is built on
		// each call of this method.
		int ArrayIndex = 0;
		Date tempDate = christianityFestival.getDateOfGoodFriday(year, false);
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

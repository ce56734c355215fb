/*
 * Registers one movable holiday per year for this country: the Catholic Easter date with a
 * zero-day offset, at slot 0. getExceptionFestival does no lunar lookup.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Date;

public class ItalyFestival extends CountryFestival {

	@Override
	protected void addVariableFestivals(int year) {
		ChristianityFestival christianityFestival = new ChristianityFestival();
		int ArrayIndex = 0;
		Date tempDate = christianityFestival.getDateOfEaster_Catholic(year, 0);
		addFestivalToMap(tempDate, ArrayIndex++);
	}

	@Override
	protected String getExceptionFestival(Date date) {
		// Returns null for every date, since no lunar-calendar label is computed here.
		return null;
	}
}

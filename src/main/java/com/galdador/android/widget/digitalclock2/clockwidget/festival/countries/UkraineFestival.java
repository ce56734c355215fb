/*
 * Registers two movable holidays per year, both taken from ChristianityFestival with the true
 * flag, at slots 0 and 1. getExceptionFestival gives no lunar label.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Date;

public class UkraineFestival extends CountryFestival {

	@Override
	protected void addVariableFestivals(int year) {
		ChristianityFestival christianityFestival = new ChristianityFestival();
		Date tempDate;

		// The true flag matches Romania's Orthodox calls. Slot 0 is Easter Monday and slot 1 is
		// Pentecost Monday.
		int ArrayIndex = 0;
		tempDate = christianityFestival.getDateOfEasterMonday(
				year, true);
		addFestivalToMap(tempDate, ArrayIndex++);

		tempDate = christianityFestival
				.getDateOfPentecostMonday(year, true);
		addFestivalToMap(tempDate, ArrayIndex++);
	}

	@Override
	protected String getExceptionFestival(Date date) {
		return null;
	}

}

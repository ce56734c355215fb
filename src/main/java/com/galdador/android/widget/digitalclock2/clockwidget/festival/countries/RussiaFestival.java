/*
 * Registers a single movable holiday per year, offset from Orthodox Easter, at slot 0.
 * getExceptionFestival returns null for every date.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Date;

public class RussiaFestival extends CountryFestival {

	@Override
	protected void addVariableFestivals(int year) {
		ChristianityFestival christianityFestival = new ChristianityFestival();
		int ArrayIndex = 0;
		// An offset of 14 is two weeks after the Orthodox Easter Sunday.
		Date tempDate = christianityFestival.getDateOfEaster_EasternOrthodox(year, 14);
		addFestivalToMap(tempDate, ArrayIndex++);
	}

	@Override
	protected String getExceptionFestival(Date date) {
		return null;
	}
}

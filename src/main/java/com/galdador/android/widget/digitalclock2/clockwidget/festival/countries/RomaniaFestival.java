/*
 * Registers four movable holidays per year tied to Orthodox Easter, at slots 0 to 3 in call order.
 * getExceptionFestival gives no lunar label.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Date;

public class RomaniaFestival extends CountryFestival {

	@Override
	protected void addVariableFestivals(int year) {
		ChristianityFestival christianityFestival = new ChristianityFestival();
		Date tempDate;

		int ArrayIndex = 0;
		// Easter here comes from the Orthodox method with a zero offset. The three later calls
		// pass true, whereas the Catholic-based countries pass false.
		tempDate = christianityFestival.getDateOfEaster_EasternOrthodox(year, 0);
		addFestivalToMap(tempDate, ArrayIndex++);

		tempDate = christianityFestival.getDateOfEasterMonday(
				year, true);
		addFestivalToMap(tempDate, ArrayIndex++);

		tempDate = christianityFestival.getDateOfPentecost(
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

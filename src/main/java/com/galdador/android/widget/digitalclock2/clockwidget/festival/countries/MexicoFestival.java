/*
 * Both overrides do nothing: no dates are registered for any year, and getExceptionFestival
 * returns null for every date.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Date;

public class MexicoFestival extends CountryFestival {

	@Override
	protected void addVariableFestivals(int year) {
	}

	@Override
	protected String getExceptionFestival(Date date) {
		return null;
	}

}

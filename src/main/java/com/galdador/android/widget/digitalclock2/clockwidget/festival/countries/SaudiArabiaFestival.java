/*
 * Registers five Islamic holidays per year, each as a list of dates, at slots 0 to 4 in call
 * order: new year, Eid ul Fitr, Eid al Adha, Mawlid, and getDate(year, 1, 10).
 * getExceptionFestival gives no lunar label.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.IslamFestival;

import java.util.ArrayList;
import java.util.Date;

public class SaudiArabiaFestival extends CountryFestival {

	@Override
	protected void addVariableFestivals(int year) {
		IslamFestival islamFestival = IslamFestival.getInstance();

		// Here each returned list is simply replaced by the next call's result, without being
		// cleared between calls.
		int ArrayIndex = 0;
		ArrayList<Date> temp = islamFestival.getDateOfNewYear(year);
		addFestivalsToMap(temp, ArrayIndex++);
		temp = islamFestival.getDateOfEid_ul_Fitr(year);
		addFestivalsToMap(temp, ArrayIndex++);
		temp = islamFestival.getDateOfEid_al_Adha(year);
		addFestivalsToMap(temp, ArrayIndex++);
		temp = islamFestival.getDateOfMawlid(year);
		addFestivalsToMap(temp, ArrayIndex++);
		temp = islamFestival.getDate(year, 1, 10);
		addFestivalsToMap(temp, ArrayIndex++);
	}

	@Override
	protected String getExceptionFestival(Date date) {
		return null;
	}
}

/*
 * Registers no movable holidays, and labels a date from R.array.lunar_festivals according to its
 * lunar month and day.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.R;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.LunarCalendar;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ThailandFestival extends CountryFestival {

	@Override
	protected void addVariableFestivals(int year) {
	}
	
	@Override
	protected String getExceptionFestival(Date date) {

		LunarCalendar lunarCalendar = LunarCalendar.getInstance();
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);

		int index = 0;
		// setDate must come before the lunar reads. Lunar 1/1 selects entry 2; every other date,
		// including lunar year-end days, returns entry 0.
		lunarCalendar.setDate(date);
		if((lunarCalendar.getLunarMonth()==1) &&(lunarCalendar.getLunarDay()==1))
			index=2;
		String[] lunarFestivals = mContext.getResources().getStringArray(
				R.array.lunar_festivals);
		return lunarFestivals[index];
	}
}

/*
 * Supplies Canada's six movable dates for a year: Good Friday and Catholic Easter from
 * ChristianityFestival, then four weekday-based dates from inherited CountryFestival helpers. Each
 * date goes to addFestivalToMap with an index from 0 to 5 in call order, and getExceptionFestival
 * returns null.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Calendar;
import java.util.Date;

/**
 * The May entry is the Monday before May 25 (the first Monday on or after May 18), not an
 * ordinal weekday.
 */
public class CanadaFestival extends CountryFestival {
    @Override
    protected void addVariableFestivals(int year) {
        int index = 0;
        ChristianityFestival nfc = new ChristianityFestival();
        addFestivalToMap(nfc.getDateOfGoodFriday(year, false), index ++);
        addFestivalToMap(nfc.getDateOfEaster_Catholic(year, 0), index ++);
        addFestivalToMap(getDayOfWeekAfterDate(year, Calendar.MAY, 18, Calendar.MONDAY), index ++);

        // The August and September entries both ask getOrdinalDayInMonth for ordinal 2 with
        // SUNDAY, while October asks for ordinal 2 with MONDAY.
        addFestivalToMap(getOrdinalDayInMonth(year, Calendar.AUGUST, 2, Calendar.SUNDAY), index ++);

        addFestivalToMap(getOrdinalDayInMonth(year, Calendar.SEPTEMBER, 2, Calendar.SUNDAY), index ++);
        addFestivalToMap(getOrdinalDayInMonth(year, Calendar.OCTOBER, 2, Calendar.MONDAY), index ++);
    }

    @Override
    protected String getExceptionFestival(Date date) {
        return null;
    }

}

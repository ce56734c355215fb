/*
 * Supplies Australia's movable dates for a year: four Easter-based dates from
 * ChristianityFestival, passing false or offset 0 to the Catholic Easter, then a June date from
 * getOrdinalDayInMonth with ordinal 2 and MONDAY. Indexes run 0 to 4 in call order, and no
 * per-date exception name is returned.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Calendar;
import java.util.Date;

public class AustraliaFestival extends CountryFestival {
    @Override
    protected void addVariableFestivals(int year) {
        int index = 0;
        ChristianityFestival nfc = new ChristianityFestival();
        addFestivalToMap(nfc.getDateOfGoodFriday(year, false), index ++);
        addFestivalToMap(nfc.getDateOfHolySaturday(year, false), index ++);
        addFestivalToMap(nfc.getDateOfEaster_Catholic(year, 0), index ++);
        addFestivalToMap(nfc.getDateOfEasterMonday(year, false), index ++);

        addFestivalToMap(getOrdinalDayInMonth(year, Calendar.JUNE, 2, Calendar.MONDAY), index ++);
    }

    @Override
    protected String getExceptionFestival(Date date) {
        return null;
    }

}

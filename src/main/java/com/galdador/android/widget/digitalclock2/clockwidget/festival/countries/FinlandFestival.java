/*
 * Supplies Finland's eight movable dates for a year: five Easter-based dates from
 * ChristianityFestival with false, then three weekday dates from the inherited
 * getDayOfWeekAfterDate. Indexes run 0 to 7 in call order, and getExceptionFestival returns null.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Calendar;
import java.util.Date;

public class FinlandFestival extends CountryFestival {
    @Override
    protected void addVariableFestivals(int year) {
        int index = 0;
        ChristianityFestival nfc = new ChristianityFestival();
        addFestivalToMap(nfc.getDateOfGoodFriday(year, false), index ++);
        addFestivalToMap(nfc.getDateOfEaster_Catholic(year, 0), index ++);
        addFestivalToMap(nfc.getDateOfEasterMonday(year, false), index ++);
        addFestivalToMap(nfc.getDateOfFeastOfTheAscension(year, false), index ++);
        addFestivalToMap(nfc.getDateOfPentecost(year, false), index ++);

        // The June pair starts one day apart with weekdays one day apart (19 with Friday, 20 with
        // Saturday), so under a first-on-or-after rule the Saturday always falls on the day after
        // the Friday.
        addFestivalToMap(getDayOfWeekAfterDate(year, Calendar.JUNE, 19, Calendar.FRIDAY), index ++);
        addFestivalToMap(getDayOfWeekAfterDate(year, Calendar.JUNE, 20, Calendar.SATURDAY), index ++);
        addFestivalToMap(getDayOfWeekAfterDate(year, Calendar.OCTOBER, 31, Calendar.SATURDAY), index ++);
    }

    @Override
    protected String getExceptionFestival(Date date) {
        return null;
    }

}

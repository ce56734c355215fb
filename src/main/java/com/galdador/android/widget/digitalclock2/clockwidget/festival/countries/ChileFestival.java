/*
 * Supplies Chile's two movable dates for a year from ChristianityFestival with false: Easter
 * Monday at index 0 and Holy Saturday at index 1, numbered by call order rather than by date. No
 * exception name is returned for any date.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Date;

public class ChileFestival extends CountryFestival {
    @Override
    protected void addVariableFestivals(int year) {
        int index = 0;
        ChristianityFestival nfc = new ChristianityFestival();
        addFestivalToMap(nfc.getDateOfEasterMonday(year, false), index ++);
        addFestivalToMap(nfc.getDateOfHolySaturday(year, false), index ++);
    }

    @Override
    protected String getExceptionFestival(Date date) {
        return null;
    }

}

/*
 * Supplies Belgium's three movable dates for a year, all from ChristianityFestival with false:
 * Easter Monday at index 0, Good Friday at 1 and Pentecost at 2. Indexes follow call order, not
 * calendar order, and getExceptionFestival returns null.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Date;

public class BelgiumFestival extends CountryFestival {
    @Override
    protected void addVariableFestivals(int year) {
        int index = 0;
        ChristianityFestival nfc = new ChristianityFestival();
        addFestivalToMap(nfc.getDateOfEasterMonday(year, false), index ++);
        addFestivalToMap(nfc.getDateOfGoodFriday(year, false), index ++);
        addFestivalToMap(nfc.getDateOfPentecost(year, false), index ++);
    }

    @Override
    protected String getExceptionFestival(Date date) {
        return null;
    }

}

/*
 * Supplies Brazil's three movable dates for a year from ChristianityFestival: Good Friday, Easter
 * through getDateOfEaster_Catholic with offset 0, and Corpus Christi, indexed 0, 1 and 2 in call
 * order. Both helpers that take a boolean get false, and no exception name is returned.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Date;

public class BrazilFestival extends CountryFestival {
    @Override
    protected void addVariableFestivals(int year) {
        int index = 0;
        ChristianityFestival nfc = new ChristianityFestival();
        addFestivalToMap(nfc.getDateOfGoodFriday(year, false), index ++);
        addFestivalToMap(nfc.getDateOfEaster_Catholic(year, 0), index ++);
        addFestivalToMap(nfc.getDateOfCorpusChristi(year, false), index ++);
    }

    @Override
    protected String getExceptionFestival(Date date) {
        return null;
    }

}

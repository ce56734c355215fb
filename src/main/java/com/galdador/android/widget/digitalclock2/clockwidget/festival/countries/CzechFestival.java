/*
 * Supplies the Czech movable date for a year: a single Easter Monday from ChristianityFestival
 * with false, added at index 0; getExceptionFestival returns null, so no per-date name is added.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Date;

public class CzechFestival extends CountryFestival {
    @Override
    protected void addVariableFestivals(int year) {
        int index = 0;
        ChristianityFestival nfc = new ChristianityFestival();
        addFestivalToMap(nfc.getDateOfEasterMonday(year, false), index ++);
    }

    @Override
    protected String getExceptionFestival(Date date) {
        return null;
    }

}

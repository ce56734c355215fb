/*
 * Supplies Hungary's four movable dates for a year from ChristianityFestival: Easter, Easter
 * Monday, Pentecost and Pentecost Monday, at indexes 0 to 3 in call order. Moving a call changes
 * the index its date is paired with, and getExceptionFestival returns null.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Date;

/**
 * All four dates follow the Western Easter (false), including Easter Sunday at offset 0.
 */
public class HungaryFestival extends CountryFestival {
    @Override
    protected void addVariableFestivals(int year) {
        int index = 0;
        ChristianityFestival nfc = new ChristianityFestival();
        addFestivalToMap(nfc.getDateOfEaster_Catholic(year, 0), index ++);
        addFestivalToMap(nfc.getDateOfEasterMonday(year, false), index ++);
        addFestivalToMap(nfc.getDateOfPentecost(year, false), index ++);
        addFestivalToMap(nfc.getDateOfPentecostMonday(year, false), index ++);
    }

    @Override
    protected String getExceptionFestival(Date date) {
        return null;
    }
}

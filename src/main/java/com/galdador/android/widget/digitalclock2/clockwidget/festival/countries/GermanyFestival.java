/*
 * Supplies Germany's four movable dates for a year from ChristianityFestival, each with false:
 * Good Friday, Easter Monday, Ascension and Pentecost Monday, indexed 0 to 3 in call order.
 * getExceptionFestival returns null, so no per-date name is added.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Date;

public class GermanyFestival extends CountryFestival {
    @Override
    protected void addVariableFestivals(int year) {
        int index = 0;
        ChristianityFestival nfc = new ChristianityFestival();
        addFestivalToMap(nfc.getDateOfGoodFriday(year, false), index ++);
        addFestivalToMap(nfc.getDateOfEasterMonday(year, false), index ++);
        addFestivalToMap(nfc.getDateOfFeastOfTheAscension(year, false), index ++);
        addFestivalToMap(nfc.getDateOfPentecostMonday(year, false), index ++);
    }

    @Override
    protected String getExceptionFestival(Date date) {
        return null;
    }

}

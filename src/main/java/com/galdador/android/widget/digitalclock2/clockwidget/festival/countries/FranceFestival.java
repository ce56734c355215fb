/*
 * Supplies France's three movable dates for a year from ChristianityFestival, each with false:
 * Easter Monday, Ascension and Pentecost Monday at indexes 0, 1 and 2 in call order. No exception
 * name is returned.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Date;

public class FranceFestival extends CountryFestival {
    @Override
    protected void addVariableFestivals(int year) {
        int index = 0;

        ChristianityFestival nfc = new ChristianityFestival();
        addFestivalToMap(nfc.getDateOfEasterMonday(year, false), index ++);
        addFestivalToMap(nfc.getDateOfFeastOfTheAscension(year, false), index ++);
        addFestivalToMap(nfc.getDateOfPentecostMonday(year, false), index ++);
    }

    @Override
    protected String getExceptionFestival(Date date) {
        return null;
    }

}

/*
 * Supplies Greece's five movable dates for a year, indexed 0 to 4 in call order, all from the
 * Eastern Orthodox calls of ChristianityFestival; getExceptionFestival returns null.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Date;

public class GreeceFestival extends CountryFestival {
    @Override
    protected void addVariableFestivals(int year) {
        int index = 0;
        ChristianityFestival nfc = new ChristianityFestival();
        // Every call here uses getDateOfEaster_EasternOrthodox or passes true, where the other
        // countries use the Catholic method with false; a new date should follow the same choice.
        addFestivalToMap(nfc.getDateOfEaster_EasternOrthodox(year, -48), index ++);
        addFestivalToMap(nfc.getDateOfGoodFriday(year, true), index ++);
        addFestivalToMap(nfc.getDateOfEaster_EasternOrthodox(year, 0), index ++);
        addFestivalToMap(nfc.getDateOfEasterMonday(year, true), index ++);
        addFestivalToMap(nfc.getDateOfPentecostMonday(year, true), index ++);
    }

    @Override
    protected String getExceptionFestival(Date date) {
        return null;
    }

}

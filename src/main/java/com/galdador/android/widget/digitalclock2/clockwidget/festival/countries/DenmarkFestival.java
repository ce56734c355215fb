/*
 * Supplies Denmark's eight movable dates for a year, every one based on the Catholic Easter from
 * ChristianityFestival, with indexes 0 to 7 in call order. Three come from
 * getDateOfEaster_Catholic with raw offsets -3, 0 and 26, and the rest use named helpers with
 * false. No exception name is returned.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Date;

public class DenmarkFestival extends CountryFestival {
    @Override
    protected void addVariableFestivals(int year) {
        int index = 0;
        ChristianityFestival nfc = new ChristianityFestival();
        addFestivalToMap(nfc.getDateOfEaster_Catholic(year, -3), index ++);
        addFestivalToMap(nfc.getDateOfGoodFriday(year, false), index ++);
        addFestivalToMap(nfc.getDateOfEaster_Catholic(year, 0), index ++);
        addFestivalToMap(nfc.getDateOfEasterMonday(year, false), index ++);
        // The offset-26 entry takes index 4, so inserting a call above it shifts its index and
        // those of all later dates.
        addFestivalToMap(nfc.getDateOfEaster_Catholic(year, 26), index ++);
        addFestivalToMap(nfc.getDateOfFeastOfTheAscension(year, false), index ++);
        addFestivalToMap(nfc.getDateOfPentecost(year, false), index ++);
        addFestivalToMap(nfc.getDateOfPentecostMonday(year, false), index ++);
    }

    @Override
    protected String getExceptionFestival(Date date) {
        return null;
    }

}

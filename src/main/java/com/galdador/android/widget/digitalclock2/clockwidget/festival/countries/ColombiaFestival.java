/*
 * Supplies Colombia's five movable dates for a year, all based on the Catholic Easter through
 * ChristianityFestival and numbered 0 to 4 in call order; no exception name is returned.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Date;

public class ColombiaFestival extends CountryFestival {
    @Override
    protected void addVariableFestivals(int year) {
        int index = 0;
        ChristianityFestival nfc = new ChristianityFestival();
        // Every date follows the Catholic Easter: -3 is three days before it and 67 is
        // sixty-seven days after it.
        addFestivalToMap(nfc.getDateOfEaster_Catholic(year, -3), index ++);
        addFestivalToMap(nfc.getDateOfGoodFriday(year, false), index ++);
        // Ascension and Corpus Christi come from their own helpers with false, while the first and
        // last dates use raw offsets on getDateOfEaster_Catholic.
        addFestivalToMap(nfc.getDateOfFeastOfTheAscension(year, false), index ++);
        addFestivalToMap(nfc.getDateOfCorpusChristi(year, false), index ++);
        addFestivalToMap(nfc.getDateOfEaster_Catholic(year, 67), index ++);
    }

    @Override
    protected String getExceptionFestival(Date date) {
        return null;
    }

}

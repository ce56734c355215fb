/*
 * Draws on two sources for Hong Kong: addVariableFestivals adds four Easter-based dates from
 * ChristianityFestival with indexes 0 to 3, and getExceptionFestival names a lunar festival for
 * each date by looking up the LunarCalendar index in the lunar_festivals string array.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.R;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.LunarCalendar;

import java.util.Date;

public class HongKongFestival extends CountryFestival {
    @Override
    protected void addVariableFestivals(int year) {
        int index = 0;
        ChristianityFestival nfc = new ChristianityFestival();
        addFestivalToMap(nfc.getDateOfGoodFriday(year, false), index ++);
        addFestivalToMap(nfc.getDateOfHolySaturday(year, false), index ++);
        addFestivalToMap(nfc.getDateOfEaster_Catholic(year, 0), index ++);
        addFestivalToMap(nfc.getDateOfEasterMonday(year, false), index ++);
    }

    @Override
    protected String getExceptionFestival(Date date) {
        LunarCalendar lunarFestivalFactory = LunarCalendar.getInstance();
        int festival = lunarFestivalFactory.getFestivalIndex(date);
        // Unlike China, which folds 8 and 9, this folds 9, 10 and 11 into entry 0, so index 8
        // keeps its own name here; every other index must be within the array's length.
        if (festival == 9 || festival == 10 || festival == 11)
            festival = 0;
        return mContext.getResources().getStringArray(R.array.lunar_festivals)[festival];
    }

}

/*
 * Names Chinese lunar festivals date by date instead of adding dates: getExceptionFestival asks
 * the LunarCalendar singleton for a festival index and uses it to pick an entry of the
 * lunar_festivals string array through the inherited mContext.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.R;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.LunarCalendar;

import java.util.Date;

public class ChinaFestival extends CountryFestival {

    @Override
    protected String getExceptionFestival(Date date) {
        LunarCalendar lunarFestivalFactory = LunarCalendar.getInstance();
        int festival = lunarFestivalFactory.getFestivalIndex(date);
        // Indexes 8 and 9 are folded into entry 0, so those festivals read as whatever entry 0
        // holds; any other index must lie within the array, or the lookup throws
        // ArrayIndexOutOfBoundsException.
        if (festival == 8 || festival == 9)
            festival = 0;
        return mContext.getResources().getStringArray(R.array.lunar_festivals)[festival];
    }

    @Override
    protected void addVariableFestivals(int year) {
    }

}

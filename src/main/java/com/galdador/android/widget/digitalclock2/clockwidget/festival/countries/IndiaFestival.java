/*
 * Supplies India's movable Islamic dates for a year through the IslamFestival singleton. Each
 * getter returns a list of dates, and addFestivalsToMap adds the whole list under one index, 0 to
 * 2 in call order.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.IslamFestival;

import java.util.ArrayList;
import java.util.Date;

public class IndiaFestival extends CountryFestival {
    @Override
    protected void addVariableFestivals(int year) {
        int index = 0;
        IslamFestival ifc = IslamFestival.getInstance();
        ArrayList<Date> dates = ifc.getDateOfNewYear(year);
        addFestivalsToMap(dates, index ++);
        // The list is cleared before the variable is reassigned, so addFestivalsToMap must already
        // have taken what it needs, and each getter must return a non-null list.
        dates.clear();
        dates = ifc.getDateOfEid_ul_Fitr(year);
        addFestivalsToMap(dates, index ++);
        dates.clear();
        dates = ifc.getDateOfEid_al_Adha(year);
        addFestivalsToMap(dates, index ++);
    }

    @Override
    protected String getExceptionFestival(Date date) {
        return null;
    }
}

/*
 * A fallback with no movable dates and no per-date exception name: addVariableFestivals adds
 * nothing and getExceptionFestival returns null.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Date;

public class DefaultFestival extends CountryFestival {

    @Override
    protected void addVariableFestivals(int year) {
    }

    @Override
    protected String getExceptionFestival(Date date) {
        return null;
    }

}

/*
 * Builds Argentina's movable dates for a year: two dates from the Catholic Easter helpers, an
 * ordinal-weekday date in August, and an October 12 date moved to a Tuesday by getRaceDay. Each
 * date goes to addFestivalToMap with an index that counts up from 0 in call order, so reordering
 * the calls changes which index each date gets. No per-date exception name is returned.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival.countries;

import com.galdador.android.widget.digitalclock2.clockwidget.festival.ChristianityFestival;
import com.galdador.android.widget.digitalclock2.clockwidget.festival.CountryFestival;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ArgentinaFestival extends CountryFestival {
    @Override
    protected void addVariableFestivals(int year) {
        int index = 0;
        ChristianityFestival nfc = new ChristianityFestival();
        // index++ passes the value before incrementing, so this first call gets 0 and the last
        // call gets 3.
        addFestivalToMap(nfc.getDateOfEaster_Catholic(year, -3), index ++);
        addFestivalToMap(nfc.getDateOfGoodFriday(year, false), index ++);

        addFestivalToMap(getOrdinalDayInMonth(year, Calendar.AUGUST, 3, Calendar.TUESDAY), index ++);

        addFestivalToMap(getRaceDay(year, Calendar.OCTOBER, 12), index ++);
    }

    // Moves the given date to the nearby Tuesday
    private Date getRaceDay(int year, int month, int date) {
        // Days to add to the given date; it stays 0 for a Tuesday.
        int offset = 0;
        // Starts from the current instant, and set() changes only year, month and day, so the
        // returned Date keeps the current time of day.
        Calendar c = new GregorianCalendar();
        c.set(year, month, date);
        // Wednesday and Thursday move back to the Tuesday before, and Friday through Monday move
        // forward to the next Tuesday. Example: October 12, 2024 is a Saturday, so offset 3 gives
        // October 15; October 12, 2023 is a Thursday, so offset -2 gives October 10.
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY: {
                offset = 2;
                break;
            }
            case Calendar.MONDAY: {
                offset = 1;
                break;
            }
            case Calendar.WEDNESDAY: {
                offset = -1;
                break;
            }
            case Calendar.THURSDAY: {
                offset = -2;
                break;
            }
            case Calendar.FRIDAY: {
                offset = 4;
                break;
            }
            case Calendar.SATURDAY: {
                offset = 3;
                break;
            }
            // The empty block falls through to default, leaving offset at 0.
            case Calendar.TUESDAY: {}
            default: {
                break;
            }
        }
        // Sets the date again instead of adding, so the offset counts from the original day, not
        // from the day already set.
        c.set(year, month, date + offset);
        return c.getTime();
    }

    @Override
    protected String getExceptionFestival(Date date) {
        return null;
    }

}

/*
 * Gives subclasses helpers that find a date by a weekday rule inside a Gregorian month: the nth
 * weekday, the weekday after a given date, and the last weekday of a month. Months are 0-based
 * Calendar values and weekdays are Calendar constants. The last two helpers go through
 * getDayOfWeekForShiftWeek, which keeps a date already on the wanted weekday and otherwise moves
 * it within a week-of-month row.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public abstract class MethodOfGetDay {
    protected Date getOrdinalDayInMonth(int year, int month, int day_of_week, int which) {
        GregorianCalendar calendar = new GregorianCalendar(year, month, 1);
        // Calendar resolves DAY_OF_WEEK_IN_MONTH with DAY_OF_WEEK, so which = 2 gives the second
        // such weekday, and negative values count back from the month's end.
        calendar.set(Calendar.DAY_OF_WEEK_IN_MONTH, which);
        calendar.set(Calendar.DAY_OF_WEEK, day_of_week);
        return calendar.getTime();
    }

    protected Date getDayOfWeekAfterDate(int year, int month, int day, int day_of_week) {
        GregorianCalendar calendarOfDate = new GregorianCalendar(year, month, day);
        // The + 1 aims at the week row after the date's own row.
        int week_of_month_in_date = calendarOfDate.get(Calendar.WEEK_OF_MONTH) + 1;
        return getDayOfWeekForShiftWeek(year, month, day, day_of_week, week_of_month_in_date);
    }

    protected Date getLastDayOfWeeKInMonth(int year, int month, int day_of_week) {
        // Day 1 of the next month minus one day gives the last day of this month; month 11 rolls
        // into the next year, and the add brings it back.
        GregorianCalendar calendar = new GregorianCalendar(year, month + 1, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return getLastDayOfWeeKInDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), day_of_week);
    }

    protected Date getLastDayOfWeeKInDate(int year, int month, int day, int day_of_week) {
        Date date;
        GregorianCalendar calendarOfDate = new GregorianCalendar(year, month, day);
        int week_of_month_in_date = calendarOfDate.get(Calendar.WEEK_OF_MONTH);
        date = getDayOfWeekForShiftWeek(calendarOfDate.get(Calendar.YEAR),
                calendarOfDate.get(Calendar.MONTH),
                calendarOfDate.get(Calendar.DAY_OF_MONTH),
                day_of_week, week_of_month_in_date);
        return date;
    }

    /**
     * Calendar.SUNDAY is the smallest DAY_OF_WEEK value, so a Sunday date, or a date whose weekday
     * comes before the target, drops back one week row, clamped at 0. WEEK_OF_MONTH rows follow
     * the default locale's first day of week.
     */
    private Date getDayOfWeekForShiftWeek(int year, int month, int day, int day_of_week,
            int week_of_month_in_date){
        GregorianCalendar calendarOfDate = new GregorianCalendar(year, month, day);
        int tag = week_of_month_in_date;
        if (calendarOfDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
                || calendarOfDate.get(Calendar.DAY_OF_WEEK) < day_of_week) {
            tag--;
        }
        if (tag < 0)
            tag = 0;

        if (calendarOfDate.get(Calendar.DAY_OF_WEEK) != day_of_week) {
            calendarOfDate.set(Calendar.WEEK_OF_MONTH, tag);
            calendarOfDate.set(Calendar.DAY_OF_WEEK, day_of_week);
        }
        return calendarOfDate.getTime();
    }
}

/*
 * Converts Gregorian dates into lunar month and day, formats them as Chinese text with an optional
 * solar term name, and maps dates to festival index constants. One shared instance holds a single
 * working GregorianCalendar and the lunar fields derived from it. Each public entry point first
 * sets that calendar. calculateDateOfLuanrCalendar then walks month by month from a base date,
 * using bit-packed month lengths from LunarCalendarInfo, and calculateSolarTerms looks up the two
 * term days for the Gregorian month. Because results live in instance fields, getLunarMonth and
 * getLunarDay reflect only the latest setDate, getDate or getFestivalIndex call on the shared
 * instance.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival;

import com.galdador.android.widget.digitalclock2.utils.SysInfoProvider;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class LunarCalendar {

    private final int MONTHS_OF_YEAR = 12;
    private final int DAYS_OF_YEAR = 365;
    private final int DAYS_OF_LEAP_YEAR = 366;
    private final int BASE_GREGORIAN_YEAR = 1901;
    private final int BASE_GREGORIAN_MONTH = 0;
    private final int BASE_GREGORIAN_DAY = 1;
    /**
     * Lunar starting values paired with the Gregorian base of the first day of 1901 (month 0 is
     * January); the day walk begins from this pair.
     */
    private final int BASE_LUANR_YEAR = 4597;
    private final int BASE_LUANR_MONTH = 11;
    private final int BASE_LUANR_DAY = 11;
    private final int UPPER_OF_YEAR_LIMIT = 2100;
    private final int LOWER_OF_YEAR_LIMIT = 1901;

    /**
     * Values returned by getFestivalIndex, numbered consecutively from 1; 0 means no festival.
     */
    public static final int INDEX_OF_CHINESE_NEW_YEAR_EVE = 1;
    public static final int INDEX_OF_CHINESE_NEW_YEAR = INDEX_OF_CHINESE_NEW_YEAR_EVE + 1;
    public static final int INDEX_OF_DUANWU = INDEX_OF_CHINESE_NEW_YEAR + 1;
    public static final int INDEX_OF_MID_AUTUMN = INDEX_OF_DUANWU + 1;
    public static final int INDEX_OF_CHUNG_YEUNG = INDEX_OF_MID_AUTUMN + 1;
    public static final int INDEX_OF_QINGMING = INDEX_OF_CHUNG_YEUNG + 1;
    public static final int INDEX_OF_WINTER_SOLSTICE = INDEX_OF_QINGMING + 1;
    public static final int INDEX_OF_BUDDHA = INDEX_OF_WINTER_SOLSTICE + 1;
    public static final int INDEX_OF_VESAK_DAY = INDEX_OF_BUDDHA + 1;
    public static final int INDEX_OF_LANTERN = INDEX_OF_VESAK_DAY + 1;
    public static final int INDEX_OF_QIXI = INDEX_OF_LANTERN + 1;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance.
     */
    private static volatile LunarCalendar mInstance = null;
    /**
     * Working date for every calculation; each public method overwrites it, and getFestivalIndex
     * may leave it one day later than the date passed in.
     */
    private GregorianCalendar mCalendar = new GregorianCalendar();
    private GregorianCalendar mGregorianBaseDate;
    private int mLunarYear = 0;
    private int mLunarMonth = 0;
    private int mLunarDay = 0;
    /**
     * Day-of-month of the sectional (start) and principle (end) solar terms in the current
     * Gregorian month; they keep their previous values when the year is out of range.
     */
    private int mStartTermInMonth = 0;
    private int mEndTermInMonth = 0;
    /**
     * Set when the computed month is a leap month; mLunarMonth then holds the positive month
     * number.
     */
    private boolean mLeapMonth = false;

    private LunarCalendar() {
    }

    public static LunarCalendar getInstance() {
        if (mInstance == null) {
            synchronized (LunarCalendar.class) {
                if (mInstance == null) {
                    mInstance = new LunarCalendar();
                }
            }
        }
        return mInstance;
    }

    public String getDate() {
        return getDate(mCalendar.getTime());
    }

    /**
     * A year outside 1901..2100 falls back to the current time; solar terms are not recomputed
     * here.
     */
    public void setDate(Date date) {
        mCalendar.setTimeZone(TimeZone.getDefault());
        mCalendar.setTime(date);
        if (isYearOutOfRange(mCalendar.get(Calendar.YEAR)))
            mCalendar.setTime(Calendar.getInstance().getTime());
        calculateDateOfLuanrCalendar();
    }

    public int getLunarMonth() {
        return this.mLunarMonth;
    }

    public int getLunarDay() {
        return this.mLunarDay;
    }

    /**
     * Returns "N/A" for years outside 1901..2100, otherwise the formatted lunar date, followed by
     * the term name in parentheses on a solar term day.
     */
    public String getDate(Date date) {
        String calendar = "N/A";
        mCalendar.setTimeZone(TimeZone.getDefault());
        mCalendar.setTime(date);
        if (!isYearOutOfRange(mCalendar.get(Calendar.YEAR))) {
            calculateDateOfLuanrCalendar();
            calculateSolarTerms();
            calendar = convertDateFormat(mLunarMonth, mLunarDay);
            String solarTermName = getSolarTermNameOfDate(mCalendar.get(Calendar.MONTH), mCalendar
                    .get(Calendar.DAY_OF_MONTH));
            if (!solarTermName.equals(""))
                calendar += "(" + solarTermName + ")";
        }
        return calendar;
    }

    /**
     * The first matching branch wins, so lunar dates are tested before the solar-term names.
     */
    public int getFestivalIndex(Date date) {
        int index = 0;
        mCalendar.setTimeZone(TimeZone.getDefault());
        mCalendar.setTime(date);
        calculateDateOfLuanrCalendar();
        calculateSolarTerms();
        String solarTermName = getSolarTermNameOfDate(mCalendar.get(Calendar.MONTH), mCalendar
                .get(Calendar.DAY_OF_MONTH));
        // Day 29 of month 12 is the eve only when the next day is 1/1, that is, when month 12 has
        // 29 days; the check advances mCalendar and the lunar fields by one day, and they stay
        // advanced after return.
        if (mLunarMonth == 12) {
            if (mLunarDay == 29) {
                mCalendar.add(Calendar.DAY_OF_YEAR, 1);
                calculateDateOfLuanrCalendar();
                if (mLunarMonth == 1 && mLunarDay == 1)
                    index = INDEX_OF_CHINESE_NEW_YEAR_EVE;
                else
                    index = 0;
            } else if (mLunarDay == 30)
                index = INDEX_OF_CHINESE_NEW_YEAR_EVE;
        } else if (mLunarMonth == 1 && mLunarDay == 1) {
            index = INDEX_OF_CHINESE_NEW_YEAR;
        } else if (mLunarMonth == 5 && mLunarDay == 5) {
            index = INDEX_OF_DUANWU;
        } else if (mLunarMonth == 8 && mLunarDay == 15) {
            index = INDEX_OF_MID_AUTUMN;
        } else if (mLunarMonth == 9 && mLunarDay == 9) {
            index = INDEX_OF_CHUNG_YEUNG;
        } else if (solarTermName.equalsIgnoreCase("清明")) {
            index = INDEX_OF_QINGMING;
        } else if (solarTermName.equalsIgnoreCase("冬至")) {
            index = INDEX_OF_WINTER_SOLSTICE;
        } else if (mLunarMonth == 4 && mLunarDay == 8) {
            index = INDEX_OF_BUDDHA;
        } else if (mLunarMonth == 4 && mLunarDay == 15) {
            index = INDEX_OF_VESAK_DAY;
        } else if (mLunarMonth == 1 && mLunarDay == 15) {
            index = INDEX_OF_LANTERN;
        } else if (mLunarMonth == 7 && mLunarDay == 7) {
            index = INDEX_OF_QIXI;
        }
        return index;
    }

    private boolean isYearOutOfRange(int year) {
        return (year < LOWER_OF_YEAR_LIMIT || year > UPPER_OF_YEAR_LIMIT);
    }

    /**
     * Recomputes from scratch on every call: it resets to the base, may move the base to 2000,
     * adds the elapsed days to the base day, then subtracts whole month lengths until the day
     * fits. Leap months travel as negative month numbers between getNextLunarMonth and
     * getDaysInLunarMonth.
     */
    private void calculateDateOfLuanrCalendar() {
        mGregorianBaseDate = new GregorianCalendar(BASE_GREGORIAN_YEAR, BASE_GREGORIAN_MONTH,
                BASE_GREGORIAN_DAY);
        mLunarYear = BASE_LUANR_YEAR;
        mLunarMonth = BASE_LUANR_MONTH;
        mLunarDay = BASE_LUANR_DAY;
        mLeapMonth = false;

        increaseCalculationAccuracy();
        // Example: a working date two days after the 1901 base gives 11 + 2 = 13, which already
        // fits the month, so the loop does not run.
        mLunarDay += getNumberOfDaysBetweenCalendar(mGregorianBaseDate, mCalendar);
        int dayInLunarMonth = getDaysInLunarMonth(mLunarYear, mLunarMonth);
        int nextLunarMonth = getNextLunarMonth(mLunarYear, mLunarMonth);
        while (mLunarDay > dayInLunarMonth) {
            // The year rolls over when the next month number is smaller in magnitude, i.e. after
            // month 12 wraps to 1.
            if (Math.abs(nextLunarMonth) < mLunarMonth) {
                mLunarYear++;
            }
            mLunarMonth = nextLunarMonth;
            mLunarDay -= dayInLunarMonth;
            dayInLunarMonth = getDaysInLunarMonth(mLunarYear, mLunarMonth);
            nextLunarMonth = getNextLunarMonth(mLunarYear, mLunarMonth);
        }

        if (mLunarMonth < 0) {
            mLeapMonth = true;
            mLunarMonth = -mLunarMonth;
        }
    }

    /**
     * Adds whole years from the start year up to, but not including, the end year, then the end
     * date's day-of-year minus 1. The start's day-of-year is ignored, so the start must be 1
     * January, as both bases are. Example: 1901 to 1 February 1902 gives 365 + 31 = 396.
     */
    private int getNumberOfDaysBetweenCalendar(GregorianCalendar startCalendar,
            GregorianCalendar endCalendar) {
        int numberOfDays = 0;
        for (int i = startCalendar.get(Calendar.YEAR); i < endCalendar.get(Calendar.YEAR); i++) {
            if (mCalendar.isLeapYear(i)) {
                numberOfDays += DAYS_OF_LEAP_YEAR;
            } else {
                numberOfDays += DAYS_OF_YEAR;
            }
        }
        return numberOfDays += (endCalendar.get(Calendar.DAY_OF_YEAR) - 1);
    }

    // Dates from 2000 on are counted from a nearer base date (2000-01-01).
    private void increaseCalculationAccuracy() {
        // Must run after the caller resets the base and before days are added, because it edits
        // mGregorianBaseDate in place; the lunar year becomes 4597 + 2000 - 1901 = 4696.
        if (mCalendar.get(Calendar.YEAR) >= UPPER_OF_YEAR_LIMIT-100) {
            mGregorianBaseDate.set(Calendar.YEAR, UPPER_OF_YEAR_LIMIT-100);
            mGregorianBaseDate.set(Calendar.MONTH, Calendar.JANUARY);
            mGregorianBaseDate.set(Calendar.DAY_OF_MONTH, 1);
            mLunarYear = BASE_LUANR_YEAR + UPPER_OF_YEAR_LIMIT-100 - BASE_GREGORIAN_YEAR;
            mLunarMonth = BASE_LUANR_MONTH;
            mLunarDay = 25;
        }
    }

    /**
     * chineseMonths holds two ints per lunar year, indexed by the offset from BASE_LUANR_YEAR. The
     * first holds one bit per month for months 1 to 8. The second holds months 9 to 12 in its low
     * four bits and the leap month number in bits 4 to 7. A set bit gives 29 days and a clear bit
     * gives 30. Example: month 10 reads bit 1 of the second int.
     */
    private int getDaysInLunarMonth(int year, int month) {
        int result = 30;
        int currentYear = year - BASE_LUANR_YEAR;

        if (month >= 1 && month <= 8) {
            int monthValue = LunarCalendarInfo.chineseMonths[currentYear * 2];
            int isBigMonth = monthValue >> (month - 1) & 0x1;
            if (isBigMonth == 1) {
                result = 29;
            }
        } else if (month >= 9 && month <= 12) {
            int monthValue = LunarCalendarInfo.chineseMonths[currentYear * 2 + 1];
            int isBigMonth = monthValue >> (month - 9) & 0x1;
            if (isBigMonth == 1) {
                result = 29;
            }
        } else {
            // Reached for negative leap-month numbers: 29 days, or 30 if the year offset is listed
            // in bigLeapMonthYears, and 0 if the year has no such leap month.
            int monthValue = LunarCalendarInfo.chineseMonths[currentYear * 2 + 1];
            int leapMonth = (monthValue >> 4) & 0xf;
            if (leapMonth == Math.abs(month)) {
                result = 29;
                for (int i = 0; i < LunarCalendarInfo.bigLeapMonthYears.length; i++) {
                    if (LunarCalendarInfo.bigLeapMonthYears[i] == currentYear) {
                        return 30;
                    }
                }
            } else {
                result = 0;
            }
        }
        return result;
    }

    /**
     * Example: with leap month 4, month 4 is followed by -4 and -4 by 5; the value 13 wraps to 1.
     */
    private int getNextLunarMonth(int year, int month) {
        int result = Math.abs(month) + 1;
        if (month > 0) {
            int currentYearForNextLunarMonth = year - BASE_LUANR_YEAR;
            int monthValue = LunarCalendarInfo.chineseMonths[currentYearForNextLunarMonth * 2 + 1];
            int leapMonth = (monthValue >> 4) & 0xf;
            if (leapMonth == month)
                result = -month;
        }
        if (result == MONTHS_OF_YEAR + 1) {
            result = 1;
        }
        return result;
    }

    /**
     * Calendar.MONTH is 0-based, so 1 is added for the term tables, which are indexed by month -
     * 1.
     */
    private void calculateSolarTerms() {
        if (!isYearOutOfRange(mCalendar.get(Calendar.YEAR))) {
            mStartTermInMonth = getStartTermInMonth(mCalendar.get(Calendar.YEAR), mCalendar
                    .get(Calendar.MONTH) + 1);
            mEndTermInMonth = getEndTermInMonth(mCalendar.get(Calendar.YEAR), mCalendar
                    .get(Calendar.MONTH) + 1);
        }
    }

    /**
     * tempYear is a 1-based offset (1901 gives 1). The loop counts the ascending boundary years in
     * sectionalTermYear that are not above it. That count picks a block of four map entries, and
     * tempYear % 4 picks one entry in that block. The final ifs override the table for single
     * years.
     */
    private int getStartTermInMonth(int year, int month) {
        int result = 0;
        if (isYearOutOfRange(year))
            return result;

        int tempYear, tempIndex;
        tempIndex = 0;
        tempYear = year - LOWER_OF_YEAR_LIMIT + 1;
        // Each row must end with a boundary above every reachable tempYear (up to 200), or the
        // loop runs past the array.
        while (tempYear >= LunarCalendarInfo.sectionalTermYear[month - 1][tempIndex]) {
            tempIndex++;
        }
        result = LunarCalendarInfo.sectionalTermMap[month - 1][(tempIndex * 4 + tempYear % 4)];
        if (tempYear == 121 && month == 4) {
            result = 5;
        }
        if (tempYear == 132 && month == 4) {
            result = 5;
        }
        if (tempYear == 194 && month == 6) {
            result = 6;
        }
        return result;
    }

    private int getEndTermInMonth(int year, int month) {
        int result = 0;
        if (isYearOutOfRange(year))
            return result;

        int tempYear, tempIndex;
        tempIndex = 0;
        tempYear = year - LOWER_OF_YEAR_LIMIT + 1;
        // Same boundary lookup as getStartTermInMonth, using the principle-term tables.
        while (tempYear >= LunarCalendarInfo.principleTermYear[month - 1][tempIndex]) {
            tempIndex++;
        }
        result = LunarCalendarInfo.principleTermMap[month - 1][(tempIndex * 4 + tempYear % 4)];
        if (tempYear == 171 && month == 3) {
            result = 21;
        }
        if (tempYear == 181 && month == 5) {
            result = 21;
        }
        return result;
    }

    /**
     * The month is 0-based; the name arrays hold the traditional forms at 0 to 11 and the
     * simplified forms at 12 to 23. The start term is checked first, and "" is returned when the
     * day is neither term.
     */
    private String getSolarTermNameOfDate(int month, int day) {
        String tempTerm = "";
        int monthOffset = month;
        boolean isDispalyTraditionalLang = isDispalyTraditionalLang();
        if (!isDispalyTraditionalLang) {
            monthOffset = month + 12;
        }
        if (mStartTermInMonth == day) {
            tempTerm = LunarCalendarInfo.sectionalSolarTermNamesTWAndCN[monthOffset];
        } else if (mEndTermInMonth == day) {
            tempTerm = LunarCalendarInfo.principleSolarTermNamesTWAndCN[monthOffset];
        }
        return tempTerm;
    }

    private boolean isDispalyTraditionalLang() {
        return SysInfoProvider.isDispalyTraditionalLang();
    }

    /**
     * The result is the prefix, an optional leap marker, the month name, a tens marker, then
     * LunarDayNames[day % 10]. Example: day 23 gives "廿" plus entry 3, and days 10, 20 and 30 use
     * entry 0.
     */
    private String convertDateFormat(int month, int day) {
        String lunardate = "";
        boolean isDispalyTraditionalLang = isDispalyTraditionalLang();
        lunardate = isDispalyTraditionalLang ? "農曆 " : "农历 ";
        int index = month;
        if (mLeapMonth) {
            lunardate += isDispalyTraditionalLang ? "閏" : "闰";
        }
        if (!isDispalyTraditionalLang) {
            // Simplified month 12 reads entry 12 of LunarMonthNames instead of 11, so that array
            // carries an extra name at its end.
            if (index == 12) {
                index = index + 1;
            }
        }
        lunardate += LunarCalendarInfo.LunarMonthNames[index - 1] + "月";
        if (day >= 1 && day <= 10) { 
        	lunardate += "初"; 
        } else {
            if (day <= 19)
                lunardate += "十";
            else if (day == 20)
                lunardate += "二";
            else if (day <= 29)
                lunardate += "廿";
            else
                lunardate += "三";
        }
        lunardate += LunarCalendarInfo.LunarDayNames[day % 10];
        return lunardate;
    }
}

/*
 * Holds the weather for one place and up to five days, where day index 0 is today and 1–4 are the
 * next days, in parallel per-day fields. Indexed getters and setters switch on that index: setters
 * silently ignore indexes outside 0–4, and the String getters return "get error" for them.
 * setHighTemp and setLowTemp keep a running maximum and minimum, so several readings for one day
 * reduce to its extremes. getTempIcon turns a stored numeric code string into a compact index, or
 * -1.
 */
package com.galdador.android.widget.digitalclock2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WeatherRecord {
    private String mCity = "";
    private String mState = "";
    private String mDate = "";
    private String mMonth = "";
    private String mDay = "";
    private String mWeek = "";
    private String mTime = "";
    private String mTemp = "";
    private String mTempState = "";
    /**
     * Start values sit below and above any plausible reading so the first setHighTemp or
     * setLowTemp always replaces them. A getter called before any set returns them as "-1023°" or
     * "1024°".
     */
    private int mHighTemp = -1023;
    private int mLowTemp =1024;
    private String mUrl = "";
    private String mTimeZone = "";

    private String mDayTwoWeek="";
    private String mDayTwoTempState = "";
    private int mDayTwoHighTemp = -1023;
    private int mDayTwoLowTemp = 1024;

    private String mDayThreeWeek="";
    private String mDayThreeTempState = "";
    private int mDayThreeHighTemp = -1023;
    private int mDayThreeLowTemp = 1024;

    private String mDayFourWeek="";
    private String mDayFourTempState = "";
    private int mDayFourHighTemp = -1023;
    private int mDayFourLowTemp = 1024;

    private String mDayFiveWeek="";
    private String mDayFiveTempState = "";
    private int mDayFiveHighTemp = -1023;
    private int mDayFiveLowTemp = 1024;

    private String mDayTwoUrl = "";
    private String mDayThreeUrl = "";
    private String mDayFourUrl = "";
    private String mDayFiveUrl = "";

    /**
     * Raw icon codes as strings; getTempIcon parses them, with "" meaning no icon.
     */
    private String mTempIcon = "";
    private String mDayTwoTempIcon = "";
    private String mDayThreeTempIcon = "";
    private String mDayFourTempIcon = "";
    private String mDayFiveTempIcon = "";
    /**
     * Scratch field reused by every getTempIcon call, like mIcon, so it holds only the most recent
     * result.
     */
    private int mTempIconNum = 0;

    private String mIcon = "";
    private String mUnitsTemp = "";

    /**
     * Always joins with ", ", so an unset state gives a value such as "Paris, " with a trailing
     * separator.
     */
    public String getLocation() {
        return mCity + ", " + mState;
    }

    public String getDate() {
        return mDate;
    }

    public String getMonth() {
        return mMonth;
    }

    public String getDay() {
        return mDay;
    }

    /**
     * Index 0 returns mWeek, which setDate also overwrites with the US day name of the date it is
     * given.
     */
    public String getWeek(int day) {
        String week = "";

        switch(day) {
        case 0:
            week = mWeek;
            break;

        case 1:
            week = mDayTwoWeek;
            break;

        case 2:
            week = mDayThreeWeek;
            break;

        case 3:
            week = mDayFourWeek;
            break;

        case 4:
            week = mDayFiveWeek;
            break;

        default:
            week = "get error";
            break;
        }
        return week;
    }

    public String getUrl(int day){
        String url = "";

        switch(day) {
        case 0:
            url = mUrl;
            break;

        case 1:
            url = mDayTwoUrl;
            break;

        case 2:
            url = mDayThreeUrl;
            break;

        case 3:
            url = mDayFourUrl;
            break;

        case 4:
            url = mDayFiveUrl;
            break;

        default:
            url = "get error";
            break;
        }
        return url;
    }

    public String getTime() {
        return mTime;
    }

    public String getTemp() {
        return mTemp;
    }

    /**
     * Appends the degree sign to the stored integer; for example, a running maximum of 21 gives
     * "21°".
     */
    public String getHighTemp(int day) {
        String highTemp = "";

        switch(day) {
        case 0:
            highTemp = Integer.toString(mHighTemp) + "\u00B0";
            break;

        case 1:
            highTemp = Integer.toString(mDayTwoHighTemp) + "\u00B0";
            break;

        case 2:
            highTemp = Integer.toString(mDayThreeHighTemp) + "\u00B0";
            break;

        case 3:
            highTemp = Integer.toString(mDayFourHighTemp) + "\u00B0";
            break;

        case 4:
            highTemp = Integer.toString(mDayFiveHighTemp) + "\u00B0";
            break;

        default:
            highTemp = "get error";
            break;
        }

        return highTemp;
    }

    public String getLowTemp(int day) {
        String lowTemp = "";

        switch(day) {
        case 0:
            lowTemp = Integer.toString(mLowTemp) + "\u00B0";
            break;

        case 1:
            lowTemp = Integer.toString(mDayTwoLowTemp) + "\u00B0";
            break;

        case 2:
            lowTemp = Integer.toString(mDayThreeLowTemp) + "\u00B0";
            break;

        case 3:
            lowTemp = Integer.toString(mDayFourLowTemp) + "\u00B0";
            break;

        case 4:
            lowTemp = Integer.toString(mDayFiveLowTemp) + "\u00B0";
            break;

        default:
            lowTemp = "get error";
            break;
        }

        return lowTemp;
    }

    public String getTempState() {
        return mTempState;
    }

    public String getUnitsTemp() {
        return mUnitsTemp;
    }

    /**
     * For a day outside 0–4 the switch leaves mIcon unchanged, so that call parses whatever the
     * previous call stored.
     */
    public int getTempIcon(int day){
        switch(day) {
            default:
            break;
        case 0:
            mIcon = mTempIcon;
            break;
        case 1:
            mIcon = mDayTwoTempIcon;
            break;
        case 2:
            mIcon = mDayThreeTempIcon;
            break;
        case 3:
            mIcon = mDayFourTempIcon;
            break;
        case 4:
            mIcon = mDayFiveTempIcon;
            break;
        }

        // An empty code yields -1. A code that is not a number yields 0, which the mapping below
        // also turns into -1.
        if (!mIcon.equals("")) {
            try{
                mTempIconNum = Integer.parseInt(mIcon);
            } catch (NumberFormatException e) {
                mTempIconNum = 0;
                e.printStackTrace();
            }
        } else {
            mTempIconNum = -1;
        }
        // Map the icon code onto a contiguous index, skipping unused code ranges
        if ((mTempIconNum >=1) && (mTempIconNum <= 8)) {
            mTempIconNum = mTempIconNum - 1;
        } else if ((mTempIconNum >=11) && (mTempIconNum <= 26)) {
            mTempIconNum = mTempIconNum - 3;
        } else if ((mTempIconNum >=29) && (mTempIconNum <= 44)) {
            mTempIconNum = mTempIconNum - 5;
        } else {
            mTempIconNum = -1;
        }
        return mTempIconNum;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public void setState(String state) {
        mState = state;
    }

    /**
     * All parts use Locale.US, so month and day names are English whatever the device language.
     * The formatters use the default time zone, not mTimeZone.
     */
    public void setDate(Date nowDate) {
        SimpleDateFormat showDateFormat = new SimpleDateFormat("EEEE, MMM dd", Locale.US);
        mDate = showDateFormat.format(nowDate);
        showDateFormat = new SimpleDateFormat("MMM", Locale.US);
        mMonth = showDateFormat.format(nowDate);
        showDateFormat = new SimpleDateFormat("dd", Locale.US);
        mDay = showDateFormat.format(nowDate);
        showDateFormat = new SimpleDateFormat("EEEE", Locale.US);
        mWeek = showDateFormat.format(nowDate);
        // Reuses the last formatter with a 24-hour pattern, and the result goes through setTime
        // into mTime.
        showDateFormat.applyPattern("HH:mm");
        setTime(showDateFormat.format(nowDate));
    }

    public void setTime(String time) {
        mTime = time;
    }

    public void setWeek(int day, String week) {
        switch(day) {
        case 0:
            mWeek = week;
            break;

        case 1:
            mDayTwoWeek = week;
            break;

        case 2:
            mDayThreeWeek = week;
            break;

        case 3:
            mDayFourWeek = week;
            break;

        case 4:
            mDayFiveWeek = week;
            break;
        }
    }

    public void setUrl(int day, String url) {
        switch(day) {
        case 0:
            mUrl = url;
            break;

        case 1:
            mDayTwoUrl = url;
            break;

        case 2:
            mDayThreeUrl = url;
            break;

        case 3:
            mDayFourUrl = url;
            break;

        case 4:
            mDayFiveUrl = url;
            break;
        }
    }

    public void setTemp(String temp) {
        mTemp = temp + "\u00B0";
    }

    /**
     * Integer.parseInt throws NumberFormatException on a non-numeric string, and nothing here
     * catches it. A lower reading never replaces a higher one: setting 20 and then 18 on day 0
     * keeps 20.
     */
    public void setHighTemp(int day, String temp) {
        int intTemp = Integer.parseInt(temp);

        switch(day) {
        case 0:
            if( intTemp > mHighTemp ) {
                mHighTemp = intTemp;
            }
            break;

        case 1:
            if( intTemp > mDayTwoHighTemp ) {
                mDayTwoHighTemp = intTemp;
            }
            break;

        case 2:
            if( intTemp > mDayThreeHighTemp ) {
                mDayThreeHighTemp = intTemp;
            }
            break;

        case 3:
            if( intTemp > mDayFourHighTemp ) {
                mDayFourHighTemp = intTemp;
            }
            break;

        case 4:
            if( intTemp > mDayFiveHighTemp ) {
                mDayFiveHighTemp = intTemp;
            }
            break;
        }
    }

    /**
     * The mirror of setHighTemp: it keeps the smallest value seen, so setting 5 and then 9 leaves
     * 5, and it also throws on non-numeric input.
     */
    public void setLowTemp(int day, String temp) {
        int intTemp = Integer.parseInt(temp);
        switch(day) {
        case 0:
            if( intTemp < mLowTemp ) {
                mLowTemp = intTemp;
            }
            break;

        case 1:
            if( intTemp < mDayTwoLowTemp ) {
                mDayTwoLowTemp = intTemp;
            }
            break;

        case 2:
            if( intTemp < mDayThreeLowTemp ) {
                mDayThreeLowTemp = intTemp;
            }
            break;

        case 3:
            if( intTemp < mDayFourLowTemp ) {
                mDayFourLowTemp = intTemp;
            }
            break;

        case 4:
            if( intTemp < mDayFiveLowTemp ) {
                mDayFiveLowTemp = intTemp;
            }
            break;
        }
    }

    public void setTempState(String tempState) {
        mTempState = tempState;
    }

    public void setUnitsTemp(String unitsTemp) {
        mUnitsTemp = unitsTemp;
    }

    /**
     * The code is stored as given and is parsed only when getTempIcon is called.
     */
    public void setTempIcon(int day, String tempIcon) {

        switch (day) {
        case 0:
            mTempIcon = tempIcon;
            break;
        case 1:
            mDayTwoTempIcon = tempIcon;
            break;
        case 2:
            mDayThreeTempIcon = tempIcon;
            break;
        case 3:
            mDayFourTempIcon = tempIcon;
            break;
        case 4:
            mDayFiveTempIcon = tempIcon;
            break;
        }
    }

    public void setTimezone(String timezone){
        mTimeZone = timezone;
    }

    public String getTimezone()    {
        return mTimeZone;
    }

    public String getCity()
    {
        return mCity;
    }
}

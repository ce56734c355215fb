/*
 * Computes Christian movable feasts as Dates at local midnight. Each public feast method passes a
 * fixed day offset from Easter to getDate, which picks the Western or the Eastern Orthodox
 * computation. The offset is applied inside that computation, so Good Friday, for example, is
 * Easter with -2.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ChristianityFestival {
	
	// Western (Gregorian) Easter Sunday of the year, shifted by addDay days
	public Date getDateOfEaster_Catholic(int year, int addDay) {
		// Worked example for 2024: a = 10, b = 20, c = 5, d = 4, h = 4 and e = 1, so d becomes 31
		// and the result is 31 March 2024.
		int a = year % 19;
		int b = (int)Math.floor(year / 100);
		int c = (int)Math.floor(b / 4);
		int d = (int)((15.0 + (19 * a + b - c - Math.floor((8 * b + 13) / 25))) % 30.0);
		
		int h = (int)Math.floor(d / 28);
		h = (int)((h * Math.floor(29 / (d + 1)) * Math.floor((21 - a) / 11) - 1.0) * h + d);
		
		int e = (int)((2.0 + (Math.floor(year / 4) + year + h) + c - b) % 7.0);
		
		// d now counts days from the end of February with addDay already added, so the offset can
		// push the date into April, May or June; the branches below split it by month lengths of
		// 31, 30 and 31.
		d = addDay + (h + 28 - e);
		int month = 0;
		int day = 0;
		
		if (d <= 31) {
			month = Calendar.MARCH;
			day = d;
		}
		
		if (d > 31 && d <= 61) {
			month = Calendar.APRIL;
			day = d - 31;
		}
		
		if (d > 61 && d <= 92) {
			month = Calendar.MAY;
			day = d - 61;
		}
		
		if (d > 92) {
			month = Calendar.JUNE;
			day = d - 92;
		}
		// The Calendar month constants are zero-based, as GregorianCalendar expects.
		Calendar calendar = new GregorianCalendar(year, month, day);
		return calendar.getTime();
	}
	
	 public Date getDateOfEaster_EasternOrthodox(int year, int addDay) {
	        int parity, month, day;
	        int equationOfTime;
	        int numDays;
	        
	        // Worked example for 2024: parity = 25 and numDays = 25, so month = 4 and day = 22;
	        // adding 13 gives 35, which overflows April into 5 May 2024.
	        parity = (year % 19 * 19 + 15) % 30;//the parity of Easter
	        numDays = parity - (year + year / 4 + parity) % 7;//Calculate the number of days for months

	        month = 3 + (numDays + 40) / 44;
	        day = numDays + 28 - 31 * (month / 4);

	        if(year >= 2100 && month >= 3){
	            equationOfTime = 14;
	        }else{
	            equationOfTime = 13;
	        }

	        day += equationOfTime;
	        // An overflow subtracts the length of the month: 31 days in March, 30 in April.
	        int monthLength = (month == 3) ? 31 : 30;
	        if (day > monthLength) {
	            month++;
	            day -= monthLength;
	        }
	        // month is 1-based here, so it is reduced by one for GregorianCalendar.
	        Calendar c = new GregorianCalendar(year, month - 1, day);
	        // Here the offset is added after the date is built, so Calendar carries it across
	        // month and year ends.
	        c.add(Calendar.DATE, addDay);
	        return c.getTime();
	    }
	
	 /**
	  * Easter + 39 days
	  */
	public Date getDateOfFeastOfTheAscension(int year, boolean isEasternOrthodox) {
		return getDate(year, 39, isEasternOrthodox);
	}
	
	/** 
	 * Easter + 60 days
	 */
	public Date getDateOfCorpusChristi(int year, boolean isEasternOrthodox) {
		return getDate(year, 60, isEasternOrthodox);
	}
	
	/**
	 * Easter + 1 day
	 */
	public Date getDateOfEasterMonday(int year, boolean isEasternOrthodox) {
		return getDate(year, 1, isEasternOrthodox);
	}
	
	/**
	 * Easter + 50 days
	 */
	public Date getDateOfPentecostMonday(int year, boolean isEasternOrthodox) {
        return getDate(year, 50, isEasternOrthodox);
	}
	
	/**
	 * Easter + 49 days
	 */
	public Date getDateOfPentecost(int year, boolean isEasternOrthodox) {
        return getDate(year, 49, isEasternOrthodox);
	}
	
	/**
	 * Easter - 1 day
	 */
	public Date getDateOfHolySaturday(int year, boolean isEasternOrthodox) {
        return getDate(year, -1, isEasternOrthodox);
	}
	
	/**
     * Easter - 2 days
     */
	public Date getDateOfGoodFriday(int year, boolean isEasternOrthodox) {
        return getDate(year, -2, isEasternOrthodox);
	}
	
	/**
	 * Western Easter unless isEasternOrthodox is set, shifted by addDay days
	 */
	private Date getDate(int year, int addDay, boolean isEasternOrthodox) {
		Date date;
		if (!isEasternOrthodox) {
			date = getDateOfEaster_Catholic(year, addDay);
		} else {
			date = getDateOfEaster_EasternOrthodox(year, addDay);
		}
		return date;
	}
}

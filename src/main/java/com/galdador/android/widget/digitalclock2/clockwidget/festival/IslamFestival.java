/*
 * Finds the Gregorian dates on which a given Islamic month and day fall within a Gregorian year,
 * using integer arithmetic through Julian day numbers. getDate finds the Islamic year current on 1
 * January, converts the target date in the two years before and after it, and keeps the results
 * that land in the requested year. The class keeps no state and is shared as a lazily created
 * singleton.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class IslamFestival {
	public final String ISLAM_TAG = "Islam Festival";

	/**
	 * volatile makes the double-checked locking in getInstance publish a fully constructed
	 * instance.
	 */
	private volatile static IslamFestival mInstance;

    private IslamFestival() {
    }

    public static IslamFestival getInstance() {
        if (mInstance == null) {
            synchronized (IslamFestival.class) {
                if (mInstance == null) {
                	mInstance = new IslamFestival();
                }
            }
        }
        return mInstance;
    }
	
    public ArrayList<Date> getDateOfEid_al_Adha(int year) {
        // The arguments are the Islamic month and day, both 1-based, e.g. month 12 day 10.
        return getDate(year, 12, 10);
    }
	 
	public ArrayList<Date> getDateOfEid_ul_Fitr(int year) {
       return getDate(year, 10, 1);
	}
	
	public ArrayList<Date> getDateOfMawlid(int year) {
	     return getDate(year, 3, 12);
	}
	
	public ArrayList<Date> getDateOfNewYear(int year) {
	     return getDate(year, 1, 1);
	}
	  
	 //Year of the Hijra
	 private int getYearOfIslamicCalendar(int year) {
		 
	     // 1 January of the given year
	     int day=1;
	     int month=1;
	     
	     // 1. Convert the date to a Julian day number
	     int julianday;
	     // Years up to 1582 use one Julian-day formula and later years the other; the date is
	     // always 1 January.
	     if (year <= 1582) {
	    	 julianday = (int) (1729777 + (367*year - Math.floor(7.0*(year+5001+Math.floor((month-9)/7))/4.0) + Math.floor(275*month/9) + day));
	     } else {
	    	 julianday = (int) (Math.floor(1461.0*(year+4800+Math.floor((month-14)/12))/4.0) + Math.floor(367.0*(month-2-12.0*Math.floor((month-14)/12))/12.0) - Math.floor(3.0*Math.floor((year+4900+Math.floor((month-14)/12))/100.0)/4.0) + day - 32075);
	     }
	     
	     // 2. Convert the Julian day number to the Islamic year
	     int julianday2 = julianday - 1948440 + 10632;
	     
	     // The result below is the Islamic year that is current on 1 January of the given year.
	     int anneecycle = (int) Math.floor((julianday2-1)/10631);
	     int mois = julianday2 - 10631*anneecycle + 354;
	     int anneeseq = (int) (Math.floor((10985-mois)/5316)*Math.floor((50*mois)/17719) + Math.floor(mois/5670)*Math.floor((43*mois)/15238));
		 return anneeseq + anneecycle*30 - 30;
	   }
	   
	   private Date ConvertIslamicToGregorian(int Year, int Month, int Day){
	     // Days is computed in int arithmetic, so each division truncates; its size chooses which
	     // of the two Julian-day-to-date conversions runs.
	     int Days = (11*Year + 3) / 30 + 354 * Year + 30 * Month - (Month - 1) / 2 + Day + 1948440 - 385;
	     if (Days > 2299160) {
	        int l = Days + 68569;
	        int n = (4 * (l) / 146097);
	        l = l - ((146097 * n + 3) / 4);
	        int i = (4000 * (l + 1) / 1461001);
	        l = l - ((1461 * i / 4) ) + 31;
	        int j = (80 * l / 2447);
	        int day = l - (2447 * j / 80);
	        l = j / 11;
	        int month = (j + 2 - (12 * l));
	        int year = 100 * (n - 49) + i + l;
	        // month is 1-based here and reduced by one for GregorianCalendar; the Date is at local
	        // midnight.
	        return new GregorianCalendar(year, month - 1, day).getTime();
	     }else {
	        int l = Days + 1402;
	        int k = (l - 1) / 1461;
	        l = l - (1461 * k);
	        int n = (l - 1) / 365 - (l / 1461);
	        l = l - (365 * n) + 30;
	        int j = (80 * l / 2447);
	        int day = l - (2447 * j / 80);
	        l = j / 11;
	        int month = j + 2 - (12 * l);
	        int year = 4 * k + n + l - 4716;
			return new GregorianCalendar(year, month - 1, day).getTime();
	     }
	   }
	  
	  
	   public ArrayList<Date> getDate(int year, int month, int day) {
	        ArrayList<Date> dates = new ArrayList<Date>();
	        int yearOfIslam = getYearOfIslamicCalendar(year);
	        Calendar calendar = new GregorianCalendar();
	        // Five Islamic years around the starting one are tried because an Islamic year is
	        // shorter than a Gregorian one, so the list may hold one date or two, in ascending
	        // order.
	        for (int i = -2; i < 3; ++i) {
	            calendar.setTime(ConvertIslamicToGregorian(yearOfIslam + i, month, day));
	            // Candidates that land in a neighbouring Gregorian year are dropped.
	            if (calendar.get(Calendar.YEAR) == year) {
	                dates.add(calendar.getTime());
	            }
	        }
	        return dates;
	    }
}

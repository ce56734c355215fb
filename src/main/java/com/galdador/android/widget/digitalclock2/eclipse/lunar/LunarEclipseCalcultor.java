/*
 * Decides whether a listed lunar eclipse can be seen from the observer's position and whether its
 * maximum falls on the observer's local date. getEclipse must call prepareObserverConstant before
 * getAll, because every altitude uses obsConst. getAll then fills the seven Circumstances fields
 * at the element's event times, and getDate converts the maximum's time to a local date for
 * comparison with today. The fields keep their values between calls, and WeatherEclipseCalcultor
 * creates a new instance for each lookup.
 */
package com.galdador.android.widget.digitalclock2.eclipse.lunar;

import com.galdador.android.widget.digitalclock2.eclipse.WeatherEclipseCalcultor;
import com.galdador.android.widget.digitalclock2.eclipse.WeatherEnumEclipseType;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class LunarEclipseCalcultor {

	final double degreeToRadius = Math.PI / 180;
	private ObserverConstant obsConst;
	private final short ABOVE_HORIZON = 0;
	private final short NO_EVENT = 1;
	private final short BELOW_HORIZON = 2;
	private Circumstances p1 = new Circumstances(-3);
	private Circumstances u1 = new Circumstances(-2);
	private Circumstances u2 = new Circumstances(-1);
	private Circumstances mid = new Circumstances(0);
	private Circumstances u3 = new Circumstances(1);
	private Circumstances u4 = new Circumstances(2);
	private Circumstances p4 = new Circumstances(3);

	public LunarEclipseCalcultor() {
	}

	// ----------------------------------------------------------------------------------------------
	// Name : getEclipse
	// Arg1 : latitude of observer.
	// Arg2 : longitude of observer.
	// Arg3 : timezone object of observer.
	// Arg4 : date information.(ex:2001,2,3)
	// Arg5 : eclipse element of target eclipse.
	// return : EclipsePeriod instance result of time series current value.
	// ----------------------------------------------------------------------------------------------
	public WeatherEclipseCalcultor.EclipsePeriod getEclipse(double latitude,
			double longitude, TimeZone timezone, Calendar c,
			LunarEclipseList.EclipseElement e) {

		WeatherEclipseCalcultor.EclipsePeriod result = null;

		// ----- Instance Obs contant elements
		prepareObserverConstant(latitude, longitude, timezone, e);

		// ----- populate circumstances
		getAll(e);

		// Builds a result only when the maximum's date, converted to local time, equals the
		// observer's current date.
		if (null != mid.eclipseType
				&& WeatherEnumEclipseType.NONE != mid.eclipseType) {
			// Get current time,if current date out of eclipse date,should return null.
			result = new WeatherEclipseCalcultor.EclipsePeriod(mid.eclipseType,
					mid.visibility);
			GregorianCalendar eclipseDate = getDate(e, mid);
			// Today in the observer's zone, the timezone argument.
			Calendar now = Calendar.getInstance(timezone);
			int year2 = now.get(Calendar.YEAR);
			int month2 = now.get(Calendar.MONTH);
			int day2 = now.get(Calendar.DATE);
			int year1 = eclipseDate.get(Calendar.YEAR);
			int month1 = eclipseDate.get(Calendar.MONTH);
			int day1 = eclipseDate.get(Calendar.DATE);
			if (year2 == year1 && month2 == month1 && day2 == day1)
				; // ok
			else
				result = null;
		}

		// ----- return
		return result;
	}

	private void prepareObserverConstant(double lat, double lon,
			TimeZone timezone, LunarEclipseList.EclipseElement e) {

		obsConst = new ObserverConstant(lat, lon);
		// Whole hours of the raw offset with the sign flipped, so daylight saving is not included:
		// UTC+9 gives 32400000 * -1 / 3600000 = -9, and integer division truncates UTC+5:30 to -5.
		int timeOffset = (int) (timezone.getRawOffset() * -1 / (1000 * 60 * 60));
		obsConst.timeOffset = timeOffset;
	}

	private void populatecircumstances(LunarEclipseList.EclipseElement e,
			Circumstances c) {

		c.dec = ((e.m2 * c.t + e.m1) * c.t + e.m0) * Math.PI / 180;

		double ra = (e.d2 * c.t + e.d1) * c.t + e.d0;
		// Hour angle in degrees from x0 and the time less deltaT seconds, at 1.00273791 times 15
		// degrees per hour; subtracting ra and the observer longitude gives the local hour angle
		// in radians.
		double ha = 15 * (e.x0 + (c.t - e.deltaT / 3600) * 1.00273791);

		c.ha = (ha - ra) * Math.PI / 180 - obsConst.longitude;

		// Altitude from sin(alt) = sin(lat)sin(dec) + cos(lat)cos(dec)cos(ha); the next line then
		// lowers it by a term derived from x1.
		c.alt = Math.asin(Math.sin(obsConst.latitude) * Math.sin(c.dec)
				+ Math.cos(obsConst.latitude) * Math.cos(c.dec)
				* Math.cos(c.ha));

		c.alt -= Math.asin(Math.sin(e.x1 * Math.PI / 180) * Math.cos(c.alt));

		// Below x2 - 0.5667 degrees the event counts as below the horizon. Between that threshold
		// and 0 the altitude is clamped to 0 and still counts as above: with x2 = 0, an altitude
		// of -0.2 degrees becomes 0 and ABOVE_HORIZON, while -1 degree is BELOW_HORIZON.
		if (c.alt*180/Math.PI < e.x2 - 0.5667)
			c.visibility = BELOW_HORIZON;
		else if (c.alt < 0) {
			c.alt = 0;
			c.visibility = ABOVE_HORIZON;
		} else
			c.visibility = ABOVE_HORIZON;

	}

	/**
	 * Event times come from y0 to y6 in order. A type below 3 adds u1 and u4, and a type below 2
	 * also adds u2 and u3; events that are not computed are marked NO_EVENT. Types 1, 2 and 3 map
	 * to total, partial and penumbral, and any other type leaves mid.eclipseType as it was, null
	 * on a new instance, which getEclipse treats as no eclipse.
	 */
	private void getAll(LunarEclipseList.EclipseElement e) {

		// set the time for each visual event
		p1.t = e.y0;
		populatecircumstances(e, p1);

		mid.t = e.y3;
		populatecircumstances(e, mid);

		p4.t = e.y6;
		populatecircumstances(e, p4);

		if (e.type < 3) {
			u1.t = e.y1;
			populatecircumstances(e, u1);

			u4.t = e.y5;
			populatecircumstances(e, u4);

			if (e.type < 2) {
				u2.t = e.y2;
				u3.t = e.y4;
				populatecircumstances(e, u2);
				populatecircumstances(e, u3);
			} else {
				u2.visibility = NO_EVENT;
				u3.visibility = NO_EVENT;
			}
		} else {
			u1.visibility = NO_EVENT;
			u2.visibility = NO_EVENT;
			u3.visibility = NO_EVENT;
			u4.visibility = NO_EVENT;
		}

		if (e.type == 1)
			mid.eclipseType = WeatherEnumEclipseType.LUNAR_TOTAL;
		else if (e.type == 2)
			mid.eclipseType = WeatherEnumEclipseType.LUNAR_PARTICAL;
		else if (e.type == 3)
			mid.eclipseType = WeatherEnumEclipseType.LUNAR_PENUMBRAL;

		// When no event from first to last contact is above the horizon, the eclipse becomes NONE,
		// and getEclipse then builds no result.
		if (p1.visibility != ABOVE_HORIZON && u1.visibility != ABOVE_HORIZON
				&& u2.visibility != ABOVE_HORIZON && mid.visibility != ABOVE_HORIZON
				&& u3.visibility != ABOVE_HORIZON && u4.visibility != ABOVE_HORIZON
				&& p4.visibility != ABOVE_HORIZON) {
			mid.visibility = NO_EVENT;
			mid.eclipseType = WeatherEnumEclipseType.NONE;
		}
	}

	/**
	 * Starts from the element's day number less its t hours and moves it one day when the local
	 * event time falls outside 0 to 24 hours. tz is negative east of UTC, so subtracting it adds
	 * the zone offset.
	 */
	private GregorianCalendar getDate(LunarEclipseList.EclipseElement svar,
			Circumstances c) {

		double jd, year, month, day;
		int tz = obsConst.timeOffset;

		jd = Math.floor(svar.julianDate - svar.t / 24);

		double time = c.t + svar.t - tz - (svar.deltaT - 30) / 3600;
		if (0 > time)
			jd -= 1;
		if (24 <= time)
			jd += 1;

		// Gregorian calendar correction
		if (2299160 <= jd)
			jd += 1 + Math.floor((jd - 1867216.25) / 36524.25)
					- Math.floor(Math
							.floor((jd - 1867216.25) / 36524.25) / 4);

		// Converts the day number to year, month and day using the usual Julian-day steps, after
		// the Gregorian correction above for days from 2299160 on. Months come out as 4 to 15: for
		// example, 14 becomes 1 (January), and because it is not above 2.5 the year subtracts
		// 4715.
		jd += 1525;
		year = Math.floor((jd - 122.1) / 365.25);
		day = Math.floor(365.25 * year);
		month = Math.floor((jd - day) / 30.6001);
		day = jd - day - Math.floor(30.6001 * month);
		if (month < 13.5)
			month -= 1;
		else
			month -= 13;
		if (2.5 < month)
			year -= 4716;
		else
			year -= 4715;

		return new GregorianCalendar((int) year, (int) month - 1, (int) day);
	}

	private class ObserverConstant {

		int timeOffset;
		double latitude;
		double longitude;

		public ObserverConstant(double lat, double lon) {
			latitude = lat * degreeToRadius;
			longitude = lon * degreeToRadius;
		}

	}

	private class Circumstances {

		double t;
		double dec;
		double ha;
		double alt;
		WeatherEnumEclipseType eclipseType;
		short visibility; // visibility of event (ABOVE_HORIZON, NO_EVENT, or
		// BELOW_HORIZON)

		public Circumstances(int s_param) {
		}

	}

}

package com.galdador.android.widget.digitalclock2.eclipse.solar;

import com.galdador.android.widget.digitalclock2.eclipse.WeatherEclipseCalcultor;
import com.galdador.android.widget.digitalclock2.eclipse.WeatherEnumEclipseType;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SolarEclipseCalcultor {
	// constant of the conversion from degree to radius
	final double degreeToRadius = Math.PI/180;
	private ObserverConstant obsConst;
	
	// Five circumstances, C1, C2, mid, C3, C4, the eclipseType is kept in mid
	// C1: the beginning, especially, the first point of contact between the Sun and the Moon.
	private Circumstances c1;
	// c2: the beginning of totality or annularity.
	private Circumstances c2;
	// mid: the greatest, when the distance between the Moon and the center of the Sun is closest at the earth's surface.
	private Circumstances mid;
	// c3: the end of totality
	private Circumstances c3;
	// c4: the end of the eclipse, especially, the last point of contact between the Sun and the Moon.
	private Circumstances c4;
	/**
	 *  Values of the data member visibility of class Circumstances at the specific time.
	 *  ABOVE_HORIZON means the Sun is above the horizon.
	 *  BELOW_HORIZON means the Sun is below the horizon.
	 *  SUNRISE and SUNSET mark a circumstance moved to the time the Sun rises or sets.
	 *  BELOW_HORIZON_DISREGARD marks a circumstance that is not seen and shall be ignored.
	 */
	private final short ABOVE_HORIZON = 0;
	private final short BELOW_HORIZON = 1;
	private final short SUNRISE = 2;
	private final short SUNSET = 3;
	private final short BELOW_HORIZON_DISREGARD = 4;
	
	public SolarEclipseCalcultor() {
		c1 = new Circumstances(-2);
		c2 = new Circumstances(-1);
		mid = new Circumstances(0);
		c3 = new Circumstances(1);
		c4 = new Circumstances(2);
	}
	
	public WeatherEclipseCalcultor.EclipsePeriod getEclipse(double latitude, double longitude, TimeZone timeZone, Calendar today, SolarEclipseList.EclipseElement elements) {
		prepareObserverConstant(latitude, longitude, timeZone);
		getAll(elements);
		WeatherEclipseCalcultor.EclipsePeriod result = null;
		// The pattern branches can reset mid.eclipseType to NONE even when a magnitude was found,
		// so this check also covers eclipses that are wholly below the horizon.
		if (WeatherEnumEclipseType.NONE != mid.eclipseType) {
			result = new WeatherEclipseCalcultor.EclipsePeriod( mid.eclipseType ,mid.visibility);
			// Only the date of the greatest phase is compared; C1 and C4 may fall on another
			// calendar day.
			GregorianCalendar cal = getDate(elements,mid);
			Calendar now = Calendar.getInstance(timeZone);
			int todayYear = now.get(Calendar.YEAR);
			int todayMonth = now.get(Calendar.MONTH);
			int todayDay = now.get(Calendar.DAY_OF_MONTH);
			
			int eclYear = cal.get(Calendar.YEAR);
			int eclMonth = cal.get(Calendar.MONTH);
			int eclDay = cal.get(Calendar.DAY_OF_MONTH);
			// Today in the observer's zone, as in the lunar calculator. The caller's calendar is not
			// used: the list lookup may have moved it back a day. An eclipse that is not on today's
			// date returns null.
			if(todayYear != eclYear || todayMonth != eclMonth || todayDay != eclDay){
				result = null;
			}
		}
		return result;
	}
	
	
	private void prepareObserverConstant(double latitude, double longitude, TimeZone timeZone){
		obsConst = new ObserverConstant(latitude, longitude);
		// time offset in hours
		obsConst.timeOffset = (int) (timeZone.getRawOffset()*(-1)/3600000);
		
		// calculate rho, that is distance from the Earth's center to the observer's location
		double minorAxis = Math.atan(0.99664719 * Math.tan(obsConst.latitude));
		// 0.99664719 is the ratio of the Earth's polar to equatorial radius, and 6.37814E06 is the
		// equatorial radius in metres. Altitude is always 0 here, so only the flattening term
		// counts.
		obsConst.sinRho = 0.99664719 * Math.sin(minorAxis) + (obsConst.altitude/6.37814E06) * Math.sin(obsConst.latitude);
		obsConst.cosRho = Math.cos(minorAxis) + (obsConst.altitude/6.37814E06) * Math.cos(obsConst.latitude);
	}
	
	private void getAll(SolarEclipseList.EclipseElement elements){
		getMid(elements);
		midObservational();

		// we got the maxmum magnitude of the a eclipses.
		// if there is non-zero magnitude(>0), it's mean the eclipse at the time we 
		// want to display.
		// else magnitude <= 0, it's mean the sun can't be obscured by the moon, so there 
		// is no sun eclipse for this moment.
		int pattern = 0;
		// The pattern digit checks below depend on observational() having set visibility for every
		// circumstance they read; mid was already set by midObservational().
		if (0 < mid.magnitude) {
			// quick calculate c1 and c4 to record the time range of whether the eclipse will happen between.
			getC1C4(elements);
			// in the special case, the moon and the sun are overlapped(with the moon diameter 
			// greater than sun diameter as TOTAL, and the moon diameter smaller than sun diameter as ANNULAR),
			if ((mid.m < mid.l2Prim) || mid.m < -mid.l2Prim){ 
				// total or annular eclipse
				// get c2 and c3 to record it;
				getC2C3(elements);
				// we check the eclipse type, when L2Prim > 0 means the eclipse is annular.
				// the Moon makes the full eclipse in this special case.
				if (0 > mid.l2Prim) {
					mid.eclipseType = WeatherEnumEclipseType.SOLAR_TOTAL;					
				} else {
					mid.eclipseType = WeatherEnumEclipseType.SOLAR_ANNULAR;
				}
					
				observational(c1);
				observational(c2);
				observational(c3);
				observational(c4);
				// C2 and C3 get m = 999.9 after their observational pass, so any reader of their
				// distance sees a value far outside the shadow.
				c2.m = 999.9;
				c3.m = 999.9;
				// now we check the visibility of these five data;
				// each digit (C1 C2 mid C3 C4) is 1 when the Sun is above the horizon
				if(0 == c1.visibility) pattern += 10000;
				if(0 == c2.visibility) pattern += 1000;
				if(0 == mid.visibility) pattern += 100;
				if(0 == c3.visibility) pattern += 10;
				if(0 == c4.visibility) pattern += 1;
				// Each digit stands for C1 C2 mid C3 C4 in that order, e.g. 11110 means all but C4
				// are above the horizon. Patterns with no branch, such as 11111 or a gap like
				// 10101, keep the computed contacts unchanged.
				if ((11110) == pattern) {
					// C4 is BELOW_HORIZON someone can calculate SUNSET.
					c4 = getSunset(elements, c4);
					observational(c4);
					c4.visibility = SUNSET;
				} else if ((11100) == pattern) {
					// C3 is BELOW_HORIZON someone can calculate SUNSET.
					c3 = getSunset(elements, c3);
					observational(c3);
					c3.visibility = SUNSET;
					// inheritance
					c4.copyCircumstances(c3);	
				} else if ((11000) == pattern) {
					// only C1 and C2 are ABOVE_HORIZON, C3 is disregarded.
					c3.visibility = BELOW_HORIZON_DISREGARD;
					// M is BELOW_HORIZON someone can calculate SUNSET.
					mid = getSunset(elements, mid);
					midObservational();
					mid.visibility = SUNSET;
					// inheritance
					c4.copyCircumstances(mid);
				} else if ((10000) == pattern) {
					// only C1 is ABOVE_HORIZON, so only the partial phase is seen.
					mid.eclipseType = WeatherEnumEclipseType.SOLAR_PARTICAL;
					// M is BELOW_HORIZON someone can calculate SUNSET.
					mid = getSunset(elements, mid);
					midObservational();
					mid.visibility = SUNSET;
					// inheritance
					c4.copyCircumstances(mid);
				} else if ((1111) == pattern) {
					// C1 is BELOW_HORIZON someone can calculate SUNRISE.
					c1 = getSunrise(elements, c1);
					observational(c1);
					c1.visibility = SUNRISE;
				} else if ((111) == pattern) {
					// C2 is BELOW_HORIZON someone can calculate SUNRISE.
					c2 = getSunrise(elements, c2);
					observational(c2);
					c2.visibility = SUNRISE;
					// C1 inherits from C2
					c1.copyCircumstances(c2);
				} else if ((11) == pattern) {
					// C1 is BELOW_HORIZON and so do C2.
					c2.visibility = SUNRISE;
	
					// M is BELOW_HORIZON someone can calculate SUNRISE.
					mid = getSunrise(elements, mid);
					midObservational();
					mid.visibility = SUNRISE;
					// C1 inherits from Mid
					c1.copyCircumstances(mid);
				} else if ((1) == pattern) {
					// only C4 is ABOVE_HORIZON, so only the partial phase is seen.
					mid.eclipseType = WeatherEnumEclipseType.SOLAR_PARTICAL;
	
					// M is BELOW_HORIZON someone can calculate SUNRISE.
					mid = getSunrise(elements, mid);
					midObservational();
					mid.visibility = SUNRISE;
					// C1 inherits from Mid
					c1.copyCircumstances(mid);
				} else if (0 == pattern) {
					mid.eclipseType = WeatherEnumEclipseType.NONE;
				}
			} else {
				mid.eclipseType = WeatherEnumEclipseType.SOLAR_PARTICAL;
				// we still need to check the visibility of C1 and C4.
				observational(c1);
				observational(c4);
				// now we check if these are visible or not.
				if (0 == c1.visibility) pattern += 100;
				if(0 == mid.visibility) pattern += 10;
				if (0 == c4.visibility) pattern += 1;
				
				if ((110) == pattern) {
					// C4 is BELOW_HORIZON someone can calculate SUNSET.
					c4 = getSunset(elements, c4);
					observational(c4);
					c4.visibility = SUNSET;
				} else if ((100) == pattern) {
					// M is BELOW_HORIZON someone can calculate SUNSET.
					mid = getSunset(elements, mid);
					midObservational();
					mid.visibility = SUNSET;
					// inheritance
					c4.copyCircumstances(mid);
				} else if ((11) == pattern) {
					// C1 is BELOW_HORIZON someone can calculate SUNRISE.
					c1 = getSunrise(elements, c1);
					observational(c1);
					c1.visibility = SUNRISE;
				} else if ((1) == pattern) {
					mid = getSunrise(elements, mid);
					midObservational();
					mid.visibility = SUNRISE;
					// inheritance
					c1.copyCircumstances(mid);
				} else if (pattern == 0) {
					mid.eclipseType = WeatherEnumEclipseType.NONE;
				}
			}
		} else {
			mid.eclipseType = WeatherEnumEclipseType.NONE;
		}

		// for total, it shall be the same as the sun degree.
		if ((WeatherEnumEclipseType.SOLAR_TOTAL == mid.eclipseType) || (WeatherEnumEclipseType.SOLAR_ANNULAR == mid.eclipseType)) {
			// For total and annular types the reported magnitude is the Moon/Sun size ratio (l1' -
			// l2') / (l1' + l2'), not the partial-phase value computed in midObservational.
			mid.magnitude = mid.moonOrSun;
		}
	}
	
	private void getMid(SolarEclipseList.EclipseElement elements){
		mid.t = 0;
		timeLocDependent(elements, mid);
		int iter = 0;
		double tmp = 1.1;
		// iterate at most 50 times to make the result converge
		while ((1e-6 < tmp || tmp < -1e-6) && (iter < 50)) {
			// Newton's iteration formula.
			tmp = (mid.u * mid.a + mid.v * mid.b)/mid.nSquare;
			mid.t = mid.t - tmp;
			iter++;
			timeLocDependent(elements, mid);
		}
	}
	
	private Circumstances timeLocDependent(SolarEclipseList.EclipseElement elements, Circumstances circumstances) {
		Circumstances result = timeDependent(elements, circumstances);

		// the value of h is the hour angle, corrected by delta T
		result.h = result.mu - obsConst.longitude - (elements.dT * 1/13713.44);
		
		// sin h
		result.sinH = Math.sin(result.h);
		// cos h
		result.cosH = Math.cos(result.h);
		
		// calculate X and Y in the uHat vHat nHat coordinate system
		result.xi = obsConst.cosRho * result.sinH;
		result.eta = obsConst.sinRho * result.cosD - obsConst.cosRho * result.cosH * result.sinD;
		result.zEta = obsConst.sinRho * result.sinD + obsConst.cosRho * result.cosH * result.cosD;

		// ξ' η' difference
		result.dXi = result.dMu * obsConst.cosRho * result.cosH;
		result.dEta = result.dMu * result.xi * result.sinD - (result.zEta * result.dD);
		
		// these are the shadow vectors
		result.u = result.x - result.xi;
		result.v = result.y - result.eta;
		// difference of x' y', it is Delta a b in the formula
		result.a = result.dX - result.dXi;
		result.b = result.dY - result.dEta;
		
		int type =result. type;
		switch (type) {
		// The cases fall through on purpose, so -2, 0 and 2 all compute l1'. The same holds below
		// for -1, 0 and 1 with l2'.
		case -2:
			// at the beginning of partial phase
		case 0:
			// at the middle of phase of total or annular
		case 2:
			// at the end of partial phase
			// take the local l1 effects into account
			result.l1Prim = result.l1 - (result.zEta * elements.tanF1);
		default:
			break;
		}

		switch (type) {
		case -1:
			// at the beginning of total or annular
		case 0:
			// at the middle of phase of total or annular
		case 1:
			// at the end of total or annular
			// take the local l2 effects into account
			result.l2Prim = result.l2 - (result.zEta * elements.tanF2);
		default:
			break;
		}
		
		// n^2 in the formula
		result.nSquare = result.a * result.a + result.b * result.b;
		return result;
	}
	
	// calculate the time dependent elements, this did not calculate delta T effects.
	private Circumstances timeDependent(SolarEclipseList.EclipseElement elements, Circumstances circumstances){
		double t2 = circumstances.t * circumstances.t;
		double t3 = t2 * circumstances.t;
		
		// calculate x and y by x = αt^3 + βt^2 + γt + σ
		circumstances.x = (elements.x3 * t3) + (elements.x2 * t2) + (elements.x1 * circumstances.t) + elements.x0;
		circumstances.dX = (3 * elements.x3 * t2) + (2 * elements.x2 * circumstances.t) + elements.x1;
		circumstances.y = (elements.y3 * t3) + (elements.y2 * t2) + (elements.y1 * circumstances.t) + elements.y0;
		circumstances.dY = (3 * elements.y3 * t2) + (2 * elements.y2 * circumstances.t) + elements.y1;
		
		// the declination function is distinct, its equation is d = αt^2 + βt + γ
		// all the degree unit should be converted to radius unit
		circumstances.d = ((elements.d2 * t2) + (elements.d1 * circumstances.t) + elements.d0) * degreeToRadius;
		circumstances.dD = ((2 * elements.d2 * circumstances.t) + elements.d1) * degreeToRadius;
		circumstances.sinD = Math.sin(circumstances.d);
		circumstances.cosD = Math.cos(circumstances.d);
		
		double ans = (elements.m2 * t2) + (elements.m1 * circumstances.t) + elements.m0;
		// Only one subtraction is made, so mu is reduced into range only when the polynomial
		// overshoots 360 by less than one turn.
		if (ans >= 360) ans = ans - 360;
		
		circumstances.mu = ans * degreeToRadius;
		circumstances.dMu = ((2 * elements.m2 * circumstances.t) + elements.m1) * degreeToRadius;
		
		int type = circumstances.type;
		if ((-2 == type) || (0 == type) || (2 == type)) {
			circumstances.l1    = (elements.l12 * t2) + (elements.l11 * circumstances.t) + elements.l10;
			circumstances.dL1 = (2 * elements.l12 * circumstances.t) + elements.l11;	
		}
		if ((-1 == type) || (0 == type) || (1 == type)) {
			circumstances.l2    = (elements.l22 * t2) + (elements.l21 * circumstances.t) + elements.l20;
			circumstances.dL2 = (2 * elements.l22 * circumstances.t) + elements.l21;	
		}
		return circumstances;
	}
	
	/** 
	 * calculate the factor of observational circumstances, such as p, q, v'[deg], visibility, azimuth, altitude, m and magnitude 
	 */
	private void midObservational() {
		observational(mid);
		mid.m = Math.sqrt(mid.u * mid.u + mid.v * mid.v);
		// Magnitude is positive only when the observer lies inside the penumbra (m < l1'). getAll
		// uses this sign to decide whether any eclipse is present.
		mid.magnitude = (mid.l1Prim - mid.m) / (mid.l1Prim + mid.l2Prim);
		mid.moonOrSun = (mid.l1Prim - mid.l2Prim) / (mid.l1Prim + mid.l2Prim);
	}
	
	private Circumstances observational(Circumstances circumstances) {
		double l1Or2 = 1;
		// C2 and C3 of a total eclipse take the position angle from the opposite direction
		if (0 == circumstances.type) {
			l1Or2 = 1;
		} else {
			if (WeatherEnumEclipseType.SOLAR_TOTAL == mid.eclipseType) {
				if ((-1 == circumstances.type) || (1 == circumstances.type)) {
					l1Or2 = -1;
				}
			} else {
				l1Or2 = 1;
			}
		}
		// position angle P
		circumstances.p = Math.atan2((circumstances.u * l1Or2), (circumstances.v * l1Or2));
				
		// for Q
		double sinLat = Math.sin(obsConst.latitude);
		double cosLat = Math.cos(obsConst.latitude);
		
		// show the height of Moon/Sun, 0.00524 is the radius between the sun and horizon.
		// sin(x) = z, x = Arc sin(z)
		circumstances.alt = Math.asin((circumstances.sinD * sinLat + circumstances.cosD * cosLat * circumstances.cosH));
		
		// Q = atan(sin h/(tan φ * cos δ - sin δ * cos H)), when sin h/(tan φ * cos δ - sin δ * cos H) = sec
		// and x = Arc sec(sec) = sin(x)/cos(x), so the Q = Arc sin(sin h * cos φ / cos(alt))
		circumstances.q = Math.asin(circumstances.sinH * cosLat / Math.cos(circumstances.alt));
		
		// when η < 0, Q lies in the other quadrant.
		if (0 > circumstances.eta) {
			circumstances.q = Math.PI - circumstances.q;
		}
		// v' = p - q, it is equal to Degrees of the cusp from the vertical
		circumstances.vPrim =circumstances.p - circumstances.q;

		// azimuth of the Sun
		circumstances.azi = Math.atan2((-1*circumstances.sinH * circumstances.cosD), (circumstances.sinD * cosLat - circumstances.cosH *sinLat * circumstances.cosD));
		
		// -0.00524 rad is about -0.3°. This accounts for the Sun's semidiameter, so a limb just
		// touching the horizon still counts as above it.
		if (-0.00524 < circumstances.alt) {
			circumstances.visibility = ABOVE_HORIZON;
		} else {
			circumstances.visibility = BELOW_HORIZON;
		}
				
		return circumstances;
	}
	
	private void getC1C4(SolarEclipseList.EclipseElement elements){
		double n = Math.sqrt(mid.nSquare);
		// This is the standard contact-time offset τ = sqrt(1 - (Δ/L)²)·L/n. If |Δ| > l1' the sqrt
		// returns NaN, and the contact times become NaN too.
		double tmp = (mid.a * mid.v - mid.u * mid.b)/n/mid.l1Prim;
		tmp = Math.sqrt(1 - tmp * tmp) * mid.l1Prim / n;
		
		c1.t = mid.t - tmp;
		c4.t = mid.t + tmp;
		
		c1c4Iterate(elements, c1);
		c1c4Iterate(elements, c4);
	}
	
	private void c1c4Iterate(SolarEclipseList.EclipseElement elements, Circumstances circumstances) {
		circumstances = timeLocDependent(elements, circumstances);
		int sign = 1;
		// C1 (type -2) takes the earlier root and C4 takes the later one. The sign picks which
		// side of mid the refinement converges to.
		if (0 > circumstances.type) {
			sign = -1;
		}
		double tmp = 1.1;
		int iter = 0;
		
		while ((1e-6 < tmp || -1e-6 > tmp) && (50 > iter)) {
			double n = Math.sqrt(circumstances.nSquare);
			tmp = (circumstances.a * circumstances.v - circumstances.u * circumstances.b)/n/circumstances.l1Prim;
			tmp = sign * Math.sqrt(1 - tmp * tmp) * circumstances.l1Prim / n;
			tmp = ((circumstances.u * circumstances.a + circumstances.v * circumstances.b)/circumstances.nSquare) - tmp;
			circumstances.t = circumstances.t - tmp;
			circumstances = timeLocDependent(elements, circumstances);
			
			iter++;
		}
	}
	
	private void getC2C3(SolarEclipseList.EclipseElement elements){
		double n = Math.sqrt(mid.nSquare);
		double tmp = ((mid.a * mid.v) - (mid.u * mid.b))/n/mid.l2Prim;
		tmp = Math.sqrt(1 - tmp * tmp) * mid.l2Prim / n;
		// A negative l2' means a total eclipse. It flips the sign of the offset, so C2 still comes
		// before C3 in time.
		if (0 > mid.l2Prim) {
			c2.t = mid.t + tmp;
			c3.t = mid.t - tmp;
		} else {
			c2.t = mid.t - tmp;
			c3.t = mid.t + tmp;
		}
		c2c3Iterate(elements, c2);
		c2c3Iterate(elements, c3);
	}
	
	private Circumstances c2c3Iterate(SolarEclipseList.EclipseElement elements, Circumstances circumstances) {
		circumstances = timeLocDependent(elements, circumstances);
		int sign = 1;
		if (0 > circumstances.type) sign = -1;
		// The sign is flipped again for a total eclipse, to match the swapped starting times
		// chosen in getC2C3.
		if (0 > mid.l2Prim) sign = -sign;

		double tmp = 1.1;
		int iter = 0;

		while ((1e-6 < tmp || -1e-6 > tmp) && (50 > iter)) {			
			double n = Math.sqrt(circumstances.nSquare);
			tmp = ((circumstances.a * circumstances.v) - (circumstances.u * circumstances.b))/n/circumstances.l2Prim;
			tmp = sign * Math.sqrt(1 - tmp * tmp) * circumstances.l2Prim / n;
			tmp = ((circumstances.u * circumstances.a + circumstances.v * circumstances.b)/circumstances.nSquare) - tmp;
			circumstances.t = circumstances.t - tmp;
			circumstances = timeLocDependent(elements, circumstances);

			iter++;
		}
		return circumstances;
	}
	
	private Circumstances getSunset(SolarEclipseList.EclipseElement elements, Circumstances circumstances) {
		return getSunriset(elements, circumstances, 1);
	}
	
	private Circumstances getSunrise(SolarEclipseList.EclipseElement elements, Circumstances circumstances) {
		return getSunriset(elements, circumstances, -1);
	}
	
	private Circumstances getSunriset(SolarEclipseList.EclipseElement elements, Circumstances circumstances, double riset) {
		double diff = 1;
		int iter = 0;
		// Only 4 passes are allowed. If the Sun never reaches the horizon at this latitude, acos
		// gets an argument outside [-1, 1] and h0 becomes NaN.
		while (((1e-5 < diff) || ((-1e-5) > diff)) && (iter < 4)) {
			// H0 = Arc cos((sin h0 - sin φ * sin δ)/(cos φ * cos δ))
			double h0 = Math.acos((Math.sin(-0.00524) -
				(Math.sin(obsConst.latitude) * circumstances.sinD))/Math.cos(obsConst.latitude)/circumstances.cosD);
			// Delta = (riset * H0 - h) / dMu
			diff = ((riset * h0) - (circumstances.h))/circumstances.dMu;
			// keep diff within (-12, 12)
			while (12 <= diff) diff -= 24;
			while (-12 >= diff) diff += 24;
			// t = t + Delta
			circumstances.t = circumstances.t + diff;
			// recalculate
			circumstances = timeLocDependent(elements, circumstances);
			iter++;
		}
		return circumstances;
	}
	
	private GregorianCalendar getDate(SolarEclipseList.EclipseElement elements,Circumstances circumstances){
		int zoneOffset = obsConst.timeOffset;
		double jd = Math.floor(elements.julianDate - elements.t0/24);
		// the time equation is t = t + t0 - Δt - n(the time zone offset)
		double t = circumstances.t + elements.t0 - zoneOffset - ((elements.deltaT - 0.5)/3600);
		// adjust the day
		if (0 > t) {
			// before 0h, the date is the previous day
			jd = jd - 1;
		}
		if (24 <= t) {
			// at or after 24h, the date is the next day
			jd = jd + 1;
		}
		// 2299160.5 is the start of the Gregorian calendar. Dates from then on get the century
		// leap-year correction; earlier dates stay Julian.
		if (2.29916E06 <= jd) {
			double a = Math.floor((jd - 1867216.25)/36524.25);
			jd += 1 + a - Math.floor(a/4);
		}
		jd += 1525;
		// convert to GregorianCalendar
		double year = Math.floor((jd - 122.1)/365.25);
		double day = Math.floor(365.25 * year);
		double month = Math.floor((jd - day)/30.6001);
		day = jd - day - Math.floor(30.6001 * month);
		// The month comes out as 4..15 counted from March; this maps it back to 1..12. Year
		// 4716/4715 undoes the epoch offset in the same way.
		if (13.5 > month) {
			month -= 1;
		} else {
			month -= 13;
		}
		if (2.5 < month) {
			year -= 4716;
		} else {
			year -= 4715;
		}
		// GregorianCalendar months are 0-based, so 1 is subtracted. The day is truncated to an
		// int, which drops the fraction of the day.
		return new GregorianCalendar((int) year, (int) month-1, (int) day);
    }
	
	/**
	 * The observer constant uses to record the constant data member of observer.
	 */
	private class ObserverConstant{
		double latitude;
		double longitude;
		double altitude;
		int timeOffset;
		double sinRho;
		double cosRho;
		
		public ObserverConstant(double latitude, double longitude) {
			this.latitude = latitude * degreeToRadius;
			this.longitude = longitude * degreeToRadius;

			this.altitude = 0;			
		}
	}
	
	/**
	 * This class records the data at one of the circumstances(c1, c2, mid, c3, c4).
	 */
	private class Circumstances {
		double t;
		double x;
		double y;
		
		/** declination */
		double d;
		
		double sinD;
		double cosD;
		
		/** the Greenwich hour angle */
		double mu;
		
		/** l1 */
		double l1;
		
		/** l2 */
		double l2;
		
		/** x' */
		double dX;
		
		/** y' */
		double dY;
		
		/** d' */
		double dD;
		
		/** μ' */
		double dMu;
		
		/** l1' */
		double dL1;
		
		/** l2' */
		double dL2;
		
		/** the hour angle */
		double h;
		
		double sinH;
		double cosH;
		
		/** position of the observer here */ 
		double xi;
		
		double eta;
		double zEta;
		
		/** ξ' */
		double dXi;
		
		/** η' */
		double dEta;
		
		/** x-ξ */
		double u;
		
		/** y-η */
		double v;
		
		/** x' - ξ' */
		double a;
		
		/** y' - η' */
		double b;
		
		/** L1 - z * tan(f1) */
		double l1Prim;
		
		/** L2 - z * tan(f2) */
		double l2Prim;
		
		/** a^2 + b^2 */
		double nSquare;
		
		/** position angle */
		double p;
		
		/** parallactic angle */
		double q;
		
		/** altitude */
		double alt;
		
		/** angle from vertially up to the cusp */
		double vPrim;
		
		/** Azimuth */
		double azi;
		
		/** The distance between the Moon and the Sun, unit is the radius of the Sun */
		double m;
		
		/** The magnitude between the Moon and the Sun if it's partial eclipse. */
		double magnitude;
		
		/** The magnitude of the Moon in comparision with the Sun in total or annular eclipse */
		double moonOrSun;

		WeatherEnumEclipseType eclipseType;
		
		/**
		 * one of ABOVE_HORIZON, BELOW_HORIZON, SUNRISE, SUNSET and BELOW_HORIZON_DISREGARD.
		 */
		short visibility;
		
		/** type of the circumstance(0 = mid, -1 = C2, -2 = C1, 1 = C3, 2 = C4). */
		final int type; 
	
		public Circumstances(int type) {
			this.type = type;
		}

		/**
		 * Everything except type is copied, so the target keeps its own C1..C4 role while taking
		 * the source's time and geometry.
		 */
		public void copyCircumstances(Circumstances dataFrom) {
			this.t = dataFrom.t;
			this.x = dataFrom.x;
			this.y = dataFrom.y;
			this.d = dataFrom.d;
			this.sinD = dataFrom.sinD;
			this.cosD = dataFrom.cosD;
			this.mu = dataFrom.mu;
			this.l1 = dataFrom.l1;
			this.l2 = dataFrom.l2;
			this.dX = dataFrom.dX;
			this.dY = dataFrom.dY;
			this.dD = dataFrom.dD;
			this.dMu = dataFrom.dMu;
			this.dL1 = dataFrom.dL1;
			this.dL2 = dataFrom.dL2;
			this.h = dataFrom.h;
			this.sinH = dataFrom.sinH;
			this.cosH = dataFrom.cosH;
			this.xi = dataFrom.xi;
			this.eta = dataFrom.eta;
			this.zEta = dataFrom.zEta;
			this.dXi = dataFrom.dXi;
			this.dEta = dataFrom.dEta;
			this.u = dataFrom.u;
			this.v = dataFrom.v;
			this.a = dataFrom.a;
			this.b = dataFrom.b;
			this.l1Prim = dataFrom.l1Prim;
			this.l2Prim = dataFrom.l2Prim;
			this.nSquare = dataFrom.nSquare;
			this.p = dataFrom.p;
			this.q = dataFrom.q;
			this.alt = dataFrom.alt;
			this.vPrim = dataFrom.vPrim;
			this.azi = dataFrom.azi;
			this.m = dataFrom.m;
			this.magnitude = dataFrom.magnitude;
			this.moonOrSun = dataFrom.moonOrSun;
			this.eclipseType = dataFrom.eclipseType;
			this.visibility = dataFrom.visibility;
		}
	};
}

/*
 * Finds whether an eclipse falls on the observer's current date and, if so, its kind and
 * visibility. The solar list is consulted first and the lunar list only when the solar list has no
 * entry, so a solar match always wins. The matching element goes to a fresh calculator. Null comes
 * back when neither list matches or the calculator rejects the date.
 */
package com.galdador.android.widget.digitalclock2.eclipse;

import android.content.Context;

import com.galdador.android.widget.digitalclock2.eclipse.lunar.LunarEclipseCalcultor;
import com.galdador.android.widget.digitalclock2.eclipse.lunar.LunarEclipseList;
import com.galdador.android.widget.digitalclock2.eclipse.solar.SolarEclipseCalcultor;
import com.galdador.android.widget.digitalclock2.eclipse.solar.SolarEclipseList;

import java.util.Calendar;
import java.util.TimeZone;

public class WeatherEclipseCalcultor {

	public static EclipsePeriod getEclipse(Context context, double latitude,
            double longitude, TimeZone timezone) {
        // The same Calendar in the observer's zone is passed to both lookups, and the lunar lookup
        // advances it by one day when today has no entry.
        Calendar c = Calendar.getInstance(timezone);
        SolarEclipseList.EclipseElement e = SolarEclipseList.getInstance(context).getTodayEclipseElement(c);
        EclipsePeriod result = null;
        if (null != e) {
            SolarEclipseCalcultor calc = new SolarEclipseCalcultor();
            result = calc.getEclipse(latitude, longitude, timezone, c, e);
        } else {
            LunarEclipseList.EclipseElement l = LunarEclipseList
                    .getInstance(context).getTodayEclipseElement(c);
            if (null != l) {
                LunarEclipseCalcultor calc = new LunarEclipseCalcultor();
                result = calc.getEclipse(latitude, longitude, timezone, c, l);
            }
        }
        return result;
    }

    public static class EclipsePeriod {

        private WeatherEnumEclipseType type;
        private short visibility;

        public EclipsePeriod(WeatherEnumEclipseType type, short visibility) {
            this.type = type;
            this.visibility = visibility;
        }

        public WeatherEnumEclipseType getType() {
            return type;
        }

        public short getVisibility() {
            return visibility;
        }

    }

}

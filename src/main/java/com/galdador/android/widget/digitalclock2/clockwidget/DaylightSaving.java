/*
 * Returns the localized daylight-saving label when the default time zone is in daylight time at
 * the calendar's instant, and an empty string otherwise.
 */
package com.galdador.android.widget.digitalclock2.clockwidget;

import android.content.Context;

import com.galdador.android.widget.digitalclock2.R;

import java.util.Calendar;
import java.util.TimeZone;

public class DaylightSaving {
	
	public static String check(Context context, Calendar cal) {
		String dst = "";
		TimeZone currZone = TimeZone.getDefault();
		if (currZone.inDaylightTime(cal.getTime())) {
			dst = context.getString(R.string.daylight_today);
		}
		return dst;
	}
}

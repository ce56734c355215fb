package com.galdador.android.widget.digitalclock2;

import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Calendar;

/**
 * One alarm of the alarm clock's provider, as DigitalAppWidgetUpdateService reads it to show
 * whether an alarm is set.
 */
public final class Alarm {

	public static class Columns implements BaseColumns {
		public static final Uri CONTENT_URI = Uri.parse("content://com.android.deskclock/alarm");

		public static final String HOUR = "hour";
		public static final String MINUTES = "minutes";
		public static final String DAYS_OF_WEEK = "daysofweek";
		public static final String ALARM_TIME = "alarmtime";

		/** The order of these columns is the order the Alarm(Cursor) constructor reads them in. */
		static final String[] ALARM_QUERY_COLUMNS = { _ID, HOUR, MINUTES, DAYS_OF_WEEK, ALARM_TIME };
	}

	public int id;
	public int hour;
	public int minutes;
	public DaysOfWeek daysOfWeek;
	/** The next time the alarm goes off; 0 for a repeating alarm. */
	public long time;

	public Alarm(Cursor c) {
		id = c.getInt(0);
		hour = c.getInt(1);
		minutes = c.getInt(2);
		daysOfWeek = new DaysOfWeek(c.getInt(3));
		time = c.getLong(4);
	}

	/**
	 * The days an alarm repeats on, one bit a day: bit 0 is Monday and bit 6 is Sunday.
	 */
	static final class DaysOfWeek {
		private final int mDays;

		DaysOfWeek(int days) {
			mDays = days;
		}

		private boolean isSet(int day) {
			// > 0 works because only bits 0 to 6 are tested.
			return (mDays & (1 << day)) > 0;
		}

		/** Days from c to the next day the alarm repeats on, 0 for c's own day; -1 if it does not repeat. */
		int getNextAlarm(Calendar c) {
			if (mDays == 0) {
				return -1;
			}
			// Calendar counts SUNDAY=1 to SATURDAY=7. (d + 5) % 7 maps Monday (2) to 0 and Sunday
			// (1) to 6.
			int today = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			int dayCount = 0;
			// Bounded at 7 checks. Returns 7 when mDays is nonzero but has none of bits 0 to 6
			// set.
			while (dayCount < 7 && !isSet((today + dayCount) % 7)) {
				dayCount++;
			}
			return dayCount;
		}

		boolean isRepeatSet() {
			return mDays != 0;
		}
	}
}

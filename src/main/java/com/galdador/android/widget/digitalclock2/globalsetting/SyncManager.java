/*
 * Schedules a repeating weather-update broadcast for each widget through AlarmManager. One shared
 * instance keeps a map from widget id to its PendingIntent, so setAlarm cancels a widget's
 * previous alarm before scheduling and removeAlarm can cancel it later. The AlarmManager is
 * fetched lazily from the first context passed in.
 */
package com.galdador.android.widget.digitalclock2.globalsetting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;

import com.drarevan.widget.digitalclock.DigitalAppWidgetProvider;
import com.galdador.android.widget.digitalclock2.debug.LLog;
import com.galdador.android.widget.digitalclock2.utils.SysInfoProvider;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

public class SyncManager {
	private static SyncManager mInstance = null;
	/**
	 * Keyed by widget id; an entry is added only when an alarm was actually scheduled.
	 */
	private Hashtable<Integer, PendingIntent> idToPendingIntent = null;
	private AlarmManager alarmManager = null;

	private SyncManager() {
		idToPendingIntent = new Hashtable<Integer, PendingIntent>();
	}

	public static SyncManager getInstance() {
		if (mInstance == null) {
			synchronized (SyncManager.class) {
				mInstance = new SyncManager();
			}
		}
		return mInstance;
	}

	public synchronized void setAlarm(Context context, int appWidgetId,
			long interval) {
		checkAlarmManager(context);

		LLog.log("setAlarm::" + appWidgetId);
		Integer widgetId = appWidgetId;

		PendingIntent oldPendingIntent = idToPendingIntent.get(widgetId);
		if (oldPendingIntent != null) {
			alarmManager.cancel(oldPendingIntent);
		}

		// An interval of 0 only cancels the existing alarm and schedules nothing.
		if (0 != interval) {
			PendingIntent pendingIntent = SysInfoProvider.getBroadcastIntent(
					context, DigitalAppWidgetProvider.UPDATE_WEATHER,
					AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

			if (alarmManager == null) {
				LLog.log("can not get alarm Manager");
			} else {
				// RTC alarms follow wall-clock time and do not wake the device; the first run is
				// aligned by getStartTime.
				alarmManager.setRepeating(AlarmManager.RTC, getStartTime(
						interval), interval, pendingIntent);
				idToPendingIntent.put(widgetId, pendingIntent);
			}
		}
	}

	public synchronized void removeAlarm(Context context, int appWidgetId) {
		checkAlarmManager(context);

		Integer widgetId = appWidgetId;
		if (idToPendingIntent.containsKey(appWidgetId)) {
			PendingIntent oldPendingIntent = idToPendingIntent.get(widgetId);
			if (oldPendingIntent != null) {
				alarmManager.cancel(oldPendingIntent);
			}

			idToPendingIntent.remove(widgetId);
		}
	}

	private synchronized void checkAlarmManager(Context context) {
		if (alarmManager == null) {
			alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
		}
	}

	private long getStartTime(long interval) {
		Calendar cal = Calendar.getInstance();

		int hr;
		// daily syncs start at next midnight, others at the next multiple of the interval's hours
		if (86400000L == interval) {
			cal.add(Calendar.DAY_OF_YEAR, 1);
			hr = 0;
		} else {
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int offset = (int) (interval / 3600000L);

			// Rounds up to the next multiple of offset, always strictly later: hour 14 with a
			// three-hour interval gives 14 + 3 - 2 = 15, and hour 22 with twelve hours gives 24,
			// which the lenient GregorianCalendar rolls to 00:00 the next day.
			hr = hour + offset - hour % offset;
		}

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DATE);

		// Minutes and seconds are zero, so the alarm starts exactly on the hour.
		GregorianCalendar nextAlarm = new GregorianCalendar(year, month, day,
				hr, 0);
		LLog.log(String.format("%tc", nextAlarm));
		return nextAlarm.getTimeInMillis();
	}
}

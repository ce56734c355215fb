/*
 * Schedules a CHECK_SERVICE broadcast at the start of the next wall-clock minute through
 * AlarmManager and can cancel it again. getInstance hands out one shared object; either method
 * fetches the AlarmManager lazily and the first setAlarm builds the PendingIntent, and both are
 * reused afterwards.
 */
package com.galdador.android.widget.digitalclock2.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drarevan.widget.digitalclock.DigitalAppWidgetProvider;
import com.galdador.android.widget.digitalclock2.debug.LLog;

public class ServiceCheck {


    private static ServiceCheck mInstance;

    public static ServiceCheck getInstance() {

        if (mInstance == null) {
            synchronized (ServiceCheck.class) {
                mInstance = new ServiceCheck();
            }
        }
        return mInstance;
    }

    private AlarmManager alarmManager = null;
    private PendingIntent pendingIntent = null;

    public synchronized void setAlarm(final Context context) {

        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                return;
            }
        }

        if (pendingIntent == null) {
            Intent access = new Intent(DigitalAppWidgetProvider.CHECK_SERVICE);
            // Request code 0 with FLAG_UPDATE_CURRENT yields the same pending broadcast each time,
            // so a new alarm replaces the earlier one instead of adding another.
            pendingIntent = PendingIntent.getBroadcast(context, 0, access, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        final long now = System.currentTimeMillis();
        // Rounds up to the next minute boundary: for now = 125500 ms, now + 60000 = 185500, minus
        // 185500 % 60000 = 5500 gives 180000; at an exact boundary the result is a full minute
        // ahead.
        final long nextMinuteRollover = (now + 60 * 1000) -
                (now + 60 * 1000) % (60 * 1000);

        LLog.record("ServiceCheck::setAlarm", "nextMinuteRollover: " + nextMinuteRollover);
        // On API 19 and later setExact fires once at the boundary; earlier versions use
        // setRepeating, which fires every minute from then on.
        if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC, nextMinuteRollover, pendingIntent);
        } else {
            alarmManager.setRepeating(AlarmManager.RTC,
                nextMinuteRollover, 60 * 1000, pendingIntent);
        }
    }

    public synchronized void removeAlarm(final Context context) {

        if (alarmManager == null) {
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if(alarmManager == null) {
                return;
            }
        }

        // Only an intent built by setAlarm on this object can be cancelled; if setAlarm never ran,
        // nothing is cancelled.
        if(pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
        }
    }
}

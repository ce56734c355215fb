package com.galdador.android.widget.digitalclock2.host;

import android.app.Application;
import android.content.Context;

import org.robolectric.util.ReflectionHelpers;

import java.util.Collection;
import java.util.Map;
import java.util.Timer;
import java.util.TimeZone;

/**
 * The application object of the host (robolectric.properties). On a device each start of the app
 * is a new process; Robolectric keeps the app's classes loaded from one test to the next, so the
 * app's process-wide state is set back to its start values here, before its providers are created.
 */
public class HostApplication extends Application {

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		ReflectionHelpers.setStaticField(appClass("utils.LocalDBHelper"), "mInstance", null);
		ReflectionHelpers.setStaticField(appClass("net.WeatherNetWorkPosition"), "instance", null);
		ReflectionHelpers.setStaticField(appClass("net.WeatherNetWorkPosition"), "isUpdating", false);
		// Singletons that other classes keep in static fields lose only what they hold.
		Object sync = ReflectionHelpers.getStaticField(appClass("globalsetting.SyncManager"), "mInstance");
		if (sync != null) {
			ReflectionHelpers.setField(sync, "alarmManager", null);
			((Map<?, ?>) ReflectionHelpers.getField(sync, "idToPendingIntent")).clear();
		}
		Object check = ReflectionHelpers.getStaticField(appClass("utils.ServiceCheck"), "mInstance");
		if (check != null) {
			ReflectionHelpers.setField(check, "alarmManager", null);
			ReflectionHelpers.setField(check, "pendingIntent", null);
		}
		Object info = ReflectionHelpers.getStaticField(appClass("clockwidget.ClockWeatherWidgetInfo"), "mInstance");
		if (info != null) {
			for (String table : new String[] { "weatherBackground", "weatherIconTable" }) {
				((Map<?, ?>) ReflectionHelpers.getField(info, table)).clear();
			}
			((Collection<?>) ReflectionHelpers.getField(info, "peddingUpdate")).clear();
		}
		ReflectionHelpers.setStaticField(appClass("clockwidget.ClockWeatherWidgetInfo"), "defTz", TimeZone.getDefault());
		for (Timer timer : ReflectionHelpers.<Map<Integer, Timer>>getStaticField(appClass("net.WeatherInfoUpdater"), "timerTable").values()) {
			timer.cancel();
		}
		ReflectionHelpers.<Map<?, ?>>getStaticField(appClass("net.WeatherInfoUpdater"), "timerTable").clear();
		ReflectionHelpers.<Collection<?>>getStaticField(appClass("net.WeatherInfoUpdater"), "workUrl").clear();
		ReflectionHelpers.<Collection<?>>getStaticField(appClass("net.CityListFinder"), "workUrl").clear();
		ReflectionHelpers.setStaticField(com.drarevan.widget.digitalclock.DigitalAppWidgetProvider.class, "preOnUpdate", -1L);
		ReflectionHelpers.setStaticField(appClass("utils.SysInfoProvider"), "SCREEN_ON", true);
		ReflectionHelpers.setStaticField(appClass("utils.SysInfoProvider"), "CURRENT_COUNTRY_CODE", "");
		ReflectionHelpers.setStaticField(appClass("DigitalAppWidgetProvider"), "actionType", null);
		ReflectionHelpers.setStaticField(appClass("DigitalAppWidgetProviderSmall"), "reBoot", true);
	}

	private static Class<?> appClass(String name) {
		try {
			return Class.forName("com.galdador.android.widget.digitalclock2." + name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}

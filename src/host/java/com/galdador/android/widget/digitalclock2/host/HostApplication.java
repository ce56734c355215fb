package com.galdador.android.widget.digitalclock2.host;

import android.app.Application;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.android.deskclock.AlarmProvider;
import com.galdador.android.widget.weather2.CityProvider;
import com.galdador.android.widget.weather2.CompanionProvider;
import com.galdador.android.widget.weather2.PreferenceCityProvider;

import standin.FeedServer;

import org.robolectric.Robolectric;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Collection;
import java.util.Map;
import java.util.Timer;

/**
 * The application object of the host (robolectric.properties), set up before the app's own
 * providers are created. It installs what the device holds beside the app: the stand-ins of stubs/
 * (the companion weather app, the alarm clock's provider, the weather feed reached through the
 * JVM's HTTP proxy setting). On a device each start of the app is a new process; Robolectric keeps
 * the app's classes loaded from one test to the next, so the app's process-wide state is set back
 * to its start values here.
 */
public class HostApplication extends Application {

	private static final String WEATHER2 = "com.galdador.android.widget.weather2";

	/** Points the weather feed's host names at the feed stand-in, or at a closed port. */
	static void reachFeed(boolean reachable) {
		int port = FeedServer.get().port();
		if (!reachable) {
			// The port of a socket that has just been closed, so connections to it are refused.
			try (ServerSocket closed = new ServerSocket(0)) {
				port = closed.getLocalPort();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		// These properties are JVM-wide. Every plain http connection goes through this proxy
		// whatever host it names; https URLs are not covered.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// The device's XML parser is namespace-aware; the JDK's is only when asked.
		System.setProperty("javax.xml.parsers.SAXParserFactory", NamespaceAwareSAXParserFactory.class.getName());
		// Each test starts with the feed reachable.
		reachFeed(true);
		// The authority must match the one the app queries, as in Alarm.Columns.CONTENT_URI.
		Robolectric.setupContentProvider(AlarmProvider.class, "com.android.deskclock");
		Robolectric.setupContentProvider(CityProvider.class, WEATHER2 + ".city");
		Robolectric.setupContentProvider(PreferenceCityProvider.class, WEATHER2 + ".preferencecity");
		Robolectric.setupContentProvider(CompanionProvider.Recent.class, WEATHER2 + ".citylistrecentprovider");
		Robolectric.setupContentProvider(CompanionProvider.Local.class, WEATHER2 + ".citylistlocalprovider");
		Robolectric.setupContentProvider(CompanionProvider.Forecast.class, WEATHER2 + ".weatherforecastprovider");
		PackageInfo weather2 = new PackageInfo();
		weather2.packageName = WEATHER2;
		weather2.versionCode = 32;
		weather2.applicationInfo = new ApplicationInfo();
		weather2.applicationInfo.packageName = WEATHER2;
		// Installed so the package manager finds the companion weather app.
		shadowOf(base.getPackageManager()).installPackage(weather2);

		// With these cleared, the next getInstance or first use builds fresh state.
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
		// Timers are cancelled before the table is cleared, so their threads do not run on into
		// the next test.
		for (Timer timer : ReflectionHelpers.<Map<Integer, Timer>>getStaticField(appClass("net.WeatherInfoUpdater"), "timerTable").values()) {
			timer.cancel();
		}
		ReflectionHelpers.<Map<?, ?>>getStaticField(appClass("net.WeatherInfoUpdater"), "timerTable").clear();
		ReflectionHelpers.<Collection<?>>getStaticField(appClass("net.WeatherInfoUpdater"), "workUrl").clear();
		ReflectionHelpers.<Collection<?>>getStaticField(appClass("net.CityListFinder"), "workUrl").clear();
		// This is the com.drarevan provider, a different class from the digitalclock2
		// DigitalAppWidgetProvider reset below.
		ReflectionHelpers.setStaticField(com.drarevan.widget.digitalclock.DigitalAppWidgetProvider.class, "preOnUpdate", -1L);
		ReflectionHelpers.setStaticField(appClass("utils.SysInfoProvider"), "SCREEN_ON", true);
		ReflectionHelpers.setStaticField(appClass("utils.SysInfoProvider"), "CURRENT_COUNTRY_CODE", "");
		ReflectionHelpers.setStaticField(appClass("DigitalAppWidgetProvider"), "actionType", null);
		ReflectionHelpers.setStaticField(appClass("DigitalAppWidgetProviderSmall"), "reBoot", true);
	}

	/**
	 * Names are relative to the app's package; a missing class fails the setup.
	 */
	private static Class<?> appClass(String name) {
		try {
			return Class.forName("com.galdador.android.widget.digitalclock2." + name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}

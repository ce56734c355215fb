package com.galdador.android.widget.digitalclock2.host;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdador.android.widget.digitalclock2.AddCityActivity;
import com.galdador.android.widget.digitalclock2.DigitalAppWidgetProvider;
import com.galdador.android.widget.digitalclock2.DigitalAppWidgetProviderSmall;
import com.galdador.android.widget.digitalclock2.R;
import com.galdador.android.widget.digitalclock2.SelectCityActivity;
import com.galdador.android.widget.digitalclock2.Settings;
import com.galdador.android.widget.digitalclock2.ZoneList;
import com.galdador.android.widget.digitalclock2.globalsetting.CityPickerPreferenceScreen;
import com.galdador.android.widget.digitalclock2.globalsetting.ClockSettings;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CityData;

import java.time.Instant;

/**
 * Starts the app in its host: places a large and a small digital clock widget and a clock-weather
 * widget, runs each through its configure flow with the time zone and city given as -Dzone and
 * -Dcity, and prints what each widget shows. Run with: mvn -q test -Dtest=Start -Dzone=Tokyo -Dcity=Paris
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		// Robolectric's clock starts at its own fixed time; this makes the clocks show the
		// present.
		SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
		// Matched against the zone names listed, ignoring case.
		String zone = System.getProperty("zone", "System time zone");
		String city = System.getProperty("city", "London");
		Host host = new Host();

		int large = host.placeWidget(DigitalAppWidgetProvider.class);
		// Works on the ZoneList that placeWidget left on top.
		configure(host, zone, city);
		int small = host.placeWidget(DigitalAppWidgetProviderSmall.class);
		configure(host, zone, city);

		// Waits up to 15 s for the app's threads from the first two widgets; a timeout is ignored.
		host.settle(15000);
		int clock = host.placeWidget(com.drarevan.widget.digitalclock.DigitalAppWidgetProvider.class);
		configureClockWeather(host, city);
		host.settle(15000);
		// The temperature shows "--" until weather arrives. After 10 s whatever is shown gets
		// printed.
		host.await(() -> !((TextView) host.find(clock, R.id.lbl_curr_temperature)).getText().toString().startsWith("--"), 10000);

		System.out.println("Large digital clock widget " + large + ":\n" + host.describe(large));
		System.out.println("Small digital clock widget " + small + ":\n" + host.describe(small));
		System.out.println("Clock-weather widget " + clock + ":\n" + host.describe(clock));
	}

	/**
	 * The clock-weather widget's configure flow: the city among the recent ones, or else the
	 * current location, which the device then finds at that city (or London); Settings' Done.
	 */
	static void configureClockWeather(Host host, String city) {
		CityPickerPreferenceScreen picker = host.top();
		boolean located = false;
		try {
			// Throws when the city is not among the recent ones.
			host.clickRow((ListView) picker.findViewById(R.id.list_city), city);
		} catch (IllegalArgumentException notRecent) {
			host.click(picker.findViewById(R.id.btn_location));
			located = true;
		}
		ClockSettings settings = host.top();
		// Clicking a menu item does not run the system, hence the drain.
		shadowOf(settings).clickMenuItem(R.id.setting_done);
		host.drain();
		if (located) {
			CityData here = CityData.all().get(0);
			for (CityData known : CityData.all()) {
				if (known.names[0].equalsIgnoreCase(city)) {
					here = known;
				}
			}
			Location fix = new Location(LocationManager.NETWORK_PROVIDER);
			fix.setLatitude(here.latitude);
			fix.setLongitude(here.longitude);
			LocationManager locations = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
			// A location simulated before the app registers its listener would not reach it.
			host.await(() -> !shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty(), 5000);
			shadowOf(locations).simulateLocation(fix);
		}
	}

	/**
	 * The configure flow: the zone in ZoneList, the city among the recent ones or else added from
	 * the city list or the feed's search, Settings' Done.
	 */
	public static void configure(Host host, String zone, String city) {
		ZoneList zones = host.top();
		host.clickRow((ListView) zones.findViewById(R.id.zonelist), zone);
		SelectCityActivity cities = host.top();
		try {
			host.clickRow(cities.getListView(), city);
		} catch (IllegalArgumentException notRecent) {
			host.click(cities.findViewById(R.id.btn_add));
			AddCityActivity add = host.top();
			((EditText) add.findViewById(R.id.CityNameEditText)).setText(city);
			// Not in the city list: the search button asks the weather feed.
			if (!host.await(() -> add.getListView().getAdapter().getCount() > 0, 3000)) {
				host.click(add.findViewById(R.id.searchButton));
				host.await(() -> add.getListView().getAdapter().getCount() > 0, 10000);
			}
			// Throws when neither the list nor the search shows the city.
			host.clickRow(add.getListView(), city);
		}
		Settings settings = host.top();
		host.click(settings.findViewById(R.id.btn_done));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog may be left over from an earlier flow; it is only clicked while
		// showing.
		if (confirm != null && confirm.isShowing()) {
			host.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		}
	}
}

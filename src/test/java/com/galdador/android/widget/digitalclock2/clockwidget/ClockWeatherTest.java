/*
 * Tests the clock-weather widget and its exchange with a companion weather app: refresh and its
 * error notification, scheduled updates paused while the screen is off, the current-location
 * lookup and its timeout, the city picker, incoming broadcasts, and the parser and unit rules.
 * setUp waits until the widget has copied the companion's recent cities, because placing a widget
 * picks from that list. Results are read back through Host: labels, the first image of each
 * weather layer, the error icon, stored per-widget preferences and the broadcasts the app sent.
 */
package com.galdador.android.widget.digitalclock2.clockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.drarevan.widget.digitalclock.DigitalAppWidgetProvider;
import com.galdador.android.widget.digitalclock2.R;
import com.galdador.android.widget.digitalclock2.globalsetting.CityPickerPreferenceScreen;
import com.galdador.android.widget.digitalclock2.globalsetting.ClockPreference;
import com.galdador.android.widget.digitalclock2.globalsetting.ClockSettings;
import com.galdador.android.widget.digitalclock2.host.Host;
import com.galdador.android.widget.digitalclock2.net.WidgetWeatherParser;
import com.galdador.android.widget.digitalclock2.utils.UnitConverter;
import com.galdador.android.widget.digitalclock2.utils.WeatherDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.StringReader;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The clock-weather widget's weather and the companion weather app (jobs C6, C7). */
@RunWith(RobolectricTestRunner.class)
public class ClockWeatherTest {

	Host host;
	/**
	 * Reads the strings stored for a widget under a key prefix plus that widget's id.
	 */
	ClockPreference pref = ClockPreference.getInstance();

	@Before
	public void setUp() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Unlike the digital clock tests, this setUp sets no clock instant, only the zone.
		host = new Host();
		// On its first start the widget copies the companion app's recent cities.
		assertTrue(host.await(() -> count(WeatherDB.CityListRecentProvider.CONTENT_URI) > 0, 10000));
	}

	int count(android.net.Uri uri) {
		Cursor c = host.app.getContentResolver().query(uri, null, null, null, null);
		// A null cursor counts as zero rows, and any cursor that was opened is closed before
		// returning.
		int n = c == null ? 0 : c.getCount();
		if (c != null) {
			c.close();
		}
		return n;
	}

	/** Places a widget on one of the recent cities. */
	int placeOnRecentCity(String city) {
		int id = host.placeWidget(DigitalAppWidgetProvider.class);
		CityPickerPreferenceScreen picker = host.top();
		// Clicking a city in the picker opens ClockSettings, and its Done menu item completes
		// placement.
		host.clickRow((ListView) picker.findViewById(R.id.list_city), city);
		shadowOf((ClockSettings) host.top()).clickMenuItem(R.id.setting_done);
		// drain runs the work queued by Done before the caller checks the widget.
		host.drain();
		return id;
	}



	/** What the widget shows of the weather: place, temperatures, sky and weather layers. */
	String weather(int id) {
		// Joins the place with the current, high and low temperatures, then appends one drawable
		// name per non-empty layer.
		StringBuilder shown = new StringBuilder(host.text(id, R.id.lbl_location) + " " + host.text(id, R.id.lbl_curr_temperature)
				+ " " + host.text(id, R.id.lbl_high_temperature) + " " + host.text(id, R.id.lbl_low_temperature));
		for (int layer : new int[] { R.id.weather_image_layer_bg, R.id.weather_image_layer_0, R.id.weather_image_layer_1,
				R.id.weather_image_layer_2 }) {
			android.view.ViewGroup group = host.find(id, layer);
			// Empty layers are skipped, so the string holds only as many image names as the widget
			// drew.
			if (group.getChildCount() > 0) {
				shown.append(" ").append(host.drawableName((ImageView) group.getChildAt(0).findViewById(R.id.display_image)));
			}
		}
		return shown.toString();
	}

	boolean failed(int id) {
		return host.find(id, R.id.ic_update_error).getVisibility() == View.VISIBLE;
	}

	@Test
	public void manualRefreshFetchesOrPostsTheNetworkError() {
		host.network(false);
		int id = placeOnRecentCity("London");
		// Placed offline, the widget marks itself failed and shows no temperature.
		assertTrue(host.await(() -> failed(id), 10000));
		assertEquals("--°C", host.text(id, R.id.lbl_curr_temperature));

		// A manual refresh while offline posts a notification titled with the no-network text, and
		// the widget stays failed.
		host.click(host.find(id, R.id.btn_update));
		NotificationManager notifications = (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification error = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(host.app.getString(R.string.weather_no_network_connection_title),
				shadowOf(error).getContentTitle().toString());
		assertTrue(failed(id));

		host.network(true);
		// Back online, a refresh draws London: 48, 52 and 42°F round to 9, 11 and 6°C. The error
		// icon and the notification are both cleared.
		host.click(host.find(id, R.id.btn_update));
		// London: icon 7, 48°F now, 52°F and 42°F today; a cloud over a dark sky.
		assertTrue(host.await(() -> weather(id).equals("London 9°C 11°C 6°C dark_sky cloud_06"), 10000));
		assertFalse(failed(id));
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		// The widget's city goes back to the companion app.
		assertTrue(sentCity("com.drarevan.clock.WEATHER_UPDATE", "cityId:1"));
	}

	/** Whether the app broadcast the action for the city. */
	private boolean sentCity(String action, String cityId) {
		// Scans every broadcast the app has sent and matches both the action and the city-id
		// extra.
		for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
			if (action.equals(sent.getAction()) && cityId.equals(sent.getStringExtra("com.drarevan.widget.cityid"))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void scheduledUpdateWaitsWhileTheScreenIsOff() throws Exception {
		host.network(false);
		int id = placeOnRecentCity("Tokyo");
		host.settle(10000);
		host.network(true);
		// With the screen off, firing the weather alarm fetches nothing and schedules no next
		// alarm.
		host.send(new Intent(Intent.ACTION_SCREEN_OFF));
		ClockWidgetTest.alarm(host, DigitalAppWidgetProvider.UPDATE_WEATHER).operation.send();
		host.settle(5000);
		assertEquals("--°C", host.text(id, R.id.lbl_curr_temperature));
		assertNull(ClockWidgetTest.alarm(host, DigitalAppWidgetProvider.UPDATE_WEATHER));

		// Turning the screen on runs the postponed fetch (Tokyo's 61°F shows as 16°C) and
		// schedules the alarm again.
		host.send(new Intent(Intent.ACTION_SCREEN_ON));
		// Tokyo: icon 1, 61°F; the sun, raised, over a blue sky.
		assertTrue(host.await(() -> weather(id).startsWith("Tokyo 16°C"), 10000));
		assertNotNull(ClockWidgetTest.alarm(host, DigitalAppWidgetProvider.UPDATE_WEATHER));
	}

	@Test
	public void currentLocationFindsItsCityByTheNetworkFix() {
		int id = ClockWidgetTest.placeOnCurrentLocation(host);
		LocationManager locations = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
		// The fix is sent only once a network-provider listener exists.
		assertTrue(host.await(() -> !shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty(), 5000));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(48.8);
		fix.setLongitude(2.3);
		shadowOf(locations).simulateLocation(fix);

		// Paris: icon 12, 52°F, 54°F and 43°F; fresh weather animates its layers: two falling rains,
		// the rain and the cloud (not read here) over a dark sky.
		String expected = "Paris 11°C 12°C 6°C dark_sky rain_thin rain_thin rain_thin";
		host.await(() -> weather(id).equals(expected), 10000);
		assertEquals(expected, weather(id));
		// The city found for the fix is stored for the widget as a negative, dynamic id.
		assertEquals("cityId:-2", pref.getPreferenceString(host.app, id, "display_city_id_", ""));
	}

	@Test
	public void noFixIn45SecondsMarksTheWidgetFailed() {
		int id = ClockWidgetTest.placeOnCurrentLocation(host);
		assertFalse(failed(id));
		// The 50-second wait gives the widget's 45-second limit time to pass and mark the widget
		// failed.
		assertTrue(host.await(() -> failed(id), 50000));
	}

	@Test
	public void pickerListsTheCompanionsCitiesAsYouType() {
		int id = host.placeWidget(DigitalAppWidgetProvider.class);
		CityPickerPreferenceScreen picker = host.top();
		((EditText) picker.findViewById(R.id.edit_text_city_picker)).setText("Mosc");
		ListView list = (ListView) picker.findViewById(R.id.list_city);
		assertTrue(host.await(() -> list.getAdapter().getCount() == 1, 5000));
		host.clickRow(list, "Moscow");
		ClockSettings settings = host.top();
		assertEquals("Moscow, Russia(Moscow)", settings.findPreference("setting_city_picker").getSummary().toString());
		shadowOf(settings).clickMenuItem(R.id.setting_done);
		host.drain();

		// Done stores the picked city for the widget and broadcasts it back to the companion as a
		// recent-city sync.
		assertEquals("cityId:10", pref.getPreferenceString(host.app, id, "display_city_id_", ""));
		assertTrue(sentCity("com.drarevan.clock.SYNC_RECENTCITYLIST", "cityId:10"));
	}

	@Test
	public void companionWeatherAndRecentCitiesArrive() {
		// Offline, so any weather shown can only come from the companion's broadcast.
		host.network(false);
		int id = placeOnRecentCity("Tokyo");
		host.settle(10000);
		// The weather broadcast draws Tokyo's stored weather at once; the assertion runs without
		// waiting.
		host.send(new Intent(DigitalAppWidgetProvider.UPDATE_FROM_WEATHER)
				.putExtra(DigitalAppWidgetProvider.KEY_SYNC_CITY_ID, "cityId:3")
				.putExtra(DigitalAppWidgetProvider.KEY_SYNC_CITY_NAME, "Tokyo"));
		assertEquals("Tokyo 16°C 20°C 14°C blue_sky weather_icon_01 weather_icon_01", weather(id));

		int before = count(WeatherDB.CityListRecentProvider.CONTENT_URI);
		// An add-recent-city broadcast with id, name and country code adds exactly one row to the
		// recent list.
		host.send(new Intent(DigitalAppWidgetProvider.ADD_RECENT_CITY_FROM_WEATHER)
				.putExtra(DigitalAppWidgetProvider.KEY_SYNC_CITY_ID, "cityId:6")
				.putExtra(DigitalAppWidgetProvider.KEY_SYNC_CITY_NAME, "Berlin, Germany(Berlin)")
				.putExtra(DigitalAppWidgetProvider.KEY_SYNC_COUNTRY_CODE, "DE"));
		assertEquals(before + 1, count(WeatherDB.CityListRecentProvider.CONTENT_URI));
	}

	@Test
	public void weatherParserAndTimeZoneRules() throws Exception {
		// A current-location widget is needed so that the parser replaces its city with the one in
		// the feed.
		int id = ClockWidgetTest.placeOnCurrentLocation(host);
		// Daytime holds two high temperatures and nighttime holds a low. Only the first daytime
		// value of each is kept.
		String xml = "<adc_database><local><city>Oslo</city><adminArea>Oslo</adminArea><country code=\"NO\">Norway</country>"
				+ "<cityId>18</cityId></local><currentconditions><temperature>50</temperature><weathericon>44</weathericon>"
				+ "</currentconditions><forecast><day number=\"1\"><daytime><weathericon>22</weathericon>"
				+ "<hightemperature>41</hightemperature><hightemperature>99</hightemperature><lowtemperature>32</lowtemperature>"
				+ "</daytime><nighttime><lowtemperature>-40</lowtemperature></nighttime></day></forecast></adc_database>";
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		// The parser takes the app context, the widget's current-location city id and the widget
		// id.
		reader.setContentHandler(new WidgetWeatherParser(host.app, "cityId:-0", id));
		reader.parse(new InputSource(new StringReader(xml)));

		// A current-location widget takes the feed's city id, kept as a dynamic one.
		assertEquals("cityId:-18", pref.getPreferenceString(host.app, id, "display_city_id_", ""));
		assertEquals("Oslo, Norway(Oslo)", pref.getPreferenceString(host.app, id, "display_city_name_id_", ""));
		Cursor row = host.app.getContentResolver().query(WeatherDB.WidgetWeatherProvider.CONTENT_URI, null,
				"cityid=?", new String[] { "cityId:18" }, null);
		assertTrue(row.moveToFirst());
		// 50°F is stored as 10°C, 41°F as 5°C and 32°F as 0°C.
		assertEquals("10", row.getString(row.getColumnIndex("todaytempc")));
		// The day's first daytime values are kept; later and night values are not.
		assertEquals("41", row.getString(row.getColumnIndex("firsthightemp")));
		assertEquals("5", row.getString(row.getColumnIndex("firsthightempc")));
		assertEquals("32", row.getString(row.getColumnIndex("firstlowtemp")));
		assertEquals("0", row.getString(row.getColumnIndex("firstlowtempc")));
		assertEquals("22", row.getString(row.getColumnIndex("firstweathericonpath")));
		row.close();

		long hour = 3600000L;
		// A whole-hour offset gives a zone with that raw offset, in milliseconds.
		assertEquals(9 * hour, UnitConverter.getTimeZoneByOffset("9", "0").getRawOffset());
		assertEquals(-5 * hour, UnitConverter.getTimeZoneByOffset("-5", "1").getRawOffset());
		// Half-hour offsets resolve to named zones. With the second argument "1", -2.5 and 10.5
		// give the same kind of zones as -3.5 and 9.5 with "0".
		assertEquals("America/St_Johns", UnitConverter.getTimeZoneByOffset("-3.5", "0").getID());
		assertEquals("America/St_Johns", UnitConverter.getTimeZoneByOffset("-2.5", "1").getID());
		assertEquals("Asia/Calcutta", UnitConverter.getTimeZoneByOffset("5.5", "0").getID());
		assertEquals("Australia/Darwin", UnitConverter.getTimeZoneByOffset("9.5", "0").getID());
		assertEquals("Australia/Adelaide", UnitConverter.getTimeZoneByOffset("10.5", "1").getID());
		// (14 − 32) × 5 / 9 = −10.
		assertEquals("-10", UnitConverter.fahrenheitToCentigrade("14"));
		// A string that is already a zone id is returned as that zone.
		assertEquals("Europe/Paris", UnitConverter.getTimeZoneByOffset("Europe/Paris", "1").getID());
	}
}

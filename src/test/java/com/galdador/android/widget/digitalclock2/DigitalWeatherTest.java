/*
 * Exercises the digital widgets' weather: a fetch on tap, on the schedule and on connectivity
 * change, a current-location fix, the three failure dialogs, adding a city found only online, and
 * the weather XML handler. Drawing happens on a service thread, so checks poll with host.await
 * until the expected text appears or the timeout passes. Network state is set with host.network
 * before any step that fetches, and connectivityChange also broadcasts the matching NetworkInfo.
 * Expected Celsius values are rounded conversions of the feed's Fahrenheit values: for example,
 * 48°F is 8.9°C and shows as 9°C.
 */
package com.galdador.android.widget.digitalclock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdador.android.widget.digitalclock2.constant.Cities;
import com.galdador.android.widget.digitalclock2.host.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.StringReader;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The digital clock widgets' weather, city search and failure dialogs (jobs D5, D6, D7, D8). */
@RunWith(RobolectricTestRunner.class)
public class DigitalWeatherTest {

	/**
	 * A fresh instance is built in setUp for every test.
	 */
	Host host;

	@Before
	public void setUp() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		// Reuses the clock instant from the clock tests, so both test classes see the same date
		// and time.
		SystemClock.setCurrentTimeMillis(DigitalClockTest.NOW);
		host = new Host();
	}

	void connectivityChange(boolean connected) {
		// The Host's network state changes first, so whatever the broadcast triggers already sees
		// the new state.
		host.network(connected);
		// The NetworkInfo is a Wi-Fi entry whose detailed state, availability flag and state all
		// agree with connected.
		host.send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, connected,
						connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED)));
	}



	boolean shown(int id, int view) {
		return host.find(id, view).getVisibility() == View.VISIBLE;
	}

	/** London (icon 7, 48°F, day one 52°F and 42°F) in Celsius, the default unit. */
	void assertLondonWeather(int id) {
		// The widget's size decides whether the expected icon and background names use the small
		// set.
		boolean small = DigitalAppWidgetProviderSmall.isSmall(id, host.app);
		// London's feed values 48°F, 52°F and 42°F convert to 8.9, 11.1 and 5.6, which round to 9,
		// 11 and 6.
		String expected = "9°C 11°C 6°C " + (small ? "weather_icon_small_07 digclock_badweather_small_bg"
				: "weather_icon_07 digclock_badweather_bg");
		// The service draws from its weather thread: wait for the whole drawing.
		host.await(() -> expected.equals(weather(id)), 10000);
		// The result of await is ignored so that a timeout fails here, with the actual text shown
		// in the message.
		assertEquals(expected, weather(id));
	}

	String weather(int id) {
		// The three temperatures and the two image names are joined with spaces, so a single
		// string comparison covers the whole drawing.
		return host.text(id, R.id.tv_tempNow) + " " + host.text(id, R.id.tv_tempHigh) + " " + host.text(id, R.id.tv_tempLow) + " "
				+ host.image(id, R.id.iv_weather) + " " + host.image(id, R.id.iv_weather_bg);
	}

	@Test
	public void tappingTheWeatherAreaFetchesAndDrawsTheWeather() {
		// The widget is placed while offline, so no weather is fetched and the current temperature
		// stays GONE.
		host.network(false);
		int id = DigitalClockTest.place(host, DigitalAppWidgetProvider.class, "System time zone", "London");
		assertEquals(View.GONE, host.find(id, R.id.tv_tempNow).getVisibility());
		host.network(true);
		// Going back online and ticking are not checked on their own. The weather is asserted only
		// after the tap that follows.
		host.send(new Intent(Intent.ACTION_TIME_TICK));

		// The lower-left weather area is the tap target that starts a fetch.
		host.click(host.find(id, R.id.frameLayout_left_down));
		assertLondonWeather(id);
	}

	@Test
	public void scheduleAndConnectivityChangeUpdateEveryWidget() throws Exception {
		// Both widgets are placed offline, so neither has weather until the scheduled alarm fires.
		host.network(false);
		int large = DigitalClockTest.place(host, DigitalAppWidgetProvider.class, "System time zone", "London");
		int small = DigitalClockTest.place(host, DigitalAppWidgetProviderSmall.class, "System time zone", "London");
		host.network(true);
		AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
		// Fires the next scheduled alarm's PendingIntent directly. That one alarm must draw
		// weather on both the large and the small widget.
		shadowOf(alarms).getNextScheduledAlarm().operation.send();
		assertLondonWeather(large);
		assertLondonWeather(small);

		// Clears the widget preference file before placing a Paris widget. The connectivity
		// broadcast alone must then bring its 52°F, shown as 11°C.
		host.app.getSharedPreferences("com.android.widget.DigitalAppWidget", 0).edit().clear().commit();
		int other = DigitalClockTest.place(host, DigitalAppWidgetProvider.class, "System time zone", "Paris");
		connectivityChange(true);
		assertTrue(host.await(() -> host.text(other, R.id.tv_tempNow).equals("11°C"), 10000));
	}

	int placeCurrentLocation() {
		// Picks the current-location entry in place of a city row.
		int id = host.placeWidget(DigitalAppWidgetProvider.class);
		host.clickRow((ListView) ((ZoneList) host.top()).findViewById(R.id.zonelist), "System time zone");
		host.click(((SelectCityActivity) host.top()).findViewById(R.id.tv_currentLocation));
		host.click(((Settings) host.top()).findViewById(R.id.btn_done));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation appears only when another widget already exists, so it is answered only
		// if it is showing.
		if (confirm != null && confirm.isShowing()) {
			host.click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
		}
		return id;
	}

	@Test
	public void currentLocationTakesItsFixFromTheNetworkProvider() throws Exception {
		int id = placeCurrentLocation();

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(48.8);
		fix.setLongitude(2.3);
		LocationManager locations = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
		// The fix is simulated only after a network-provider listener has registered, because a
		// location sent earlier would reach no listener.
		host.await(() -> !shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty(), 5000);
		shadowOf(locations).simulateLocation(fix);
		assertTrue(host.await(() -> host.text(id, R.id.tv_cityname).equals("Paris"), 10000));
		assertTrue(host.await(() -> shown(id, R.id.tv_tempNow), 10000));
		// Paris shows 52°F as 11°C, the same value the schedule test expects.
		assertEquals("11°C", host.text(id, R.id.tv_tempNow));
	}

	@Test
	public void failuresOpenTheMatchingFailDialog() {
		// No network: the weather area opens the no-network dialog.
		int id = DigitalClockTest.place(host, DigitalAppWidgetProvider.class, "System time zone", "London");
		// settle lets the placement's own work finish before the network goes off.
		host.settle(10000);
		// Offline, tapping the weather area opens the no-network dialog at once, with no wait.
		connectivityChange(false);
		host.click(host.find(id, R.id.frameLayout_left_down));
		assertDialog(R.string.weather_no_network_connection_title);

		// The feed answers an error for a city it does not know.
		connectivityChange(true);
		// Inserts a row at appended id 0 whose city code the feed does not know. Its updatetime is
		// far above NOW, so it sorts as the most recent city and can be picked by name.
		ContentValues unknown = new ContentValues();
		unknown.put("cityname", "");
		unknown.put("citycode", "cityId:99");
		unknown.put("cityname_local", "Atlantis");
		unknown.put("updatetime", "9999999999999");
		unknown.put("isinpreloaddatabase", 0);
		host.app.getContentResolver().insert(ContentUris.withAppendedId(Cities.City.PREFERENCE_CONTENT_URI, 0), unknown);
		int atlantis = DigitalClockTest.place(host, DigitalAppWidgetProvider.class, "System time zone", "Atlantis");
		host.settle(10000);
		host.click(host.find(atlantis, R.id.frameLayout_left_down));
		// This dialog opens only after the fetch has failed, so the test waits for it.
		assertTrue(host.await(() -> host.top() instanceof FailDialog, 10000));
		assertDialog(R.string.weather_service_is_not_available_title);

		// A current-location widget with no network location provider.
		LocationManager locations = (LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is disabled before placing, so the current-location widget has no
		// provider to ask.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		int local = placeCurrentLocation();
		host.settle(10000);
		host.click(host.find(local, R.id.frameLayout_left_down));
		assertTrue(host.await(() -> host.top() instanceof FailDialog, 10000));
		assertDialog(R.string.weather_no_location_provider_title);
	}

	private void assertDialog(int title) {
		// Checks that the top activity is a FailDialog and compares its latest dialog's title,
		// then finishes the activity so the next step starts with nothing on top.
		assertTrue(host.top() instanceof FailDialog);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.app.getString(title), shadowOf(dialog).getTitle().toString());
		host.finishTop();
	}

	/** Types a city only the feed knows into AddCityActivity, searches online and picks it. */
	Settings addOnlineCity(String city) {
		host.placeWidget(DigitalAppWidgetProvider.class);
		host.clickRow((ListView) ((ZoneList) host.top()).findViewById(R.id.zonelist), "System time zone");
		host.click(((SelectCityActivity) host.top()).findViewById(R.id.btn_add));
		AddCityActivity add = host.top();
		((EditText) add.findViewById(R.id.CityNameEditText)).setText(city);
		// After drain, the empty list shows that the typed name matches no city in the local list.
		// Only the search button queries the feed.
		host.drain();
		assertEquals(0, add.getListView().getAdapter().getCount());
		host.click(add.findViewById(R.id.searchButton));
		assertTrue(host.await(() -> add.getListView().getAdapter().getCount() > 0, 10000));
		// The row text is the city, region and country returned by the feed.
		host.clickRow(add.getListView(), "Oslo, Oslo, Norway");
		return host.top();
	}

	@Test
	public void addCitySearchesTheCityListAsYouTypeAndTheFeedOnSearch() {
		host.placeWidget(DigitalAppWidgetProvider.class);
		host.clickRow((ListView) ((ZoneList) host.top()).findViewById(R.id.zonelist), "System time zone");
		host.click(((SelectCityActivity) host.top()).findViewById(R.id.btn_add));
		AddCityActivity add = host.top();
		((EditText) add.findViewById(R.id.CityNameEditText)).setText("ber");
		assertTrue(host.await(() -> add.getListView().getAdapter().getCount() == 1, 10000));
		// Closes this AddCityActivity so addOnlineCity can start its own flow.
		host.finishTop();

		Settings settings = addOnlineCity("Oslo");
		assertEquals("Oslo, Oslo, Norway", ((TextView) settings.findViewById(R.id.cityofweather_content)).getText().toString());
	}

	@Test
	public void aNewCityGetsItsNamesInEveryLanguage() {
		Settings settings = addOnlineCity("Oslo");
		// Done makes the new city get written with its local name for each language table read
		// below. The wait covers that write.
		host.click(settings.findViewById(R.id.btn_done));
		assertTrue(host.await(() -> localName(6) != null, 10000));
		assertEquals("Oslo, Oslo, Norway", localName(6));
		assertEquals("Осло, Oslo, Norway", localName(10));
		assertEquals("奧斯陸, Oslo, Norway", localName(7));
	}

	private String localName(int table) {
		// Appends the table index to the preference URI and filters on city code cityId:18.
		Cursor c = host.app.getContentResolver().query(ContentUris.withAppendedId(Cities.City.PREFERENCE_CONTENT_URI, table),
				new String[] { "cityname_local" }, "citycode=?", new String[] { "cityId:18" }, null);
		// Returns null when the table has no row yet, which is what the await above polls for.
		String name = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return name;
	}

	@Test
	public void settingsLogoOpensTheWidgetsWeatherPage() {
		int id = DigitalClockTest.place(host, DigitalAppWidgetProvider.class, "System time zone", "London");
		// Waits for London's weather before opening Settings from the widget.
		assertLondonWeather(id);
		host.click(host.find(id, R.id.linearLayout_up));
		host.click(((Settings) host.top()).findViewById(R.id.layout_setting_accu_weather_logo));
		// host.external collects intents sent outside the app; the last entry is the one sent by
		// the logo tap.
		Intent view = host.external.get(host.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.accuweather.com/m/cityId:1/current", view.getDataString());
	}

	@Test
	public void widgetRulesConvertTheUnitAndPickIconAndBackground() {
		int id = DigitalClockTest.place(host, DigitalAppWidgetProviderSmall.class, "System time zone", "London");
		// Calls the service's drawing method directly with feed strings, without any fetch.
		DigitalAppWidgetUpdateService service = host.service(DigitalAppWidgetUpdateService.class);
		// 50°F, 41°F and -4°F convert to 10, 5 and (−36)×5/9 = −20°C. Icon code 30 gives the small
		// icon and background names asserted below.
		View view = service.getRemoteView(host.app, "SYSTEM_TIME_ZONE", "cityId:1", "50°", "41°", "-4°", 30, id)
				.apply(host.app, null);
		assertEquals("10°C", ((TextView) view.findViewById(R.id.tv_tempHigh)).getText().toString());
		assertEquals("5°C", ((TextView) view.findViewById(R.id.tv_tempLow)).getText().toString());
		assertEquals("-20°C", ((TextView) view.findViewById(R.id.tv_tempNow)).getText().toString());
		assertEquals("weather_icon_small_35", host.drawableName((ImageView) view.findViewById(R.id.iv_weather)));
		assertEquals("digclock_nightweather_small_bg", host.drawableName((ImageView) view.findViewById(R.id.iv_weather_bg)));

		// Unit 0 stored for this widget shows the feed value unchanged as 50°F. Icon code 0 gives
		// the names asserted below, and "--°" stands for a missing low.
		host.app.getSharedPreferences("com.galdador.android.widget.digitalclock2", 0).edit()
				.putInt("prefix_temp_unit_" + id, 0).commit();
		view = service.getRemoteView(host.app, "SYSTEM_TIME_ZONE", "cityId:1", "50°", "--°", "-4°", 0, id).apply(host.app, null);
		assertEquals("50°F", ((TextView) view.findViewById(R.id.tv_tempHigh)).getText().toString());
		assertEquals("weather_icon_small_01", host.drawableName((ImageView) view.findViewById(R.id.iv_weather)));
		assertEquals("digclock_goodweather_small_bg", host.drawableName((ImageView) view.findViewById(R.id.iv_weather_bg)));
	}

	@Test
	public void weatherHandlerFillsTheDaySlots() throws Exception {
		// The feed reports temperatures in F. Day 1 has both daytime and nighttime blocks, while
		// day 2 has only a daytime block.
		String xml = "<adc_database><units><temp>F</temp></units><local><city>Oslo</city></local>"
				+ "<currentconditions><url>now</url><temperature>30</temperature><weathericon>44</weathericon></currentconditions>"
				+ "<forecast><day number=\"1\"><url>d1</url><daycode>Monday</daycode><daytime><weathericon>22</weathericon>"
				+ "<hightemperature>35</hightemperature><lowtemperature>20</lowtemperature></daytime>"
				+ "<nighttime><weathericon>33</weathericon><hightemperature>40</hightemperature><lowtemperature>10</lowtemperature></nighttime></day>"
				+ "<day number=\"2\"><url>d2</url><daycode>Tuesday</daycode><daytime><weathericon>1</weathericon>"
				+ "<hightemperature>33</hightemperature><lowtemperature>21</lowtemperature></daytime></day></forecast></adc_database>";
		WeatherXMLHandler handler = new WeatherXMLHandler();
		// A plain SAX parse with the handler as the content handler. getWeather then returns what
		// it collected.
		XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(xml)));
		WeatherRecord weather = handler.getWeather();

		assertEquals("Oslo", weather.getCity());
		// The current temperature is stored as the feed's number followed by a degree sign.
		assertEquals("30°", weather.getTemp());
		// Slot 0: the current icon and URL, the first day's daytime high and low, its day code.
		assertEquals(39, weather.getTempIcon(0));
		assertEquals("now", weather.getUrl(0));
		assertEquals("35°", weather.getHighTemp(0));
		assertEquals("20°", weather.getLowTemp(0));
		assertEquals("Monday", weather.getWeek(0));
		// Slot 1: the second day.
		assertEquals("33°", weather.getHighTemp(1));
		assertEquals("d2", weather.getUrl(1));
		assertEquals("Tuesday", weather.getWeek(1));
		// Daytime icons 22 and 1 (indexes 19 and 0) follow the current one; night icons take no slot.
		assertEquals(19, weather.getTempIcon(1));
		assertEquals(0, weather.getTempIcon(2));
	}
}

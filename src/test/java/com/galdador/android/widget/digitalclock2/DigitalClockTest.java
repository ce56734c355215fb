/*
 * Drives the digital clock widgets end to end: each test places a widget through the configure
 * screens, then reads back the images and texts the Host holds for that widget id. setUp fixes the
 * default zone and the system clock, so every expected digit and date follows from NOW. Tests that
 * move the zone or the clock, or change alarms, then send the matching broadcast and check the
 * redrawn views. The last tests read the content provider and shared preferences directly to
 * confirm what the configure, Done and delete paths stored.
 */
package com.galdador.android.widget.digitalclock2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdador.android.widget.digitalclock2.constant.Cities;
import com.galdador.android.widget.digitalclock2.host.Host;
import com.galdador.android.widget.digitalclock2.host.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.TimeZone;

/** The digital clock widgets and their configure flow (jobs D1 to D4, D6, D9). */
@RunWith(RobolectricTestRunner.class)
public class DigitalClockTest {

	/** 2024-03-05 14:27 UTC, a Tuesday of ISO week 10. */
	public static final long NOW = 1709648820000L;

	/**
	 * Replaced in setUp for every test, so widget ids and open activities never carry over between
	 * tests.
	 */
	Host host;

	@Before
	public void setUp() {
		// The zone and the clock are set before the Host is built, so anything it draws on
		// creation already uses 14:27 UTC.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		SystemClock.setCurrentTimeMillis(NOW);
		host = new Host();
	}

	/** Places a widget through ZoneList, SelectCityActivity and Settings' Done, as the start does. */
	public static int place(Host host, Class<? extends android.appwidget.AppWidgetProvider> provider, String zone, String city) {
		// placeWidget returns the new widget's id at the start of the configure flow, and
		// Start.configure completes that flow with the zone row and city named by the caller.
		int id = host.placeWidget(provider);
		Start.configure(host, zone, city);
		return id;
	}

	@Test
	public void largeWidgetDrawsTimeDateAndWeekNumber() {
		// The widget shows 12-hour time, so 14:27 appears as 02:27 PM: hour images 0 and 2, minute
		// images 2 and 7.
		int id = place(host, DigitalAppWidgetProvider.class, "System time zone", "London");

		assertEquals("digclock_hour_0", host.image(id, R.id.iv_hour_left));
		assertEquals("digclock_hour_2", host.image(id, R.id.iv_hour_right));
		assertEquals("digclock_min_2", host.image(id, R.id.iv_min_left));
		assertEquals("digclock_min_7", host.image(id, R.id.iv_min_right));
		assertEquals("PM", host.text(id, R.id.tv_ampm));
		assertEquals("3/5/24", host.text(id, R.id.tv_date));
		assertEquals("Tuesday", host.text(id, R.id.tv_WeekDay));
		assertEquals("Week 10", host.text(id, R.id.tv_Week_Number));
	}

	@Test
	public void smallWidgetDrawsTimeDateAndWeekNumber() {
		// The small widget draws the same digits from its own image set; only the time, date and
		// week number are checked.
		int id = place(host, DigitalAppWidgetProviderSmall.class, "System time zone", "London");

		assertEquals("number_0", host.image(id, R.id.iv_hour_left));
		assertEquals("number_2", host.image(id, R.id.iv_hour_right));
		assertEquals("number_2", host.image(id, R.id.iv_min_left));
		assertEquals("number_7", host.image(id, R.id.iv_min_right));
		assertEquals("3/5/24", host.text(id, R.id.tv_date));
		assertEquals("Week 10", host.text(id, R.id.tv_Week_Number));
	}

	@Test
	public void pickedZoneSetsTheHourAndTheSystemZoneFollowsTheDefault() {
		// In 12-hour form 23:27 is 11, so both Tokyo hour images are 1.
		int tokyo = place(host, DigitalAppWidgetProvider.class, "Tokyo", "London");
		int system = place(host, DigitalAppWidgetProvider.class, "System time zone", "London");
		// 14:27 UTC is 23:27 in Tokyo.
		assertEquals("digclock_hour_1", host.image(tokyo, R.id.iv_hour_left));
		assertEquals("digclock_hour_1", host.image(tokyo, R.id.iv_hour_right));

		// Only the default zone changes. The system-zone widget is redrawn by the zone-change
		// broadcast, while the Tokyo widget keeps the zone stored for it at configure time.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		host.send(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		// 09:27 in New York; Tokyo's widget keeps its own zone.
		assertEquals("digclock_hour_9", host.image(system, R.id.iv_hour_right));
		assertEquals("AM", host.text(system, R.id.tv_ampm));
		assertEquals("digclock_hour_1", host.image(tokyo, R.id.iv_hour_right));

		// One minute later is 09:28 in New York, so after the tick the right minute image must
		// show 8.
		SystemClock.setCurrentTimeMillis(NOW + 60000);
		host.send(new Intent(Intent.ACTION_TIME_TICK));
		assertEquals("digclock_min_8", host.image(system, R.id.iv_min_right));
	}

	@Test
	public void pickedRecentCityReachesSettingsAndTheWidget() {
		int id = place(host, DigitalAppWidgetProvider.class, "System time zone", "Paris");

		// The configure result for this id is RESULT_OK, and no activity is left on top once the
		// flow ends.
		assertEquals(Integer.valueOf(Activity.RESULT_OK), host.configureResults.get(id));
		assertNull(host.top());
		assertEquals("Paris", host.text(id, R.id.tv_cityname));
		// The pick became the most recent city.
		Cursor recent = host.app.getContentResolver().query(Cities.City.PREFERENCE_CONTENT_URI,
				new String[] { "cityname_local" }, null, null, "updatetime DESC");
		// The query sorts by updatetime descending, so the first row is the city picked most
		// recently.
		recent.moveToFirst();
		assertEquals("Paris", recent.getString(0));
		recent.close();
	}

	@Test
	public void tappedCityLeavesTheListReadable() {
		// Each screen is driven by hand here. There is no assertion: the test passes as long as
		// the second tap on the same row does not throw.
		host.placeWidget(DigitalAppWidgetProvider.class);
		ZoneList zones = host.top();
		host.clickRow((ListView) zones.findViewById(R.id.zonelist), "System time zone");
		SelectCityActivity cities = host.top();
		host.clickRow(cities.getListView(), "Paris");
		// The list is drawn again while Settings is on top.
		host.clickRow(cities.getListView(), "Paris");
	}

	@Test
	public void settingsDoneSavesTheWidgetsChoicesAndAsksFirstWithTwoWidgets() {
		int id = place(host, DigitalAppWidgetProvider.class, "System time zone", "London");
		// Tapping the upper layout of a placed widget opens its Settings, which shows the city
		// chosen during configure.
		host.click(host.find(id, R.id.linearLayout_up));
		Settings settings = host.top();
		assertEquals("London", ((TextView) settings.findViewById(R.id.cityofweather_content)).getText().toString());

		// choose(0) picks the first temperature unit, and choose(2) picks the third update
		// interval.
		host.click(settings.findViewById(R.id.layout_setting_temp_scale));
		choose(0);
		host.click(settings.findViewById(R.id.layout_setting_auto_update));
		choose(2);
		host.click(settings.findViewById(R.id.setting_week_number_content));
		host.click(settings.findViewById(R.id.btn_done));

		// The unit and week-number keys end with the widget id, so they are stored per widget.
		// TempInterval has no id and is shared by all widgets.
		SharedPreferences prefs = host.app.getSharedPreferences("com.galdador.android.widget.digitalclock2", Context.MODE_PRIVATE);
		assertEquals(0, prefs.getInt("prefix_temp_unit_" + id, -1));
		assertEquals(2, prefs.getInt("TempInterval", -1));
		assertFalse(prefs.getBoolean("prefix_weeknumber_" + id, true));
		// With a single widget, Done closes Settings without asking first.
		assertNull(host.top());

		// With a second widget placed, Done shows a confirmation first. That widget's week-number
		// flag stays true until the positive button is pressed.
		int second = place(host, DigitalAppWidgetProviderSmall.class, "System time zone", "London");
		host.click(host.find(second, R.id.LinearLayout_grayboard));
		settings = host.top();
		host.click(settings.findViewById(R.id.setting_week_number_content));
		host.click(settings.findViewById(R.id.btn_done));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		assertTrue(prefs.getBoolean("prefix_weeknumber_" + second, false));
		host.click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
		assertFalse(prefs.getBoolean("prefix_weeknumber_" + second, true));
	}

	private void choose(int item) {
		// Relies on the dialog opened by the click just before this call being the latest dialog
		// shown.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Selects the list row by position and id before confirming.
		dialog.getListView().performItemClick(null, item, item);
		host.click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void alarmIconFollowsTheAlarmClockAndDeletingClearsTheWidgetsSettings() {
		int id = place(host, DigitalAppWidgetProvider.class, "Tokyo", "London");
		int other = place(host, DigitalAppWidgetProviderSmall.class, "System time zone", "Paris");
		// With no enabled alarm, the alarm icon starts hidden.
		assertEquals(View.INVISIBLE, host.find(id, R.id.iv_alarmStatus).getVisibility());

		ContentValues alarm = new ContentValues();
		// Builds one enabled 07:30 alarm row in the alarm provider's columns.
		alarm.put("hour", 7);
		alarm.put("minutes", 30);
		alarm.put("daysofweek", 0x1f);
		alarm.put("alarmtime", 0);
		alarm.put("enabled", 1);
		host.app.getContentResolver().insert(Alarm.Columns.CONTENT_URI, alarm);
		// The alarm-changed broadcast is what makes the widget check again. The icon is only
		// asserted after that broadcast.
		host.send(new Intent("android.intent.action.ALARM_CHANGED"));
		assertEquals(View.VISIBLE, host.find(id, R.id.iv_alarmStatus).getVisibility());

		// Removing every alarm row and broadcasting again hides the icon once more.
		host.app.getContentResolver().delete(Alarm.Columns.CONTENT_URI, null, null);
		host.send(new Intent("android.intent.action.ALARM_CHANGED"));
		assertEquals(View.INVISIBLE, host.find(id, R.id.iv_alarmStatus).getVisibility());

		// Zone and city are kept in a different preference file from the one the Settings screen
		// writes.
		SharedPreferences prefs = host.app.getSharedPreferences("com.android.widget.DigitalAppWidget", 0);
		assertEquals("Asia/Tokyo", prefs.getString("prefix_timezone_" + id, null));
		// Deleting one widget removes only the keys ending in its id; the other widget's city code
		// stays.
		host.deleteWidget(id);
		assertNull(prefs.getString("prefix_timezone_" + id, null));
		assertNull(prefs.getString("prefix_city_code" + id, null));
		assertNotNull(prefs.getString("prefix_city_code" + other, null));
	}
}

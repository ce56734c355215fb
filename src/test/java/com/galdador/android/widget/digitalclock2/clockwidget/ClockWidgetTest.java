/*
 * Robolectric tests drive the clock-weather widget end to end through Host. They cover placement
 * through the city picker and settings screen, the clock face drawn for set calendars, saved
 * settings with the weather-sync alarm, and the periodic service check. Each test starts in UTC at
 * DigitalClockTest.NOW with a fresh Host. placeOnCurrentLocation is the shared placement path, and
 * FestivalTest uses it too. Saved choices are read back through the ClockPreference singleton,
 * keyed by widget id, and alarms are found through Robolectric's shadow AlarmManager.
 */
package com.galdador.android.widget.digitalclock2.clockwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.drarevan.widget.digitalclock.DigitalAppWidgetProvider;
import com.galdador.android.widget.digitalclock2.DigitalClockTest;
import com.galdador.android.widget.digitalclock2.R;
import com.galdador.android.widget.digitalclock2.globalsetting.CityPickerPreferenceScreen;
import com.galdador.android.widget.digitalclock2.globalsetting.ClockPreference;
import com.galdador.android.widget.digitalclock2.globalsetting.ClockSettings;
import com.galdador.android.widget.digitalclock2.host.Host;
import com.galdador.android.widget.digitalclock2.utils.WeatherDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** The clock-weather widget: its configure flow, clock face, settings and service check (C1, C2, C5, C8). */
@RunWith(RobolectricTestRunner.class)
public class ClockWidgetTest {

	Host host;
	/**
	 * One instance serves every test here; its getters take the widget id together with a key
	 * prefix such as "temp_scale_id_", so each widget's values are read separately.
	 */
	ClockPreference pref = ClockPreference.getInstance();

	@Before
	public void setUp() {
		// The zone and clock are set before the Host is built, so each test draws from the same
		// repeatable instant.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		SystemClock.setCurrentTimeMillis(DigitalClockTest.NOW);
		host = new Host();
	}

	/** Places a clock-weather widget on the current location through the picker and Settings' Done. */
	public static int placeOnCurrentLocation(Host host) {
		// Placing the widget opens its configure activity, which must be the city picker at the
		// top of the host's stack; the casts on the next lines fail otherwise.
		int id = host.placeWidget(DigitalAppWidgetProvider.class);
		CityPickerPreferenceScreen picker = host.top();
		host.click(picker.findViewById(R.id.btn_location));
		ClockSettings settings = host.top();
		// Done on the settings screen finishes configuration; drain then runs the queued work, so
		// the widget's views are filled before the id is returned.
		shadowOf(settings).clickMenuItem(R.id.setting_done);
		host.drain();
		return id;
	}



	int visibility(int id, int view) {
		return host.find(id, view).getVisibility();
	}

	@Test
	public void configureFlowPlacesTheWidgetWithNoWeatherYet() {
		// The widget is placed without any weather fetch, so every temperature still shows the
		// "--" placeholder with the default Celsius suffix.
		int id = placeOnCurrentLocation(host);

		assertEquals(Integer.valueOf(Activity.RESULT_OK), host.configureResults.get(id));
		assertNull(host.top());
		assertEquals("Local", host.text(id, R.id.lbl_location));
		assertEquals("--°C", host.text(id, R.id.lbl_curr_temperature));
		assertEquals("--°C", host.text(id, R.id.lbl_high_temperature));
		assertEquals("--°C", host.text(id, R.id.lbl_low_temperature));
		// The closed picker no longer watches the city list.
		assertTrue(shadowOf(host.app.getContentResolver()).getContentObservers(WeatherDB.CityListProvider.CONTENT_URI).isEmpty());
	}

	@Test
	public void clockFaceDrawsTimeAmPmDaylightSavingAndAlarm() {
		// A new Host is built after the zone change, so everything it creates sees London as the
		// default zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/London"));
		host = new Host();
		DigitalClockTest.place(host, com.galdador.android.widget.digitalclock2.DigitalAppWidgetProvider.class,
				"System time zone", "London");
		// Two widgets are placed so the tick at the end can show that every widget is redrawn, not
		// just the first.
		int id = placeOnCurrentLocation(host);
		int other = placeOnCurrentLocation(host);
		ClockWeatherWidgetInfo info = ClockWeatherWidgetInfo.getInstance();

		// 2024-07-05 21:07 in London, in summer time.
		Calendar summer = new GregorianCalendar(2024, Calendar.JULY, 5, 21, 7);
		// Under the 12-hour format 21:07 becomes 9:07 pm, which gives hour digits 0 and 9 (b_
		// images) and minute digits 0 and 7 (w_ images). In July London is on summer time, so the
		// daylight-saving line shows.
		info.updateAll(host.app, summer);
		assertEquals("b_0", host.image(id, R.id.hour_ten_digit));
		assertEquals("b_9", host.image(id, R.id.hour_digits));
		assertEquals("w_0", host.image(id, R.id.min_ten_digit));
		assertEquals("w_7", host.image(id, R.id.min_digits));
		assertEquals("pm", host.text(id, R.id.lbl_am_pm).toLowerCase());
		assertEquals(View.VISIBLE, visibility(id, R.id.layout_daylight_saving));
		assertEquals(host.app.getString(R.string.daylight_today), host.text(id, R.id.lbl_daylight_saving));

		// With TIME_12_24 set to "24", 21:07 gives hour digits 2 and 1 and hides the am/pm label.
		// In January London is off summer time, so the daylight-saving line hides too.
		Settings.System.putString(host.app.getContentResolver(), Settings.System.TIME_12_24, "24");
		info.updateAll(host.app, new GregorianCalendar(2024, Calendar.JANUARY, 5, 21, 7));
		assertEquals("b_2", host.image(id, R.id.hour_ten_digit));
		assertEquals("b_1", host.image(id, R.id.hour_digits));
		assertEquals(View.GONE, visibility(id, R.id.lbl_am_pm));
		assertEquals(View.GONE, visibility(id, R.id.layout_daylight_saving));

		// The alarm icon follows NEXT_ALARM_FORMATTED only after an ALARM_CHANGED broadcast: an
		// empty string hides it and any text shows it.
		Settings.System.putString(host.app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "");
		host.send(new Intent("android.intent.action.ALARM_CHANGED"));
		assertEquals(View.GONE, visibility(id, R.id.icon_alarm));
		Settings.System.putString(host.app.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Fri 07:00");
		host.send(new Intent("android.intent.action.ALARM_CHANGED"));
		assertEquals(View.VISIBLE, visibility(id, R.id.icon_alarm));

		// A tick through ClockUpdateService draws every widget at the time now.
		Calendar now = Calendar.getInstance();
		// The 24-hour setting is still in force, so the hour's ones digit is HOUR_OF_DAY % 10; for
		// 14:xx, for example, that is b_4 on both widgets.
		host.send(new Intent(Intent.ACTION_TIME_TICK));
		for (int widget : new int[] { id, other }) {
			assertEquals("b_" + now.get(Calendar.HOUR_OF_DAY) % 10, host.image(widget, R.id.hour_digits));
		}
	}

	@Test
	public void settingsDoneSavesTheChoicesAndTheSyncAlarm() {
		int id = placeOnCurrentLocation(host);
		// Tapping the hour area of a placed widget opens ClockSettings again.
		host.click(host.find(id, R.id.hour_part));
		ClockSettings settings = host.top();
		((ListPreference) settings.findPreference("setting_temperature_list")).setValue("0");
		((ListPreference) settings.findPreference("setting_sync_interval_list")).setValue("3600000");
		((CheckBoxPreference) settings.findPreference("show_week_num")).setChecked(false);
		shadowOf(settings).clickMenuItem(R.id.setting_done);
		host.drain();

		// Scale "0" reads back as 0 and draws "--°F", so 0 is the Fahrenheit choice here. The
		// interval of 3600000 ms is one hour, and it must show up as the repeat interval of the
		// UPDATE_WEATHER alarm.
		assertEquals(0, pref.getPreferenceInt(host.app, id, "temp_scale_id_", -1));
		assertEquals(3600000, pref.getPreferenceInt(host.app, id, "auto_sync_interval_id_", -1));
		assertFalse(pref.getPreferenceBoolean(host.app, id, "week_num_id_"));
		assertEquals(View.GONE, visibility(id, R.id.lbl_week_num));
		assertEquals("--°F", host.text(id, R.id.lbl_curr_temperature));
		ShadowAlarmManager.ScheduledAlarm sync = alarm(host, DigitalAppWidgetProvider.UPDATE_WEATHER);
		assertEquals(3600000, sync.getIntervalMs());

		// Manual sync removes the alarm; a city found on the settings screen joins the recent list.
		host.click(host.find(id, R.id.hour_part));
		settings = host.top();
		((ListPreference) settings.findPreference("setting_sync_interval_list")).setValue("0");
		settings.findPreference("setting_city_picker").getOnPreferenceClickListener()
				.onPreferenceClick(settings.findPreference("setting_city_picker"));
		host.drain();
		CityPickerPreferenceScreen picker = host.top();
		((EditText) picker.findViewById(R.id.edit_text_city_picker)).setText("Paris");
		host.click(picker.findViewById(R.id.btn_search));
		ListView list = (ListView) picker.findViewById(R.id.list_city);
		// The city search finishes off the main thread, so the test waits up to 10000 for a
		// non-empty adapter before picking the "Paris" row.
		assertTrue(host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
		host.clickRow(list, "Paris");
		shadowOf((Activity) host.top()).clickMenuItem(R.id.setting_done);
		host.drain();

		assertNull(alarm(host, DigitalAppWidgetProvider.UPDATE_WEATHER));
		assertEquals("cityId:2", pref.getPreferenceString(host.app, id, "display_city_id_", ""));
		// Paris's country sets the scale back to its default, Celsius.
		assertEquals(1, pref.getPreferenceInt(host.app, id, "temp_scale_id_", -1));
		// Sorting by _id descending puts the newest recent city first, which must be the one just
		// chosen.
		Cursor recent = host.app.getContentResolver().query(WeatherDB.CityListRecentProvider.CONTENT_URI,
				null, null, null, "_id DESC");
		assertTrue(recent.moveToFirst());
		assertEquals("cityId:2", recent.getString(recent.getColumnIndex("cityid")));
		recent.close();
	}

	/** The alarm that broadcasts the action, or null. */
	static ShadowAlarmManager.ScheduledAlarm alarm(Host host, String action) {
		AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
			if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				return alarm;
			}
		}
		return null;
	}

	@Test
	public void serviceCheckStartsTheServiceAndSetsTheNextCheck() {
		// The service is not running before the check broadcast, so the non-null result below
		// proves that CHECK_SERVICE started it.
		assertNull(host.service(ClockUpdateService.class));
		host.send(new Intent(DigitalAppWidgetProvider.CHECK_SERVICE));

		assertNotNull(host.service(ClockUpdateService.class));
		AlarmManager alarms = (AlarmManager) host.app.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm check = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(DigitalAppWidgetProvider.CHECK_SERVICE, shadowOf(check.operation).getSavedIntent().getAction());
		// The next whole minute.
		assertEquals(0, check.getTriggerAtMs() % 60000);
		assertTrue(check.getTriggerAtMs() - System.currentTimeMillis() <= 60000);
	}
}

/*
 * Robolectric tests cover the festival and lunar-date lines on the clock-weather widget, and
 * LunarCalendar on its own. place sets the default zone and builds the Host and widget only on its
 * first call. It then broadcasts a zone change and writes the city, country code and lunar flag
 * for that one widget. festivalOn redraws the widget at noon on a given date and reads the first
 * text of the festival layout. Later place calls in a test reuse the same widget, so each
 * country's checks rest only on the preferences rewritten for it.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.appwidget.AppWidgetManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarevan.widget.digitalclock.DigitalAppWidgetProvider;
import com.galdador.android.widget.digitalclock2.R;
import com.galdador.android.widget.digitalclock2.clockwidget.ClockWeatherWidgetInfo;
import com.galdador.android.widget.digitalclock2.clockwidget.ClockWidgetTest;
import com.galdador.android.widget.digitalclock2.globalsetting.ClockPreference;
import com.galdador.android.widget.digitalclock2.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** The festival of the day and the lunar date on the clock-weather widget (jobs C3, C4). */
@RunWith(RobolectricTestRunner.class)
public class FestivalTest {

	Host host;
	/**
	 * Id of the widget placed by the first place call; it stays the same for every later call in
	 * the test.
	 */
	int id;

	/** The widget, placed once, shown in the zone for a city of the country. */
	void place(String zone, String countryCode) {
		// The default zone must change before the broadcast, so the widget reacts to the new zone.
		TimeZone.setDefault(TimeZone.getTimeZone(zone));
		if (host == null) {
			host = new Host();
			id = ClockWidgetTest.placeOnCurrentLocation(host);
		}
		host.send(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		ClockPreference pref = ClockPreference.getInstance();
		// The city id is fixed; only the country code changes, and it selects which festival rules
		// apply.
		pref.putPreferenceString(host.app, id, "display_city_id_", "cityId:99");
		pref.putPreferenceString(host.app, id, "display_country_code_id_", countryCode);
		pref.putPreferenceBoolean(host.app, id, "lunar_calendar_id_", true);
	}

	/** The festival line the widget draws on that day, "" when it shows none. */
	String festivalOn(int year, int month, int day) {
		// Drawing at noon keeps the chosen day well away from midnight.
		ClockWeatherWidgetInfo.getInstance().updateAll(host.app, new GregorianCalendar(year, month, day, 12, 0));
		return line(R.id.layout_commemoration);
	}

	String line(int layout) {
		ViewGroup line = host.find(id, layout);
		// The line counts as empty when its layout is hidden or has no child, so "" stands for
		// both cases.
		return line.getVisibility() == View.VISIBLE && line.getChildCount() > 0
				? ((TextView) line.getChildAt(0)).getText().toString() : "";
	}

	@Test
	public void festivalsOfTheDayForEachKindOfRule() {
		// US dates cover each kind of rule: a fixed day (4 July), the fourth Thursday of November,
		// a day tied to Easter, and a day with no festival.
		place("America/New_York", "US");
		assertEquals("Independence Day", festivalOn(2024, Calendar.JULY, 4));
		assertEquals("Thanksgiving", festivalOn(2024, Calendar.NOVEMBER, 28));
		assertEquals("Good Friday", festivalOn(2024, Calendar.MARCH, 29));
		assertEquals("", festivalOn(2024, Calendar.MARCH, 5));

		place("Asia/Riyadh", "SA");
		Date eid = IslamFestival.getInstance().getDateOfEid_ul_Fitr(2024).get(0);
		Calendar c = Calendar.getInstance();
		c.setTime(eid);
		// Eid ul-Fitr 2024 fell on 10 April; the tabular Islamic calendar may be a day off.
		assertTrue(Math.abs(c.get(Calendar.DAY_OF_YEAR) - 101) <= 1);
		assertEquals("Eid ul-Fitr", festivalOn(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)));
		assertEquals("National Day", festivalOn(2024, Calendar.SEPTEMBER, 23));

		place("Asia/Taipei", "TW");
		assertEquals("Chinese New Year", festivalOn(2024, Calendar.FEBRUARY, 10));
		assertEquals("Mid-Autumn Festival", festivalOn(2024, Calendar.SEPTEMBER, 17));
		assertEquals("National Day", festivalOn(2024, Calendar.OCTOBER, 10));
		// Korea shares the Chinese-calendar festivals checked in Taiwan, here the eve falling on
		// the last day of the twelfth month.
		place("Asia/Seoul", "KR");
		// 8 February 2024 is the 29th of a 30-day twelfth month; the eve is the 30th.
		assertEquals("", festivalOn(2024, Calendar.FEBRUARY, 8));
		assertEquals("Chinese New Year's Eve", festivalOn(2024, Calendar.FEBRUARY, 9));

		place("America/Toronto", "CA");
		assertEquals("Victoria Day", festivalOn(2026, Calendar.MAY, 18));
		// Easter 2026: 5 April in the West, 12 April in the Orthodox churches.
		place("America/Bogota", "CO");
		// Colombia's Holy Thursday is the Western Easter of 5 April minus three days. Hungary's
		// Easter Monday is that Easter plus one day. Russia's date follows the Orthodox Easter.
		assertEquals("Holy Thursday", festivalOn(2026, Calendar.APRIL, 2));
		place("Europe/Budapest", "HU");
		assertEquals("Easter Monday", festivalOn(2026, Calendar.APRIL, 6));
		place("Europe/Moscow", "RU");
		assertEquals("Radonitsa", festivalOn(2026, Calendar.APRIL, 26));
	}

	@Test
	public void lunarDateShowsOnlyWhereTheCountryIsSupportedAndTapsChooseTheScrollingLine() {
		place("Asia/Taipei", "TW");
		festivalOn(2024, Calendar.FEBRUARY, 10);
		// Taiwan is a supported country, so the lunar line shows, in traditional script.
		assertEquals("農曆 正月初一", line(R.id.layout_lunar_cal));

		// A tap on the lunar line sets it to marquee scrolling. A tap on the festival line sets
		// the lunar line back to ending with an ellipsis.
		host.send(new Intent(DigitalAppWidgetProvider.TAP_ON_LUNAR_CALENDAR).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertEquals(TextUtils.TruncateAt.MARQUEE, lunarLine().getEllipsize());
		host.send(new Intent(DigitalAppWidgetProvider.TAP_ON_FESTIVAL).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		assertEquals(TextUtils.TruncateAt.END, lunarLine().getEllipsize());

		place("America/New_York", "US");
		festivalOn(2024, Calendar.FEBRUARY, 10);
		// The US is not supported, so the lunar layout is hidden even with the lunar flag on.
		assertEquals(View.GONE, host.find(id, R.id.layout_lunar_cal).getVisibility());
	}

	private TextView lunarLine() {
		return (TextView) ((ViewGroup) host.find(id, R.id.layout_lunar_cal)).getChildAt(0);
	}

	@Test
	public void lunarCalendarGivesDatesAndFestivalIndexes() {
		// The Date values built below are midnights in Shanghai, so LunarCalendar reads them as
		// those Chinese-calendar days.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		LunarCalendar lunar = LunarCalendar.getInstance();
		assertEquals(LunarCalendar.INDEX_OF_CHINESE_NEW_YEAR, lunar.getFestivalIndex(date(2024, Calendar.FEBRUARY, 10)));
		assertEquals(LunarCalendar.INDEX_OF_CHINESE_NEW_YEAR, lunar.getFestivalIndex(date(2025, Calendar.JANUARY, 29)));
		assertEquals(LunarCalendar.INDEX_OF_CHINESE_NEW_YEAR, lunar.getFestivalIndex(date(2027, Calendar.FEBRUARY, 6)));
		// The eve: the 30th of a 30-day twelfth month, and the 29th of a 29-day one.
		assertEquals(LunarCalendar.INDEX_OF_CHINESE_NEW_YEAR_EVE, lunar.getFestivalIndex(date(2024, Calendar.FEBRUARY, 9)));
		assertEquals(LunarCalendar.INDEX_OF_CHINESE_NEW_YEAR_EVE, lunar.getFestivalIndex(date(2025, Calendar.JANUARY, 28)));
		assertEquals(LunarCalendar.INDEX_OF_CHINESE_NEW_YEAR_EVE, lunar.getFestivalIndex(date(2027, Calendar.FEBRUARY, 5)));
		// 27 January 2025 is the day before a 29-day month's eve, so it has no festival and gives
		// index 0.
		assertEquals(0, lunar.getFestivalIndex(date(2025, Calendar.JANUARY, 27)));
		assertEquals(LunarCalendar.INDEX_OF_MID_AUTUMN, lunar.getFestivalIndex(date(2024, Calendar.SEPTEMBER, 17)));
		// Besides lunar-month festivals, the index covers the solar-term days of Qingming and the
		// winter solstice.
		assertEquals(LunarCalendar.INDEX_OF_QINGMING, lunar.getFestivalIndex(date(2024, Calendar.APRIL, 4)));
		assertEquals(LunarCalendar.INDEX_OF_WINTER_SOLSTICE, lunar.getFestivalIndex(date(2024, Calendar.DECEMBER, 21)));
		assertEquals(LunarCalendar.INDEX_OF_DUANWU, lunar.getFestivalIndex(date(2024, Calendar.JUNE, 10)));

		// Simplified script outside Taiwan, Hong Kong and Macau; a leap month; a solar term.
		assertEquals("农历 八月十五", lunar.getDate(date(2024, Calendar.SEPTEMBER, 17)));
		assertEquals("农历 闰六月初一", lunar.getDate(date(2025, Calendar.JULY, 25)));
		assertEquals("农历 冬月廿一(冬至)", lunar.getDate(date(2024, Calendar.DECEMBER, 21)));
		assertEquals("农历 腊月廿九", lunar.getDate(date(2025, Calendar.JANUARY, 28)));
	}

	/**
	 * Midnight of the day in the default zone at call time.
	 */
	private static Date date(int year, int month, int day) {
		return new GregorianCalendar(year, month, day).getTime();
	}
}

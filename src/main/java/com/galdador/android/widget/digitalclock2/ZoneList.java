/*
 * Lets the configure flow pick a widget's time zone and hands the outcome back to the caller.
 * onCreate builds a list of maps, each holding a zone id, a shown name and a GMT offset text, with
 * the system zone first and then each timezone element of res/xml/timezones in file order. A tap
 * starts SelectCityActivity with the widget id and the tapped zone's id. The city screen's result
 * code and data become this screen's result, and then this screen finishes. getTimezoneString
 * rebuilds the same list to turn a saved id back into its shown name.
 */
package com.galdador.android.widget.digitalclock2;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.galdador.android.widget.digitalclock2.constant.Constant;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Time zone screen of the configure flow. It lists the system time zone and the zones of
 * res/xml/timezones; a pick goes on to SelectCityActivity, whose result is handed back as this
 * screen's own.
 */
public class ZoneList extends Activity implements AdapterView.OnItemClickListener {

	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_GMT = "gmt";

	private int mWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	private List<HashMap<String, String>> mZones;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_zone_list);

		// Without the extra, the invalid id is passed on unchanged to the city screen.
		mWidgetId = getIntent().getIntExtra("widgetid", AppWidgetManager.INVALID_APPWIDGET_ID);
		mZones = getZones(this);

		ListView list = (ListView) findViewById(R.id.zonelist);
		list.setAdapter(new SimpleAdapter(this, mZones, android.R.layout.simple_list_item_2,
				new String[] { KEY_NAME, KEY_GMT }, new int[] { android.R.id.text1, android.R.id.text2 }));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mZones directly, because the adapter was built on that same list in
		// the same order.
		startActivityForResult(new Intent()
				.setClass(this, SelectCityActivity.class)
				.putExtra("widgetid", mWidgetId)
				.putExtra("timezone", mZones.get(position).get(KEY_ID)), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result is forwarded, RESULT_CANCELED included, so a cancelled city pick cancels this
		// screen too.
		setResult(resultCode, data);
		finish();
	}

	/**
	 * The text shown for a saved time zone value: the name of its entry in the list, or the
	 * zone's own display name when the list does not hold it.
	 */
	static String getTimezoneString(Context context, String timezone) {
		// The first entry's id is the system constant, so a saved system value maps to the
		// localized system name.
		for (HashMap<String, String> zone : getZones(context)) {
			if (zone.get(KEY_ID).equals(timezone)) {
				return zone.get(KEY_NAME);
			}
		}
		return TimeZone.getTimeZone(timezone).getDisplayName();
	}

	private static List<HashMap<String, String>> getZones(Context context) {
		List<HashMap<String, String>> zones = new ArrayList<HashMap<String, String>>();
		zones.add(zone(Constant.SYSTEM_TIME_ZONE_STRING,
				context.getString(R.string.clock_system_time_zone), TimeZone.getDefault()));
		XmlResourceParser parser = context.getResources().getXml(R.xml.timezones);
		try {
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if (parser.getEventType() == XmlPullParser.START_TAG && "timezone".equals(parser.getName())) {
					String id = parser.getAttributeValue(null, KEY_ID);
					// nextText reads the element's text and leaves the parser on its end tag, so
					// the loop goes on to the next element.
					zones.add(zone(id, parser.nextText(), TimeZone.getTimeZone(id)));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("res/xml/timezones cannot be read", e);
		} finally {
			parser.close();
		}
		return zones;
	}

	private static HashMap<String, String> zone(String id, String name, TimeZone tz) {
		// Minutes from GMT at this moment, daylight saving included: an offset of -210 becomes
		// "GMT-03:30", since 210 / 60 is 3 and 210 % 60 is 30.
		int offset = tz.getOffset(System.currentTimeMillis()) / 60000;
		HashMap<String, String> zone = new HashMap<String, String>();
		zone.put(KEY_ID, id);
		zone.put(KEY_NAME, name);
		zone.put(KEY_GMT, String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
				Math.abs(offset) / 60, Math.abs(offset) % 60));
		return zone;
	}
}

/*
 * SAX content handler that turns each location element of a city-search reply into a row in the
 * city list provider or, in record mode, into one widget's display city settings. startDocument
 * creates the ContentValues, startElement fills and writes it per location, and endDocument sends
 * an update to the provider so observers reload.
 */
package com.galdador.android.widget.digitalclock2.net;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.galdador.android.widget.digitalclock2.globalsetting.ClockPreference;
import com.galdador.android.widget.digitalclock2.utils.WeatherDB;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * parser the city search xml into the city list provider or the widget preferences
 */

public class CityListParser extends DefaultHandler {
	private Context ctx;
	private ContentResolver resolver;
	/**
	 * Reused for every row; each put overwrites the same four keys, so nothing from an earlier
	 * location remains.
	 */
	private ContentValues values;
	private int widgetId;
	private boolean record;
	
	public CityListParser(Context ctx, int appWidgetId, boolean needRecord) {
		this.ctx = ctx;
		this.resolver = ctx.getContentResolver();
		this.widgetId = appWidgetId;
		this.record = needRecord;
	}
	@Override
	public void startDocument() throws SAXException {
		values = new ContentValues();	
	}

	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		if (localName.equals("location")) {
			final String city = attributes.getValue("city");
			final String country = attributes.getValue("country");
			final String adminArea = attributes.getValue("adminArea");
			final String countryCode = attributes.getValue("countryCode");
			final String cityId = attributes.getValue("location");
			
			if ( !record ) {
				// Example: city Paris, countryCode FR, adminArea Ile-de-France gives the name
				// "Paris, FR(Ile-de-France)".
				values.put("cityname", city + ", " + countryCode + "(" + adminArea + ")");
				values.put("cityid", cityId);
				values.put("country", country);
				values.put("countrycode", countryCode);
				resolver.insert(WeatherDB.CityListProvider.CONTENT_URI, values);
			} else {
				ClockPreference pref = ClockPreference.getInstance();
				pref.putPreferenceString(ctx, widgetId, ClockPreference.DISPLAY_CITY_NAME, city + ", " + country + "(" + adminArea + ")");
				pref.putPreferenceString(ctx, widgetId, ClockPreference.DISPLAY_COUNTRY_CODE, countryCode);
				pref.putPreferenceString(ctx, widgetId, ClockPreference.DISPLAY_CITY_ID, cityId.replace(WeatherInfoUpdater.CITY_ID_PREFIX, WeatherInfoUpdater.CITY_ID_PREFIX + WeatherInfoUpdater.DYNAMIC_SYMBOL));
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		
		// values holds the last row, or is empty when none came; the provider's update only sends
		// a change notification.
		resolver.update(WeatherDB.CityListProvider.CONTENT_URI, values, null, null);//use for updated UI
	}
}

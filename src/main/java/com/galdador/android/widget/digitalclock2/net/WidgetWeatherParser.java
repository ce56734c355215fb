/*
 * Parses one weather XML feed as a SAX handler into a single ContentValues row, then stores that
 * row through the content resolver. startDocument creates the row. startElement records the
 * current tag, clears the text buffer and reads attribute data such as the country code, moon
 * phase, day number, day/night section and lifestyle indices. characters routes the buffered text
 * by dayNum: 0 for current conditions and city data, 1 for today, and 2 to 5 for forecasts.
 * endDocument builds the display city name, writes preferences, drops the old row when a dynamic
 * city id resolved to another city, and inserts the row keyed by cityid.
 */
package com.galdador.android.widget.digitalclock2.net;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.galdador.android.widget.digitalclock2.globalsetting.ClockPreference;
import com.galdador.android.widget.digitalclock2.utils.SysInfoProvider;
import com.galdador.android.widget.digitalclock2.utils.UnitConverter;
import com.galdador.android.widget.digitalclock2.utils.WeatherDB;
import com.galdador.android.widget.digitalclock2.utils.WeatherDB.WidgetWeatherProvider.Columns;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WidgetWeatherParser extends DefaultHandler {
	
	private Context ctx;
	private ClockPreference clockPref;
    private int appWidgetId;
    private ContentValues values;
    /**
     * preTag is the local name of the most recently started element and txtTemp holds its text so
     * far. cityId can be replaced during parsing by the id reported in the feed.
     */
    private String preTag, cityName = "", cityId, 
    		oldCityId = null, countryName = "", adminName = "", countryCode = "", 
    		txtTemp = "", gmtOffset = "", obs = "";
	private double lat, lon;
	/**
	 * Stays 0 until a day element sets it, and it picks which branch of characters handles the
	 * text.
	 */
	private int dayNum = 0;
	/**
	 * Set by entering a daytime or nighttime element; forecast values are taken only while it is
	 * true.
	 */
	private boolean daytime;
	/**
	 * One flag set per forecast day, indexed by dayNum - 1 (0 to 4), so only the first
	 * weathericon, high and low temperature of each day is stored.
	 */
	private Record[] RECORD = {new Record(), new Record(), new Record(),
			new Record(), new Record()};
	
	public WidgetWeatherParser (Context ctx, String cityId, int appWidgetId) {
		this.ctx = ctx;
		this.appWidgetId = appWidgetId;
		this.cityId = cityId;
		clockPref = ClockPreference.getInstance();
		// A dynamic id given here is kept so endDocument can delete the row stored under it if the
		// feed reports a different city id.
		if(WeatherInfoUpdater.isDynamicCityId(cityId))
			oldCityId = cityId;
	}
	
	@Override
	public void startDocument() throws SAXException {
		// Every other callback puts into this map, so it must exist before any element is handled;
		// SAX calls startDocument first.
		values = new ContentValues();
	}
	
    @Override
    public void endDocument() throws SAXException {
        super.endDocument();   
        cityName = SysInfoProvider.removeSuffixSpace(cityName);
        countryName = SysInfoProvider.removeSuffixSpace(countryName);
        adminName = SysInfoProvider.removeSuffixSpace(adminName);
        String displayCityName = "";
        // For example, "Paris", "France", "Ile-de-France" gives "Paris, France(Ile-de-France)",
        // and an empty adminName gives "Paris, France".
        if (!"".equals(adminName)) displayCityName = String.format("%s, %s(%s)", cityName, countryName, adminName);
        else displayCityName = String.format("%s, %s", cityName, countryName);
        clockPref.putPreferenceString(ctx, appWidgetId, 
        		ClockPreference.DISPLAY_CITY_NAME, displayCityName);
        // This is either the constructor's id or the prefixed id taken from the cityId tag, and
        // the provider uses it as the row key.
        values.put("cityid", cityId);
        ContentResolver cr = ctx.getApplicationContext().getContentResolver();
        try {
        	if (oldCityId != null) {
        		// The stale row is removed by its real id, as returned by getRealCityId, so a
        		// dynamic widget that moved city keeps no row for the old place.
        		if (!oldCityId.equals(cityId)) {
        			cr.delete(WeatherDB.WidgetWeatherProvider.CONTENT_URI, "cityid=?", 
           		 		new String[] {WeatherInfoUpdater.getRealCityId(oldCityId)});
        		}
        		// For a dynamic city the device's current country code is saved instead of the one
        		// read from the feed.
        		clockPref.putPreferenceString(ctx, appWidgetId, 
        				ClockPreference.DISPLAY_COUNTRY_CODE, 
        				SysInfoProvider.CURRENT_COUNTRY_CODE);
        	} else {
        		clockPref.putPreferenceString(ctx, appWidgetId, 
        				ClockPreference.DISPLAY_COUNTRY_CODE, countryCode);
        	}
        	// The provider replaces any existing row with the same cityid. Any exception is
        	// swallowed, so a failure leaves the preferences written above with no stored row.
        	cr.insert(WeatherDB.WidgetWeatherProvider.CONTENT_URI, values);        	
        } catch (Exception ex) {     
        }    
    }
    
    @Override
    public void startElement(String uri, String localName, String name,
    		Attributes attributes) throws SAXException {
    	super.startElement(uri, localName, name, attributes);
    	// preTag is not cleared at end tags, so whitespace after an element still goes to the same
    	// tag; clearing txtTemp here restarts the buffer for each new element.
    	this.preTag = localName;
    	this.txtTemp = "";
    	if("country".equals(localName)){
    		this.countryCode = attributes.getValue("code");
    		values.put("country", this.countryCode);        
    	} else if ("phase".equals(localName)){
    		// Only the first phase element's text is kept.
    		if(values.getAsString("moonphase") == null){
    			values.put("moonphase", attributes.getValue("text"));
    		}    		  
    	} else if("day".equals(localName)){
    		String dayNumString = attributes.getValue("number");
    		// The number attribute is parsed with 0 passed as the fallback value.
    		this.dayNum = UnitConverter.parseInt(dayNumString, 0);
    	} else if ("daytime".equals(localName)) {
    		this.daytime = true;
    	} else if ("nighttime".equals(localName)) {
    		this.daytime = false;
    	} else if ("indice".equals(localName)) {
    		parseLifeStyleInfo(localName, attributes);
    	}
    }
    
    @Override
    public void characters(char[] ch, int start, int length)
    		throws SAXException {    	
    	// Stays null until the first element starts, so text before the root element is ignored.
    	if(this.preTag!=null){
    		String newStr = new String(ch, start, length);
    		// SAX may deliver one element's text in several chunks. Each chunk is appended with
    		// CR, LF and tab stripped, and each later put overwrites the earlier one, so the
    		// stored value is the full text.
    		this.txtTemp += newStr.replaceAll("\r", "").replaceAll("\n", "")
    				.replaceAll("\t", "");
    		// Text seen before any day element belongs to the current conditions and city section.
    		if (dayNum == 0) { // current weather
    			parseCityInfo();
    		} else if (1 == dayNum) { // today's weather
    			// Only day 1 also stores obsdate, sunrise and sunset in today-specific columns.
    			if ("daycode".equals(this.preTag)) {
    				recordDayCode();
    			} else if ("traditionalLink".equals(this.preTag)){
    				recordDayUrl();
    			} else if ("obsdate".equals(preTag)) {
    				values.put("obsdate", SysInfoProvider.removeSuffixSpace(txtTemp));
    			} else if ("sunrise".equals(preTag)) {
    				values.put("todaysunrise", SysInfoProvider.removeSuffixSpace(txtTemp));
    			} else if ("sunset".equals(preTag)) {
    				values.put("todaysunset", SysInfoProvider.removeSuffixSpace(txtTemp));
    			} else if (daytime) {
    				parseWeatherInfo();
    			}
     		} else if (1 < dayNum && 5 >= dayNum) { // forecast weather    	
    			if ("daycode".equals(preTag)) {
    				recordDayCode();
    			} else if("traditionalLink".equals(preTag)){
    				recordDayUrl();
    			} else if (daytime) {
    				parseWeatherInfo();
    			}
    		}
    	}
    }
    
    /**
     * Maps an indice element's name attribute to a column. The match is case-sensitive, and names
     * not listed here are ignored.
     */
    private void parseLifeStyleInfo(String localName, Attributes attributes) {
    	String attrName = attributes.getValue("name");
   		if ("grassGrowing".equals(attrName)) {
   			values.put("grassgrowing", attributes.getValue("value"));
   		} else if ("arthritis_daytime".equals(attributes.getValue("name"))){
   			 values.put("arthritisdaytime", attributes.getValue("value"));
   		} else if ("arthritis_nighttime".equals(attributes.getValue("name"))) {
   			 values.put("arthritisnighttime", attributes.getValue("value"));
   		} else if ("asthma".equals(attrName)) {
   			 values.put("asthma", attributes.getValue("value"));
   		} else if ("barbeque".equals(attrName)) {
   			 values.put("barbeque", attributes.getValue("value"));
   		} else if ("Beach Going".equals(attrName)) {
   			 values.put("beachgoing", attributes.getValue("value"));
   		} else if ("Biking".equals(attrName)) {
   			 values.put("biking", attributes.getValue("value"));
   		} else if ("cold".equals(attrName)) {
   			 values.put("cold", attributes.getValue("value"));
   		} else if ("Outdoor Concert".equals(attrName)) {
   			 values.put("outdoorconcert", attributes.getValue("value"));
   		} else if ("Fishing".equals(attrName)) {
   			 values.put("fishing", attributes.getValue("value"));
   		} else if ("flu".equals(attrName)) {
   			 values.put("flu", attributes.getValue("value"));
   		} else if ("Golf".equals(attrName)) {
   			 values.put("golf", attributes.getValue("value"));
   		} else if ("Hiking".equals(attrName)) {
   			 values.put("hiking", attributes.getValue("value"));
   		} else if ("Jogging".equals(attrName)) {
   			 values.put("jogging", attributes.getValue("value"));
   		} else if ("Kite Flying".equals(attrName)) {
   			 values.put("kiteflying", attributes.getValue("value"));
   		} else if ("migraine".equals(attrName)) {
   			 values.put("migraine", attributes.getValue("value"));
   		} else if ("mosquito".equals(attrName)) {
   			 values.put("mosquito", attributes.getValue("value"));
   		} else if ("lawnMowing".equals(attrName)) {
   			 values.put("lawnmowing", attributes.getValue("value"));
   		} else if ("outdoor".equals(attrName)){
   			 values.put("outdoor", attributes.getValue("value"));
   		} else if ("Running".equals(attrName)) {
   			 values.put("running", attributes.getValue("value"));
   		} else if ("Sailing".equals(attrName)) {
   			 values.put("sailing", attributes.getValue("value"));
   		} else if ("sinus".equals(attrName)) {
   			 values.put("sinus", attributes.getValue("value"));
   		} else if ("Skating".equals(attrName)) {
   			 values.put("skating", attributes.getValue("value"));
   		} else if ("Skiing".equals(attrName)) {
   			 values.put("skiing", attributes.getValue("value"));
   		} else if ("Star Gazing".equals(attrName)) {
   			 values.put("stargazing", attributes.getValue("value"));
   		} else if ("Tennis".equals(attrName)) {
   			 values.put("tennis", attributes.getValue("value"));
   		} else if ("travel".equals(attrName)) {
   			 values.put("travel", attributes.getValue("value"));
   		} else if ("dogWalking".equals(attrName)) {
   			 values.put("dogwalking", attributes.getValue("value"));
   		} else if ("indoorActivity".equals(attrName)) {
   			 values.put("indooractivity", attributes.getValue("value"));
   		} else if ("frizz".equals(attrName)) {
   			 values.put("frizz", attributes.getValue("value"));
   		}
    }
    
    private void parseCityInfo() {
    	// Called for every text chunk while dayNum is 0, so each matching column is rewritten with
    	// the text accumulated so far.
    	if ("dist".equals(preTag)) {
    		this.values.put("distunit", SysInfoProvider.removeSuffixSpace(txtTemp));
		} else if ("speed".equals(preTag)) {
			this.values.put("speedunit", SysInfoProvider.removeSuffixSpace(txtTemp));
		} else if ("pres".equals(preTag)) {
			this.values.put("presunit", SysInfoProvider.removeSuffixSpace(txtTemp));
		} else if ("prec".equals(preTag)) {
			this.values.put("precunit", SysInfoProvider.removeSuffixSpace(txtTemp));
		} else if ("traditionalLink".equals(preTag)) {
			this.values.put("todayweatherurl", SysInfoProvider.removeSuffixSpace(txtTemp));
		} else if ("observationtime".equals(preTag)) {
			this.values.put("updatetime", SysInfoProvider.removeSuffixSpace(txtTemp));
		} else if("city".equals(preTag)) {
		    this.cityName = SysInfoProvider.removeSuffixSpace(txtTemp);
		    this.values.put("cityname", cityName);
		} else if ("adminArea".equals(preTag)) {
			this.adminName = SysInfoProvider.removeSuffixSpace(txtTemp);
		} else if ("country".equals(preTag)) {
			this.countryName = SysInfoProvider.removeSuffixSpace(txtTemp);	
		} else if ("cityId".equals(preTag) && WeatherInfoUpdater.isDynamicCityId(cityId)) {
			String tmpCityId = SysInfoProvider.removeSuffixSpace(txtTemp);	
			this.cityId = WeatherInfoUpdater.CITY_ID_PREFIX + tmpCityId; 
		    clockPref.putPreferenceString(ctx, appWidgetId, 
		    		ClockPreference.DISPLAY_CITY_ID, 
		    		WeatherInfoUpdater.getDynamicCityId(tmpCityId));
		} else if ("lat".equals(preTag)) {		
			 // The numeric value is parsed with 0.0 as the fallback, while the raw text goes into
			 // the column.
			 this.lat = UnitConverter.parseDouble(txtTemp, 0.0);
			 this.values.put("latitude", SysInfoProvider.removeSuffixSpace(txtTemp));
		} else if ("lon".equals(preTag)) {
			 this.lon = UnitConverter.parseDouble(txtTemp, 0.0);
			 this.values.put("longitude", SysInfoProvider.removeSuffixSpace(txtTemp));
		} else if ("obsDaylight".equals(preTag) && !"".equals(txtTemp)) {
			this.obs = SysInfoProvider.removeSuffixSpace(txtTemp);
			this.values.put("obsdaylight", SysInfoProvider.removeSuffixSpace(txtTemp));
		} else if ("currentGmtOffset".equals(preTag) && !"".equals(txtTemp)) {
			this.gmtOffset = SysInfoProvider.removeSuffixSpace(txtTemp);
			this.values.put("currentgmtoffset", SysInfoProvider.removeSuffixSpace(txtTemp));
		} else if ("weathertext".equals(preTag)) {
			this.values.put("todayweathertext", SysInfoProvider.removeSuffixSpace(txtTemp));
		} else if ("realfeel".equals(preTag)) {
			this.values.put("realfeel", SysInfoProvider.removeSuffixSpace(txtTemp));
		} else if ("temperature".equals(preTag)) {
			// The feed's value is stored as given, and a copy converted by fahrenheitToCentigrade
			// goes into todaytempc.
			String temperature = SysInfoProvider.removeSuffixSpace(txtTemp);
			this.values.put("todaytemp", temperature);
			temperature = UnitConverter.fahrenheitToCentigrade(temperature);
			this.values.put("todaytempc", temperature);
		} else if ("weathericon".equals(preTag)) {
			this.values.put("todayweathericonpath", SysInfoProvider.removeSuffixSpace(txtTemp));
		} else if ("humidity".equals(preTag)) {
			this.values.put("humidity", SysInfoProvider.removeSuffixSpace(txtTemp));
		} else if ("uvindex".equals(preTag)) {
			this.values.put("uvindex", SysInfoProvider.removeSuffixSpace(txtTemp));
		} else if ("windspeed".equals(preTag)) {
			this.values.put("windspeed", SysInfoProvider.removeSuffixSpace(txtTemp));
		} else if (preTag.equals("cloudcover")) {
			this.values.put("cloudcover", SysInfoProvider.removeSuffixSpace(txtTemp));
		}
    }
    
    private void recordDayCode() {
		// DAILY_INFO is indexed by dayNum - 1, so day 1 writes to entry 0 and day 5 to entry 4.
		this.values.put(Columns.DAILY_INFO[this.dayNum - 1].DAY, SysInfoProvider.removeSuffixSpace(txtTemp));
    }
    
    private void recordDayUrl() {
		this.values.put(Columns.DAILY_INFO[this.dayNum - 1].WEATHER_URL, SysInfoProvider.removeSuffixSpace(txtTemp));		
    }
    
    private void parseWeatherInfo() {
    	// Rain amount is stored only for today, in its own column.
    	if (1 == dayNum && "rainamount".equals(preTag)) {
    		this.values.put("rainamount", SysInfoProvider.removeSuffixSpace(txtTemp));
    	}
    	// The short text has no RECORD flag, so a later txtshort within the daytime section
    	// overwrites an earlier one.
    	if ("txtshort".equals(this.preTag)) {
    		this.values.put(Columns.DAILY_INFO[this.dayNum - 1].WEATHER_TEXT, 
					SysInfoProvider.removeSuffixSpace(txtTemp));			
    	} else if (!RECORD[this.dayNum - 1].WEATHER_ICON &&
			"weathericon".equals(this.preTag)) {		 		    			
			this.values.put(Columns.DAILY_INFO[this.dayNum - 1].WEATHER_ICON_PATH, 
					SysInfoProvider.removeSuffixSpace(txtTemp));
			RECORD[this.dayNum - 1].WEATHER_ICON = true;
    	} else if (!RECORD[this.dayNum - 1].HIGH_TEMP && 
			"hightemperature".equals(this.preTag)) {
			String temperature = SysInfoProvider.removeSuffixSpace(txtTemp);
			this.values.put(Columns.DAILY_INFO[this.dayNum - 1].HIGH_TEMP, temperature);
			temperature = UnitConverter.fahrenheitToCentigrade(temperature);
			this.values.put(Columns.DAILY_INFO[this.dayNum - 1].HIGH_TEMPC, temperature);
			RECORD[this.dayNum - 1].HIGH_TEMP = true;
    	} else if (!RECORD[this.dayNum - 1].LOW_TEMP && 
			"lowtemperature".equals(this.preTag)) {
			String temperature = SysInfoProvider.removeSuffixSpace(txtTemp);
			this.values.put(Columns.DAILY_INFO[this.dayNum - 1].LOW_TEMP, temperature);
			temperature = UnitConverter.fahrenheitToCentigrade(temperature);
			this.values.put(Columns.DAILY_INFO[this.dayNum - 1].LOW_TEMPC, temperature);
			RECORD[this.dayNum - 1].LOW_TEMP = true;
    	}
    }
   
    /**
     * Per-day flags for the values already taken, used by parseWeatherInfo.
     */
    public class Record {
    	boolean HIGH_TEMP = false, LOW_TEMP = false, WEATHER_ICON = false;
    }
}

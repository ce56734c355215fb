/*
 * Builds one WeatherRecord from a SAX parse of a weather feed. startElement raises an in_ flag for
 * an element of interest only when its enclosing section flag (units, local, currentconditions,
 * forecast, day, daytime) is already up, so the same tag name is routed by where it sits.
 * characters gathers text into the shared mBuf while a tracked section is open. endElement copies
 * the trimmed buffer into the matching WeatherRecord setter, empties the buffer and lowers the
 * flag, while four counters turn repeated forecast elements into slot indexes 0 to 4.
 */
package com.galdador.android.widget.digitalclock2;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WeatherXMLHandler extends DefaultHandler {

	// =========================================================== 
	// Fields 
	// ===========================================================	
	private boolean DEBUG = false;
	private String TAG = "WeatherXMLHandler";
	
	/**
	 * Each in_ flag is true from a tracked start tag until its end tag, and several are up at once
	 * when sections nest, e.g. in_forecast, in_day and in_daytime inside a forecast day's daytime
	 * element.
	 */
	private boolean in_units = false;
	private boolean in_temp = false;
	
	private boolean in_local = false;
	private boolean in_city = false;
	private boolean in_state = false;
	
	private boolean in_currentconditions = false;
	private boolean in_temperature = false;
	private boolean in_weathertext = false;
	private boolean in_weathericon = false;

	private boolean in_forecast = false;
	private boolean in_day = false;
	private boolean in_daycode = false;
	private boolean in_daytime = false;
	private boolean in_hightemperature = false;
	private boolean in_lowtemperature = false;
	private boolean in_url = false;
	private boolean in_timezone = false;

    /**
     * Each counter advances once per closed element of its kind and is never reset in this class,
     * so it gives that element's position across the document; only values 0 to 4 become
     * WeatherRecord slots.
     */
    private int mHighTemperatureCounter = 0;
    private int mLowTemperatureCounter = 0;
    private int mDayCounter = 0;
    private int mDayTimeCounter = 0;
    
	/**
	 * Replaced by a new record at each startDocument, and null until the first parse starts.
	 */
	private WeatherRecord mWeather;
	/**
	 * One text buffer shared by every field, so each endElement branch that reads it also empties
	 * it before the next element's text arrives.
	 */
	private StringBuffer mBuf = new StringBuffer();	
	// =========================================================== 
	// Getter & Setter 
	// =========================================================== 

    public WeatherRecord getWeather() {
            // Returns the same object the parse fills, so reading it during a parse gives a partly
            // filled record.
            return mWeather;
    }

	// =========================================================== 
	// Methods for/from SuperClass/Interface 
	// =========================================================== 

     @Override
     public void startDocument() throws SAXException {
    	 // Only the record is replaced; flags, counters and mBuf keep what an earlier parse left,
    	 // so reusing one handler for a second document starts the day counters where the first
    	 // parse stopped.
    	 mWeather = new WeatherRecord();
     }

     @Override
     public void endDocument() throws SAXException {
        // Nothing to do
     }

     /** Gets be called on opening tags like:
      * <tag>
      * Can provide attribute(s), when xml was like:
      * <tag attribute="attributeValue">*/
     @Override
     public void startElement(String namespaceURI, String localName, 
                               String qName, Attributes atts) throws SAXException {

             // for UNITS TEMP
             if (localName.equals("units")) {
            	 in_units = true;
             } else if (localName.equals("temp")) {
            	 // A temp element outside units is ignored.
            	 if (in_units) { 
            		 in_temp = true;
            	 }
             }
             
             // for LOCAL CITY STATE
             if (localName.equals("local")) {
            	 in_local = true;
             } else if (localName.equals("city")) {
            	 // city, adminArea and timeZone are tracked only inside local, so same-named tags
            	 // elsewhere are not flagged.
            	 if (in_local) {
            		 in_city = true;
            	 }
             } else if (localName.equals("adminArea")) {
            	 if (in_local) {
            		 in_state = true;
            	 }
             } else if (localName.equals("timeZone")) {
            	 if (in_local) {
            		 in_timezone = true;
            	 }
             }
             
             // for CURRENT CONDITION
             if (localName.equals("currentconditions")) {
            	 in_currentconditions = true;
             } else if (localName.equals("url")) {
            	 if (in_currentconditions) {
            		 in_url = true;
            	 }
             } else if (localName.equals("temperature")) {
            	 if (in_currentconditions) {
            		 in_temperature = true;
            	 }
             } else if (localName.equals("weathertext")) {
            	 if (in_currentconditions) {
            		 in_weathertext = true;
            	 }
             } else if (localName.equals("weathericon")) {
            	 if (in_currentconditions) {
            		 in_weathericon = true;
            	 }
             }

             // for TODAY FORECAST
             if (localName.equals("forecast")) {
            	 in_forecast = true;
             } else if (localName.equals("day")) {
            	 if (in_forecast) {
            		 in_day = true;
            	 }
             } else if (localName.equals("url")) {
            	 if (in_day) {
            		 in_url = true;
            	 }
             } else if (localName.equals("daycode")) {
            	 if (in_day) {
            		 in_daycode = true;
            	 }
             } else if (localName.equals("daytime")) {
            	 if (in_day) {
            		 in_daytime = true;
            	 }
             } else if (localName.equals("weathericon")) {
            	 // A forecast icon counts only inside daytime; a weathericon elsewhere in a day is
            	 // not flagged here.
            	 if (in_daytime) {
            		 in_weathericon = true;
            	 }
             } else if (localName.equals("hightemperature")) {
            	 // High and low temperatures are flagged anywhere in a day, but endElement stores
            	 // them only while in_daytime is up.
            	 if (in_day) {
            		 in_hightemperature = true;
            	 }
             } else if (localName.equals("lowtemperature")) {
            	 if (in_day) {
            		 in_lowtemperature = true;
            	 }
             }
     }

     /** Gets be called on closing tags like:
      * </tag> */
     @Override
     public void endElement(String namespaceURI, String localName, String qName) 
               throws SAXException {

    	 // for UNITS TEMP
         if (localName.equals("units")) {
        	  // Closing units only lowers the section flag; the unit text was already stored when
        	  // temp closed.
        	  in_units = false;
         } else if (localName.equals("temp")) {
        	 if (in_units) {
            	 mWeather.setUnitsTemp(mBuf.toString().trim());
            	 mBuf.setLength(0);
                 in_temp = false;
        	 }
         }
         
         
         // for LOCAL CITY STATE
         else if (localName.equals("local")) {
        	 in_local = false;
         } else if (localName.equals("city")) {
        	 if (in_local) {	 
        		 // Trace: for <local><city> Paris </city></local>, in_local lets characters append
        		 // " Paris ", and it is stored here trimmed to "Paris", leaving the buffer empty.
        		 mWeather.setCity(mBuf.toString().trim());
            	 mBuf.setLength(0);
        		 in_city = false;
        	 }
         } else if (localName.equals("timeZone")) {
        	 if (in_local) {
            	 mWeather.setTimezone(mBuf.toString().trim());
	        	 mBuf.setLength(0);
        		 in_timezone = false;
        	 }
         } else if (localName.equals("adminArea")) {
        	 if (in_local) {
            	 mWeather.setState(mBuf.toString().trim());
            	 mBuf.setLength(0);
        		 in_state = false;
	         } else if (localName.equals("adminArea")) {
	        	 if (in_local) {
	            	 mWeather.setState(mBuf.toString().trim());
	                 mBuf.setLength(0);
	        		 in_state = false;
	        	 }
	         }
         }
         
         // for CURRENT CONDITION
         else if (localName.equals("currentconditions")) {
        	 in_currentconditions = false;
         } else if (localName.equals("temperature")) {
        	 if (in_currentconditions) {
	        	 mWeather.setTemp(mBuf.toString().trim());
	        	 mBuf.setLength(0);
        		 in_temperature = false;
        	 }
         } else if (localName.equals("weathertext")) {
        	 if (in_currentconditions) {
	        	 mWeather.setTempState(mBuf.toString().trim());
	        	 mBuf.setLength(0);
        		 in_weathertext = false;
        	 }
         } else if (localName.equals("weathericon")) {
        	 if (in_currentconditions) {
	        	 // The current-conditions icon always goes to slot 0; forecast daytime icons use
	        	 // slots 1 to 4.
	        	 mWeather.setTempIcon(0,mBuf.toString().trim());
	        	 mBuf.setLength(0);
        		 in_weathericon = false;
        	 }
        	 if (in_daytime)
        	 {
        		 // The counter goes up on every closing current-conditions or daytime weathericon.
        		 // When current conditions come first, they take count 0 and forecast daytime
        		 // icons follow from 1. Only counts 1 to 4 are stored.
        		 if (mDayTimeCounter > 0 && mDayTimeCounter < 5)
        		 { 
        			 mWeather.setTempIcon(mDayTimeCounter,mBuf.toString().trim());
        		 }
	        	 mBuf.setLength(0);
        		 in_weathericon = false;
        	 }
        	 // Trace: the current icon closes at count 0, fills slot 0 and moves the count to 1;
        	 // the next four daytime icons fill slots 1 to 4; a sixth sees 5, is skipped, but
        	 // still advances the count.
        	 if (in_currentconditions || in_daytime)
        		 mDayTimeCounter ++;
         }
         
         
         // for TODAY FORECAST
         else if (localName.equals("forecast")) {
        	 in_forecast = false;
         } else if (localName.equals("day")) {
        	 if (in_forecast) {
        		 in_day = false;
                 // mDayCounter is the index of the day being read; it rises only when a day closes
                 // inside forecast, so all children of the first day see 0.
                 mDayCounter ++;
        	 }
         } else if (localName.equals("url")) {
        	 if (in_currentconditions) {
	        	 // The current-conditions url fills slot 0.
	        	 mWeather.setUrl(0,mBuf.toString().trim());
	        	 mBuf.setLength(0);
        		 in_url = false;
        	 }
        	 if (in_day)
        	 {
        		 // Day 0's url is not stored, which leaves slot 0 to the current-conditions url;
        		 // days 1 to 4 fill slots 1 to 4, and later days are dropped while the buffer is
        		 // still cleared.
        		 if (mDayCounter > 0 && mDayCounter < 5)
        		 { 
        			 mWeather.setUrl(mDayCounter,mBuf.toString().trim());
        		 }
	        	 mBuf.setLength(0);
        		 in_url = false;
        	 }
         } else if (localName.equals("daycode")) {
        	 if (in_day) {
        		 // Only an upper bound here, so daycode fills week slots 0 to 4 starting with the
        		 // first day, unlike url and icon, whose slot 0 comes from current conditions.
        		 if (mDayCounter < 5)
       	         {
	        	    mWeather.setWeek(mDayCounter,mBuf.toString().trim());
       	         }
	        	 mBuf.setLength(0);
        		 in_daycode = false;
        	 }
         } else if (localName.equals("daytime")) {
        	 if (in_day) {
        		 // Closing daytime lowers only its flag; no text is stored and mBuf is left as is.
        		 in_daytime = false;
        	 }
         } 
         else if (localName.equals("hightemperature")) {
        	 // Trace: the first daytime hightemperature fills slot 0 and moves the counter to 1,
        	 // and the fifth fills slot 4; from the sixth on nothing is stored, but the buffer is
        	 // cleared and the counter still rises. The first forecast day is slot 0 here, while
        	 // the icon counter puts it at slot 1 when current conditions come first.
        	 if(in_daytime) {
	        	 if(mHighTemperatureCounter == 0 )
	        	 {
	        		 mWeather.setHighTemp(0,mBuf.toString().trim());
	        	 }
	        	 if (mHighTemperatureCounter == 1)
	        	 {
	        		 mWeather.setHighTemp(1,mBuf.toString().trim());
	        	 }
	        	 if (mHighTemperatureCounter == 2)
	        	 {
	        		 mWeather.setHighTemp(2,mBuf.toString().trim());
	        	 }
	        	 if (mHighTemperatureCounter == 3)
	        	 {
	        		 mWeather.setHighTemp(3,mBuf.toString().trim());
	        	 }
	        	 if (mHighTemperatureCounter == 4)
	        	 {
	        		 mWeather.setHighTemp(4,mBuf.toString().trim());
	        	 }         	 
            	 mBuf.setLength(0);
        		 in_hightemperature = false;
        		 mHighTemperatureCounter++;
        	 }
         }
         else if (localName.equals("lowtemperature")) {
        	 // Same slot rule as hightemperature with its own counter, so a day with no low shifts
        	 // only the low series by one slot.
        	 if(in_daytime) {
        		 if(mLowTemperatureCounter == 0 )
	        	 {
	        		 mWeather.setLowTemp(0,mBuf.toString().trim());
	        	 }
	        	 if (mLowTemperatureCounter == 1)
	        	 {
	        		 mWeather.setLowTemp(1,mBuf.toString().trim());
	        	 }
	        	 if (mLowTemperatureCounter == 2)
	        	 {
	        		 mWeather.setLowTemp(2,mBuf.toString().trim());
	        	 }
	        	 if (mLowTemperatureCounter == 3)
	        	 {
	        		 mWeather.setLowTemp(3,mBuf.toString().trim());
	        	 }
	        	 if (mLowTemperatureCounter == 4)
	        	 {
	        		 mWeather.setLowTemp(4,mBuf.toString().trim());
	        	 }         	 
            	 mBuf.setLength(0);
        		 in_lowtemperature = false;
        		 mLowTemperatureCounter++;
        	 }
         }
         else {
        	 // characters keeps appending while a section flag such as in_local is up, so any
        	 // other closing tag empties the buffer to stop text of untracked children running
        	 // into the next stored field.
        	 mBuf.setLength(0);
         }
     }

     /** Gets called on every run of characters like:
      *  <tag>run of characters</tag>*/
     @Override
     public void characters(char[] ch, int start, int length) {

             // SAX may split one text node over several characters calls, so text is appended
             // rather than assigned. The city, adminArea, timeZone, temperature, weathertext and
             // temp flags are set only while in_local, in_currentconditions or in_units is up, so
             // those three cover them. Whitespace between tags in a tracked section also lands
             // here, which is why every stored value is trimmed.
             if (in_local || in_currentconditions || in_units || in_hightemperature ||  in_lowtemperature  || in_weathericon ||  in_daycode || in_url) 
              {
            	 mBuf.append(ch, start, length);
              }
     }    
}

/*
 * Runs city lookups against a remote weather search service on one shared background thread, and
 * sends the parsed XML replies either into the city list provider or into one widget's
 * preferences. Each search formats a query URL and registers it in a static set, so the same URL
 * is never queued twice at once. It then posts a task to the static worker handler, which
 * downloads the reply and parses it with CityListParser. The set is shared by all instances; a URL
 * leaves it when its task ends or when the 45-second timer started by the constructor fires.
 */
package com.galdador.android.widget.digitalclock2.net;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.galdador.android.widget.digitalclock2.debug.LLog;
import com.galdador.android.widget.digitalclock2.utils.SysInfoProvider;
import com.galdador.android.widget.digitalclock2.utils.WeatherDB;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class CityListFinder {

	/**
	 * Language ids sent as the langid query parameter; name searches compare against them to pick
	 * extra fallback queries.
	 */
	private static final int LANG_EN    = 1;
	private static final int LANG_ZH_HK = 12;
	private static final int LANG_ZH_TW = 14;
	private static final int LANG_ZH_CN = 13;
	
	/**
	 * Formatted under Locale.US so coordinates always use a dot separator and two decimals, e.g.
	 * latitude 22.3193 becomes 22.32.
	 */
	private static final String QUERY_CITY_BY_NAME = "http://acer5.accu-weather.com/widget/acer5/city-find.asp?location=%s&langid=%d";
	private static final String QUERY_CITY_BY_GEO  = "http://acer5.accu-weather.com/widget/acer5/city-find.asp?latitude=%.2f&longitude=%.2f&langid=%d";
	
	private static final String THREAD_NAME  = "GetCityList";
	/**
	 * URLs queued or running, shared by every instance; add() returning false is how a duplicate
	 * request is detected.
	 */
	private static Set<String> workUrl = Collections.synchronizedSet(new HashSet<String>()); 
	/**
	 * One worker thread for the whole process, started in the static block, so all posted searches
	 * run one at a time in posting order.
	 */
	private static HandlerThread sWorkerThread = new HandlerThread(THREAD_NAME);
    private static Handler sWorkerQueue;	
    
	private ContentResolver cr;
	private Context ctx;
	private int widgetId = 0;
	/**
	 * task removes url from workUrl after 45 s; url holds the last URL this instance queued.
	 */
	private TimerTask task = null;
	private String url = null;
    
	static {
        sWorkerThread.start();
        sWorkerQueue = new Handler(sWorkerThread.getLooper());
    }
	/**
	 * The release timer starts here, so its 45 seconds count from construction, not from a search
	 * call.
	 */
	public CityListFinder(Context ctx, int appWidgetId) {
		this.ctx = ctx;
		this.cr = ctx.getContentResolver();
		widgetId = appWidgetId;
		this.startTimer();
	}
	
    public CityListFinder( Context ctx ) {
    	this(ctx, 0);
    }

    /**
     * Clears the provider list at once, then only queues the lookups; rows arrive later from the
     * worker thread in query order. Example: with language 12, three queries are queued: langid
     * 12, then 13, then 1. With 1 only one query is queued; any other id queues that id and then
     * 1.
     */
    synchronized public void searchCityListByCityName( final String cityName ) {
    	
    	cr.delete(WeatherDB.CityListProvider.CONTENT_URI, null, null);
    	
    	// The one-argument encode uses the platform default charset.
    	final String urlCityName = URLEncoder.encode(cityName);	
    	final int sysLangId = SysInfoProvider.getSysLanguageId();
    	
    	searchCityList( String.format(Locale.US, QUERY_CITY_BY_NAME, urlCityName, sysLangId) );
    	
    	if ( LANG_EN != sysLangId ) {
    		if ( LANG_ZH_HK == sysLangId || LANG_ZH_TW == sysLangId ) {
    			searchCityList( String.format(Locale.US, QUERY_CITY_BY_NAME, urlCityName, LANG_ZH_CN) );
    		} else if ( LANG_ZH_CN == sysLangId ) {
    			searchCityList( String.format(Locale.US, QUERY_CITY_BY_NAME, urlCityName, LANG_ZH_TW) );
    		}
    		
    		searchCityList( String.format(Locale.US, QUERY_CITY_BY_NAME, urlCityName, LANG_EN) );
    	}
    }

    /**
     * needRecord is true here, so the parser writes the found city into this widget's preferences
     * instead of the provider list, which is not cleared.
     */
    synchronized public void searchCityListByGeo( final double latitude, final double longitude, final WeatherSearchCityListener listener ) {
    	int sysLangId = SysInfoProvider.getSysLanguageId();
    	
		LLog.record( "CityListFinder::searchCityListByGeo", "latitude: " + latitude + ", longitude: " + longitude 
					 + " QUERY_CITY: " + QUERY_CITY_BY_GEO + ", searchCityList("
					 + String.format(Locale.US, QUERY_CITY_BY_GEO, latitude, longitude, sysLangId) + ", true, listener)");    
		
		searchCityList( String.format(Locale.US, QUERY_CITY_BY_GEO, latitude, longitude, sysLangId), true, listener );	    	
    }
    
    private void searchCityList( final String urlString ) {
    	searchCityList(urlString, false, null);
    }

    /**
     * A URL already in workUrl is dropped and this instance's timer cancelled. Otherwise the
     * worker parses, cancels the timer, tells the listener, and only then removes the URL, so a
     * repeat of it made while it runs is dropped too.
     */
    private void searchCityList( final String urlString, final boolean needRecord, final WeatherSearchCityListener listener ) {
		if ( !workUrl.add(urlString) ){
			cancelTimer();
			return;
		}
		url = urlString;
    	sWorkerQueue.post(
    		new Runnable() {
				@Override
				public void run() {
					parserInThread(urlString, needRecord);
					cancelTimer();
					if (listener != null) {
						// The listener receives true whatever parserInThread returned.
						listener.onStatusChanged(true);
					}					
			    	workUrl.remove(urlString);
				}
    		}
    	);
    }
    
    /**
     * Returns true only when the whole reply parsed; any failure in building the URL, connecting,
     * reading or parsing is recorded and gives false, and rows written before the failure stay.
     */
    private boolean parserInThread(final String urlString, final boolean needRecord) {
    	boolean result = false;
    	try {
			URL url = new URL( urlString );
			
			LLog.log( "get url:" + url );
			
			LLog.record( "CityListFinder::parserInThread", "widgetID: " + widgetId + ", url: " + url );
			
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// do not resolve external entities from the downloaded XML
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException ignored) {
			}
			// The handler writes each location as the stream is read, so the list or preferences
			// change during the parse.
			CityListParser cityParser = new CityListParser( ctx, widgetId, needRecord );
			xr.setContentHandler( cityParser );
			URLConnection urlConn = url.openConnection();
			InputStream ist = urlConn.getInputStream();
			// The reply is always decoded as UTF-8.
			InputStreamReader isr = new InputStreamReader(ist, "UTF-8");
			InputSource is = new InputSource(isr);
			xr.parse(is);
			result = true;
    	} catch (Exception e) {
    		LLog.record( "CityListFinder::parserInThread", "get exception: " + e.toString() );
    	}
    	return result;
    }    
    
    /**
     * Each call creates a new Timer and cancels any earlier task first. The task reads url when it
     * fires, 45000 ms later, and removes it so that URL can be queued again even if its task has
     * not finished.
     */
    private void startTimer() {
    	Timer timer = new Timer();
    	if (task != null) {
    		task.cancel();
    	}
    	task = new TimerTask() {
    		@Override
    		public void run() {
    			if (url != null) {
    				workUrl.remove(url);
    			}			
    		}
    	};    	
    	timer.schedule(task, 45000);
    }
    /**
     * Setting task to null makes a second cancel a no-op.
     */
    private void cancelTimer() {
    	if (task != null) {
    		task.cancel();
    		task = null;
    	}
    }
}

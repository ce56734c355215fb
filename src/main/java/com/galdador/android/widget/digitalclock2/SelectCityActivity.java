/*
 * Lets the user choose the city shown by one home-screen clock widget, whose id arrives in the
 * launching intent, and returns that id as the activity result once the choice is made. onCreate
 * lists up to ten recently used cities. A row tap, the current-location text or the add button
 * each start Settings or AddCityActivity for a result. onActivityResult then records the city,
 * writes widget preferences, sends intents to DigitalAppWidgetUpdateService and finishes. The
 * static helpers read and write one SharedPreferences file, keyed by a prefix plus a widget id or
 * city code, and other classes of the widget can call them. The inner adapter binds two text
 * columns per row by resolved column index.
 */
package com.galdador.android.widget.digitalclock2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListActivity;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.galdador.android.widget.digitalclock2.constant.Cities;
import com.galdador.android.widget.digitalclock2.constant.Constant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.WeakHashMap;

/**
 * The activity is its own item-click and view-click listener, so list rows, the current-location
 * text and the add button all dispatch into this instance.
 */
public class SelectCityActivity extends ListActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	
    private static final String TAG = SelectCityActivity.class.getSimpleName();
    private static final boolean DEBUG = false;
    
    /**
     * Every static save, load and delete helper opens the preferences file with this name in mode
     * 0 (private), so they all share one key space.
     */
    private static final String PREFS_NAME = "com.android.widget.DigitalAppWidget";
    
    /**
     * Stays invalid unless the intent carries "widgetid"; onCreate finishes immediately in that
     * case.
     */
    private int mWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Kept as received; it is passed raw to saveTimezonePref and the update service, but through
     * ZoneList.getTimezoneString when handed to Settings.
     */
    private String mTimezone;
    private int mCityId;
    /**
     * The selected city's three name fields come either from a tapped row or from the
     * AddCityActivity result; recordForRecentTen matches on all three together.
     */
    private String mCityName;
    private String mCityCode;
    private String mLocalLanguageCityName;
    /**
     * Replaced by a fresh query on every onResume and closed in onDestroy.
     */
    private Cursor mCityCursor = null;
    private SimpleCursorAdapter mAdapter;
    private TextView mCurrentLocationTextView = null;
    
    private final Context mContext = this;
    
    private boolean mUserAddWidget = false;	
	
    private Button mAddButton = null;
    /**
     * Being static, this one list is shared by every instance of the activity; onCreate replaces
     * it and onDestroy empties it.
     */
    static ArrayList<String[]> bufferCursorElements = null;
    
    /**
     * Column order matters: index 1 is "cityname", which setStringConversionColumn(1) in onCreate
     * relies on.
     */
    private static String[] sProjection = {
        "_id",
        "cityname", 
        "citycode",
        "cityname_local",
    };
    
    /**
     * These request codes tell onActivityResult which child activity has returned and which step
     * comes next.
     */
    private static final int FROM_ADD_CITY = 0;
    private static final int FROM_SETTINGS_PRELOADCITY = 1;
    private static final int FROM_SETTINGS_CURRENTLOCATION = 2;
    
    /**
     * The "limit 10" rides on the sort clause, so the query returns at most the ten most recently
     * updated cities, with ties broken by name.
     */
    private String ORDER_BY_preferenceRecentTopTen = "updatetime DESC, cityname ASC limit 10";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is set before setContentView so that the layout inflates with it.
        this.setTheme(R.style.theme); 
        
        setContentView(R.layout.select_city);
        
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mWidgetId = extras.getInt("widgetid", AppWidgetManager.INVALID_APPWIDGET_ID);
            mUserAddWidget = extras.getBoolean("useraddwidget", false);
            // Bundle.getString with a default also covers an intent that has extras but no
            // "timezone" key.
            mTimezone = extras.getString("timezone", Constant.SYSTEM_TIME_ZONE_VALUE);
        }

        // Without a widget id there is nothing to configure; finishing without setResult leaves
        // the default RESULT_CANCELED for the caller.
        if (mWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        } else {
        
        mAddButton = (Button) findViewById(R.id.btn_add);
        mAddButton.setOnClickListener(SelectCityActivity.this); 

        getListView().setOnItemClickListener(this);
        
        // Hide the list view initly, the list view will show when the data query completed.
        getListView().setVisibility(View.INVISIBLE);
        
        // onResume always follows onCreate and replaces this cursor; the adapter's changeCursor
        // closes this first one.
        mCityCursor = this.getContentResolver().query(
                Cities.City.PREFERENCE_CONTENT_URI, sProjection, null, null, ORDER_BY_preferenceRecentTopTen);
        
        // Maps the local-language name to text1 and the plain city name to text2 of each row.
        mAdapter = new ColorfulCursorAdapter(
                this,
                R.layout.weather_customized_simple_list_item_2,
                mCityCursor,
                new String[] {"cityname_local", "cityname" },
                new int[] {R.id.text1,R.id.text2});
        
        // Column 1 of sProjection is "cityname", so convertToString yields the plain city name for
        // a row.
        mAdapter.setStringConversionColumn(1);

        setListAdapter(mAdapter);
        
        mCurrentLocationTextView = (TextView) findViewById(R.id.tv_currentLocation);
        mCurrentLocationTextView.setOnClickListener(this);
        
		Resources res = mContext.getResources();
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setTitle(res.getString(R.string.select_city_title));
		
		bufferCursorElements = new ArrayList<String[]>();
        }
    }
    
	@Override
    public void onStart() {
        super.onStart();        
    }
	
	@Override
    public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if(mCityCursor != null)						
			mCityCursor.close();						

		if (bufferCursorElements != null)
			bufferCursorElements.clear();
		super.onDestroy();
	}
	
	@Override
    public void onResume() {   
		// The recent list is re-queried on every return to the screen. This picks up the
		// updatetime written by recordForRecentTen, and it replaces the cursor that onClick closes
		// before opening AddCityActivity.
		mCityCursor = this.getContentResolver().query(
                Cities.City.PREFERENCE_CONTENT_URI, sProjection, null, null, ORDER_BY_preferenceRecentTopTen);
        
		// changeCursor runs before super.onResume, so the adapter holds open data before the list
		// becomes visible below.
		mAdapter.changeCursor(mCityCursor);
		super.onResume();

		// Make list view show up because it is initly invisible
		getListView().setVisibility(View.VISIBLE);
    }
	
	@Override
    public void onPause() {     
		super.onPause();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// CursorAdapter.getItem returns the adapter's cursor already moved to this position, so
		// the column reads below come from the tapped row.
		Cursor c = (Cursor) mAdapter.getItem(position);
		
		mCityId = c.getInt(c.getColumnIndex("_id"));
		mCityName = c.getString(c.getColumnIndex("cityname"));
		mCityCode = c.getString(c.getColumnIndex("citycode"));
		mLocalLanguageCityName = c.getString(c.getColumnIndex("cityname_local"));
		
		((Activity)mContext).startActivityForResult(new Intent()
            .setClass(SelectCityActivity.this, Settings.class)
            .putExtra("widgetid", mWidgetId)
            .putExtra("timezone", ZoneList.getTimezoneString(mContext, mTimezone))
            .putExtra("cityname", mLocalLanguageCityName), FROM_SETTINGS_PRELOADCITY);
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // An accepted new city supplies its three names in the result extras; the code then chains
        // straight into Settings, just as a row tap does. If the extras are absent, the fields
        // keep their previous values.
        if (requestCode == FROM_ADD_CITY) {
            switch (resultCode) {
                case RESULT_OK:
                    mUserAddWidget = true;
                    
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        mCityName = extras.getString("cityname");
                        mCityCode = extras.getString("citycode");
                        mLocalLanguageCityName = extras.getString("locallanguagecityname");
                    }
                    
                    // Get city name from the result intent
                    ((Activity)mContext).startActivityForResult(new Intent()
                        .setClass(SelectCityActivity.this, Settings.class)
                        .putExtra("widgetid", mWidgetId)
                        .putExtra("timezone", ZoneList.getTimezoneString(mContext, mTimezone))
                        .putExtra("cityname", mLocalLanguageCityName), FROM_SETTINGS_PRELOADCITY);
                    
                    break;
                    
                case RESULT_CANCELED:
                    // noop
                    break;
            }
        }
        
        // onResult from Settings for a preloaded city or the current location
        if (requestCode == FROM_SETTINGS_PRELOADCITY) {
            switch (resultCode) {
                case RESULT_OK:
                	// Settings accepted the city. The steps run in order: update the recent list,
                	// persist the widget's timezone and city, send the add-widget intent, set the
                	// default icon, request weather data, then hand the widget id back and finish.
                	mUserAddWidget = true;
                    
                	recordForRecentTen();
                	
                    // Decouple the city from dynamic city
                    saveTimezonePref(SelectCityActivity.this,mWidgetId,mTimezone,mCityCode,false);

                    // Create an widget info for the new added widget.
                    updateAppWidget(mWidgetId, mTimezone, mCityCode, null, null, null, Constant.DEFAULT_WEATHER_ICON);
                    saveWeatherIconPref(mContext,mWidgetId,Constant.DEFAULT_WEATHER_ICON);
                    
                    // The weather refresh is a separate service intent, sent after the add-widget
                    // intent and after the icon preference has been committed.
                    Intent addWidgetIntent = new Intent(mContext, DigitalAppWidgetUpdateService.class);
                    addWidgetIntent.setAction(Constant.actionUpdateWeatherData);
                    addWidgetIntent.putExtra("widgetid", mWidgetId);
                    mContext.startService(addWidgetIntent);

                    // Create a result for the calling intent. (AppWidgetManager)
                    Intent i = new Intent();
                    i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
                    i.putExtra(Constant.CONFIGURE_COMPLETE, true);
                    setResult(RESULT_OK, i);
                    if(mCityCursor != null)
                    	mCityCursor.close();
                    finish();

                    break;
                
                case RESULT_CANCELED: 
                    // noop
                    break;
            }
        }
        
        if (requestCode == FROM_SETTINGS_CURRENTLOCATION) {
            switch (resultCode) {
                case RESULT_OK:
                    // This result is overwritten by the one addLBSWeather sets before it finishes.
                    setResult(RESULT_OK, data);
                    mUserAddWidget = true;
                    
                    addLBSWeather();
                    break;
                case RESULT_CANCELED:
                    // noop
                    break;
            }
        }
    }
	
    /* Records the selected city with the current time in the preference DB (recent cities list) */
    private void recordForRecentTen() {
	
	    // There are three cases. A city already in the preference table only gets a new
	    // updatetime. A city found in the main city table is copied into the preference table with
	    // that time. A city in neither table is treated as newly added: its display name is stored
	    // and the update service is asked to start its threads.
	    ContentResolver cr = getContentResolver();
	    Cursor cursor = null;
	    String targetTime = null;
	    
	    String[] myProjection = {"_id"};
	    // The where clause needs all three name columns to match, so a city that differs only in
	    // its local-language name counts as another city.
	    String myWhere = "cityname = ? AND " 
	        + "citycode = ? AND " 
	        + "cityname_local = ?";
	    String[] myWhereString = {mCityName,mCityCode,mLocalLanguageCityName};
	    
	    // The possible situation of cursor is always yielding only 1 object
	    cursor = cr.query(Cities.City.PREFERENCE_CONTENT_URI, myProjection, myWhere, myWhereString, null);
	    // Milliseconds since the epoch, stored as text. Sorting by "updatetime DESC" then puts
	    // this city at the top of the recent list.
	    targetTime = String.valueOf(Calendar.getInstance().getTimeInMillis());
	    
	    ContentValues values = new ContentValues();
	
	    if ( cursor.getCount() > 0 ) {   // The case: the target city exists in preference city database
	    	
	        cursor.moveToFirst();
	        int _id = cursor.getInt(cursor.getColumnIndex("_id"));
	        
	        String where = "_id = ?";
	        String[] whereString = {String.valueOf(_id)};

	        // Each pass sends the same values and where clause to the preference URI with index i
	        // appended as its id segment, once for each entry of Cities.tableNameArray.
	        for( int i = 0 ; i < Cities.tableNameArray.length ; i++ ) {
	            values.put("updatetime", targetTime);
	            final Uri preferenceCityDbTableUri = ContentUris.withAppendedId(
	                    Cities.City.PREFERENCE_CONTENT_URI, i);
	            cr.update(preferenceCityDbTableUri, values, where, whereString);
	        } 
	    } 
	    else {	// Case: If the target city did not exist in preference db,but in normal db
		// Closed before the variable is reused for the main-table lookup.
		if(cursor != null)
			cursor.close();
	        cursor = cr.query(Cities.City.CONTENT_URI, myProjection, myWhere, myWhereString, null);
	        if ( cursor.getCount() > 0 ) {
	            cursor.moveToFirst();
	            int _id = cursor.getInt(cursor.getColumnIndex("_id"));
	            
	            String where = "_id = ?";
	            String[] whereString = {String.valueOf(_id)};

	            // Each pass re-reads the row with this _id through the city URI with index i
	            // appended. It then inserts that row's three name columns, the timestamp and the
	            // preload flag into the preference URI with the same index.
	            for( int i = 0 ; i < Cities.tableNameArray.length ; i++ ) {
	                final Uri cityDbTableUri = ContentUris.withAppendedId(
	                        Cities.City.CONTENT_URI, i);
	                // On the first pass this closes the lookup cursor from above, whose _id has
	                // already been read; later passes close the previous pass's cursor.
	                if(cursor != null)
                		cursor.close();
	                cursor = cr.query(cityDbTableUri, null, where, whereString, null);
	                cursor.moveToFirst();
	                values.put("cityname", cursor.getString(cursor.getColumnIndex(
	                            "cityname")));
	                values.put("citycode", cursor.getString(cursor.getColumnIndex(
	                            "citycode")));
	                values.put("cityname_local", cursor.getString(cursor.getColumnIndex(
	                            "cityname_local")));
	                values.put("updatetime", targetTime);
	                // Marks the preference row as copied from the preloaded city table.
	                values.put("isinpreloaddatabase", 1);
	                
	                final Uri preferenceCityDbTableUri = ContentUris.withAppendedId(
	                        Cities.City.PREFERENCE_CONTENT_URI, i);
	                cr.insert(preferenceCityDbTableUri, values);
	            }
	        }
	        else			// Case : The target city is not in normal db, it is a newly added city
	        {
	        	
	        	// The display name is the text before the first comma of the local-language name,
	        	// so "Springfield, IL" is stored as "Springfield", keyed by city code.
	        	saveDisplayNamePref(mContext,mCityCode,mLocalLanguageCityName.split(",")[0]);	// Store Display name
	        	
	        	/* Notify Update Service to start thread */
            	Intent startThreadsIntent = new Intent(mContext, DigitalAppWidgetUpdateService.class);
            	startThreadsIntent.setAction(Constant.actionStartThreads);
            	startThreadsIntent.putExtra("citycode",mCityCode);
            	mContext.startService(startThreadsIntent);
            	/* End Notify **/
	        	
	        }
	    }
	    // Closes whichever cursor the chosen branch left assigned.
	    if(cursor != null)
		cursor.close();
    }
    
    /**
     * This is the current-location counterpart of the preloaded-city branch of onActivityResult.
     * It stores CURRENT_LOCATION_CITYCODE with the current-location flag set to true, writes the
     * default icon, sends the add-widget intent, sets the result with the widget id, requests
     * weather data and finishes. It does not touch the recent list.
     */
    public void addLBSWeather() {    
        final Resources res = mContext.getResources();
        
        // Save the city name.
        saveTimezonePref(SelectCityActivity.this, mWidgetId, mTimezone,
                Constant.CURRENT_LOCATION_CITYCODE, true);
        saveWeatherIconPref(mContext,mWidgetId,Constant.DEFAULT_WEATHER_ICON);
        // Create an widget info for the new added widget.
        updateAppWidget(mWidgetId, mTimezone, Constant.CURRENT_LOCATION_CITYCODE, null, null, null, Constant.DEFAULT_WEATHER_ICON);

        // Create a result for the calling intent. (AppWidgetManager)
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mWidgetId);
        resultValue.putExtra(Constant.CONFIGURE_COMPLETE, true);
        setResult(RESULT_OK, resultValue);

        Intent addWidgetIntent = new Intent(mContext, DigitalAppWidgetUpdateService.class);
        addWidgetIntent.setAction(Constant.actionUpdateWeatherData);
        addWidgetIntent.putExtra("widgetid", mWidgetId);
        mContext.startService(addWidgetIntent);

        finish();
    }
    
    /**
     * Packs the widget's configuration into one actionAddWidget intent for the update service. The
     * callers here pass null for all three temperatures and the default icon, so those extras go
     * out as nulls.
     */
    private void updateAppWidget(int widgetId, String timezone, String citycode, 
            String highTemp, String lowTemp, String currentTemp, int iconId) {
        Intent addWidgetIntent = new Intent(mContext, DigitalAppWidgetUpdateService.class);
        addWidgetIntent.setAction(Constant.actionAddWidget);
        addWidgetIntent.putExtra("widgetid", mWidgetId);
        addWidgetIntent.putExtra("timezone", timezone);
        addWidgetIntent.putExtra("citycode", citycode);
        addWidgetIntent.putExtra("hightemp", highTemp);
        addWidgetIntent.putExtra("lowtemp", lowTemp);
        addWidgetIntent.putExtra("currenttemp", currentTemp);
        addWidgetIntent.putExtra("icon", iconId);
        mContext.startService(addWidgetIntent);
    }
    
    /**
     * Re-runs the query behind the current cursor in place, so the adapter sees fresh rows without
     * a new cursor.
     */
    void reflashData() {
        mCityCursor.requery();
    }
    
    /**
     * The argument is compared with the "citycode" column of the main city table. The method
     * returns true when at least one row matches, and closes the cursor on both branches.
     */
    boolean isExits(String keyCityName) {
    		String selectKeyword = "citycode=?";
    		String[] selectArgs = {String.valueOf(keyCityName)};
        Cursor queryResult = this.getContentResolver().query(Cities.City.CONTENT_URI, sProjection, selectKeyword, selectArgs, null);
        boolean result = false;
        if (queryResult.getCount() == 0) {
            queryResult.close();	
            result = false; 
            
        }else {
            queryResult.close();	
            result = true;
        }
        
        return result;
    }
    
    @Override
    public void onClick(View v) {
        // Views are compared by identity with the ones stored in onCreate. The current-location
        // choice goes through Settings with the localized "current location" label as the city
        // name.
        if (v == mCurrentLocationTextView) {
            ((Activity)mContext).startActivityForResult(new Intent()
                .setClass(SelectCityActivity.this, Settings.class)
                .putExtra("widgetid", mWidgetId)        
                .putExtra("timezone", ZoneList.getTimezoneString(mContext, mTimezone))
                .putExtra("cityname", mContext.getString(R.string.currentLocation)), 
                FROM_SETTINGS_CURRENTLOCATION);
            
            mUserAddWidget = true;
        }
        else if (v == mAddButton) {
		
            // Release the adapter's cursor before leaving
            Cursor c = mAdapter.getCursor();
            if(c != null)
            	c.close();
            
            ((Activity)mContext).startActivityForResult(new Intent()
                .setClass(SelectCityActivity.this, AddCityActivity.class)
                .putExtra("widgetid", mWidgetId), 
                FROM_ADD_CITY);
            
        }        
    }
    
    /**
     * Writes the widget's timezone, city code and current-location flag under keys ending in the
     * widget id, all in one synchronous commit.
     */
    static void saveTimezonePref(Context context, int widgetId, String timezone,String citycode,boolean isCurrentLocation) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME,0).edit();
        prefs.putString(Constant.PREF_PREFIX_KEY_TIMEZONE + widgetId, timezone);
        prefs.putString(Constant.PREF_PREFIX_KEY_CITY_CODE + widgetId, citycode);
        prefs.putBoolean(Constant.PREF_PREFIX_KEY_ISCURRENTLOCATION + widgetId, isCurrentLocation);
        prefs.commit();
    }
    
    /**
     * Overwrites only the widget's city code and leaves its timezone and flag as they are.
     */
    static void saveCityCodePref(Context context, int widgetId, String city) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME,0).edit();
        prefs.putString(Constant.PREF_PREFIX_KEY_CITY_CODE + widgetId, city);
        prefs.commit();
    }
    
    /**
     * Keyed by city code rather than widget id, so widgets showing the same city share one display
     * name.
     */
    static void saveDisplayNamePref(Context context, String cityCode, String displayName) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME,0).edit();
        prefs.putString(Constant.PREF_PREFIX_KEY_DISPLAY_NAME + cityCode, displayName);
        prefs.commit();
    }
    
    /**
     * Keyed by city code. A temperature that is empty or just "°" is skipped, so the last stored
     * reading is kept; the icon is always overwritten.
     */
    static void saveWeatherInfoPref(Context context,String cityCode, String hightemp, String lowtemp, String currenttemp, int iconsource) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME,0).edit();
        if (!hightemp.equals("") && !hightemp.equals("°")) {
            prefs.putString(Constant.PREF_PREFIX_KEY_HIGHTEMP + cityCode, hightemp);
        }
        if (!lowtemp.equals("") && !lowtemp.equals("°")) {
            prefs.putString(Constant.PREF_PREFIX_KEY_LOWTEMP + cityCode, lowtemp);
        }
        if (!currenttemp.equals("") && !currenttemp.equals("°")) {
            prefs.putString(Constant.PREF_PREFIX_KEY_CURRENTTEMP + cityCode, currenttemp);
        }
        prefs.putInt(Constant.PREF_PREFIX_KEY_ICON + cityCode, iconsource);
        prefs.commit();
    }
    
    /**
     * Uses the same icon prefix as saveWeatherInfoPref but appends the widget id instead of a city
     * code; loadIconPref reads the city-code form.
     */
    static void saveWeatherIconPref(Context context, int widgetId,int iconsource) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME,0).edit();
        prefs.putInt(Constant.PREF_PREFIX_KEY_ICON + widgetId, iconsource);
        prefs.commit();
    }
    
	/**
	 * A single key, not tied to any widget.
	 */
	static void saveCurrentCityNamePref(Context context, String cityName) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME,0).edit();
        prefs.putString(Constant.PREF_PREFIX_KEY_DYNAMIC_CITY, cityName);
        prefs.commit();
    }
    
    /**
     * Stored per widget and read back by loadWeatherURL.
     */
    static void saveWeatherURL(Context mContext, int widgetId,String url) {
        SharedPreferences.Editor prefs = mContext.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putString(Constant.PREF_PREFIX_KEY_WEATHER_URL + widgetId, url);
        prefs.commit();
    }
    
    /**
     * Stored per widget; loadClickState reads false for a widget that has never been saved.
     */
    static void saveClickState(Context mContext, int widgetId,boolean info) {
        SharedPreferences.Editor prefs = mContext.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putBoolean(Constant.PREF_PREFIX_KEY_CLICKED_STATE + widgetId, info);
        prefs.commit();
    }
    
    /**
     * A single key shared by all widgets, read by loadSuccessUpdateTime.
     */
    static void saveSuccessUpdateTime(Context mContext, long time) {
        SharedPreferences.Editor prefs = mContext.getSharedPreferences(PREFS_NAME, 0).edit();
        prefs.putLong(Constant.KEY_LAST_SUCCESS_UPDATE_TIME, time);
        prefs.commit();
    }
    
    /**
     * Removes the city-keyed weather entries for the widget's stored city, unless that city is the
     * current-location code. Those entries are cleared by deleteDynamicCityWeatherInfoPref
     * instead. Nothing is committed when the branch is skipped.
     */
    static void deleteWeatherInfoPref(Context context,int widgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME,0).edit();
        
        if (!(loadCityCodePref(context,widgetId) == null) &&
                !loadCityCodePref(context,widgetId).equals(Constant.CURRENT_LOCATION_CITYCODE)) {
        prefs.remove(Constant.PREF_PREFIX_KEY_LOWTEMP + loadCityCodePref(context,widgetId));
        prefs.remove(Constant.PREF_PREFIX_KEY_HIGHTEMP + loadCityCodePref(context,widgetId));
        prefs.remove(Constant.PREF_PREFIX_KEY_CURRENTTEMP + loadCityCodePref(context,widgetId));
        prefs.remove(Constant.PREF_PREFIX_KEY_ICON + loadCityCodePref(context,widgetId));
        
        prefs.commit();
        }
    }
    
    /**
     * Removes only the timezone and city code; the current-location flag, icon, URL and click
     * state of the widget stay stored.
     */
    static void deleteTimezonePref(Context context,int widgetId) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME,0).edit();
        prefs.remove(Constant.PREF_PREFIX_KEY_TIMEZONE + widgetId);
        prefs.remove(Constant.PREF_PREFIX_KEY_CITY_CODE + widgetId);
        prefs.commit();
    }
    
    static void deleteDynamicCityPref(Context context) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME,0).edit();
        prefs.remove(Constant.PREF_PREFIX_KEY_DYNAMIC_CITY);
        prefs.commit();
    }
    
    /**
     * Clears the same four weather keys as deleteWeatherInfoPref, but for the current-location
     * city code.
     */
    static void deleteDynamicCityWeatherInfoPref(Context context) {
        SharedPreferences.Editor prefs = context.getSharedPreferences(PREFS_NAME,0).edit();
        prefs.remove(Constant.PREF_PREFIX_KEY_LOWTEMP + Constant.CURRENT_LOCATION_CITYCODE);
        prefs.remove(Constant.PREF_PREFIX_KEY_HIGHTEMP + Constant.CURRENT_LOCATION_CITYCODE);
        prefs.remove(Constant.PREF_PREFIX_KEY_CURRENTTEMP + Constant.CURRENT_LOCATION_CITYCODE);
        prefs.remove(Constant.PREF_PREFIX_KEY_ICON + Constant.CURRENT_LOCATION_CITYCODE);
 
        prefs.commit();
    }
    
    static boolean loadClickState(Context mContext, int widgetId) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, 0);
        return prefs.getBoolean(Constant.PREF_PREFIX_KEY_CLICKED_STATE + widgetId, false);
    }
    
	/**
	 * Returns the localized "local" string when no dynamic city name has been saved.
	 */
	static String loadCurrentCityNamePref(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,0);
        
        if( prefs.getString(Constant.PREF_PREFIX_KEY_DYNAMIC_CITY, null) == null ) 
        	return context.getString(R.string.local);
        else 
        	return prefs.getString(Constant.PREF_PREFIX_KEY_DYNAMIC_CITY, context.getString(R.string.local));
    }
    
    /**
     * Falls back to a fixed default address when the widget has no stored URL.
     */
    static String loadWeatherURL(Context context, int widgetId) {
        if( getPrefString(context, widgetId, Constant.PREF_PREFIX_KEY_WEATHER_URL) == null )
        	return "http://www.accuweather.com/";
	    	else return getPrefString(context, widgetId, Constant.PREF_PREFIX_KEY_WEATHER_URL);
    }
    
    /**
     * Falls back to Constant.SYSTEM_TIME_ZONE_STRING; onCreate uses a different constant,
     * SYSTEM_TIME_ZONE_VALUE, as its default.
     */
    static String loadTimezonePref(Context context,int widgetId) {
        if( getPrefString(context, widgetId, Constant.PREF_PREFIX_KEY_TIMEZONE) == null )
        	return Constant.SYSTEM_TIME_ZONE_STRING;
	    	else return getPrefString(context, widgetId, Constant.PREF_PREFIX_KEY_TIMEZONE);
    }
    
    /**
     * A widget with no stored city code reads as the current-location code, which agrees with the
     * true default of loadIsCurrentLocationPref.
     */
    static String loadCityCodePref(Context context,int widgetId) {
        if( getPrefString(context, widgetId, Constant.PREF_PREFIX_KEY_CITY_CODE) == null )
        	return Constant.CURRENT_LOCATION_CITYCODE;
	    	else return getPrefString(context, widgetId, Constant.PREF_PREFIX_KEY_CITY_CODE);
    }
    
    /**
     * Returns null when no value was ever stored, or when saveWeatherInfoPref skipped an empty or
     * "°" value; the same holds for the low and current temperature loaders below.
     */
    static String loadHighTempPref(Context context,String cityCode) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,0);
        return prefs.getString(Constant.PREF_PREFIX_KEY_HIGHTEMP + cityCode, null);
    }
    
    static String loadLowTempPref(Context context,String cityCode) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,0);
        return prefs.getString(Constant.PREF_PREFIX_KEY_LOWTEMP + cityCode, null);
    }
    
    static String loadCurrentTempPref(Context context,String cityCode) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,0);
        return prefs.getString(Constant.PREF_PREFIX_KEY_CURRENTTEMP + cityCode, null);
    }
    
    /**
     * Falls back to Constant.DEFAULT_WEATHER_ICON when nothing is stored for the city.
     */
    static int loadIconPref(Context context,String cityCode) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,0);
        return prefs.getInt(Constant.PREF_PREFIX_KEY_ICON + cityCode, Constant.DEFAULT_WEATHER_ICON);
    }
    
    /**
     * Defaults to true, so a widget with no saved flag counts as following the current location.
     */
    static boolean loadIsCurrentLocationPref(Context context, int widgetId) {
    	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,0);
    	return prefs.getBoolean(Constant.PREF_PREFIX_KEY_ISCURRENTLOCATION + widgetId, true);
    }
    
    /**
     * Falls back to the localized "local" string when the city code has no stored name.
     */
    static String loadDisplayNamePref(Context context, String cityCode) {
    	SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,0);
    	String defaultName = context.getString(R.string.local);
    	return prefs.getString(Constant.PREF_PREFIX_KEY_DISPLAY_NAME + cityCode,defaultName);
    }
    
    /**
     * Reads 0 when no update time has ever been saved; the result is boxed as Long.
     */
    static Long loadSuccessUpdateTime(Context mContext) {
        return mContext.getSharedPreferences(PREFS_NAME, 0).getLong(Constant.KEY_LAST_SUCCESS_UPDATE_TIME, 0);   
    }
    
    /**
     * The key is the prefix with the widget id appended, so prefix P and widget 7 give key "P7"; a
     * missing key reads as null.
     */
    private static String getPrefString(Context context,int widgetId, String keyPrefix) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,0);
        return prefs.getString(keyPrefix + widgetId, null);
    }
    
    /**
     * Same key scheme as getPrefString, with -1 when the key is absent.
     */
    private static int getPrefInt(Context context,int widgetId, String keyPrefix) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,0);
        return prefs.getInt(keyPrefix + widgetId, -1);
    }
    

	/**
	 * Reimplements SimpleCursorAdapter's binding with its own column-index array, target ids,
	 * binder and string-conversion state. The overridden getters and setters below therefore read
	 * and write these fields rather than the superclass's.
	 */
	private class ColorfulCursorAdapter extends SimpleCursorAdapter {
	    private SimpleCursorAdapter.CursorToStringConverter mCursorToStringConverter;
	    private int mStringConversionColumn = -1;
	    /**
	     * Maps each row view to its child views. Weak keys let entries disappear once a row view
	     * is no longer referenced.
	     */
	    private final WeakHashMap<View, View[]> mHolders = new WeakHashMap<View, View[]>();
	    private int[] mTo;
	    private String[] mOriginalFrom;
	    private int[] mFrom;
	    private ViewBinder mViewBinder;
	    
	    private int mOddLayout;
	    private LayoutInflater mInflater;
	    private Context mContext;
	    
	    public ColorfulCursorAdapter(Context context, int layout, Cursor c,
                String[] from, int[] to) {
            // After super, findColumns resolves the column names to indexes of the initial cursor;
            // with a null cursor, mFrom stays null.
            super(context,layout, c, from, to);
            mTo = to;
            mOriginalFrom = from;
            
            findColumns(from);
            
            mOddLayout = layout;
	        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        mContext = context;
        }
	    
	    @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // getView uses the adapter's own cursor, so it must sit on the requested row before
            // binding; a failed move means the position is outside the cursor.
            if (!super.getCursor().moveToPosition(position)) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            }
            
            View v = null;
            
            // Every row uses the same layout. convertView is ignored and a new row is inflated on
            // each call, so views are never recycled.
            final int layout = mOddLayout;

            // always inflate a fresh row
            v = mInflater.inflate(layout, parent, false);
            // generateViewHolder returns the same view after recording its child views in
            // mHolders, which bindView then looks up.
            final View holder = generateViewHolder(v);

            bindView(holder, mContext, super.getCursor());
            return holder;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Both view factories route through generateViewHolder, because bindView finds child
            // views only for rows registered in mHolders.
            return generateViewHolder(super.newView(context, cursor, parent));
        }
        
        @Override
        public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
            return generateViewHolder(super.newDropDownView(context, cursor, parent));
        }
        
        /**
         * For targets {text1, text2}, holder[0] is the row's text1 view and holder[1] its text2
         * view; an id missing from the layout leaves a null slot.
         */
        private View generateViewHolder(View view) {
            // build a view-binding array
            final int[] ids = mTo;
            final int count = ids.length;
            final View[] holder = new View[count];

            // pull out views
            for (int i = 0; i < count; i++) {
                holder[i] = view.findViewById(ids[i]);
            }

            // push to the weak map
            mHolders.put(view, holder);

            return view;
        }
        
        /**
         * A custom ViewBinder gets the first chance at each target. Otherwise the column text is
         * bound, with null shown as an empty string. With this activity's projection, mFrom is {3,
         * 1}, so text1 shows cityname_local and text2 shows cityname.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // get the views
            final View[] holder = mHolders.get(view);

            final ViewBinder binder = mViewBinder;
            final int count = mTo.length;
            final int[] from = mFrom;

            for (int i = 0; i < count; i++) {
                final View v = holder[i];
                // A null slot, for an id not present in the inflated row, is skipped rather than
                // bound.
                if (v != null) {
                    boolean bound = false;
                    if (binder != null) {
                        bound = binder.setViewValue(v, cursor, from[i]);
                    }

                    if (!bound) {
                        String text = cursor.getString(from[i]);
                        if (text == null) {
                            text = "";
                        }

                        if (v instanceof TextView) {
                            setViewText((TextView) v, text);
                        } else if (v instanceof ImageView) {
                            setViewImage((ImageView) v, text);
                        } else {
                            // Only TextView and ImageView targets are supported; any other view
                            // type stops binding with an exception.
                            throw new IllegalStateException(v.getClass().getName() +
                                    " is not a " + " view that can be bounds by this SimpleCursorAdapter");
                        }
                    }
                }
            }
        }
	    
		@Override
		public ViewBinder getViewBinder() {
			// bindView reads mViewBinder, so the binder has to be kept here rather than in the
			// superclass.
			return mViewBinder;
		}
		 
		@Override
		public void setViewBinder(ViewBinder viewBinder) {
			mViewBinder = viewBinder;
		}
		
		@Override
        public void setViewImage(ImageView v, String value) {
            // A numeric value is taken as a drawable resource id; anything else is parsed as a
            // URI.
            try {
                v.setImageResource(Integer.parseInt(value));
            } catch (NumberFormatException nfe) {
                v.setImageURI(Uri.parse(value));
            }
        }
		
		@Override
        public void setViewText(TextView v, String text) {
            v.setText(text);
        }
		
		@Override
		public int getStringConversionColumn() {
			// -1 means no column is set; onCreate sets 1.
			return mStringConversionColumn;
		}
	
		@Override
		public void setStringConversionColumn(int stringConversionColumn) {
			mStringConversionColumn = stringConversionColumn;
		}
	
		@Override
		public CursorToStringConverter getCursorToStringConverter() {
			return mCursorToStringConverter;
		}
	
		@Override
		public void setCursorToStringConverter(CursorToStringConverter cursorToStringConverter) {
			mCursorToStringConverter = cursorToStringConverter;
		}
	
		/**
		 * Precedence is an explicit converter, then the conversion column, then the superclass
		 * default; with column 1 set, a row converts to its "cityname".
		 */
		@Override
		public CharSequence convertToString(Cursor cursor) {
			return mCursorToStringConverter != null ? 
			        mCursorToStringConverter.convertToString(cursor) :
					mStringConversionColumn > -1 ? cursor.getString(mStringConversionColumn) : super.convertToString(cursor);
		}
	
		private void findColumns(String[] from) {
            // The array is reallocated only when the number of columns changes.
            // getColumnIndexOrThrow throws if the new cursor lacks one of the names.
            if (super.getCursor() != null) {
                int i;
                int count = from.length;
                if (mFrom == null || mFrom.length != count) {
                    mFrom = new int[count];
                }
                for (i = 0; i < count; i++) {
                    mFrom[i] = super.getCursor().getColumnIndexOrThrow(from[i]);
                }
            } else {
                mFrom = null;
            }
        }
		
		@Override
	    public void changeCursor(Cursor cursor) {
	        // super runs first, so getCursor already returns the new cursor when findColumns
	        // resolves indexes; CursorAdapter.changeCursor also closes the old cursor.
	        super.changeCursor(cursor);
	        findColumns(mOriginalFrom);
	    }
		
		@Override
        public void changeCursorAndColumns(Cursor c, String[] from, int[] to) {
            // The new names and targets are stored before the cursor swap, so findColumns and
            // later bindView calls use the new mapping.
            mOriginalFrom = from;
            mTo = to;
            super.changeCursor(c);
            findColumns(mOriginalFrom);
        }
	}
}

/*
 * Lets the user choose a city for one app widget, identified by the widget id in the launching
 * intent. Typing is debounced for one second and then searched in a local city provider. The
 * search button starts an online lookup whose results arrive through a content observer on the
 * city list provider. The location button chooses the current location. Timer threads never touch
 * views: they post TIME_UP or CANCEL_ANIM to a handler that holds the activity weakly. A chosen
 * city either opens the settings page for a new widget or is returned to the caller.
 */
package com.galdador.android.widget.digitalclock2.globalsetting;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.galdador.android.widget.digitalclock2.R;
import com.galdador.android.widget.digitalclock2.debug.LLog;
import com.galdador.android.widget.digitalclock2.errorhandler.DialogActivityBuilder;
import com.galdador.android.widget.digitalclock2.net.CityListFinder;
import com.galdador.android.widget.digitalclock2.net.WeatherInfoUpdater;
import com.galdador.android.widget.digitalclock2.utils.SysInfoProvider;
import com.galdador.android.widget.digitalclock2.utils.WeatherDB;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CityPickerPreferenceScreen extends Activity {
    /**
     * Message codes handled by TaskHandler. TIME_UP means the typing pause has elapsed, and
     * CANCEL_ANIM means the online search timeout has fired.
     */
    private static final int TIME_UP = 1;
    private static final int CANCEL_ANIM = 2;
    private Handler taskHandler;
    private SimpleCursorAdapter mCityCursorAdapter;
    private ListView mCityListView;
    private EditText mEditText;
    private Button btnLocation;
    private Button btnSearch;
    private Button btnCancel;
    private Handler mHandler;
    
    /**
     * Debounce timer. It is cancelled and replaced on every text change, so only the last edit's
     * task can fire.
     */
    private Timer interval = null;
    /**
     * Timeout task of the latest online search. It is kept so a new search can cancel the previous
     * one.
     */
    private TimerTask queryTimerTask = null;
    /**
     * Latest text from the edit box. TaskHandler reads it to choose the query, and the view binder
     * reads it to pick what to highlight.
     */
    private String citySearch = "";
    private ClockPreference pref;
    private int appWidgetId;
    private ImageView imgSearchAni;
    private AnimationDrawable rocketAnimation;
    private SearchObserver searchObserver;
    /**
     * When true, the caller expects the chosen city back as a result instead of a new settings
     * page, and no recent-city list is shown.
     */
    private boolean fromSummary = false;
    /**
     * Set on any landscape or portrait configuration change. The next TIME_UP with non-empty text
     * clears it and skips one local query.
     */
    private boolean orientationChanged = false;
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.layout_city_picker); 

        pref = ClockPreference.getInstance();
        
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        
        // finish() does not return from onCreate, so the rest of setup still runs when the widget
        // id is invalid.
        getAppWidgetId(extras);
        getFromPage(extras);
        // Order matters: the adapter must exist before setListener installs its view binder, and
        // the views must be found before listeners are attached or lists are filled.
        initMembers();
        findViews();
        setListener();
        getRecentCity();
    }
    
    @Override
    protected void onResume() {
    	// Reloads the list whenever the activity comes to the foreground, so on first launch it
    	// runs after the same call in onCreate.
    	getRecentCity();
    	
    	super.onResume();
    }
    
    @Override
    protected void onDestroy() {
    	// Pairs with the registration in initMembers. Item selection may already have unregistered
    	// this observer.
    	getApplicationContext().getContentResolver().unregisterContentObserver(searchObserver);
    	super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK closes this page. Any other result leaves the picker open so the user can
        // choose again.
        switch(resultCode) {
        case RESULT_OK:
        	// If the detail page returned RESULT_OK, pass the result on and finish this page too.
            setResult(RESULT_OK, data);
            finish();
        }
    } 
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reads the current configuration rather than newConfig. Either orientation value arms the
        // skip flag that TaskHandler consumes.
        final int orientation = getResources().getConfiguration().orientation;
        
        if ((orientation == Configuration.ORIENTATION_LANDSCAPE) || 
        		(orientation == Configuration.ORIENTATION_PORTRAIT)) {
        	orientationChanged = true;
        }
    }
    
    /** Get the app widget Id, if there is no app widget Id, then finish this activity. */
    private void getAppWidgetId(Bundle extras) {
        if (extras != null) {
            // With no extras, appWidgetId keeps its default of 0. That equals
            // INVALID_APPWIDGET_ID, so the activity finishes.
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
    }
    
    private void getFromPage(Bundle extras) {
    	if (extras != null) {
    		fromSummary = extras.getBoolean("call_from_summary", false);
    	}
    }
    
    private void initMembers() {
    	// The adapter starts with no cursor and no column mapping. Both are supplied later through
    	// changeCursorAndColumns.
    	mCityCursorAdapter = new SimpleCursorAdapter(this, R.layout.result, null, null ,null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
    	
    	taskHandler = new TaskHandler(this);
    	mHandler = new Handler();
    	
    	// The observer is built on a handler created on the main thread, so its onChange runs
    	// there and can update views directly.
    	searchObserver = new SearchObserver(mHandler);
        
        ContentResolver resolver = getApplicationContext().getContentResolver();    	
    	// Passing true also reports changes to URIs beneath CONTENT_URI, not just the exact URI.
    	resolver.registerContentObserver(
                WeatherDB.CityListProvider.CONTENT_URI, true, 
                searchObserver);
    }
    
    private void findViews() {
        btnLocation = (Button) findViewById(R.id.btn_location);
        btnSearch = (Button) findViewById(R.id.btn_search);
    	mEditText  = (EditText) findViewById(R.id.edit_text_city_picker);
    	mCityListView = (ListView) findViewById(R.id.list_city);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        imgSearchAni = (ImageView) findViewById(R.id.img_search_ani);
        // The image view's background must be an AnimationDrawable, or this cast throws during
        // onCreate.
        rocketAnimation = (AnimationDrawable) imgSearchAni.getBackground(); 
    }
    
    private void setListener() {
        btnSearch.setOnClickListener(new View.OnClickListener() { 
        	public void onClick(View v) { 
        		Context context = getApplicationContext();
        		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        		NetworkInfo connInfo = conn.getActiveNetworkInfo();
        		LocationManager locManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            	          	
            	// The online search runs only with an active or connecting network and an enabled
            	// network location provider. Otherwise an error dialog tied to this widget is
            	// raised.
            	if (connInfo != null && connInfo.isConnectedOrConnecting()) {
            		// If user can't get his location, can't help him to search city list.
            		// Pop a dialog to warn him.
            		if (!locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            			DialogActivityBuilder.hasError(context, appWidgetId, DialogActivityBuilder.CheckType.LOCATION_SERVICE);
            			LLog.record("-------------------------------------", "Location service error");
            		} else {
            			// Searches the edit box's current text directly, not the debounced
            			// citySearch.
            			queryOnlineCityList(mEditText.getText().toString());
            		}
            	} else {
            		DialogActivityBuilder.hasError(context, appWidgetId, DialogActivityBuilder.CheckType.NET_WORK);
            		LLog.record("-------------------------------------", "Network is error!");
            	}
            }
        });
        
    	btnCancel.setOnClickListener(new View.OnClickListener() { 
    		@Override
    		public void onClick(View v) {
    			// Restores the search button and stops the animation. Clearing the text then
    			// triggers the watcher, which after the pause shows the recent list again.
    			setSearchAnim(false);
    			mEditText.setText("");
    		}
    	});
    	
        // Add text changed listener to the edit text.
        // Wait 1 second; if user types anything within that second, cancel the scheduled task.
        mEditText.addTextChangedListener(new TextWatcher() {
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        	}

        	public void onTextChanged(CharSequence s, int start, int before, int count) {
        	}
        	
        	public void afterTextChanged(Editable editable) {
        		// Example: keystrokes at 0, 300 and 600 ms each cancel the previous Timer. Only
        		// the task scheduled at 600 ms survives, so a single TIME_UP is sent at about 1600
        		// ms.
        		citySearch = editable.toString();	
        		
        		if (interval != null) {
        			interval.cancel();
        			interval = null;
        		}
    			
        		interval = new Timer();		
        		interval.schedule(new TextInputInterval(), 1000);  		
        	}
         });
        
         btnLocation.setOnClickListener(new View.OnClickListener() { 
         	public void onClick(View v) { 
         		// Falls back to DYNAMIC_LOCATION when this widget has no stored city id.
         		String cityId = pref.getPreferenceString(
         				CityPickerPreferenceScreen.this, 
         				appWidgetId, 
		        		ClockPreference.DISPLAY_CITY_ID, 
		        		WeatherInfoUpdater.DYNAMIC_LOCATION);
         		
         		// If user's current city is a dynamic city id, 
         		// reuse its stored city name and country code.
         		// Otherwise use the static local city id and the @string resource
         		// for the local position.
         		if (WeatherInfoUpdater.isDynamicCityId(cityId)) {
         			// A dynamic id keeps its stored name and country code. Either one missing
         			// falls back to the local label or the device's country code.
         			String cityName = pref.getPreferenceString(
			        		CityPickerPreferenceScreen.this, 
			        		appWidgetId, 
			        		ClockPreference.DISPLAY_CITY_NAME, 
			        		getString(R.string.local));
         			
         			String countryCode = pref.getPreferenceString(
         					CityPickerPreferenceScreen.this,
         					appWidgetId, 
         					ClockPreference.DISPLAY_COUNTRY_CODE, 
         					SysInfoProvider.getLocalCountryCode());
         			
         			changeToSummaryPage(cityId, cityName, countryCode);
         		} else {
         			// A fixed city is replaced by the dynamic location, labelled with the local
         			// string and the device's country code.
         			changeToSummaryPage(WeatherInfoUpdater.DYNAMIC_LOCATION, getString(R.string.local), SysInfoProvider.getLocalCountryCode());
         		}
         	}
        });
         
         mCityCursorAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
 			public boolean setViewValue(View aView, Cursor aCursor, int aColumnIndex) {
 				try {
	 				// Only the cityname column is mapped, so this binder formats just that text.
	 				// Returning true skips the default binding, and an empty value leaves the view
	 				// untouched.
	 				String createDate = aCursor.getString(aColumnIndex).trim();		
	 				
	 				if (createDate.isEmpty()) {
	 					return true;
	 				}
	 				
	 				// Cuts from the last "()" to the end, so "Springfield()US" displays as
	 				// "Springfield".
	 				if (createDate.contains("()")) {
	 					createDate = createDate.substring(0, createDate.lastIndexOf("()") );
	 				}
	 				
	 				TextView textView = (TextView) aView;
	 				String trimCity = citySearch.trim();
	 				
	 				// Match the typed text literally, not as a regular expression
	 				Pattern pattern = Pattern.compile(
	 						Pattern.quote(trimCity), Pattern.CASE_INSENSITIVE);
	 					    	 		 				
	 				// With no search text, the plain name is shown without spans.
	 				if (!trimCity.isEmpty()) {	
	 					SpannableStringBuilder spannable = new SpannableStringBuilder(createDate);
	 					// Opaque ARGB colour applied to each matched range.
	 					int color = 0xFF30B9E7;
		 				Matcher m = pattern.matcher(createDate);
		 				int nStart = 0;
		 				// find(nStart) restarts the search just one character after the previous
		 				// match's start, so overlapping matches are also coloured. For example,
		 				// "aa" in "aaa" highlights ranges 0–2 and 1–3.
		 				while (m.find(nStart)) {
		 					int start = m.start();
		 					if (-1 == start) {
		 						break;
		 					}
		 					int end = m.end();
		 					ForegroundColorSpan span = new ForegroundColorSpan(color);
		 					// highlight the matched part of the city name
		 					spannable.setSpan(
		 							span, 
		 							start, 
		 							end, 
		 							android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		 					nStart = start + 1;
		 				}
		 				
	 					textView.setText(spannable);
	 				} else {
	 					textView.setText(createDate);	
	 				}
 				} catch (Exception e) {
 					LLog.record(
 							"CityPickerPreferenceScreen::setViewBinder::setViewValue", 
 							"[Exception] got an exception: " + e.toString());
 					e.printStackTrace();
 				}
 				return true;
 			}
 		});
         
         mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
 			
 			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
 				String cityId = null;
 				String cityName = null; 
 				String countryCode = null;
 				try {
	 				Cursor cursor = mCityCursorAdapter.getCursor();
	 				// If the position cannot be reached, cityId, cityName and countryCode stay
	 				// null and are passed on as null.
	 				if (cursor.moveToPosition(position)) {
	 					int cityIdColIndex = cursor.getColumnIndex("cityid");
	 					int cityNameColIndex = cursor.getColumnIndex("cityname");
	 					int countryCodeColIndex = cursor.getColumnIndex("countrycode");
	 					cityId = cursor.getString(cityIdColIndex);
	 					cityName = cursor.getString(cityNameColIndex);
	 					// Applies the same "()" trimming as the list display, so the returned name
	 					// matches what the user saw.
	 					if (cityName.contains("()")) {
	 						cityName = cityName.substring(0, cityName.lastIndexOf("()"));
	 					}
						countryCode = cursor.getString(countryCodeColIndex);
	 				}
	 				
	 				// user select one city, change to clock summary page
	 				ContentResolver resolver = getApplicationContext().getContentResolver();    
	 		    	// Once a real city is chosen, later provider changes no longer reload the
	 		    	// list.
	 		    	if (cityId != null) {
	 		    		resolver.unregisterContentObserver(searchObserver);
	 		    	}	 		    	
	 				changeToSummaryPage(cityId, cityName, countryCode);
 				}catch(Exception e){
 					e.printStackTrace();
 					LLog.record(
 							"CityPickerPreferenceScreen::setListener::setOnItemClickListener", 
 							"[Exception] " + e.toString());
 				}
 			}
         });
    }
    
    private void changeToSummaryPage(String cityId, String cityName, String countryCode) {
    	// In the new-widget flow, ClockSettings is started for a result, and onActivityResult
    	// forwards RESULT_OK back to this page's caller.
    	if (!fromSummary) {
    		Intent intent = new Intent(this, ClockSettings.class);
    		intent.putExtra("setting_city_id", cityId);
    		intent.putExtra("setting_city_name", cityName);
    		intent.putExtra("setting_country_code", countryCode);
    		intent.putExtra("setting_widget_new", true);
    		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
    		startActivityForResult(intent, 0);
    	} else {
    		// Reuses the launching intent, so the caller receives its own extras plus the chosen
    		// city.
    		Intent intent = getIntent();
    		intent.putExtra("setting_city_id", cityId);
    		intent.putExtra("setting_city_name", cityName);
    		intent.putExtra("setting_country_code", countryCode);
    		intent.putExtra("setting_widget_new", false);
    		setResult(RESULT_OK,intent);
    		finish();
    	}
    }
    
    private void getCityFromLocalDatabase() {
		// The local lookup runs only when the separate weather app is reported installed.
		// Otherwise the list is left as it was.
		boolean bInstalled = SysInfoProvider.checkWeatherInstalled(getApplicationContext()); 
    	
    	if (bInstalled) {
			ContentResolver reslover = getApplicationContext().getContentResolver();
    		Cursor cursor = null;
    	
    		// The typed text itself is passed as the provider's selection string, with single
    		// quotes stripped and surrounding spaces trimmed.
    		String newText = mEditText.getText().toString().replace("'", "").trim();
    	
    		// Empty text only clears the list's text filter and keeps the current cursor.
    		if (TextUtils.isEmpty(newText)) {
    			mCityListView.clearTextFilter();
    		} else {
    			try {			
    				cursor = reslover.query(
    						WeatherDB.CityListLocalProvider.CONTENT_URI, 
    						null, 
    						newText, 
    						null, 
    						null);
			
    				String[] from = new String[] {"cityname"};
    				int [] to = new int [] {R.id.cityname};
    				
    				// Swaps in the new cursor and maps its cityname column onto the row's cityname
    				// view.
    				mCityCursorAdapter.changeCursorAndColumns(cursor, from, to);
    				mCityListView.setAdapter(mCityCursorAdapter);
    			} catch (Exception e) {
    				LLog.record(
    						"[Exception] CityPickerPreferenceScreen::getCityFromLocalDatabase", 
    						"get data from weather widget's database but get exception, the exception is: " + e.toString());
    				e.printStackTrace();
    			}
    		}
    	}
	}
    
    private void getRecentCity() {
    	if (fromSummary) {
    		// When called from the summary page, the list is emptied instead of showing recent
    		// cities.
    		mCityCursorAdapter.changeCursorAndColumns(null, null, null );
    		mCityListView.setAdapter(mCityCursorAdapter);
    	} else {
    		// Recent cities are shown newest first by ordering on _id descending.
    		getSearchResultList(WeatherDB.CityListRecentProvider.CONTENT_URI, null, "_id DESC");
    	}
    }
    
    private void getSearchResultList(Uri uri, 
    								 String selection, 
    								 String sortOrder) {
    	try {
    		ContentResolver reslover = getApplicationContext().getContentResolver();
    		// A null projection requests every column, which the item click handler needs to read
    		// cityid and countrycode by name.
    		Cursor cursor = reslover.query(uri, null, selection, null, sortOrder);
    		
    		String[] from = new String[] {"cityname"};
    		int [] to = new int [] {R.id.cityname};
    						
    		mCityCursorAdapter.changeCursorAndColumns(cursor, from, to);
    		mCityListView.setAdapter(mCityCursorAdapter);
    	} catch (Exception e) {
    		e.toString();
    		// Failures are only logged, and the list keeps its previous cursor.
    		LLog.record(
    				"CityPickerPreferenceScreen::getSearchResultList", 
					"[Exception] " + e.toString());
    	}
    }
    
    private void queryOnlineCityList(String cityName) {
    	// Shows the cancel button and the animation. SearchObserver normally stops them when
    	// results land, and startTimer bounds the wait.
    	setSearchAnim(true);
    	CityListFinder cityFinder = new CityListFinder(this);    	
    	cityFinder.searchCityListByCityName(cityName);
    	
    	// If service is still in running after the timer task is triggered, 
    	// change search button and cancel button visibility and stop rocket animation. 
    	startTimer();
    }
    
    /**
     * After waiting 45 seconds, the CANCEL_ANIM message will push into the end of handler message queue.
     * If a new search starts before that, the pending task is cancelled and a new one is scheduled.
     */
    private void startTimer() {
    	// Cancelling the earlier task stops an older search's timeout from ending the animation of
    	// a newer search.
    	if (queryTimerTask != null) {
    		queryTimerTask.cancel();
    	}
    	
    	Timer timer = new Timer();
    	queryTimerTask = new TimerTask() {
			@Override
			public void run() {
				// The timer thread only posts a message. TaskHandler then calls setSearchAnim on
				// the thread that owns taskHandler.
				Message msg = new Message();
				msg.what = CANCEL_ANIM;
				taskHandler.sendMessage(msg);
			}
		};
        timer.schedule(queryTimerTask, 45 * 1000);
    }
    
    private void setSearchAnim(boolean bVisible) {
    	// true swaps the search button for the cancel button and starts the loading animation.
    	// false reverses both.
    	if (bVisible) {
    		btnSearch.setVisibility(View.INVISIBLE);
    		btnCancel.setVisibility(View.VISIBLE);    		
    	} else {
    		btnCancel.setVisibility(View.INVISIBLE);
    		btnSearch.setVisibility(View.VISIBLE);    		
    	}
    	
    	showLoadingAnimation(bVisible);
    }
    
    private void showLoadingAnimation(boolean bVisible) {        
    	if (bVisible) {
    		rocketAnimation.start();
    		imgSearchAni.setVisibility(View.VISIBLE);
    	} else {
    		imgSearchAni.setVisibility(View.INVISIBLE);
    		rocketAnimation.stop();
    	}
    }
    
    /**
     * Sends TIME_UP once the user has stopped typing for the interval,
     * so the local city list is queried for the typed text.
     */
    private class TextInputInterval extends TimerTask {
		/**
		 * Runs on the Timer's own thread, so it only posts TIME_UP for the handler to act on.
		 */
		public void run() {
			Message message = new Message();
			message.what = TIME_UP;
			taskHandler.sendMessage(message);
		}
    }
    
    private static class TaskHandler extends Handler {  
        // A private static inner class which extends from Handler 
        // avoids the memory leak caused by a non-static inner class. 
        // The activity is held through a WeakReference.
        private final WeakReference<CityPickerPreferenceScreen> mTarget; 
       
        private TaskHandler(CityPickerPreferenceScreen target) {  
            mTarget = new WeakReference<CityPickerPreferenceScreen>(target);  
        }  
       
        @Override 
        public void handleMessage(Message msg) {
        	// If the activity has already been collected, the message is dropped.
        	CityPickerPreferenceScreen target = mTarget.get();
            if (target != null) {
                switch (msg.what) {
                case TIME_UP:
                	// Empty text brings back the location button and the recent list. Non-empty
                	// text hides the button and queries the local provider, unless a pending
                	// orientation flag consumes this one message.
                	String CityToSearch = target.citySearch;
                	
                	if (TextUtils.isEmpty(CityToSearch)) {
                        target.btnLocation.setVisibility(View.VISIBLE);
                		target.getRecentCity();
                    } else {
                    	if (target.orientationChanged) {
                    		target.orientationChanged = false;
                    		break;
                    	}
	            		target.btnLocation.setVisibility(View.GONE);
	            		target.getCityFromLocalDatabase();
                    }
                	break;
                case CANCEL_ANIM:
                	target.setSearchAnim(false);
                	break;
                default:
                	break;
                }
            }
        }
    }
    
    private class SearchObserver extends ContentObserver {

		public SearchObserver(Handler handler) {
			super(handler);
		}
    	 
    	@Override
    	public void onChange(boolean selfChange) {
    		// Any change under the city list provider reloads the whole list with no selection or
    		// sort, then ends the loading animation.
    		getSearchResultList(WeatherDB.CityListProvider.CONTENT_URI, null, null);
    		setSearchAnim(false);
    	}
    }
}

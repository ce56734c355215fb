/*
 * Runs when a widget is being added. It reads the new widget id, hands it to ZoneList for a city
 * choice, and reports success to the home screen only if ZoneList returns a result flagged as
 * complete. The result starts as cancelled in onCreate. onActivityResult may upgrade it to OK and
 * always finishes the activity. onDestroy deletes the widget id and tells
 * DigitalAppWidgetUpdateService to drop it whenever no complete result arrived. The
 * configure_complete field links onActivityResult to onDestroy, and it is set before finish() is
 * called so onDestroy sees it.
 */
package com.galdador.android.widget.digitalclock2;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.galdador.android.widget.digitalclock2.constant.Constant;
import com.galdador.android.widget.digitalclock2.debug.L;

public class DigitalAppWidgetConfigureActivity extends Activity {

	private static final String TAG = "DigitalAppWidgetConfigureActivity";
	@SuppressWarnings("unused")
	private static final boolean DEBUG = true;
	/**
	 * Widget id taken from the launch extras; it is also passed to ZoneList and used by onDestroy
	 * for deletion.
	 */
	private int mAppWidgetId;
	/**
	 * Set only in onActivityResult; it stays false if the picker is cancelled, returns no data, or
	 * the activity is destroyed before a result arrives.
	 */
	Boolean configure_complete = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate * *");
		super.onCreate(savedInstanceState);

		// Cancelled is the default, so leaving at any point makes the host discard the widget;
		// only onActivityResult replaces it with RESULT_OK.
		setResult(RESULT_CANCELED);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (extras != null)
			mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		
		// mAppWidgetId stays 0 when there are no extras; then the city picker is not launched.
		if ( mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID ){
			finish();
			return;
		}

			
		// Start select city
		Intent cityList = new Intent(Intent.ACTION_GET_CONTENT);
		Bundle bundleCityList = new Bundle();
		// The id is sent under the key "widgetid", the same key the update service intents in this
		// activity use.
		bundleCityList.putInt("widgetid", mAppWidgetId);
		cityList.putExtras(bundleCityList);
		cityList.setClass(this, ZoneList.class );
		// Request code 0 is never checked in onActivityResult, so any returned result is treated
		// as the city picker's.
		startActivityForResult(cityList, 0);				
	}
	
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause * *");		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume * *");		
		super.onResume();
	}
		   	
	@Override
	protected void onStop() {
		Log.d(TAG, "onStop * *");		
		super.onStop();
	} 
	
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy * *");
		super.onDestroy();
		
		// This runs on every destroy, including the one after a successful result, so this check
		// is what keeps a configured widget.
		if( configure_complete == false ){

			L.d(TAG, "mUserAddWidget == false");

			// A host with id 0 is created only to call deleteAppWidgetId, which releases the id
			// the system allocated for the unfinished widget.
			AppWidgetHost wh = new AppWidgetHost(this, 0);
			wh.deleteAppWidgetId(mAppWidgetId);

			//call clock-service
			Intent intent = new Intent(this, DigitalAppWidgetUpdateService.class);
			intent.setAction(Constant.actionDeleteWidget);
			intent.putExtra("widgetid", mAppWidgetId);
			this.startService(intent);

			L.d(TAG, "remove appWidgetId = " + mAppWidgetId + ", by AppWidgetHost");

		} else {
			L.d(TAG, "mUserAddWidget == true");
		}

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
		L.d(TAG, "onActivityResult requestCode = " + requestCode);
		
		super.onActivityResult(requestCode, resultCode, data);

		// A null data intent leaves configure_complete false, so the widget is removed when the
		// activity is destroyed.
		if (data != null) {
			// Only a result with configure_complete counts as success for the host; otherwise
			// onDestroy deletes the id.
			configure_complete = data.getExtras().getBoolean(Constant.CONFIGURE_COMPLETE, false);

			// The widget has been selected, return to the home screen
			if (configure_complete) {
				Intent resultValue = new Intent();
				// The result intent carries the same widget id that arrived in the launch extras.
				resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
				L.d(TAG, "setResult(RESULT_OK");
				setResult(RESULT_OK, resultValue);
			}
		}
		
		// Finishes whether or not configuration succeeded; onDestroy then does the cleanup on
		// failure.
		finish();
	}
	
   

}

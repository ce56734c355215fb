/*
 * Shows one of three alert dialogs for the weather failure type given in the "failtype" extra;
 * every button and cancel closes the activity. Two of the dialogs also offer a jump to Wi-Fi or
 * location settings. For the missing-location-provider type, it first re-checks the enabled
 * providers. If the network provider is enabled, it skips the dialog, finishes, and asks
 * DigitalAppWidgetUpdateService to redo the update for the widget in the "widgetid" extra.
 * showDialog hands the type to onCreateDialog as the dialog id, and its switch builds the matching
 * dialog.
 */
package com.galdador.android.widget.digitalclock2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.galdador.android.widget.digitalclock2.constant.Constant;
import com.galdador.android.widget.digitalclock2.constant.Weathers.Weather;

import java.util.List;

public class FailDialog extends Activity {
	private static final String TAG = "FailDialog";
	private static final boolean DEBUG = BuildConfig.DEBUG && false;
	/**
	 * Used when the activity starts without extras, so a bare launch shows the no-network dialog.
	 */
	private int mFailType = Weather.NO_NETWORK_CONNECTION;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if( extras != null ) {
			// getInt returns 0 when the "failtype" key is absent.
			mFailType = extras.getInt("failtype");
			if( mFailType == Weather.NO_LOCATION_PROVIDER )
				mFailType = checkLocationProvider();
		}
		// NORMAL means there is nothing to report, so the activity closes without showing a
		// window.
		if( mFailType == Weather.NORMAL )
			finish();
		else
			showDialog(mFailType);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog = null;
		// The fail type arrives here as the dialog id; an id matching no case leaves alertDialog
		// null.
		switch(id) {
			case Weather.NO_NETWORK_CONNECTION:
				alertDialog = new AlertDialog.Builder(FailDialog.this)
				.setTitle(R.string.weather_no_network_connection_title)
				.setMessage(getString(R.string.weather_no_network_connection_message))
				.setPositiveButton(R.string.weather_no_network_connection_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						FailDialog.this.finish();
					}
				})
				.setNegativeButton(R.string.weather_no_network_connection_settings, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// The new-task and clear-top flags start settings as a separate task; this
						// activity then finishes.
						FailDialog.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
						FailDialog.this.finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						FailDialog.this.finish();
					}
				}).create();
	 			break;
			case Weather.SERVICE_IS_NOT_AVAILABLE:
				// Has a single neutral OK button and no settings shortcut.
				alertDialog = new AlertDialog.Builder(this)
				.setTitle(R.string.weather_service_is_not_available_title)
				.setMessage(getString(R.string.weather_service_is_not_available_message))
				.setNeutralButton(R.string.weather_no_network_connection_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						FailDialog.this.finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						FailDialog.this.finish();
					}
				}).create();
				break;
			case Weather.NO_LOCATION_PROVIDER:
				alertDialog = new AlertDialog.Builder(FailDialog.this)
				.setTitle(R.string.weather_no_location_provider_title)
				.setMessage(getString(R.string.weather_no_location_provider_message))
				.setPositiveButton(R.string.weather_no_network_connection_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						FailDialog.this.finish();
					}
				})
				.setNegativeButton(R.string.weather_no_network_connection_settings, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Same as the network case, but opens the location source settings.
						FailDialog.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
						FailDialog.this.finish();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						FailDialog.this.finish();
					}
				}).create();
				break;
		}			
		return alertDialog;
	}
	
	private int checkLocationProvider() {
		int res = Weather.NO_LOCATION_PROVIDER;
		
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    // Only enabled providers are listed, so a network provider that exists but is switched off
	    // keeps the NO_LOCATION_PROVIDER result.
	    List<String> strLocationProvider = lm.getProviders(true);

	    // The body checks the whole list on each pass, so the first pass decides. An empty list
	    // skips the loop and keeps NO_LOCATION_PROVIDER; a list of "gps" and "network" gives
	    // NORMAL on the first pass.
	    for(int i=0; i<strLocationProvider.size(); i++) {
	        if ( strLocationProvider.contains(LocationManager.NETWORK_PROVIDER) ) {
	        	res = Weather.NORMAL;
	        	// Starts the widget update as a side effect before NORMAL is returned, while
	        	// onCreate is still running.
	        	sendDoUpdateWidgetClickAction();
	        	
	            break;
	        }
	    }
		
		return res;
	}
	
	private void sendDoUpdateWidgetClickAction() {
		Context context = getApplicationContext();
		
		Intent intent = getIntent();
		// Falls back to 0 when the "widgetid" extra is missing, and that value is forwarded
		// unchanged.
		int appWidgetId = intent.getIntExtra("widgetid", 0);
		Intent sendIntent = new Intent(context, DigitalAppWidgetUpdateService.class);
		sendIntent.putExtra("widgetid", appWidgetId);
		sendIntent.setAction(Constant.actionDoUpdateWidgetClick);
		context.startService(sendIntent);		
	}	
}

/*
 * Obtains one latitude/longitude fix for the weather code and hands it to a
 * WeatherLocationListener. getLocation registers for network-provider updates through
 * LocationManager and, when asked, arms a 45-second timer. Whichever comes first, a fix or the
 * timeout, unregisters the update listeners and stops the other path. On timeout it falls back to
 * a cached last-known location, taken from the network provider or from the Google Play services
 * client. One shared instance keeps the listener, context, timer and flags between calls, so each
 * new request replaces the previous request's callback.
 */
package com.galdador.android.widget.digitalclock2.net;

import android.app.Activity;
import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.galdador.android.widget.digitalclock2.debug.LLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

import java.util.Timer;
import java.util.TimerTask;

public class WeatherNetWorkPosition implements
GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

	/**
	 * Creates the single instance lazily on the first call, and every later call returns that same
	 * object, so all callers share its listener, timer and flags.
	 */
	public static WeatherNetWorkPosition getInstance() {
		if(instance == null) {
			instance = new WeatherNetWorkPosition();
		}
		return instance;
	}

	public enum ErrorStatus {
			NO_GPS, NO_ADDRESS, LAT_LONG_ERROR, TIMEOUT
	}

	private static WeatherNetWorkPosition instance =null;
	/**
	 * Network-provider callback registered by getLocation. On the first fix it cancels the timeout
	 * and removes both update registrations, so at most one fix from it reaches actionListener per
	 * request.
	 */
	android.location.LocationListener locationListenerNetwork = new android.location.LocationListener() {
		public void onLocationChanged(Location location) {
			LLog.record("WeatherNetWorkPosition::onLocationChanged", "location.getLatitude()" + location.getLatitude() + ", location.getLongitude()" + location.getLongitude());
			// Clears the shared in-progress flag that isNowUpdating reports.
			isUpdating = false;
			if (timerStop != null) {
				timerStop.cancel();
				timerStop = null;
			}
			if (locationManager != null && locationListenerNetwork != null) {
				LLog.record("WeatherNetWorkPosition::LocationListener", "remove (self) location update");
				LLog.record("UPDATECHECKFORCLOCK", "onLocationChanged, remove location update");
				locationManager.removeUpdates(locationListenerNetwork);
			}
			if (mLocationClient != null && locationClientListener != null) {
				LLog.record("WeatherNetWorkPosition::LocationListener", "remove (google play) location update");
				LLog.record("UPDATECHECKFORCLOCK", "onLocationChanged, remove location update");
				mLocationClient.removeLocationUpdates(locationClientListener);
			}
			// A fix that arrives after the timer has fired is dropped, which leaves the timeout
			// path as the only reporter for that request; a null location is also ignored.
			if (!isTimeout && location != null) {			
				actionListener.onLocationChanged(
						location.getLatitude(), location.getLongitude());
				lastKnownLocation = null;
			}
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		public void onProviderEnabled(String provider) {
		}
		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Receiver of the result. It is replaced on every getLocation call and used without a null
	 * check, so getLocation must run before any fix or timeout can be delivered.
	 */
	private WeatherLocationListener actionListener;
	private LocationManager locationManager;
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Timeout in milliseconds (45 seconds) before the timer falls back to a cached location.
	 */
	private final int TIMEOUT_DELAY = 45000;
	private Timer timerStop;
	/**
	 * Static, unlike the other flags; it is set only when getLocation starts the timer and is
	 * cleared by a fix or by the timeout.
	 */
	private static boolean isUpdating = false;
	/**
	 * Set by the timer task so that the network callback ignores fixes that arrive late.
	 */
	private boolean isTimeout = false;

	//google location service
	private LocationClient mLocationClient = null;
	private LocationRequest mLocationRequest;
	private LocationListener locationClientListener = null;
	private Context context = null;
	private Location lastKnownLocation = null;

	private WeatherNetWorkPosition() {
		mLocationClient = null;
		locationClientListener = null;
		context = null;
		lastKnownLocation = null;
	}

	/**
	 * Arms the one-shot timeout. Any earlier timer is cancelled first so that only one timeout is
	 * pending. java.util.Timer runs the task on its own background thread, so the listener may be
	 * called from that thread.
	 */
	public void startTimerStop() {
		isTimeout = false;
		if (timerStop != null) {
			timerStop.cancel();
		}
		TimerTask task = new TimerTask() {
			public void run() {
				LLog.record("WeatherNetWorkPosition::startTimerStop", "timeout here!!");
				isUpdating = false;
				isTimeout = true;
				if (mLocationClient != null && locationListenerNetwork != null) {
					LLog.record("WeatherNetWorkPosition::startTimerStop", "remove (google play) location update");
					mLocationClient.removeLocationUpdates(locationClientListener);
				}
				LLog.record("UPDATECHECKFORCLOCK", "timeout, remove location update");
				if (locationManager != null && locationListenerNetwork != null) {
					LLog.record("WeatherNetWorkPosition::startTimerStop", "remove (location manager) location update");
					LLog.record("UPDATECHECKFORCLOCK", "timeout, remove location update");
					locationManager.removeUpdates(locationListenerNetwork);
				}
				// Fallback order: if the network provider is enabled, only its last known location
				// is tried, and a null result ends the task with no callback. Otherwise Play
				// services' last location is used when it is available. Otherwise nothing is
				// reported.
				if ((locationManager != null) && (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
					lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					if (lastKnownLocation == null )
						return;
				} else if (checkGooglePlayService() && (mLocationClient != null)) { 
						lastKnownLocation = mLocationClient.getLastLocation();
				} else {
					return;
				}
				if (lastKnownLocation != null) {
					LLog.record("WeatherNetWorkPosition::startTimerStop", "lastKnownLocation is not null, update");
					actionListener.onLocationChanged(
							lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
					lastKnownLocation = null;
				}
		   }};
		timerStop = new Timer();
		timerStop.schedule(task, TIMEOUT_DELAY);
	}

	/**
	 * Starts a request. It stores the callback and context, logs free memory and connectivity for
	 * diagnostics, then registers locationListenerNetwork for network-provider updates. With
	 * isStartTimer false, no timeout is armed and isUpdating is left unchanged, so the request
	 * ends only when a fix arrives.
	 */
	public void getLocation(Context contxt, boolean isStartTimer, WeatherLocationListener locationLisener) {
		actionListener = locationLisener;
		isTimeout = false; 
		
		context = contxt;
		// This object also serves as the Play services listener, and it is the one the cleanup
		// paths remove.
		locationClientListener = this;
		locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		String locProvider = LocationManager.NETWORK_PROVIDER;
	    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
	    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    activityManager.getMemoryInfo(mi);
	    // Converts bytes to MiB by integer division; for example, 314572800 bytes gives 300.
	    long availableMegs = mi.availMem / 1048576L;
	    LLog.record("WeatherNetWorkPosition::getLocation", "availableMegs: " + availableMegs);
	    LLog.record("WeatherNetWorkPosition::getLocation", "locProvider: " + locProvider);
	    ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo connInfo = conn.getActiveNetworkInfo();
	    LLog.record("WeatherNetWorkPosition::getLocation", "is connect to network: " + JudgeNetwork.getInstance().checkNetwork(context));
	    LLog.record("WeatherNetWorkPosition::getLocation", connInfo == null ? "connect Info is null(no Internet)" : "connect type is: " +  connInfo.getType());
	    
	    locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
	    // try to get location data from Location Manager
	    if (locationManager != null) {
		    try {
		    		if (locationListenerNetwork != null ) {
			    		LLog.record("WeatherNetWorkPosition::getLoaction", "request update by location manager");
			    		LLog.record("UPDATECHECKFORCLOCK", "request location update");
		    			// A minimum time and distance of 0 ask for fixes as soon as the provider
		    			// has them. The first fix unregisters the listener, which makes this a
		    			// single-shot request.
		    			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
		    		} 
		    } catch (Exception e) {
		    		e.printStackTrace();
		    		LLog.record("WeatherNetWorkPosition::getLoaction",Log.getStackTraceString(e));
		    }
	       
	    }
	    
		if (isStartTimer) {
			isUpdating = true; //start updating 
			startTimerStop();
		}

	}

	@Override
	public void onLocationChanged(Location location) {
		LLog.record("WeatherNetWorkPosition::onLocationChanged", "onLocationChanged(google play), location: " + (location == null ? "null" : location.getLatitude() + ", " + location.getLongitude()));
		if ((mLocationClient != null) && (mLocationClient.isConnected())) {
			LLog.record("UPDATECHECKFORCLOCK", "onLocationChanged, remove location update");
			mLocationClient.removeLocationUpdates(locationClientListener);
		}
		if (timerStop != null) {
			timerStop.cancel();
			timerStop = null;
		}
		if (locationManager != null && locationListenerNetwork != null) {
			LLog.record("UPDATECHECKFORCLOCK", "onLocationChanged, remove location update");
			locationManager.removeUpdates(locationListenerNetwork);
		}
		if (location != null) {			
			actionListener.onLocationChanged(
					location.getLatitude(), location.getLongitude());
			lastKnownLocation = null;
		}	
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (result.hasResolution()) {
	        try {
	        	// The context is cast to Activity to show the resolution. A non-Activity context
	        	// throws here, and that exception is caught and logged like any other.
	        	result.startResolutionForResult((Activity)context, 0);
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    		LLog.record("WeatherNetWorkPosition::onConnectionFailed",Log.getStackTraceString(e));
	    	}
		} else {
			LLog.record("WeatherNetWorkPosition::onConnectionFailed",result.getErrorCode() + "");
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		LLog.record("WeatherNetWorkPosition::onConnected","connected(google play)");
		LLog.record("UPDATECHECKFORCLOCK", "request location update");
		// Play services updates can only be requested once the client is connected, so the request
		// is made here and not in getLocation.
		mLocationClient.requestLocationUpdates(mLocationRequest, locationClientListener);
	}

	@Override
	public void onDisconnected() {
	}
	
    /**
     * Treats a Play services availability code of 0 (ConnectionResult.SUCCESS) as usable; any
     * other code counts as unavailable.
     */
    private boolean checkGooglePlayService() {
    	boolean isEnable = false;
    	int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
    	isEnable = resultCode == 0 ? true : false;
    	return isEnable;
    }
    
    /**
     * True from a timed getLocation until a fix arrives or the timeout fires. It reads the static
     * flag.
     */
    public boolean isNowUpdating() {
    		return isUpdating;
    }

}

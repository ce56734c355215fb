/*
 * Wraps LocationManager to get one network-provider fix and pass its coordinates to a
 * WeatherLocationListener. addLocationListener stores the callback and registers locListener. The
 * first fix unregisters that listener, stores a preferred location for getCurrentLocation and then
 * notifies the callback.
 */
package com.galdador.android.widget.digitalclock2.net;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.galdador.android.widget.digitalclock2.debug.LLog;

public class WidgetLocationManager {
	private LocationManager locManager;
	private Location currLocation;
	
	private WeatherLocationListener currListener;

	public WidgetLocationManager(Context context) {
		locManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Null until the first fix arrives; after that it holds the preferred location chosen in
	 * locListener.
	 */
	public Location getCurrentLocation() {
		return currLocation;
	}

	private LocationListener locListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			LLog.log("onLocationChanged");
			// Removing itself before doing anything else means each registration delivers at most
			// one fix.
			locManager.removeUpdates(locListener);
			
			// Prefer the last known GPS location, then the network one,
			// and fall back to the reported location
			currLocation = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(currLocation == null) {
				LLog.record("WidgetLocationManager::LocationListener", "GPS_PROVIDER is null");
				currLocation = locManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}				
			if(currLocation == null) {
				LLog.record("WidgetLocationManager::LocationListener", "NETWORK_PROVIDER is null");
				currLocation = location; 
			}
			if (location != null)
				LLog.log("get location ("
						+ location.getLatitude() + ", " + location.getLongitude()
						+ ")");
			else
				LLog.log("null == location");

			// The callback gets the coordinates of the reported fix and not currLocation, so they
			// can differ from what getCurrentLocation returns.
			if (location != null && currListener != null) {
				currListener.onLocationChanged(location.getLatitude(),
						location.getLongitude());
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			LLog.log("onProviderDisabled((" + provider + "))");
		}

		@Override
		public void onProviderEnabled(String provider) {
			LLog.log("onProviderEnabled((" + provider + "))");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			LLog.log("onStatusChanged((" + provider + ")) status((" + status
					+ "))");
		}

	};

	/**
	 * Replaces any earlier callback. A failed request is logged and swallowed, and in that case no
	 * fix arrives from this call.
	 */
	public void addLocationListener(WeatherLocationListener weatherListener) {
		currListener = weatherListener;
		LLog.log("addLocationListener");
		try {
			locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    0, 0, locListener);
		} catch (Exception e) {
			LLog.log(e.toString());
		}

	}

	/**
	 * Only detaches the callback. The provider registration stays until the next fix, which then
	 * unregisters itself without notifying anyone.
	 */
	public void removeLocationListener() {
		currListener = null;
	}
}

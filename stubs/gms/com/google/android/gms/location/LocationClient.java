package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Google Play services' location client (no Play services here): never connected,
 * with no last location, and it delivers no updates.
 */
public class LocationClient {

	public boolean isConnected() {
		return false;
	}

	public Location getLastLocation() {
		return null;
	}

	public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
	}

	public void removeLocationUpdates(LocationListener listener) {
	}
}

package com.google.android.gms.common;

import android.app.Activity;

/**
 * Stand-in for Google Play services' connection result (no Play services here): only the members
 * WeatherNetWorkPosition calls.
 */
public class ConnectionResult {
	private final int mErrorCode;

	public ConnectionResult(int errorCode) {
		mErrorCode = errorCode;
	}

	/**
	 * This is always false here. In Play services it is true when the result carries a resolution
	 * intent.
	 */
	public boolean hasResolution() {
		return false;
	}

	public void startResolutionForResult(Activity activity, int requestCode) {
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}

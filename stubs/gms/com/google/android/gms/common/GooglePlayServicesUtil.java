package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' availability check: no Play services here, so it always
 * answers SERVICE_MISSING (1).
 */
public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return 1;
	}
}

/*
 * Callback receiving a new location as latitude and longitude.
 */
package com.galdador.android.widget.digitalclock2.net;

public interface WeatherLocationListener {
	public void onLocationChanged(double latitude, double longitude);
}

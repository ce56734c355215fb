/*
 * Callback interface that reports a status change through a location-error flag.
 */
package com.galdador.android.widget.digitalclock2.net;

public interface WeatherSearchCityListener {
	public void onStatusChanged(boolean isLocError);
}

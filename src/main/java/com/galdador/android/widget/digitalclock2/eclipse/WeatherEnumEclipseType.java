/*
 * Kinds of eclipse, each with a display text returned by getStatus; the lunar calculator reports
 * NONE when no phase of the eclipse is above the horizon.
 */
package com.galdador.android.widget.digitalclock2.eclipse;

public enum WeatherEnumEclipseType {
	NONE("None"),
	SOLAR_PARTICAL("Partical solar eclipse"),
	SOLAR_ANNULAR("Annular solar eclipse"),
	SOLAR_TOTAL("Total solar eclispe"),
	LUNAR_PARTICAL("Partical lunar eclipse"),
	LUNAR_TOTAL("Total lunar eclispe"),
	LUNAR_PENUMBRAL("penumbral lunar eclipse");


	private String status;

	private WeatherEnumEclipseType(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}


}

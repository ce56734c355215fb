package com.galdador.android.widget.digitalclock2.debug;

import android.util.Log;

/**
 * Logger of the clock-weather widget classes: log and debug write a message, record writes one
 * with the place it comes from.
 */
public final class LLog {
	private static final String TAG = "ClockWeatherWidget";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void debug(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * Logged at info level under the one tag, with where and a colon put in front of the message.
	 */
	public static void record(String where, String msg) {
		Log.i(TAG, where + ": " + msg);
	}
}

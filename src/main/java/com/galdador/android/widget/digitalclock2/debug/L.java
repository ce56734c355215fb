package com.galdador.android.widget.digitalclock2.debug;

import android.util.Log;

/**
 * Logger of the digital clock classes. v takes a format string and its arguments.
 */
public final class L {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void v(String tag, String format, Object... args) {
		// With no arguments the text is logged as given, so a lone "%" in a plain message never
		// reaches String.format.
		Log.v(tag, args.length == 0 ? format : String.format(format, args));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}

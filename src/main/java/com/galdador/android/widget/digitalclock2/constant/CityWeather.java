package com.galdador.android.widget.digitalclock2.constant;

import android.net.Uri;
import android.provider.BaseColumns;

public class CityWeather {

	public final static String AUTHORITY = "com.galdador.android.widget.digitalclock2.cityweather";

	public final static class City implements BaseColumns
	{
		public final static Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/cityweather");
	}

}

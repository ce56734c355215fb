/*
 * Static helpers that turn clock and weather data into display values: single digits into one of
 * two ten-image drawable sets, a numeric weather-icon code into a background, a main icon and an
 * optional second drawable, Fahrenheit text into rounded Celsius text, an offset string into a
 * TimeZone, and number text into int or double with a fallback. No method keeps state between
 * calls. The only shared data are the two fixed digit arrays and the Etc/GMT prefix. The
 * temperature, zone and number parsers all work on text returned by
 * SysInfoProvider.removeSuffixSpace rather than on the raw argument.
 */
package com.galdador.android.widget.digitalclock2.utils;

import android.content.Context;

import com.galdador.android.widget.digitalclock2.R;
import com.galdador.android.widget.digitalclock2.debug.LLog;

import java.util.TimeZone;

public class UnitConverter {

    /**
     * Prefix for the whole-hour zone IDs built in getTimeZoneByOffset; in Etc/GMT IDs the sign is
     * inverted relative to UTC.
     */
    private static final String GMT_PREFIX = "Etc/GMT";
    /**
     * Indexed by the digit itself, so the order must stay w_0 through w_9 for getMinImage to
     * return the right image.
     */
    private static int[] whiteNumImage = { R.drawable.w_0, R.drawable.w_1,
        R.drawable.w_2, R.drawable.w_3, R.drawable.w_4, R.drawable.w_5,
        R.drawable.w_6, R.drawable.w_7, R.drawable.w_8, R.drawable.w_9
  };
    /**
     * Same indexing rule as whiteNumImage, read by getHourImage, in the order b_0 through b_9.
     */
    private static int[] grayNumImage = { R.drawable.b_0, R.drawable.b_1,
        R.drawable.b_2, R.drawable.b_3, R.drawable.b_4, R.drawable.b_5,
        R.drawable.b_6, R.drawable.b_7, R.drawable.b_8, R.drawable.b_9
  };

	/**
	 * Any value outside 0 to 9, such as 12 or -1, falls back to w_0 instead of throwing, so each
	 * call shows exactly one digit.
	 */
	public static int getMinImage(int number) {
	    return (number >= 0 && number <= 9) ? whiteNumImage[number] : R.drawable.w_0;
	}
	
	/**
	 * Same bounds rule as getMinImage, but over the gray set and falling back to b_0.
	 */
	public static int getHourImage(int number) {
	    return (number >= 0 && number <= 9) ? grayNumImage[number] : R.drawable.b_0;
	}

	/**
	 * Returns "" for null or empty input and "--" when the text is not a number. The result is
	 * rounded to the nearest degree, e.g. 100 gives 37.78, which becomes 38, and 14 gives -10.
	 */
	public static String fahrenheitToCentigrade(String fahrenheit)
	{
		String centigrade = "";
		if(fahrenheit != null && !"".equals(fahrenheit))
		{
    		String fahrenheitNew = SysInfoProvider.removeSuffixSpace(fahrenheit);
    		try
    		{
    		    // Math.round rounds halves upward, so 31.1 gives about -0.5, which becomes 0, and
    		    // 33 gives 0.56, which becomes 1; the long result is printed without a decimal
    		    // point.
    		    centigrade = String.valueOf(Math.round(5d * (Double.parseDouble(fahrenheitNew) - 32d) / 9d));
    		}
    		catch(NumberFormatException e)
    		{
    		    LLog.log(e.toString());
    			// Non-numeric text such as "N/A" yields "--" after the exception is logged, while
    			// empty input never reaches the parse.
    			centigrade = "--";
    		}
		}
		return centigrade;
	}
	
	/**
	 * Codes in the first list give blue_sky and codes in the second give dark_sky. Any other value
	 * keeps the night_sky default, including negatives, 9, 10, 27, 28 and everything from 33 up.
	 */
	public static int getBackground(int weatherIcn)
	{
		int id = R.drawable.night_sky;		
		if (0 == weatherIcn || 1 == weatherIcn || 2 == weatherIcn || 3 == weatherIcn ||
			4 == weatherIcn || 5 == weatherIcn || 6 == weatherIcn || 13 == weatherIcn ||
			14 == weatherIcn ||16 == weatherIcn || 17 == weatherIcn || 20 == weatherIcn || 
			21 == weatherIcn|| 23 == weatherIcn || 30 == weatherIcn)
			id = R.drawable.blue_sky;
		else if (7 == weatherIcn || 8 == weatherIcn || 11 == weatherIcn || 12 == weatherIcn ||
				 15 == weatherIcn || 18 == weatherIcn || 19 == weatherIcn || 22 == weatherIcn ||
				 24 == weatherIcn || 25 == weatherIcn || 26 == weatherIcn || 29 == weatherIcn ||
				 31 == weatherIcn || 32 == weatherIcn)
			id = R.drawable.dark_sky;
		return id;
	}
	
	/**
	 * Branches are tested in order, so code 0 gets the default icon even though getBackground maps
	 * 0 to blue_sky. Context is used only by the final name lookup.
	 */
	public static int getStatus(Context context, int weatherIcn)
	{
		int id;
		
		if (0 == weatherIcn)
			id = R.drawable.default_weather_icon;
		else if (1 == weatherIcn || 2 == weatherIcn || 3 == weatherIcn || 4 == weatherIcn ||
				 5 == weatherIcn || 6 == weatherIcn || 13 == weatherIcn || 14 == weatherIcn ||
				 16 == weatherIcn|| 17 == weatherIcn|| 20 == weatherIcn || 21 == weatherIcn|| 
				 23 == weatherIcn)
			id = R.drawable.weather_icon_01;
		else if (7 == weatherIcn || 11 == weatherIcn || 12 == weatherIcn ||
				 15 == weatherIcn || 18 == weatherIcn || 19 == weatherIcn)
			id = R.drawable.cloud_06;
		else if (8 == weatherIcn)
			id = R.drawable.cloud_dark;
		else if (30 == weatherIcn)
			id = R.drawable.thermometer_hot;
		else if (31 == weatherIcn)
			id = R.drawable.thermometer_cold;	
		else if (32 == weatherIcn)
			id = R.drawable.wind_02;
		else if (33 == weatherIcn|| 34 == weatherIcn|| 35 == weatherIcn|| 36 == weatherIcn||
				 37 == weatherIcn|| 38 == weatherIcn|| 39 == weatherIcn|| 40 == weatherIcn||
				 41 == weatherIcn|| 42 == weatherIcn|| 43 == weatherIcn|| 44 == weatherIcn)
			id = R.drawable.weather_icon_33;	
		else
			// Look up the icon drawable by its two-digit code
			id = context.getResources().getIdentifier("weather_icon_" + String.format("%02d", weatherIcn), "drawable", context.getPackageName());
		// getIdentifier returns 0 when no drawable with the built name exists; for example, code 9
		// looks up weather_icon_09, so a caller can receive 0 here.
		return id;
	}
	
    /**
     * Picks a second drawable for some codes and returns 0 for all others, e.g. 1, 7, 8 and 32 all
     * give 0.
     */
    public static int getAttachedResId(int weatherIcon) 
    {
        int iconId = 0;
        if (2 == weatherIcon || 34 == weatherIcon) 
            iconId = R.drawable.cloud_02;
        else if (3 == weatherIcon || 35 == weatherIcon) 
            iconId = R.drawable.cloud_03;
        else if (4 == weatherIcon || 36 == weatherIcon 
                || 14 == weatherIcon || 39 == weatherIcon)
            iconId = R.drawable.cloud_04;
        else if (5 == weatherIcon || 37 == weatherIcon|| 41 == weatherIcon)
            iconId = R.drawable.cloud_05;
        else if (6 == weatherIcon || 13 == weatherIcon 
                || 17 == weatherIcon || 20 == weatherIcon 
                || 21 == weatherIcon|| 23 == weatherIcon 
                || 38 == weatherIcon|| 40 == weatherIcon
                || 43 == weatherIcon|| 44 == weatherIcon)
            iconId = R.drawable.cloud_06;
        else if (16 == weatherIcon || 42 == weatherIcon)
            iconId = R.drawable.cloud_dark;
        else if (30 == weatherIcon) 
            iconId = R.drawable.thermometer_hot_light;
        else if (31 == weatherIcon) 
            iconId = R.drawable.thermometer_cold_light;
        else if (11 == weatherIcon) 
            iconId = R.drawable.fog;
        else if (12 == weatherIcon)
            iconId = R.drawable.rain_thin;
        else if (18 == weatherIcon)
            iconId = R.drawable.rain;
        return iconId;
    }

	
	/**
	 * The form of the string decides the path: text with a slash is used as a zone ID, text with a
	 * dot is a fractional offset mapped to a named region, and anything else is a whole-hour
	 * offset. DST counts as active for any timeZoneDST other than "0", including null.
	 */
	public static TimeZone getTimeZoneByOffset(String tempZoneStr, String timeZoneDST)
	{
		TimeZone tempTimeZone = null;
        if(tempZoneStr.contains("/"))
        {
            tempTimeZone = TimeZone.getTimeZone(tempZoneStr);

        }else if(tempZoneStr.contains("."))
        {
            String timeZone = "";
            if("-4.5".equals(tempZoneStr))
            {
                timeZone = "America/Caracas";
            }else if("-3.5".equals(tempZoneStr) || ("-2.5".equals(tempZoneStr) && !"0".equals(timeZoneDST)))
            {
                timeZone = "America/St_Johns";
            }else if("3.5".equals(tempZoneStr) || ("4.5".equals(tempZoneStr) && !"0".equals(timeZoneDST)))
            {
                timeZone = "Asia/Tehran";
            }else if("4.5".equals(tempZoneStr))
            {
                // Reached for "4.5" only when DST is "0", because the Tehran test above already
                // takes "4.5" when DST is active.
                timeZone = "Asia/Kabul";
            }else if("5.5".equals(tempZoneStr))
            {
                timeZone = "Asia/Calcutta";
            }else if("5.75".equals(tempZoneStr))
            {
                timeZone = "Asia/Kathmandu";
            }else if("6.5".equals(tempZoneStr))
            {
                timeZone = "Asia/Rangoon";
            }else if("8.75".equals(tempZoneStr))
            {
                timeZone = "Australia/Eucla";
            }else if(("9.5".equals(tempZoneStr) || "10.5".equals(tempZoneStr)) && !"0".equals(timeZoneDST))
            {
                timeZone = "Australia/Adelaide";
            }else if("9.5".equals(tempZoneStr))
            {
                // Darwin is chosen only for "9.5" without DST; with DST, the earlier test picks
                // Adelaide, which also takes "10.5" with DST, ahead of the LHI test.
                timeZone = "Australia/Darwin";
            }else if("10.5".equals(tempZoneStr) || ("11.5".equals(tempZoneStr) && !"0".equals(timeZoneDST)))
            {
                timeZone = "Australia/LHI";
            }else if("11.5".equals(tempZoneStr) || ("12.5".equals(tempZoneStr) && !"0".equals(timeZoneDST)))
            {
                // "11.5" with DST was already taken by the LHI test, so this branch receives
                // "11.5" without DST or "12.5" with it.
                timeZone = "Pacific/Norfolk";
            }else
            {
                // Unlisted fractions, and "-2.5" without DST, fall back to the device's default
                // zone ID.
                timeZone = TimeZone.getDefault().getID();
            }
            tempTimeZone = TimeZone.getTimeZone(timeZone);
        }else
        {
            String timeZone = "";
            String newZoneStr = SysInfoProvider.removeSuffixSpace(tempZoneStr);
            if(newZoneStr.contains("-"))
    		{
    		    // Because the Etc/GMT sign is inverted, "-5" becomes "Etc/GMT+5", which is five
    		    // hours behind UTC, and "8" becomes "Etc/GMT-8".
    		    timeZone = GMT_PREFIX + "+" + newZoneStr.replaceAll("-", "");
    		}else
    		{
    		    timeZone = GMT_PREFIX + "-" + newZoneStr;
    		}
            // An ID that Java does not recognise, e.g. "Etc/GMT-abc" from the text "abc", makes
            // TimeZone.getTimeZone return GMT.
            tempTimeZone = TimeZone.getTimeZone(timeZone);
        }
		
		return tempTimeZone;		
	}
	
	/**
	 * Returns lastValue when the text does not parse, so a caller keeps its previous reading; for
	 * example, ("x", 20.5) gives 20.5.
	 */
	public static double parseDouble(String numStr, double lastValue)
	{
	    double tempValue = lastValue;
	    numStr = SysInfoProvider.removeSuffixSpace(numStr);
        try
        {
            tempValue = Double.parseDouble(numStr);
        }
        catch(NumberFormatException e)
        {
            tempValue = lastValue;
        }
        return tempValue;
	}

	/**
	 * Integer form of parseDouble: decimal text such as "3.5" is not an int, so it also returns
	 * lastValue.
	 */
	public static int parseInt(String numStr, int lastValue)
	{
	    int tempValue = lastValue;
	    numStr = SysInfoProvider.removeSuffixSpace(numStr);
	    try
        {
            tempValue = Integer.parseInt(numStr);
        }
        catch(NumberFormatException e)
        {
            tempValue = lastValue;
        }
	    return tempValue;
	}
}

/*
 * Checks whether today or tomorrow is a listed lunar eclipse date and, if so, reads that eclipse's
 * numbers from an asset file. A sorted table of yyyymmdd numbers gives an index, and the six-line
 * record at that index in the asset is parsed into an EclipseElement of 22 values. One shared
 * instance keeps the Context it was first created with.
 */
package com.galdador.android.widget.digitalclock2.eclipse.lunar;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

public class LunarEclipseList {


	public static final String LUNAR_FILE = "LE2001.txt";
	private Context ctx;
	private static LunarEclipseList mInstance;
	/**
	 * Sorted ascending, with one entry per record of LUNAR_FILE in the same order, so entry i
	 * pairs with the record starting at line i * 6; adding a date without its record misaligns
	 * every later lookup.
	 */
	private final double LunarEclipseDate[] = {
		20010109, 20010705, 20011230, 20020526, 20020624, 20021120,
		20030516, 20031109, 20040504, 20041028, 20050424, 20051017,
		20060314, 20060907, 20070303, 20070828, 20080221, 20080816,
		20090209, 20090707, 20090806, 20091231, 20100626, 20101221,
		20110615, 20111210, 20120604, 20121128, 20130425, 20130525,
		20131018, 20140415, 20141008, 20150404, 20150928, 20160323,
		20160916, 20170211, 20170807, 20180131, 20180727, 20190121,
		20190716, 20200110, 20200605, 20200705, 20201130, 20210526,
		20211119, 20220516, 20221108, 20230505, 20231028, 20240325,
		20240918, 20250314, 20250907, 20260303, 20260828, 20270220,
		20270718, 20270817, 20280112, 20280706, 20281231, 20290626,
		20291220, 20300615, 20301209, 20310507, 20310605, 20311030,
		20320425, 20321018, 20330414, 20331008, 20340403, 20340928,
		20350222, 20350819, 20360211, 20360807, 20370131, 20370727,
		20380121, 20380617, 20380716, 20381211, 20390606, 20391130,
		20400526, 20401118, 20410516, 20411108, 20420405, 20420929,
		20430325, 20430919, 20440313, 20440907, 20450303, 20450827,
		20460122, 20460718, 20470112, 20470707, 20480101, 20480626,
		20481220, 20490517, 20490615, 20491109, 20500506, 20501030,
		20510426, 20511019, 20520414, 20521008, 20530304, 20530829,
		20540222, 20540818, 20550211, 20550807, 20560201, 20560627,
		20560726, 20561222, 20570617, 20571211, 20580606, 20581130,
		20590527, 20591119, 20600415, 20601009, 20601108, 20610404,
		20610929, 20620325, 20620918, 20630314, 20630907, 20640202,
		20640728, 20650122, 20650717, 20660111, 20660707, 20661231,
		20670528, 20670627, 20671121, 20680517, 20681109, 20690506,
		20691030, 20700425, 20701019, 20710316, 20710909, 20720304,
		20720828, 20730222, 20730817, 20740211, 20740708, 20740807,
		20750102, 20750628, 20751222, 20760617, 20761210, 20770606,
		20771129, 20780427, 20781021, 20781119, 20790416, 20791010,
		20800404, 20800929, 20810325, 20810918, 20820213, 20820808,
		20830202, 20830729, 20840122, 20840717, 20850110, 20850608,
		20850707, 20851201, 20860528, 20861120, 20870517, 20871110,
		20880505, 20881030, 20890326, 20890919, 20900315, 20900908,
		20910305, 20910829, 20920223, 20920719, 20920817, 20930112,
		20930708, 20940101, 20940628, 20941221, 20950617, 20951211,
		20960507, 20960606, 20961031, 20961129, 20970426, 20971021,
		20980415, 20981010, 20990405, 20990929, 21000224, 21000819
	};
	
	/**
	 * Lazily creates the single instance; later calls ignore their context argument.
	 */
	public static LunarEclipseList getInstance(Context context) {
		if(mInstance == null) {
		mInstance = new LunarEclipseList(context);
		}
		return mInstance;
		}

	private LunarEclipseList(Context context) {
		ctx = context;
	}

	
	
	/**
	 * %tF formats as yyyy-MM-dd, so 2001-01-09 becomes 20010109 and matches index 0. When today is
	 * absent, the caller's Calendar is moved forward one day and looked up again, and that change
	 * stays visible to the caller.
	 */
	public EclipseElement getTodayEclipseElement(Calendar c) {
		String today = String.format("%tF", c);
		long todayLong = Long.parseLong(today.replaceAll("-", ""));
		int index = findLunarEclipse(todayLong);
		if (-1 == index) { // not found, try to find next day
			c.add(Calendar.DAY_OF_MONTH, 1);
			String nextday = String.format("%tF", c);
			long nextdayLong = Long.parseLong(nextday.replaceAll("-", ""));
			index = findLunarEclipse(nextdayLong);
		}
		EclipseElement small;
		// Any failure reading or parsing the record, including a record with fewer than 22 values,
		// ends in a null return rather than an exception.
		if (-1 == index) {
			return null;
		} else {

			try {
				small = parseFile(index);
				return small;
				
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Throwable e) {
				// any other read or parse failure yields no element
			}
			return null;
		}
	}

	/**
	 * Dates outside the table's range are rejected at once. Otherwise a linear scan returns the
	 * matching index or stops at the first larger entry, since the table is sorted.
	 */
	private int findLunarEclipse(long d) {
		int lunarSize = LunarEclipseDate.length;
		if (LunarEclipseDate[0] > d || LunarEclipseDate[lunarSize - 1] < d) {
			return -1;
		}
		for (int i = 0; i < lunarSize; i++) {
			if (LunarEclipseDate[i] == d) {
				return i;
			} else if (LunarEclipseDate[i] > d) {
				break;
			}
		}
		return -1;
	}

	/**
	 * Opens the asset afresh on every call and reads forward to the record; an IOException while
	 * skipping or reading returns null after closing both streams.
	 */
	private EclipseElement parseFile(int index) throws IOException {
		InputStream is = ctx.getAssets().open(LUNAR_FILE);
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		// skip the records before the requested one (6 lines each)
		final int SKIP_LINES = index * 6;
		for (int i = 0; i < SKIP_LINES; i++) {
			try {
				br.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				try {
					br.close();
					is.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				return null;
			}
		}
		String data = "";
		try {
			// the first line of the record is skipped, the other five hold the data
			br.readLine();
			data = "";
			// Lines two to six of the record are joined without a separator, so each line must end
			// in a comma for values not to run together. A line missing at the end of the file
			// appends the text null, which later fails to parse.
			for (int i = 1; i < 6; i++) {
				data += br.readLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
			try {
				br.close();
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return null;
		}
		try {
			br.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Spaces and double quotes are stripped and the text is split on commas, so a piece such
		// as " 2" becomes 2.0; a non-numeric piece throws NumberFormatException, which
		// getTodayEclipseElement catches.
		String parseDate[] = data.replaceAll(" ", "").replaceAll("\"", "")
				.split(",");

		double dataDouble[] = new double[parseDate.length];
		for (int i = 0; i < parseDate.length; i++) {
			dataDouble[i] = Double.parseDouble(parseDate[i]);
		}
		return new EclipseElement(dataDouble);
	}

	public class EclipseElement {
		public final double julianDate;
		public final double t;
		public final double deltaT;
		public final double pen;
		public final double umb;
		public final double type;
		public final double x0;
		public final double x1;
		public final double x2;
		public final double y0;
		public final double y1;
		public final double y2;
		public final double y3;
		public final double y4;
		public final double y5;
		public final double y6;
		public final double d0;
		public final double d1;
		public final double d2;
		public final double m0;
		public final double m1;
		public final double m2;

		/**
		 * Values are taken by position 0 to 21; extra values are ignored, and fewer values throw
		 * ArrayIndexOutOfBoundsException.
		 */
		public EclipseElement(double[] element) {
			julianDate = element[0];
			t = element[1];
			deltaT = element[2];
			pen = element[3];
			umb = element[4];
			type = element[5];
			x0 = element[6];
			x1 = element[7];
			x2 = element[8];
			y0 = element[9];
			y1 = element[10];
			y2 = element[11];
			y3 = element[12];
			y4 = element[13];
			y5 = element[14];
			y6 = element[15];
			d0 = element[16];
			d1 = element[17];
			d2 = element[18];
			m0 = element[19];
			m1 = element[20];
			m2 = element[21];
		}
	}

}

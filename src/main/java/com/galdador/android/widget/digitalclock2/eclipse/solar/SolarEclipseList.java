/*
 * Finds whether a given calendar day, or the day before it, matches a solar eclipse date in a
 * built-in ascending yyyyMMdd table, and if so reads that eclipse's numbers from a bundled asset
 * text file. getTodayEclipseElement turns the day into a yyyyMMdd number, and findSolarEclipse
 * turns that number into a table index. parseFile uses the index to find the eclipse's 9-line
 * block in the asset and parses 28 numbers into an EclipseElement. The index is the only link
 * between the table and the file, so the table order and the file's block order must match. One
 * shared instance keeps the Context used to open the asset.
 */
package com.galdador.android.widget.digitalclock2.eclipse.solar;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

public class SolarEclipseList {
	private static SolarEclipseList mInstance;
	private Context ctx;
	
	/**
	 * Creates the instance on the first call and keeps that Context for all later calls; contexts
	 * passed on later calls are ignored.
	 */
	public static SolarEclipseList getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SolarEclipseList(context);
		}
		return mInstance;
	}
	
	/**
	 * Returns the eclipse information for today, or for the day before if today has none.
	 * Returns null if neither day has a solar eclipse.
	 */
	public EclipseElement getTodayEclipseElement(Calendar today) {
		// "%tF" gives yyyy-MM-dd, so removing the dashes gives a number in the table's format. For
		// example, 2017-08-21 becomes 20170821, which matches index 35.
		String dateStr = String.format("%tF", today).replaceAll("-", "");
		long date = Long.parseLong(dateStr);
		int idx = findSolarEclipse(date);
		if (-1 == idx) {
			// Moves the caller's own Calendar back one day, and the caller still sees that change
			// after return. For example, 2017-08-22 has no entry, so 20170821 is tried next and
			// found.
			today.add(Calendar.DATE, -1);
			dateStr = String.format("%tF", today).replaceAll("-", "");
			date = Long.parseLong(dateStr);
			idx = findSolarEclipse(date);
		}
		EclipseElement element = null;
		if (-1 != idx) {
			// A missing asset shows up here as a FileNotFoundException from open. Read failures
			// inside parseFile return null instead, and short or malformed data throws during
			// parsing and lands in the Throwable catch, so each of these cases returns null.
			try {
				element = parseFile(idx);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Throwable tt) {
				// any other read or parse error leaves no element
			}
		}
		return element;
	}
	
	private SolarEclipseList(Context context) {
		ctx = context;
	}
	
	/**
	 * find out the idx of the solarEclipseDate array, or -1 if there is none
	 * @param date format is like 20001210
	 */
	private int findSolarEclipse(long date) {
		// The range test rejects dates before the first entry or after the last without scanning.
		// The scan relies on the table being ascending and stops at the first entry larger than
		// the date. For example, for 20011213, entry 0 is smaller and entry 1 (20011214) is
		// larger, so the result is -1. The long is widened to double for the comparison, which is
		// exact for eight-digit values.
		int dataLength = solarEclipseDate.length;
		if ((solarEclipseDate[0] > date) || (solarEclipseDate[dataLength-1] < date)) {
			return -1;
		}
		
		for (int i = 0; i < dataLength; i++) {
			if (solarEclipseDate[i] == date) {
				return i;
			}
			else if (solarEclipseDate[i] > date) {
				return -1;
			}
		}
		
		return -1;
	}
	
	/**
	 * Parse the raw data from the assets file.
	 */
	private EclipseElement parseFile(int eclipseIdx) 
			throws IOException {
		
		// Opens the asset again on every call; an IOException from open goes up to the caller.
		InputStream is = ctx.getAssets().open(SOLAR_FILE);
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
		
        final int SKIP_LINES = 9 * eclipseIdx;	// each entry takes 9 lines: a title line and 8 lines of values
        // Skipping 9 lines for each earlier entry leaves the reader at this eclipse's title line;
        // for example, index 35 skips 315 lines.
        for (int i = 0; i < SKIP_LINES; i++) {
        	try {
				br.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				
				try {
					br.close();
					is.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				return null;
			}
        }
        
        // read line by line to get the full entries chunk, skipping the title line
        String contentv = "";
        // Of the 9 lines read, the first (the title) is dropped and the other 8 are joined with no
        // separator, so each line's values must end with a comma to stay apart from the next
        // line's first value. If the file ends early, readLine returns null and the text "null" is
        // appended, which then fails to parse.
        for (int i = 0; i < 9; i++) {
        	String content;
			try {
				content = br.readLine();
			} catch (IOException e) {
				e.printStackTrace();
				
				try {
					br.close();
					is.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				return null;
			}
			if (i > 0) {
				contentv += content;
			}
        }
        
        try {
			br.close();
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        // trim all blanks to parse easily
        contentv = contentv.replaceAll(" ", "");
        String [] data = contentv.split(",");
        double [] eleList = new double[28];
        for(int i = 0; i < 28; i++) {
        	eleList[i] = Double.parseDouble(data[i]);
        }
        
        return new EclipseElement(eleList);
	}

	/**
	 * Asset holding the element blocks, in the same order as solarEclipseDate.
	 */
	public static final String SOLAR_FILE = "SE2001.txt";
	/**
	 *  the dates of solar eclipses, formatted as yyyyMMdd.
	 */
	private final double [] solarEclipseDate = {
		20010621, 20011214, 20020610, 20021204, 20030531, 20031123,
		20040419, 20041014, 20050408, 20051003, 20060329, 20060922,
		20070319, 20070911, 20080207, 20080801, 20090126, 20090722,
		20100115, 20100711, 20110104, 20110601, 20110701, 20111125,
		20120520, 20121113, 20130510, 20131103, 20140429, 20141023,
		20150320, 20150913, 20160309, 20160901, 20170226, 20170821,
		20180215, 20180713, 20180811, 20190106, 20190702, 20191226, 
		20200621, 20201214, 20210610, 20211204, 20220430, 20221025,
		20230420, 20231014, 20240408, 20241002, 20250329, 20250921,
		20260217, 20260812, 20270206, 20270802, 20280126, 20280722,
		20290114, 20290612, 20290711, 20291205, 20300601, 20301125,
		20310521, 20311114, 20320509, 20321103, 20330330, 20330923,
		20340320, 20340912, 20350309, 20350902, 20360227, 20360723,
		20360821, 20370116, 20370713, 20380105, 20380702, 20381226,
		20390621, 20391215, 20400511, 20401104, 20410430, 20411025,
		20420420, 20421014, 20430409, 20431003, 20440228, 20440823,
		20450216, 20450812, 20460205, 20460802, 20470126, 20470623,
		20470722, 20471216, 20480611, 20481205, 20490531, 20491125,
		20500520, 20501114, 20510411, 20511004, 20520330, 20520922,
		20530320, 20530912, 20540309, 20540803, 20540902, 20550127,
		20550724, 20560116, 20560712, 20570105, 20570701, 20571226,
		20580522, 20580621, 20581116, 20590511, 20591105, 20600430,
		20601024, 20610420, 20611013, 20620311, 20620903, 20630228,
		20630824, 20640217, 20640812, 20650205, 20650703, 20650802,
		20651227, 20660622, 20661217, 20670611, 20671206, 20680531,
		20681124, 20690421, 20690520, 20691015, 20700411, 20701004,
		20710331, 20710923, 20720319, 20720912, 20730207, 20730803,
		20740127, 20740724, 20750116, 20750713, 20760106, 20760601,
		20760701, 20761126, 20770522, 20771115, 20780511, 20781104,
		20790501, 20791024, 20800321, 20800913, 20810310, 20810903,
		20820227, 20820824, 20830216, 20830715, 20830813, 20840107,
		20840703, 20841227, 20850622, 20851216, 20860611, 20861206,
		20870502, 20870601, 20871026, 20880421, 20881014, 20890410,
		20891004, 20900331, 20900923, 20910218, 20910815, 20920207,
		20920803, 20930127, 20930723, 20940116, 20940613, 20940712,
		20941207, 20950602, 20951127, 20960522, 20961115, 20970511,
		20971104, 20980401, 20980925, 20981024, 20990321, 20990914, 
		21000310, 21000904
	};
	
	/**
	 * Holds the 28 numbers of one eclipse block, copied by position from the array in the order
	 * they appear in the file, so the array needs at least 28 entries. As an inner class, each
	 * instance belongs to a SolarEclipseList instance.
	 */
	public class EclipseElement {
		public final double julianDate;
		public final double t0, tMin, tMax, deltaT;
		public final double dT;
		public final double x0, x1, x2, x3;
		public final double y0, y1, y2, y3;
		public final double d0, d1, d2, m0;
		public final double m1, m2, l10, l11;
		public final double l12, l20, l21, l22;
		public final double tanF1, tanF2;
		
		public EclipseElement(double [] list) {
			julianDate 	= list[0];
			t0 			= list[1];
			tMin 		= list[2];
			tMax 		= list[3];
			deltaT 		= list[4];
			
			dT 			= list[5];
			
			x0 			= list[6];
			x1 			= list[7];
			x2 			= list[8];
			x3 			= list[9];
			
			y0 			= list[10];
			y1 			= list[11];
			y2 			= list[12];
			y3 			= list[13];
			
			d0 			= list[14];
			d1 			= list[15];
			d2 			= list[16];
			
			m0 			= list[17];
			m1 			= list[18];
			m2 			= list[19];
			
			l10 		= list[20];
			l11 		= list[21];
			l12 		= list[22];
			l20 		= list[23];
			l21 		= list[24];
			l22 		= list[25];
			
			tanF1 		= list[26];
			tanF2 		= list[27];
		}
	}
}

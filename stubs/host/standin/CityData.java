package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The stand-ins' city data file, stubs/data/cities.tsv: one city a line, with its names in the
 * languages of Cities.tableNameArray.
 */
public final class CityData {

	public final int id;
	public final double latitude;
	public final double longitude;
	public final String zone;
	public final String countryCode;
	public final String country;
	public final String adminArea;
	/** recent, city or feed: where the companion app lists the city, if it does. */
	public final String list;
	/** Names in the order en, es, fr, pt, nl, it, de, tw, cn, pl, ru. */
	public final String[] names;

	private CityData(String[] f) {
		id = Integer.parseInt(f[0]);
		latitude = Double.parseDouble(f[1]);
		longitude = Double.parseDouble(f[2]);
		zone = f[3];
		countryCode = f[4];
		country = f[5];
		adminArea = f[6];
		list = f[7];
		names = new String[f.length - 8];
		System.arraycopy(f, 8, names, 0, names.length);
	}

	/** The code the weather feed and the city tables know the city by. */
	public String code() {
		return "cityId:" + id;
	}

	private static List<CityData> sAll;

	public static synchronized List<CityData> all() {
		if (sAll == null) {
			List<CityData> cities = new ArrayList<CityData>();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					CityData.class.getResourceAsStream("/cities.tsv"), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					if (!line.startsWith("#") && !line.trim().isEmpty()) {
						cities.add(new CityData(line.split("\t")));
					}
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			sAll = Collections.unmodifiableList(cities);
		}
		return sAll;
	}
}

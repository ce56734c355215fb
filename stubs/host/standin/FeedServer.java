/*
 * Serves XML built from cities.tsv and weather.tsv on a loopback HTTP server whose port the OS
 * picks and port() reads back; get() creates it once per JVM. handle() dispatches by path: weather
 * requests resolve a city by exact cityId code or by the smallest squared latitude/longitude
 * difference, and also need a weather.tsv row; city-find keeps each city with any name holding the
 * text, case-insensitively; anything else gets 404 with an error body. langid picks the name
 * column, with 12 read as 14 and unknown ids as the first column. Times come from the current
 * clock in the city's zone, and timeZone is the offset less an hour during daylight saving.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the weather feed servers weather-feed.example and acer5.accu-weather.com: one HTTP
 * server on this machine that the JVM's HTTP proxy setting points those names at. It answers
 * from stubs/data/cities.tsv and stubs/data/weather.tsv:
 * <ul>
 * <li>/widget/weather-data.asp and /widget/acer5/weather-data.asp, by location=cityId:N or by
 * latitude and longitude (the nearest city): units, the city in the language of langid, current
 * conditions, five forecast days and the moon;</li>
 * <li>/widget/acer5/city-find.asp, by location=text (the cities whose name in any language holds
 * it) or by latitude and longitude (the nearest city): location elements.</li>
 * </ul>
 * An unknown location or path gets 404.
 */
public final class FeedServer {

	/** The feed's language ids in the order of the names in cities.tsv. */
	private static final String[] LANG_IDS = { "1", "2", "3", "5", "6", "8", "9", "14", "13", "21", "25" };

	private static FeedServer sInstance;

	private final HttpServer mServer;
	private final Map<Integer, String[]> mWeather = new HashMap<Integer, String[]>();
	private final Map<String, String> mIconTexts = new HashMap<String, String>();

	/** The server of this JVM, started on first use. */
	public static synchronized FeedServer get() {
		if (sInstance == null) {
			try {
				sInstance = new FeedServer();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return sInstance;
	}

	private FeedServer() throws IOException {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				FeedServer.class.getResourceAsStream("/weather.tsv"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.split("\t");
				if (line.startsWith("icon\t")) {
					mIconTexts.put(f[1], f[2]);
				} else if (!line.startsWith("#") && !line.trim().isEmpty()) {
					mWeather.put(Integer.parseInt(f[0]), f);
				}
			}
		}
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this::handle);
		mServer.setExecutor(null);
		mServer.start();
	}

	public int port() {
		return mServer.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		String body = null;
		if (path.equals("/widget/weather-data.asp") || path.equals("/widget/acer5/weather-data.asp")) {
			CityData city = find(query);
			if (city != null && mWeather.containsKey(city.id)) {
				body = weather(city, lang(query));
			}
		} else if (path.equals("/widget/acer5/city-find.asp")) {
			body = cityFind(query);
		}
		byte[] bytes = (body != null ? body : "<error>not found</error>").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(body != null ? 200 : 404, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> query = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private static int lang(Map<String, String> query) {
		String id = query.get("langid");
		if ("12".equals(id)) {
			id = "14";
		}
		for (int i = 0; i < LANG_IDS.length; i++) {
			if (LANG_IDS[i].equals(id)) {
				return i;
			}
		}
		return 0;
	}

	/** The city of location=cityId:N, or the nearest to latitude and longitude. */
	private static CityData find(Map<String, String> query) {
		if (query.containsKey("location")) {
			for (CityData city : CityData.all()) {
				if (city.code().equals(query.get("location"))) {
					return city;
				}
			}
			return null;
		}
		if (query.containsKey("latitude") && query.containsKey("longitude")) {
			double lat = Double.parseDouble(query.get("latitude"));
			double lon = Double.parseDouble(query.get("longitude"));
			CityData nearest = null;
			double best = Double.MAX_VALUE;
			for (CityData city : CityData.all()) {
				double d = Math.pow(city.latitude - lat, 2) + Math.pow(city.longitude - lon, 2);
				if (d < best) {
					best = d;
					nearest = city;
				}
			}
			return nearest;
		}
		return null;
	}

	private String cityFind(Map<String, String> query) {
		int lang = lang(query);
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<adc_database><citylist>\n");
		if (query.containsKey("location")) {
			String text = query.get("location").toLowerCase(Locale.ROOT);
			for (CityData city : CityData.all()) {
				for (String name : city.names) {
					if (!text.isEmpty() && name.toLowerCase(Locale.ROOT).contains(text)) {
						location(xml, city, lang);
						break;
					}
				}
			}
		} else {
			CityData city = find(query);
			if (city == null) {
				return null;
			}
			location(xml, city, lang);
		}
		return xml.append("</citylist></adc_database>\n").toString();
	}

	private static void location(StringBuilder xml, CityData city, int lang) {
		xml.append(String.format("<location city=\"%s\" adminArea=\"%s\" country=\"%s\""
				+ " countryCode=\"%s\" location=\"%s\"/>\n", city.names[lang], city.adminArea,
				city.country, city.countryCode, city.code()));
	}

	/** A city's line of stubs/data/weather.tsv, split at tabs. */
	public String[] weather(int cityId) {
		return mWeather.get(cityId);
	}

	/** The feed's text for a weather icon code. */
	public String iconText(String icon) {
		return mIconTexts.get(icon);
	}

	/** An offset in hours as the feed writes it: "9", "-5", "5.5". */
	public static String hours(int minutes) {
		return minutes % 60 == 0 ? String.valueOf(minutes / 60) : String.valueOf(minutes / 60.0);
	}

	private String weather(CityData city, int lang) {
		String[] w = mWeather.get(city.id);
		ZonedDateTime now = ZonedDateTime.now(ZoneId.of(city.zone));
		boolean dst = ZoneId.of(city.zone).getRules().isDaylightSavings(now.toInstant());
		int offsetMinutes = now.getOffset().getTotalSeconds() / 60;
		String link = "http://www.accuweather.com/m/" + city.code();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<adc_database>\n");
		xml.append("<units><temp>F</temp><dist>MI</dist><speed>MPH</speed><pres>IN</pres><prec>IN</prec></units>\n");
		xml.append("<local><city>").append(city.names[lang]).append("</city><adminArea>").append(city.adminArea)
				.append("</adminArea><country code=\"").append(city.countryCode).append("\">").append(city.country)
				.append("</country><cityId>").append(city.id).append("</cityId><lat>").append(city.latitude)
				.append("</lat><lon>").append(city.longitude).append("</lon><timeZone>")
				.append(hours(offsetMinutes - (dst ? 60 : 0))).append("</timeZone><obsDaylight>").append(dst ? 1 : 0)
				.append("</obsDaylight><currentGmtOffset>").append(hours(offsetMinutes))
				.append("</currentGmtOffset></local>\n");
		xml.append("<currentconditions><url>").append(link).append("/current</url><traditionalLink>")
				.append(link).append("/current</traditionalLink><observationtime>")
				.append(now.format(DateTimeFormatter.ofPattern("h:mm a", Locale.US))).append("</observationtime><temperature>")
				.append(w[1]).append("</temperature><realfeel>").append(w[2]).append("</realfeel><humidity>").append(w[4])
				.append("%</humidity><weathertext>").append(mIconTexts.get(w[3])).append("</weathertext><weathericon>")
				.append(String.format("%02d", Integer.parseInt(w[3]))).append("</weathericon><windspeed>").append(w[6])
				.append("</windspeed><uvindex>").append(w[5]).append("</uvindex><cloudcover>").append(w[7])
				.append("%</cloudcover></currentconditions>\n<forecast>\n");
		for (int d = 0; d < 5; d++) {
			String[] day = w[9 + d].split("/");
			ZonedDateTime date = now.plusDays(d);
			xml.append("<day number=\"").append(d + 1).append("\"><url>").append(link).append("/day").append(d + 1)
					.append("</url><traditionalLink>").append(link).append("/day").append(d + 1)
					.append("</traditionalLink><obsdate>").append(date.format(DateTimeFormatter.ofPattern("M/d/yyyy")))
					.append("</obsdate><daycode>").append(date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US))
					.append("</daycode>\n<daytime><txtshort>")
					.append(mIconTexts.get(day[0])).append("</txtshort><weathericon>")
					.append(String.format("%02d", Integer.parseInt(day[0]))).append("</weathericon><hightemperature>")
					.append(day[1]).append("</hightemperature><lowtemperature>").append(day[2])
					.append("</lowtemperature><rainamount>").append(day[3]).append("</rainamount></daytime></day>\n");
		}
		xml.append("</forecast>\n<moon><phase text=\"").append(w[8]).append("\"/></moon>\n</adc_database>\n");
		return xml.toString();
	}
}

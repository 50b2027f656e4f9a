/*
 * Stand-in for the weather web service (api.openweathermap.org, plain HTTP on port 80), which no
 * machine here reaches. It serves the four requests the app makes, computed from the small table
 * below, on 127.0.0.1:80; stubs/hosts (-Djdk.net.hosts.file) points the app's URLs at it.
 * The tests start it in-process; on its own: java stubs/WeatherServer.java
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class WeatherServer {

	/** Time of each city's first reading, 2026-12-15 06:00 UTC; one reading a day follows it. */
	static final long FIRST_DAY = 1797314400L;

	/**
	 * id, name, name the app asks by, lat, lon; then six daily readings, each
	 * "temp temp_min temp_max (kelvin) humidity (%) wind (m/s) icon description".
	 */
	static final String[][] CITIES = {
		{ "1185241", "Dhaka", "dhaka", "23.81", "90.41",
			"298.4 293.2 300.6 62 2.6 01d clear sky", "297.9 292.8 300.1 65 3.1 02d few clouds",
			"296.2 292.0 298.4 78 4.0 10d light rain", "297.0 292.5 299.3 70 3.4 04d broken clouds",
			"298.8 293.6 301.0 58 2.2 01d clear sky", "298.1 293.0 300.4 61 2.8 03d scattered clouds" },
		{ "1205733", "Chittagong", "chittagong", "22.36", "91.78",
			"297.6 294.0 299.2 80 4.6 10d light rain", "298.0 294.4 299.8 76 4.1 04d broken clouds",
			"298.5 294.9 300.3 71 3.6 02d few clouds", "296.9 293.7 298.6 84 5.2 09d shower rain",
			"297.8 294.2 299.5 77 4.4 03d scattered clouds", "298.7 295.0 300.6 69 3.3 01d clear sky" },
		{ "1185128", "Rajshahi", "rajshahi", "24.37", "88.60",
			"296.1 289.7 299.0 55 1.9 02d few clouds", "295.6 289.1 298.5 58 2.1 01d clear sky",
			"294.8 288.6 297.4 66 2.9 04d broken clouds", "295.2 288.9 298.0 61 2.4 03d scattered clouds",
			"293.9 288.1 296.3 74 3.5 10d light rain", "295.9 289.4 298.8 56 2.0 01d clear sky" },
		{ "1185099", "Sylhet", "sylhet", "24.90", "91.87",
			"295.3 290.4 297.8 83 2.3 09d shower rain", "295.8 290.9 298.2 79 2.0 10d light rain",
			"296.4 291.3 298.9 72 1.8 03d scattered clouds", "296.9 291.6 299.4 68 1.6 02d few clouds",
			"296.0 291.0 298.5 75 2.2 04d broken clouds", "295.1 290.2 297.6 85 2.7 10d light rain" },
		{ "1336135", "Khulna", "khulna", "22.85", "89.54",
			"297.3 292.1 300.0 68 3.0 04d broken clouds", "297.8 292.6 300.4 64 2.7 03d scattered clouds",
			"298.2 293.0 300.9 60 2.4 01d clear sky", "296.6 291.8 299.1 77 3.8 10d light rain",
			"297.1 292.3 299.7 70 3.2 02d few clouds", "297.9 292.7 300.5 63 2.6 04d broken clouds" },
		{ "1336137", "Barisal", "barisal", "22.70", "90.37",
			"297.9 293.5 300.2 73 3.3 03d scattered clouds", "297.2 293.0 299.6 79 3.9 10d light rain",
			"296.8 292.7 299.0 82 4.3 09d shower rain", "297.6 293.3 299.9 75 3.5 04d broken clouds",
			"298.3 293.9 300.7 67 2.9 02d few clouds", "298.6 294.1 301.0 64 2.5 01d clear sky" },
		{ "1185188", "Rangpur", "rangpur", "25.74", "89.28",
			"294.7 288.3 297.5 60 2.1 01d clear sky", "294.2 287.9 297.0 63 2.3 02d few clouds",
			"293.6 287.5 296.2 70 2.8 03d scattered clouds", "293.1 287.2 295.6 76 3.2 10d light rain",
			"293.8 287.6 296.4 68 2.6 04d broken clouds", "294.5 288.1 297.2 61 2.2 01d clear sky" },
	};

	static HttpServer server;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("weather stand-in serving on 127.0.0.1:80");
	}

	/** Starts serving on 127.0.0.1:80, once a process. */
	public static synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
		server.createContext("/data/2.5/", WeatherServer::answer);
		server.start();
	}

	static void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		// The appid parameter is never checked here, while the real service answers 401 to a
		// request without a valid key.
		for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
		}

		String body = null;
		if (path.equals("/data/2.5/group")) {
			StringBuilder list = new StringBuilder();
			for (String id : query.getOrDefault("id", "").split(",")) {
				String[] city = find(0, id);
				if (city == null) {
					list = null;
					break;
				}
				list.append(list.length() == 0 ? "" : ",").append(current(city));
			}
			body = list == null ? null : "{\"list\":[" + list + "]}";
		} else {
			// Coordinates always get the nearest of the seven table cities and that city's data,
			// whereas the real service answers for the point asked.
			String[] city = query.containsKey("q") ? find(2, query.get("q").split(",")[0]) : nearest(query);
			if (city != null && path.equals("/data/2.5/weather")) {
				body = current(city);
			} else if (city != null && path.equals("/data/2.5/forecast/daily")) {
				// cnt is capped at six readings here, while the real daily forecast allows up to
				// 16 days.
				body = forecast(city, Math.min(Integer.parseInt(query.getOrDefault("cnt", "6")), 6), true);
			} else if (city != null && path.equals("/data/2.5/forecast")) {
				// This returns six entries a day apart, while the real five-day forecast gives one
				// entry every three hours.
				body = forecast(city, 6, false);
			}
		}

		int status = body == null ? 404 : 200;
		byte[] bytes = (body == null ? "{\"cod\":\"404\",\"message\":\"city not found\"}" : body)
				.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The city whose column holds the value, ignoring case; null if none does. */
	static String[] find(int column, String value) {
		for (String[] city : CITIES) {
			if (city[column].equalsIgnoreCase(value)) {
				return city;
			}
		}
		return null;
	}

	/** The city nearest to lat/lon; null without both. */
	static String[] nearest(Map<String, String> query) {
		if (!query.containsKey("lat") || !query.containsKey("lon")) {
			return null;
		}
		double lat = Double.parseDouble(query.get("lat")), lon = Double.parseDouble(query.get("lon"));
		String[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (String[] city : CITIES) {
			double dLat = Double.parseDouble(city[3]) - lat, dLon = Double.parseDouble(city[4]) - lon;
			double distance = dLat * dLat + dLon * dLon;
			if (distance < bestDistance) {
				bestDistance = distance;
				best = city;
			}
		}
		return best;
	}

	/** Reading fields: temp, temp_min, temp_max, humidity, wind, icon, description. */
	static String[] reading(String[] city, int day) {
		return city[5 + day].split(" ", 7);
	}

	static String weather(String[] r) {
		return "\"weather\":[{\"icon\":\"" + r[5] + "\",\"description\":\"" + r[6] + "\"}]";
	}

	static String mainValues(String[] r) {
		return "\"main\":{\"temp\":" + r[0] + ",\"temp_min\":" + r[1] + ",\"temp_max\":" + r[2]
				+ ",\"humidity\":" + r[3] + "}";
	}

	static String cityHead(String[] city) {
		return "\"id\":" + city[0] + ",\"name\":\"" + city[1] + "\",\"coord\":{\"lat\":" + city[3]
				+ ",\"lon\":" + city[4] + "}";
	}

	/** The city's first reading, as /weather answers and each entry of /group. */
	static String current(String[] city) {
		String[] r = reading(city, 0);
		// dt is always the same fixed time, so the data never moves with the clock, unlike the
		// real service.
		return "{" + cityHead(city) + ",\"dt\":" + FIRST_DAY + "," + weather(r) + "," + mainValues(r)
				+ ",\"wind\":{\"speed\":" + r[4] + "}}";
	}

	/** The first count readings: daily ones with temp.min/max, the others with main.temp. */
	static String forecast(String[] city, int count, boolean daily) {
		StringBuilder list = new StringBuilder();
		for (int day = 0; day < count; day++) {
			String[] r = reading(city, day);
			list.append(day == 0 ? "" : ",").append("{\"dt\":").append(FIRST_DAY + day * 86400L).append(',')
					.append(weather(r)).append(',');
			if (daily) {
				list.append("\"temp\":{\"day\":" + r[0] + ",\"min\":" + r[1] + ",\"max\":" + r[2]
						+ "},\"humidity\":" + r[3] + ",\"speed\":" + r[4] + "}");
			} else {
				list.append(mainValues(r) + ",\"wind\":{\"speed\":" + r[4] + "}}");
			}
		}
		return "{\"city\":{" + cityHead(city) + "},\"cnt\":" + count + ",\"list\":[" + list + "]}";
	}
}

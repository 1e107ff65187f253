/*
 * Stand-in for the two hosts the app reaches over http://, which cannot be had here:
 * the offline map download host (Home: http://downloads.example/downloadcitiesdb/<mapdbname>)
 * and the weather service (WeatherView: http://api.worldweatheronline.com/free/v1/weather.ashx?...).
 * The app's URLs are left as they are: the JVM proxy properties (http.proxyHost/http.proxyPort)
 * send every http:// URL here, and contexts are matched on the path of the full URL.
 *
 * files/ holds the data: forecast.txt (one day a line: max C, min C, wind km/h, wind degrees,
 * description words), icon.png (16x16 solid PNG) and dubai.sqlite, an osmdroid tile archive
 * (tiles(key, provider 'Mapnik', tile), key = (((z << z) + x) << z) + y) of solid-colour
 * 256x256 PNGs around 25.2048,55.2708 at zooms 10-17, plus the 3x3 tiles around every place
 * of src/main/assets/dubai.txt at zooms 10-17 (so the detail maps at zoom 17 show tiles), all
 * made with a python3 script (zlib/struct/sqlite3); it is not kept.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StandInServer {

	/** The icon URL put in every forecast day; the proxy brings it back to /standin/icon.png. */
	public static final String ICON_URL = "http://api.worldweatheronline.com/standin/icon.png";

	private StandInServer() {
	}

	/** Starts the server on 127.0.0.1 on an ephemeral port, serving the given data folder. */
	public static HttpServer start(File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/downloadcitiesdb/", ex -> {
			String path = ex.getRequestURI().getPath();
			String name = path.substring(path.lastIndexOf('/') + 1);
			sendFile(ex, new File(folder, name), "application/octet-stream");
		});
		server.createContext("/free/v1/weather.ashx", ex -> weather(ex, folder));
		// Not image/png: URL.getContent() would give an image producer, and the app casts it to InputStream.
		server.createContext("/standin/icon.png", ex -> sendFile(ex, new File(folder, "icon.png"), "application/octet-stream"));
		server.createContext("/", ex -> send(ex, 404, null, null));
		// Several threads: Home opens a second connection while the first download is still unread,
		// so a map file larger than the socket buffers must not block it.
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-http");
			t.setDaemon(true);
			return t;
		}));
		server.start();
		return server;
	}

	/** Starts the server and points the JVM's http proxy at it; returns the port. */
	public static int startAsProxy(File folder) {
		try {
			int port = start(folder).getAddress().getPort();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", Integer.toString(port));
			return port;
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}

	private static void sendFile(HttpExchange ex, File file, String type) throws IOException {
		if (!file.isFile()) {
			send(ex, 404, null, null);
		} else {
			send(ex, 200, type, Files.readAllBytes(file.toPath()));
		}
	}

	private static void weather(HttpExchange ex, File folder) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		int days;
		String[] latLng = query.getOrDefault("q", "").split(",");
		try {
			days = Integer.parseInt(query.getOrDefault("num_of_days", ""));
			Double.parseDouble(latLng[0]);
			Double.parseDouble(latLng[1]);
		} catch (RuntimeException e) {
			days = -1;
		}
		List<String[]> lines = new ArrayList<>();
		for (String line : Files.readAllLines(new File(folder, "forecast.txt").toPath())) {
			if (!line.isBlank()) {
				lines.add(line.trim().split("\\s+", 5));
			}
		}
		if (days < 1 || lines.isEmpty()) {
			send(ex, 400, null, null);
			return;
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data><request><type>LatLon</type><query>Lat "
				+ latLng[0].trim() + " and Lon " + latLng[1].trim() + "</query></request>");
		LocalDate day = LocalDate.now();
		for (int i = 0; i < days; i++, day = day.plusDays(1)) {
			String[] f = lines.get(i % lines.size());
			int max = Integer.parseInt(f[0]), min = Integer.parseInt(f[1]), kmph = Integer.parseInt(f[2]);
			String desc = f.length > 4 ? f[4].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") : "";
			xml.append("<weather><date>").append(day).append("</date>")
					.append("<tempMaxC>").append(max).append("</tempMaxC>")
					.append("<tempMaxF>").append(Math.round(max * 9 / 5.0 + 32)).append("</tempMaxF>")
					.append("<tempMinC>").append(min).append("</tempMinC>")
					.append("<tempMinF>").append(Math.round(min * 9 / 5.0 + 32)).append("</tempMinF>")
					.append("<windspeedMiles>").append(Math.round(kmph / 1.609344)).append("</windspeedMiles>")
					.append("<windspeedKmph>").append(kmph).append("</windspeedKmph>")
					.append("<winddirDegree>").append(Integer.parseInt(f[3])).append("</winddirDegree>")
					.append("<weatherIconUrl>").append(ICON_URL).append("</weatherIconUrl>")
					.append("<weatherDesc>").append(desc).append("</weatherDesc></weather>");
		}
		send(ex, 200, "text/xml; charset=UTF-8", xml.append("</data>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			if (body != null) {
				out.write(body);
			}
		}
		ex.close();
	}
}

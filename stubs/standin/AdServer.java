/*
 * Stand-in for the outside ad servers, which can't be had here: the mediation API (initial/,
 * weight/, report/), the house ad server (its ad JSON and images) and the ad SDK's ad page. It
 * listens on port 80 of 127.0.0.1, where stubs/hosts sends the servers' host names. Networks,
 * house ads and the SDK's spots come from its data file (stubs/adserver/networks.txt); the
 * reports it receives are kept for the run to read.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class AdServer {
	private static final Path HOME = Paths.get("stubs/adserver");

	private final HttpServer server;
	private final List<String[]> networks = new ArrayList<String[]>();
	private final List<String[]> ads = new ArrayList<String[]>();
	private final List<String> spots = new ArrayList<String>();
	private final AtomicInteger served = new AtomicInteger();
	/** The report/ requests received, each as its form fields. */
	public final List<Map<String, String>> reports = new CopyOnWriteArrayList<Map<String, String>>();

	/** Starts serving the given data file; stubs/adserver/networks.txt is the app's. */
	public static AdServer start(String dataFile) throws IOException {
		return new AdServer(Paths.get(dataFile));
	}

	private AdServer(Path dataFile) throws IOException {
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			if (line.startsWith("ad ")) {
				ads.add(line.split(" ", 5));
			} else if (line.startsWith("spot ")) {
				spots.add(line.substring(5).trim());
			} else if (!line.startsWith("#") && !line.trim().isEmpty()) {
				networks.add(line.trim().split(" +"));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/api/initial/", ex -> send(ex, "application/json", initial()));
		server.createContext("/api/weight/", ex -> send(ex, "application/json", weights()));
		server.createContext("/api/report/", ex -> {
			reports.add(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			send(ex, "application/json", "{\"status\": \"ok\"}");
		});
		server.createContext("/ad", ex -> send(ex, "application/json", houseAd()));
		server.createContext("/images/", ex -> image(ex));
		server.createContext("/spad/", ex -> send(ex, "text/html", adPage(form(ex.getRequestURI().getRawQuery()))));
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** Each network's initial settings, as initial/ answers them. */
	private String initial() {
		StringBuilder sb = new StringBuilder();
		for (String[] n : networks) {
			sb.append(sb.length() == 0 ? "" : ", ").append("{\"sdk_id\": \"").append(n[0]).append('"');
			for (int i = 3; i < n.length; i++) {
				String[] setting = n[i].split("=", 2);
				sb.append(", \"").append(setting[0]).append("\": \"").append(setting[1]).append('"');
			}
			sb.append('}');
		}
		return "{\"data\": [" + sb + "]}";
	}

	/** Each network's weight and priority, as weight/ answers them. */
	private String weights() {
		StringBuilder sb = new StringBuilder();
		for (String[] n : networks) {
			sb.append(sb.length() == 0 ? "" : ", ").append(String.format(
					"{\"sdk_id\": \"%s\", \"weight\": \"%s\", \"priority\": \"%s\"}", n[0], n[1], n[2]));
		}
		return "{\"data\": [" + sb + "]}";
	}

	/** The next house ad in turn, its slashes escaped as a JSON encoder may write them. */
	private String houseAd() {
		String[] ad = ads.get(served.getAndIncrement() % ads.size());
		return String.format("{\"type\": %s, \"image_url\": \"http://ad-stir.com%s\", \"link_url\": \"%s\", \"text\": \"%s\"}",
				ad[1], ad[2], ad[3], ad[4].equals("-") ? "" : ad[4]).replace("/", "\\/");
	}

	/** The ad SDK's page for a spot it has ads for, near the location when one came; else none. */
	private String adPage(Map<String, String> query) {
		if (!spots.contains(query.get("spot_id"))) {
			return "";
		}
		String near = query.containsKey("lat") ? " near " + query.get("lat") + "," + query.get("lon") : "";
		return "<html><body><a href=\"http://ad-stir.com/click/cards\">Card Club for spot "
				+ query.get("spot_id") + near + "</a></body></html>";
	}

	private void image(HttpExchange ex) throws IOException {
		Path file = HOME.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
		if (!file.startsWith(HOME.resolve("images")) || !Files.isRegularFile(file)) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(200, Files.size(file));
		try (OutputStream out = ex.getResponseBody(); InputStream in = Files.newInputStream(file)) {
			in.transferTo(out);
		}
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
			String[] kv = pair.split("=", 2);
			fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return fields;
	}

	private static void send(HttpExchange ex, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}

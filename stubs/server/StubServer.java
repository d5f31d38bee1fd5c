/*
 * Stand-in for the app's server script (the maker's host can't be had here): a small HTTP server
 * on this machine that answers ServerInterface's form posts from data held in memory.
 * Start: java stubs/server/StubServer.java PORT VERSION
 *
 * Rules: a name needs 3 characters and a password 4; markCode hands out a number N, and register
 * and markTerritory take ((N/348)-73)*503+4 once; a tag within 500 m of another is refused; the
 * latest views give the 100 newest tags, near views the tags within 50 km.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

public class StubServer {

	static class Tag {
		final String user;
		final double lat;
		final double lon;
		final String text;

		Tag(String user, double lat, double lon, String text) {
			this.user = user;
			this.lat = lat;
			this.lon = lon;
			this.text = text;
		}
	}

	private final Map<String, String> accounts = new LinkedHashMap<>();
	private final List<Tag> tags = new ArrayList<>();
	private final Set<Long> codes = new HashSet<>();
	private final Random random = new Random();
	private final String version;
	private final HttpServer http;

	public StubServer(int port, String version) throws IOException {
		this.version = version;
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		StubServer server = new StubServer(Integer.parseInt(args[0]), args[1]);
		server.start();
		System.out.println("serving on http://127.0.0.1:" + server.port() + "/serverMark.php, version " + args[1]);
	}

	public void start() {
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public synchronized void addAccount(String user, String pw) {
		accounts.put(user, pw);
	}

	public synchronized void addTag(String user, double lat, double lon, String text) {
		tags.add(new Tag(user, lat, lon, text));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		byte[] answer = ("<!--" + answer(form) + "-->").getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	synchronized String answer(Map<String, String> f) {
		String proc = f.getOrDefault("proc", "");
		String user = f.getOrDefault("user", "");
		switch (proc) {
		case "register":
			if (accounts.containsKey(user)) return "failed1";
			if (user.length() < 3) return "failed2";
			if (f.getOrDefault("pw", "").length() < 4) return "failed3";
			if (!takeCode(f.get("code"))) return "failed4";
			accounts.put(user, f.get("pw"));
			return "passed";
		case "login":
			return loggedIn(f) ? "passed" : "failed";
		case "markCode":
			long n = 100000 + random.nextInt(900000);
			codes.add((n / 348 - 73) * 503 + 4);
			return String.valueOf(n);
		case "markTerritory":
			if (!loggedIn(f)) return "failedUser";
			if (!takeCode(f.get("code"))) return "failedCode";
			double lat = Double.parseDouble(f.get("lat"));
			double lon = Double.parseDouble(f.get("lon"));
			for (Tag t : tags) {
				if (distance(t.lat, t.lon, lat, lon) < 500) return "failedLocation";
			}
			tags.add(new Tag(user, lat, lon, f.getOrDefault("text", "")));
			return "passed";
		case "getAllLocations":
			return locations(t -> true, 100);
		case "getAllLocationsLiga":
			return locations(inLeague(f), 100);
		case "getAllLocationsMy":
			return locations(t -> t.user.equals(user), Integer.MAX_VALUE);
		case "getAllLocationsNear":
			return locations(near(f), Integer.MAX_VALUE);
		case "getAllLocationsNearLiga":
			return locations(near(f).and(inLeague(f)), Integer.MAX_VALUE);
		case "getRanking": {
			List<Map.Entry<String, Integer>> ranking = ranking();
			int from = Integer.parseInt(f.getOrDefault("rangNr", "0"));
			return rows(ranking.subList(Math.min(from, ranking.size()), Math.min(from + 100, ranking.size())));
		}
		case "getRankUser": {
			List<Map.Entry<String, Integer>> ranking = ranking();
			for (int i = 0; i < ranking.size(); i++) {
				if (ranking.get(i).getKey().equals(user)) return String.valueOf(i + 1);
			}
			return "";
		}
		case "getSearchUser": {
			List<Map.Entry<String, Integer>> found = new ArrayList<>();
			for (Map.Entry<String, Integer> e : counts().entrySet()) {
				if (e.getKey().toLowerCase().contains(user.toLowerCase())) found.add(e);
			}
			return rows(found);
		}
		case "getLigaUser": {
			Map<String, Integer> counts = counts();
			List<Map.Entry<String, Integer>> league = new ArrayList<>();
			for (String name : new LinkedHashSet<>(Arrays.asList(f.getOrDefault("users", "").split(";")))) {
				if (counts.containsKey(name)) league.add(Map.entry(name, counts.get(name)));
			}
			return rows(league);
		}
		case "getUrl":
			return "https://www.openstreetmap.org/?mlat=" + f.get("lat") + "&mlon=" + f.get("lon") + "#map=15/" + f.get("lat") + "/" + f.get("lon");
		case "getVersion":
			return version;
		default:
			return "";
		}
	}

	private boolean loggedIn(Map<String, String> f) {
		String pw = accounts.get(f.getOrDefault("user", ""));
		return pw != null && pw.equals(f.get("pw"));
	}

	private boolean takeCode(String code) {
		try {
			return codes.remove(Long.parseLong(code));
		} catch (NumberFormatException e) {
			return false;
		}
	}

	private static Predicate<Tag> inLeague(Map<String, String> f) {
		List<String> users = Arrays.asList(f.getOrDefault("users", "").split(";"));
		return t -> users.contains(t.user);
	}

	private static Predicate<Tag> near(Map<String, String> f) {
		double lat = Double.parseDouble(f.get("lat"));
		double lon = Double.parseDouble(f.get("lon"));
		return t -> distance(t.lat, t.lon, lat, lon) <= 50000;
	}

	/** The newest tags first: "user<->lat<->lon<->text<br />" each. */
	private String locations(Predicate<Tag> filter, int most) {
		StringBuilder out = new StringBuilder();
		for (int i = tags.size() - 1; i >= 0 && most > 0; i--) {
			Tag t = tags.get(i);
			if (filter.test(t)) {
				out.append(t.user).append("<->").append(t.lat).append("<->").append(t.lon).append("<->").append(t.text).append("<br />");
				most--;
			}
		}
		return out.toString();
	}

	/** Every account with its number of tags, in the order the accounts were made. */
	private Map<String, Integer> counts() {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (String name : accounts.keySet()) counts.put(name, 0);
		for (Tag t : tags) counts.merge(t.user, 1, Integer::sum);
		return counts;
	}

	/** Users with tags, most tags first, then by name. */
	private List<Map.Entry<String, Integer>> ranking() {
		List<Map.Entry<String, Integer>> ranking = new ArrayList<>();
		for (Map.Entry<String, Integer> e : counts().entrySet()) {
			if (e.getValue() > 0) ranking.add(e);
		}
		ranking.sort((a, b) -> a.getValue().equals(b.getValue()) ? a.getKey().compareTo(b.getKey()) : b.getValue() - a.getValue());
		return ranking;
	}

	private static String rows(List<Map.Entry<String, Integer>> rows) {
		StringBuilder out = new StringBuilder();
		for (Map.Entry<String, Integer> e : rows) {
			out.append(e.getKey()).append("<-tags->").append(e.getValue()).append("<br />");
		}
		return out.toString();
	}

	/** Metres between two positions on a sphere of the earth's mean radius. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}

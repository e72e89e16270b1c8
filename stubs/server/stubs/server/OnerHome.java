// Stand-in for the content server the apps talk to; not the real server.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What the older "Oner" home screens ask besides the data calls: the week's forecast for a place
 * (the weather address, a bare JSON array, over plain http on its own port, as their HttpClient
 * posts it).
 */
class OnerHome {
	static final int WEATHER_PORT = 8480;
	static volatile OnerHome current;
	static HttpServer plain;
	final JsonArray places;

	OnerHome(Api api) throws IOException {
		places = JsonParser.parseString(Api.readSeed()).getAsJsonObject().getAsJsonArray("weather");
		current = this;
		startPlain();
	}

	/** The weather address, once per process; it answers from the newest server's seed. */
	static synchronized void startPlain() throws IOException {
		if (plain != null)
			return;
		try {
			plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), WEATHER_PORT), 10);
		} catch (BindException alreadyServing) {
			return;
		}
		plain.createContext("/gw/weater.asp", exchange -> {
			Api.Reply reply = current.forecast(ContentServer.read(exchange));
			exchange.getResponseHeaders().set("Content-Type", reply.type);
			exchange.sendResponseHeaders(reply.status, reply.body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply.body);
			}
		});
		plain.start();
	}

	/**
	 * The days of the seed place nearest to LA/LO, from today: WEEK is the day of the week
	 * (1 = Sunday), STYLE the kind of weather, TEMP degrees Celsius. Without a position: 400.
	 */
	Api.Reply forecast(Api.Call c) {
		double la, lo;
		try {
			la = Double.parseDouble(c.p("LA"));
			lo = Double.parseDouble(c.p("LO"));
		} catch (NumberFormatException e) {
			return new Api.Reply(400, "text/plain", "LA and LO must be numbers".getBytes());
		}
		JsonObject nearest = null;
		double best = Double.MAX_VALUE;
		for (JsonElement e : places) {
			JsonObject p = e.getAsJsonObject();
			double d = Math.pow(p.get("LA").getAsDouble() - la, 2) + Math.pow(p.get("LO").getAsDouble() - lo, 2);
			if (d < best) {
				best = d;
				nearest = p;
			}
		}
		List<Map<String, String>> days = new ArrayList<Map<String, String>>();
		LocalDate day = LocalDate.now(Api.ZONE);
		for (JsonElement e : nearest.getAsJsonArray("days")) {
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("WEEK", String.valueOf(day.getDayOfWeek().getValue() % 7 + 1));
			item.put("STYLE", e.getAsJsonObject().get("STYLE").getAsString());
			item.put("TEMP", e.getAsJsonObject().get("TEMP").getAsString());
			days.add(item);
			day = day.plusDays(1);
		}
		return new Api.Reply(200, "application/json; charset=utf-8", Api.GSON.toJson(days).getBytes(java.nio.charset.StandardCharsets.UTF_8));
	}
}

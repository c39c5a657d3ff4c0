/* Stand-in for the police GIS and address servlets that ProtocalGis calls at 127.0.0.1:11103
 * (HOST_PGIS, HOST_BASE). /pgis_core/InitServlet: VideoServlet.getVideoNearOfRect and
 * policeForceServlet.getPoliceNearOfRect answer the records whose x,y lie inside minX..maxX,
 * minY..maxY; AlarmServlet.getLatestAlarms answers those within `distance` km of x,y.
 * /addressdb/ProxyServlet: countInfoService.tjBuilding answers the record held for `buildingcode`.
 * Answers are JSON computed from the records that the caller loads per service; anything else
 * gets 404. */
package com.valvifen.stub.pgis;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.codehaus.jackson.map.ObjectMapper;

public class PoliceGisServer {
	private final Map<String, List<Map<String, Object>>> records = new ConcurrentHashMap<String, List<Map<String, Object>>>();
	private final HttpServer server;

	/** Listens on the loopback address at port once started. */
	public PoliceGisServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	/** Replaces the records of a service (VideoServlet, policeForceServlet, AlarmServlet, countInfoService). */
	@SafeVarargs
	public final void load(String service, Map<String, Object>... serviceRecords) {
		records.put(service, Arrays.asList(serviceRecords));
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		Object answer;
		try {
			answer = answer(exchange.getRequestURI().getPath(), query);
		} catch (RuntimeException e) { // a number missing or malformed
			answer = null;
		}
		byte[] body = answer == null ? new byte[0] : new ObjectMapper().writeValueAsBytes(answer);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	private Object answer(String path, Map<String, String> q) {
		String call = path + "?" + q.get("service") + "." + q.get("method");
		List<Map<String, Object>> held = records.getOrDefault(q.get("service"), new ArrayList<Map<String, Object>>());
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		if (call.equals("/pgis_core/InitServlet?VideoServlet.getVideoNearOfRect")
				|| call.equals("/pgis_core/InitServlet?policeForceServlet.getPoliceNearOfRect")) {
			double minX = num(q.get("minX")), maxX = num(q.get("maxX"));
			double minY = num(q.get("minY")), maxY = num(q.get("maxY"));
			for (Map<String, Object> r : held) {
				double x = num(r.get("x")), y = num(r.get("y"));
				if (x >= minX && x <= maxX && y >= minY && y <= maxY) {
					found.add(r);
				}
			}
			return found;
		}
		if (call.equals("/pgis_core/InitServlet?AlarmServlet.getLatestAlarms")) {
			double x = num(q.get("x")), y = num(q.get("y")), km = num(q.get("distance"));
			for (Map<String, Object> r : held) {
				if (kilometres(x, y, num(r.get("x")), num(r.get("y"))) <= km) {
					found.add(r);
				}
			}
			return found;
		}
		if (call.equals("/addressdb/ProxyServlet?countInfoService.tjBuilding")) {
			for (Map<String, Object> r : held) {
				if (String.valueOf(r.get("buildingcode")).equals(q.get("buildingcode"))) {
					return r;
				}
			}
		}
		return null;
	}

	private static double num(Object value) {
		return Double.parseDouble(String.valueOf(value));
	}

	/** Great-circle distance between two lon,lat points on a sphere of the Earth's mean radius. */
	private static double kilometres(double lon1, double lat1, double lon2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371.0088 * Math.asin(Math.sqrt(a));
	}
}

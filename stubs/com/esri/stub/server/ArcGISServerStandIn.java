/* Stands in for an ArcGIS Server, which can't be had here: a small HTTP server on a free loopback
 * port, under /arcgis/. It serves rest/info (naming its token service: "auth/tokens", or the URL
 * given to setTokenServicesUrl), a token service ("auth/tokens") that issues random tokens for the
 * user and password given to the constructor in a posted form (never from the URL), map services
 * Open, Secure (answers only with a token it issued, else an error object: 499 without a token, 498
 * with a wrong one) and Basic (HTTP basic authentication with the same user and password), each
 * answering the request's parameters and method as JSON; a GP submitJob that redirects (302) to
 * its new job, whose status answers its id and the request's parameters as JSON; a feature
 * layer's addAttachment that reads a multipart/form-data body and answers the file name and size
 * it found, and 404 for anything else. Replies are gzip-encoded when the request accepts gzip. An
 * absolute request URI (a request sent to it as a proxy) is served alike. */
package com.esri.stub.server;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.codehaus.jackson.map.ObjectMapper;

public class ArcGISServerStandIn {
	private static final Pattern SERVICE = Pattern.compile("/arcgis/rest/services/(Open|Secure|Basic)/MapServer(/.*)?");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
	private final HttpServer server;
	private final String user;
	private final String password;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final SecureRandom random = new SecureRandom();
	private final AtomicInteger jobs = new AtomicInteger();
	private volatile String tokenServicesUrl;

	public ArcGISServerStandIn(String user, String password) throws IOException {
		this.user = user;
		this.password = password;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.createContext("/arcgis/rest/services/Basic/", this::handle).setAuthenticator(new BasicAuthenticator("arcgis") {
			@Override
			public boolean checkCredentials(String name, String pass) {
				return user.equals(name) && password.equals(pass);
			}
		});
		server.start();
	}

	/** The URL of path under /arcgis/. */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/arcgis/" + path;
	}

	/** The token service that rest/info names from now on. */
	public void setTokenServicesUrl(String url) {
		tokenServicesUrl = url;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, String> params = new HashMap<>();
		Map<String, String> form = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), params);
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(body, StandardCharsets.UTF_8), form);
			params.putAll(form);
		}
		String token = params.get("token");
		if (path.equals("/arcgis/rest/info")) {
			send(ex, 200, "{\"currentVersion\":10.01,\"authInfo\":{\"isTokenBasedSecurity\":true,\"tokenServicesUrl\":\""
					+ (tokenServicesUrl == null ? url("auth/tokens") : tokenServicesUrl) + "\"}}");
		} else if (path.equals("/arcgis/auth/tokens")) {
			if (user.equals(form.get("username")) && password.equals(form.get("password"))) {
				String issued = new BigInteger(130, random).toString(32);
				tokens.add(issued);
				send(ex, 200, issued);
			} else {
				send(ex, 200, error(400, "Unable to generate token."));
			}
		} else if (path.endsWith("/GPServer/Tool/submitJob")) {
			ex.getResponseHeaders().set("Location", path.replace("submitJob", "jobs/j" + jobs.incrementAndGet()) + "?f=json");
			send(ex, 302, "");
		} else if (path.matches(".*/GPServer/Tool/jobs/j\\d+")) {
			params.put("jobId", path.substring(path.lastIndexOf('/') + 1));
			send(ex, 200, new ObjectMapper().writeValueAsString(params));
		} else if (path.endsWith("/FeatureServer/0/1/addAttachment") && type != null && type.contains("boundary=")) {
			String delimiter = "\r\n--" + type.substring(type.indexOf("boundary=") + 9);
			Map<String, Object> found = new HashMap<>();
			for (String part : ("\r\n" + new String(body, StandardCharsets.ISO_8859_1)).split(Pattern.quote(delimiter))) {
				int end = part.indexOf("\r\n\r\n");
				Matcher m = FILENAME.matcher(end < 0 ? "" : part.substring(0, end));
				if (m.find()) {
					found.put("name", m.group(1));
					found.put("size", part.length() - end - 4);
				}
			}
			send(ex, 200, new ObjectMapper().writeValueAsString(found));
		} else if (!SERVICE.matcher(path).matches()) {
			send(ex, 404, error(404, "Not Found"));
		} else if (path.startsWith("/arcgis/rest/services/Secure/") && (token == null || !tokens.contains(token))) {
			send(ex, 200, token == null ? error(499, "Token Required") : error(498, "Invalid token"));
		} else {
			params.put("method", ex.getRequestMethod());
			send(ex, 200, new ObjectMapper().writeValueAsString(params));
		}
	}

	private static void parse(String query, Map<String, String> params) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static String error(int code, String message) {
		return "{\"error\":{\"code\":" + code + ",\"message\":\"" + message + "\",\"details\":[]}}";
	}

	private static void send(HttpExchange ex, int status, String reply) throws IOException {
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		String accept = ex.getRequestHeaders().getFirst("Accept-Encoding");
		if (accept != null && accept.contains("gzip")) {
			ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
			try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
				out.write(bytes);
			}
			bytes = gzipped.toByteArray();
			ex.getResponseHeaders().set("Content-Encoding", "gzip");
		}
		ex.getResponseHeaders().set("Content-Type", reply.startsWith("{") ? "application/json" : "text/plain");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}

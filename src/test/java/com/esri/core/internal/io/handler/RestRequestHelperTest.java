/*
 * Integration tests of RestRequestHelper against two ArcGISServerStandIn servers that accept the
 * same test account. They cover reply handling in openStream (HTTP errors, redirects, GET or POST
 * by query length), token generation and renewal, basic credentials kept per host and port, proxy
 * routing and multipart upload. The helpers read each reply to its end, either as JSON or as text.
 * Some tests change the static HTTP_CLIENT or CONNECTION_MANAGER that all requests share, and they
 * restore them in finally blocks so later tests run on the defaults.
 */
package com.esri.core.internal.io.handler;

import static org.junit.Assert.*;

import com.esri.core.io.EsriSecurityException;
import com.esri.core.io.EsriServiceException;
import com.esri.core.io.UserCredentials;
import com.esri.core.io.UserCredentials.AuthenticationType;
import com.esri.core.internal.util.JsonUtils;
import com.esri.stub.server.ArcGISServerStandIn;

import java.io.File;
import java.io.InputStream;
import java.net.ProxySelector;
import java.net.URL;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/** RestRequestHelper against ArcGISServerStandIn; a leaked pooled connection shows as a time-out. */
public class RestRequestHelperTest {
	/**
	 * Started once for the class and stopped in stop(); server holds the secured service that
	 * every context() points to.
	 */
	static ArcGISServerStandIn server;
	/** Another server, on a port of its own. */
	static ArcGISServerStandIn other;
	/**
	 * URL of the secured map service. context() stores it in each RequestContext, and check()
	 * passes it as the request URL.
	 */
	static String secure;
	@Rule
	public Timeout timeout = Timeout.seconds(60);

	@BeforeClass
	public static void start() throws Exception {
		server = new ArcGISServerStandIn("ann", "s3cret");
		other = new ArcGISServerStandIn("ann", "s3cret");
		secure = server.url("rest/services/Secure/MapServer");
	}

	@AfterClass
	public static void stop() {
		server.stop();
		other.stop();
	}

	static Map<String, String> params(String key, String value) {
		Map<String, String> m = new HashMap<>();
		m.put(key, value);
		return m;
	}

	/**
	 * Parses the whole reply of openStream as JSON; the Esri exceptions the tests catch come out
	 * of openStream itself.
	 */
	static JsonNode json(String url, Map<String, String> params, RequestContext context) throws Exception {
		return new ObjectMapper().readTree(RestRequestHelper.openStream(url, params, context));
	}

	/**
	 * Reads the stream to its end as UTF-8, and try-with-resources on the existing variable closes
	 * it, so no reply is left open.
	 */
	static String text(InputStream in) throws Exception {
		try (in) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Credentials for the test account with the given password and authentication type;
	 * checksServiceErrors passes null as the type.
	 */
	static RequestContext context(String password, AuthenticationType type) {
		UserCredentials c = new UserCredentials();
		c.setUserAccount("ann", password);
		c.setAuthenticationType(type);
		return new RequestContext(c, secure);
	}

	/**
	 * Expects the request, sent with no context, to fail with an EsriSecurityException of code
	 * -10001.
	 */
	static void assertRefused(String url) throws Exception {
		try {
			json(url, null, null);
			fail();
		} catch (EsriSecurityException e) {
			assertEquals(-10001, e.getCode());
		}
	}

	/**
	 * Runs checkServiceError on a reply already read as text, with a fresh parser over it and the
	 * secure URL. A security error that gives up is stored in esx[0] and not thrown.
	 */
	static boolean check(String reply, EsriSecurityException[] esx, int retry, RequestContext ctx) throws Exception {
		return RestRequestHelper.checkServiceError(reply, JsonUtils.createParser(reply), secure, esx, retry, ctx);
	}

	@Test
	public void opensStreams() throws Exception {
		// A missing service comes back as an EsriServiceException that carries the HTTP status
		// 404.
		try {
			json(server.url("rest/services/Gone/MapServer"), null, null);
			fail();
		} catch (EsriServiceException e) {
			assertEquals(404, e.getCode());
		}
		// openStream does not follow the submitJob redirect: it throws with code 302 and the
		// redirect target as the message.
		try {
			json(server.url("rest/services/Tool/GPServer/Tool/submitJob"), params("f", "json"), null);
			fail();
		} catch (EsriServiceException e) {
			assertEquals(302, e.getCode());
			assertEquals(server.url("rest/services/Tool/GPServer/Tool/jobs/j1"), e.getMessage());
		}
		String query = server.url("rest/services/Open/MapServer/0/query");
		JsonNode get = json(query, params("where", "1=1"), null);
		assertEquals("GET 1=1", get.get("method").asText() + " " + get.get("where").asText());
		String where = "OBJECTID IN (" + "1234567,".repeat(250) + "0)";
		JsonNode post = json(query, params("where", where), null);
		assertEquals("POST " + where, post.get("method").asText() + " " + post.get("where").asText());
	}

	@Test
	public void executeGetFollowsARedirectWithItsQuery() throws Exception {
		// the Location names the job with the service's space unescaped and asks for f=json
		HttpResponse job = RestRequestHelper.executeGet(other.url("rest/services/Case%20Tools/GPServer/Tool/submitJob"),
				new ArrayList<NameValuePair>(), null);
		// A 200 here shows that executeGet followed the redirect, where openStream reports the
		// 302.
		assertEquals(200, job.getStatusLine().getStatusCode());
		JsonNode status = new ObjectMapper().readTree(job.getEntity().getContent());
		assertEquals("j1 json", status.get("jobId").asText() + " " + status.get("f").asText());
	}

	@Test
	public void generatesTokens() throws Exception {
		RequestContext ctx = context("s3cret", AuthenticationType.TOKEN);
		String sent = json(secure, null, ctx).get("token").asText();
		assertEquals(ctx.credentials.getToken(), sent);
		assertEquals(server.url("auth/tokens"), ctx.getTokenServiceUrl());
		// A wrong password gets no token: code -10001 with "Unable to generate token." in the
		// message.
		try {
			json(secure, null, context("wrong", AuthenticationType.TOKEN));
			fail();
		} catch (EsriSecurityException e) {
			assertEquals(-10001, e.getCode());
			assertTrue(e.getMessage().contains("Unable to generate token."));
		}
		// a token service on https that answers an error is not asked again over http; https is
		// spoken in plain text here, to a stand-in whose rest/info names a missing service
		ArcGISServerStandIn tls = new ArcGISServerStandIn("ann", "s3cret");
		tls.setTokenServicesUrl(tls.url("auth/gone").replace("http:", "https:"));
		SchemeRegistry schemes = RestRequestHelper.CONNECTION_MANAGER.getSchemeRegistry();
		// register returns the https scheme it replaces, and finally registers that one again, so
		// the shared manager goes back to its own https handling.
		Scheme https = schemes.register(new Scheme("https", 443, PlainSocketFactory.getSocketFactory()));
		try {
			UserCredentials c = context("s3cret", AuthenticationType.TOKEN).credentials;
			json(tls.url("rest/services/Secure/MapServer"), null, new RequestContext(c, tls.url("rest/services/Secure/MapServer")));
			fail();
		} catch (EsriSecurityException e) {
			// The request ends with -10003 and does not go on to try the token service over http.
			assertEquals(-10003, e.getCode());
		} finally {
			schemes.register(https);
			tls.stop();
		}
	}

	@Test
	public void checksServiceErrors() throws Exception {
		RequestContext ctx = context("s3cret", AuthenticationType.TOKEN);
		// Gets a valid token first; the stream is closed at once so no connection stays held.
		RestRequestHelper.openStream(secure, null, ctx).close();
		// With the token replaced by "expired", the server answers with an invalid-token error,
		// which is kept as text for check().
		ctx.credentials.setUserToken("expired", 0, null);
		String invalid = text(RestRequestHelper.openStream(secure, null, ctx));
		EsriSecurityException[] esx = new EsriSecurityException[1];
		// On retry 1 the check returns true with esx[0] still null, and the next request succeeds
		// because a new token was fetched; on retry 2 the same reply gives false and code -10002
		// in esx[0].
		assertTrue(check(invalid, esx, 1, ctx));
		assertNull(esx[0]);
		assertNotNull(json(secure, null, ctx).get("token"));
		assertFalse(check(invalid, esx, 2, ctx));
		assertEquals(-10002, esx[0].getCode());

		// With no type set, the server's token-required reply is handled the same way, but giving
		// up yields -10001.
		RequestContext untyped = context("s3cret", null);
		String required = text(RestRequestHelper.openStream(secure, null, untyped));
		assertTrue(check(required, esx, 1, untyped));
		assertNotNull(json(secure, null, untyped).get("token"));
		assertFalse(check(required, esx, 2, untyped));
		assertEquals(-10001, esx[0].getCode());

		// The token service answers a request without a password with an error that is not a
		// security error, so check throws EsriServiceException with code 400.
		String other = text(RestRequestHelper.openStream(ctx.getTokenServiceUrl(), params("username", "ann"), null));
		try {
			check(other, esx, 1, ctx);
			fail();
		} catch (EsriServiceException e) {
			assertEquals(400, e.getCode());
		}
	}

	@Test
	public void answersBasicAuthAndGoesThroughProxy() throws Exception {
		String basic = server.url("rest/services/Basic/MapServer");
		assertRefused(basic);
		// setCredentials2 stores HTTP credentials for the URL's host and port, after which the
		// request succeeds.
		RestRequestHelper.setCredentials2(basic, context("s3cret", AuthenticationType.HTTP).credentials);
		assertEquals("GET", json(basic, null, null).get("method").asText());
		String elsewhere = other.url("rest/services/Basic/MapServer");
		RestRequestHelper.setCredentials2(elsewhere, context("s3cret", AuthenticationType.HTTP).credentials);
		RestRequestHelper.setCredentials2(basic, null); // removes them for that host and port alone
		// Removing the credentials for server leaves those stored for other, which still answers.
		assertRefused(basic);
		assertEquals("GET", json(elsewhere, null, null).get("method").asText());
		RestRequestHelper.setProxy("127.0.0.1", new URL(basic).getPort());
		try {
			// nothing listens on port 1: only the proxy can answer
			assertEquals("GET", json("http://127.0.0.1:1/arcgis/rest/services/Open/MapServer", null, null).get("method").asText());
		} finally {
			// Puts back a route planner on the system ProxySelector, undoing setProxy for later
			// tests.
			RestRequestHelper.HTTP_CLIENT.setRoutePlanner(new ProxySelectorRoutePlanner(
					RestRequestHelper.CONNECTION_MANAGER.getSchemeRegistry(), ProxySelector.getDefault()));
		}
	}

	@Test
	public void postsMultipartFile() throws Exception {
		File file = File.createTempFile("photo", ".jpg");
		file.deleteOnExit();
		// The file is 300 × 10 = 3000 bytes of CRLF lines and dashes that look like multipart
		// markers. The reported size of 3000 shows that the body arrived unchanged under the
		// file's own name.
		Files.writeString(file.toPath(), "line\r\n--\r\n".repeat(300));
		HttpPost post = new HttpPost(server.url("rest/services/Layer/FeatureServer/0/1/addAttachment"));
		post.setEntity(new MultipartFileEntity(file, "image/jpeg"));
		JsonNode reply = new ObjectMapper().readTree(RestRequestHelper.HTTP_CLIENT.execute(post).getEntity().getContent());
		assertEquals(file.getName() + " 3000", reply.get("name").asText() + " " + reply.get("size").asInt());
	}
}

package com.valvifen.gis;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.valvifen.gis.model.ModelAddress;
import com.valvifen.gis.protocal.ProtocalGis;
import com.valvifen.gis.service.ServiceData;
import com.valvifen.gis.util.UtilAddress;
import com.valvifen.gis.util.UtilSolrJson;
import com.valvifen.lib.http.HttpRun;
import com.valvifen.lib.http.methods.HttpRequest;
import com.valvifen.stub.pgis.PoliceGisServer;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;

import org.json.JSONArray;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedMessageQueue;

/** The tests that need servers: a real Solr in a JVM of its own and the police GIS stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServersTest {
	static Process solr;
	static PoliceGisServer gis;
	/**
	 * Set by recorder on each text or error reply, but not on stream replies.
	 */
	static Thread worker;
	final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Filled from background threads and from callbacks posted to the main looper; the blocking
	 * queue lets next() wait with a timeout.
	 */
	final BlockingQueue<String> got = new LinkedBlockingQueue<>();

	@BeforeClass
	public static void startServers() throws Exception {
		// A port that is free at this moment, handed to the launcher.
		int port = freePort();
		// Matches each classpath entry that contains android-all without crossing a separator, so
		// replaceAll removes those entries from the child's classpath.
		String notAndroid = "[^" + File.pathSeparator + "]*android-all[^" + File.pathSeparator + "]*"; // its old org.apache.http
		// Takes surefire.test.class.path when it is set and java.class.path otherwise; Solr's
		// output and errors go to target/solr.log.
		solr = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty(
				"surefire.test.class.path", System.getProperty("java.class.path")).replaceAll(notAndroid, ""),
				SolrLauncher.class.getName(), "" + port).redirectErrorStream(true)
				.redirectOutput(new File("target/solr.log")).start();
		String solrUrl = "http://127.0.0.1:" + port + "/solr/";
		// Retries the first indexing post every 500 ms until Solr answers 200. post gives -1 while
		// nothing listens, and the assertion fails if the process dies or 300 s pass.
		for (long end = System.nanoTime() + 300_000_000_000L; post(solrUrl + "CASE_M_DETAIL",
				"[{id:C1,WDJD:'30.501,114.301'},{id:C2,WDJD:'30.6,114.3'}]") != 200; Thread.sleep(500)) {
			assertTrue("Solr did not start: target/solr.log", solr.isAlive() && System.nanoTime() < end);
		}
		// A1 and A2 share an address at different positions; A4 has lon 0, so building() writes no
		// coordinates for it, and A5 lies far from the others.
		assertEquals(200, post(solrUrl + "Building", "[" + building("A1", "Main St 1", 114.302, 30.498) + ","
				+ building("A2", "Main St 1", 114.29, 30.498) + "," + building("A3", "Oak Rd 5-7", 114.305, 30.495)
				+ "," + building("A4", "No Rd", 0, 0) + "," + building("A5", "Sea Rd 2", 120.0, 36.0) + "]"));
		// The system property tells the app code where Solr listens.
		System.setProperty("valvifen.solr.host", "127.0.0.1:" + port);
		gis = new PoliceGisServer(11103);
		gis.load("policeForceServlet", rec("id", "P1", "x", 114.31, "y", 30.51), rec("id", "P2", "x", 114.32, "y", 30.5));
		gis.load("VideoServlet", rec("id", "V1", "x", 114.29, "y", 30.49), rec("id", "V2", "x", 114.3, "y", 30.52));
		gis.load("AlarmServlet", rec("id", "L1", "x", 114.305, "y", 30.5), rec("id", "L2", "x", 114.3, "y", 30.511));
		gis.load("countInfoService", rec("buildingcode", "B7", "rooms", 12));
		gis.start();
	}

	@AfterClass
	public static void stopServers() throws Exception {
		if (gis != null)
			gis.stop();
		if (solr == null)
			return;
		solr.getOutputStream().close(); // the launcher stops Solr when its input ends, as when this JVM dies
		// Solr gets 60 s to stop on its own before the process is killed.
		if (!solr.waitFor(60, TimeUnit.SECONDS))
			solr.destroyForcibly().waitFor();
	}

	@Test
	public void getNearDataReportsEachKindUnderItsRequestId() throws Exception {
		ServiceData data = serviceData();
		// Each row gives a request kind, the reply prefix made of the request id and a space, one
		// record id the reply must contain and one it must not.
		Object[][] kinds = { { ServiceData.MESSAGE_DATA_GET_ADDRESS_LIST, "11 ", "A3", "A2" },
				{ ServiceData.MESSAGE_DATA_GET_POLICEMAN_LIST, "12 ", "P1", "P2" },
				{ ServiceData.MESSAGE_DATA_GET_POLICECASE_LIST, "13 ", "L1", "L2" },
				{ ServiceData.MESSAGE_DATA_GET_CASE_LIST, "14 ", "C1", "C2" },
				{ ServiceData.MESSAGE_DATA_GET_MORNITOR_POINT_LIST, "18 ", "V1", "V2" } };
		for (Object[] kind : kinds) {
			data.getNearData((Integer) kind[0], 1, 114.3, 30.5);
			String reply = next();
			assertTrue(reply, reply.startsWith((String) kind[1]) && reply.contains("\"" + kind[2] + "\"")
					&& !reply.contains("\"" + kind[3] + "\""));
		}
		// A latitude of 91 comes back as the status 400 under the case-list id.
		data.getNearData(ServiceData.MESSAGE_DATA_GET_CASE_LIST, 1, 114.3, 91); // no such latitude
		assertEquals("14 400", next());
	}

	@Test
	public void searchNearDataSortsByDistanceOnlyAroundACentre() throws Exception {
		ServiceData data = serviceData();
		// Near (114.291,30.498), A2 at 114.29 is the closest "Main St 1" and A1 comes next. A2's
		// _dist_ of 0.096 matches 0.001 degrees of longitude at latitude 30.5, measured in
		// kilometres. substring(3) drops the "20 " prefix.
		data.searchNearData(ServiceData.SEARCH_MESSAGE_NEAR_ADDRESS, 0, 10, "Main St 1", new Point(114.291, 30.498));
		JSONArray docs = UtilSolrJson.getJsonArray(next().substring(3));
		ModelAddress nearest = UtilSolrJson.getModelAddressFromMap(UtilSolrJson.getMapFromJsonBuilding(docs.getJSONObject(0)));
		assertEquals("A2", nearest.getId());
		assertEquals(0.096, nearest.get_dist_(), 0.001);
		assertEquals("A1", docs.getJSONObject(1).get("id"));
		// Without a centre the reply still holds A1 but carries no _dist_ field.
		data.searchNearData(ServiceData.SEARCH_MESSAGE_NEAR_ADDRESS, 0, 10, "Main St 1", null);
		String reply = next();
		assertTrue(reply, reply.startsWith("20 ") && reply.contains("\"A1\"") && !reply.contains("_dist_"));
	}

	@Test
	public void utilAddressAnswersWithTheCallersTag() throws Exception {
		UtilAddress util = UtilAddress.getInstance(ctx);
		// Each listener adds the result followed by the tag, so every reply shows which call it
		// answers.
		util.setOnAddressCompleteListener((address, tag) -> got.add(address + " " + tag));
		util.setOnPointCompleteListener(new UtilAddress.OnPointCompleteListener() {
			public void onPointComplete(Point point, String tag) {
				got.add(point.getX() + "," + point.getY() + " " + tag);
			}

			public void onPointError(String message, String tag) {
				got.add("error " + tag);
			}
		});
		// A point right next to A3 resolves to A3's address.
		util.getAddressByPoint(114.3049, 30.4951, "here");
		assertEquals("Oak Rd 5-7 here", next());
		util.getPointByAddress("Oak Rd 5-7", "oak");
		assertEquals("114.305,30.495 oak", next());
		// A4 has no coordinates, so asking for its point is reported as an error.
		util.getPointByAddress("No Rd", "none");
		assertEquals("error none", next());
		util.getPointByAddress("Sea Rd 2", "sea"); // stored at whole degrees
		assertEquals("120.0,36.0 sea", next());
		util.getPointByAddress("Nowhere 9", "nowhere"); // nothing found
		assertEquals("error nowhere", next());
		util.getPointByAddress("", "blank"); // Solr refuses the query: each try fails
		for (int i = 0; i < 3; i++)
			assertEquals("error blank", next());
		util.getAddressByPoint(114.3049, 30.4951, "first"); // both replies come in before either is handled
		util.getPointByAddress("Sea Rd 2", "second");
		// Waits until both replies are queued on the main looper before idling it, so both are
		// handled in one pass; the set comparison accepts either order and checks that each reply
		// keeps its own tag.
		ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
		for (long end = System.nanoTime() + 60_000_000_000L; queue.internalGetSize() < 2 && System.nanoTime() < end;)
			Thread.sleep(10);
		assertEquals(new HashSet<>(Arrays.asList("Oak Rd 5-7 first", "120.0,36.0 second")), new HashSet<>(Arrays.asList(next(), next())));
		CompletableFuture<Void> cleared = new CompletableFuture<>(); // holds the worker at its first log line
		ShadowLog.stream = new PrintStream(new OutputStream() {
			public void write(int b) {
				cleared.join();
			}
		});
		// The worker blocks in its first log call until cleared completes, so clearMapTag runs
		// while the request is still in flight, and the reply then carries a null tag.
		util.getAddressByPoint(114.3049, 30.4951, "dropped");
		util.clearMapTag();
		cleared.complete(null);
		assertEquals("Oak Rd 5-7 null", next());
		// Logging goes back to normal so later tests are not blocked.
		ShadowLog.stream = null;
	}

	@Test
	public void httpRunAnswersAsTextOrStreamAndReportsEachFailedTry() throws Exception {
		HttpRun run = new HttpRun(ctx, recorder());
		run.sendRequest(ProtocalGis.getInstance().getCountInfoInBuilding("B7"));
		run.sendRequest(ProtocalGis.getInstance().getCountInfoInBuilding("B7"), true);
		run.sendRequest(ProtocalGis.getInstance().getCountInfoInBuilding("B9"));
		HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		empty.createContext("/", exchange -> { // no body at all
			// A length of -1 sends the 204 status with no body at all.
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		empty.start();
		run.sendRequest(new HttpRequest("http://127.0.0.1:" + empty.getAddress().getPort() + "/", 8));
		assertEquals("8 {\"buildingcode\":\"B7\",\"rooms\":12}", next());
		assertEquals("8 stream {\"buildingcode\":\"B7\",\"rooms\":12}", next());
		// Each of the three tries of a failing request is reported, three times with 404 and then
		// three times with 204.
		for (int i = 0; i < 3; i++)
			assertEquals("8 error 404", next());
		for (int i = 0; i < 3; i++)
			assertEquals("8 error 204", next());
		empty.stop(0);
		worker.join(60000); // the last try failed and the queue is empty: the worker stops
		assertFalse(worker.isAlive());
		// A request sent after the worker has stopped is still answered.
		run.sendRequest(ProtocalGis.getInstance().getCountInfoInBuilding("B7"));
		assertTrue(next().startsWith("8 {"));
	}

	@Test
	public void httpRunDropsARefusedRequestAndRunsRequestsAfterItsWorkerStopped() throws Exception {
		HttpRun run = new HttpRun(ctx, recorder());
		// Nothing listens on a freshly freed port, so the connection is refused. That request
		// reports nothing, since the first reply is the answer for B7.
		run.sendRequest(new HttpRequest("http://127.0.0.1:" + freePort() + "/", 8));
		run.sendRequest(ProtocalGis.getInstance().getCountInfoInBuilding("B7"));
		assertTrue(next().startsWith("8 {"));
		worker.join(60000); // the queue is empty: the worker stops
		assertFalse(worker.isAlive());
		run.sendRequest(ProtocalGis.getInstance().getCountInfoInBuilding("B7"));
		assertTrue(next().startsWith("8 {"));
	}

	private ServiceData serviceData() {
		MapView map = new MapView(ctx);
		ServiceData data = new ServiceData(ctx, map, new MapManager(ctx, map).initBaseLayer("http://127.0.0.1/tiles"));
		map.zoomToResolution(new Point(114.3, 30.5), 1e-4); // the screen box runs from here east and south
		// Each reply is recorded as its request id followed by the reply.
		data.setOnDataLoadedListener((reply, id) -> got.add(id + " " + reply));
		return data;
	}

	/**
	 * The callbacks record "id message", "id stream body" or "id error code"; the stream is read
	 * to its end inside the callback.
	 */
	private HttpRun.OnHttpRunCallBack recorder() {
		return new HttpRun.OnHttpRunCallBack() {
			public void onResponseSuccess(HttpRequest request, String message) {
				worker = Thread.currentThread();
				got.add(request.getRequestId() + " " + message);
			}

			public void onResponseSuccess(HttpRequest request, InputStream stream, long length) {
				try {
					got.add(request.getRequestId() + " stream " + new String(stream.readAllBytes(), "UTF-8"));
				} catch (IOException e) {
					got.add(e.toString());
				}
			}

			public void onResponseError(HttpRequest request, int errorCode) {
				worker = Thread.currentThread();
				got.add(request.getRequestId() + " error " + errorCode);
			}
		};
	}

	/** The next reply, running the main looper's posted work while waiting. */
	private String next() throws InterruptedException {
		// Waits up to 60 s, idling the looper and then polling got for 20 ms on each pass.
		for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			String reply = got.poll(20, TimeUnit.MILLISECONDS);
			if (reply != null)
				return reply;
		}
		throw new AssertionError("no reply");
	}

	private static String building(String id, String address, double lon, double lat) {
		// When lon is 0, lx, ly and lylx are left out; otherwise lylx holds "lat,lon".
		return "{id:" + id + ",buildingcode:" + id + ",standardaddress:'" + address + "',state:1,state_mark:0,"
				+ "city:c,cjwh:c,pcsdm:c,pronvince:c,qx:c,qxdm:c,sqdm:c,xzjd:c,xzjddm:c,xqbzw:c"
				+ (lon == 0 ? "}" : ",lx:" + lon + ",ly:" + lat + ",lylx:'" + lat + "," + lon + "'}");
	}

	private static Map<String, Object> rec(Object... keysAndValues) {
		// A TreeMap keeps the record's keys in sorted order.
		Map<String, Object> record = new TreeMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			record.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return record;
	}

	/**
	 * Posts JSON documents to the core's update handler with commit=true, so they can be searched
	 * at once. It returns the HTTP status, or -1 on IOException, for example while Solr is still
	 * starting.
	 */
	private static int post(String core, String json) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(core + "/update?commit=true").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			c.getOutputStream().write(json.getBytes("UTF-8"));
			return c.getResponseCode();
		} catch (IOException e) {
			return -1;
		}
	}

	private static int freePort() throws IOException {
		// Binds an ephemeral loopback port and closes the socket, so the port is free afterwards
		// but another process may take it before it is used.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return socket.getLocalPort();
		}
	}
}

/*
 * Exercises the app's LocationManager against Robolectric's shadow of Android's location service,
 * both with a map's LocationService and without one. simulate feeds one fix to the shadow and then
 * drains the main looper, where updates are delivered. The anonymous listener records each
 * reported longitude in heard, and every test compares heard with the sequence it expects. The
 * fixes are stamped in whole minutes, so the tests can check the manager's minimum time and
 * distance between reported fixes.
 */
package com.valvifen.gis.location;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationProvider;
import android.os.Looper;

import com.esri.android.map.LocationService;
import com.esri.android.map.MapView;
import com.valvifen.gis.MapManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final ShadowLocationManager android = shadowOf(
			(android.location.LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE));
	/** Longitudes heard by the listener, null for a null location. */
	private final List<Double> heard = new ArrayList<Double>();
	/**
	 * A null location is recorded as null, so outage reports can be counted.
	 */
	private final LocationManager.OnLocationChanged listener = new LocationManager.OnLocationChanged() {
		public void onLocationComplete(Location location) {
			heard.add(location == null ? null : location.getLongitude());
		}
	};

	private void simulate(String provider, double lon, int minutes) {
		Location fix = new Location(provider);
		fix.setLongitude(lon); // at latitude 30.5, 0.01 degree is about 960 m
		fix.setLatitude(30.5);
		// The long literal keeps the product in range: 10 minutes gives 600,000,000,000 ns.
		fix.setElapsedRealtimeNanos(minutes * 60000000000L);
		android.simulateLocation(fix);
		// Without idling, the listener calls posted to the main looper would not have run yet, and
		// heard would lag behind.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withMapSetsUpAndStartsLocationService() {
		MapView map = new MapView(ctx);
		LocationService service = map.getLocationService();
		service.setAutoPan(true);
		service.setAllowNetworkLocation(true);
		service.setOpacity(1);
		LocationManager manager = new LocationManager(new MapManager(ctx, map), ctx);
		// The constructor overrides the three settings made above: auto-pan and network location
		// are off, and the accuracy circle and bearing are on.
		assertFalse(service.isAutoPan());
		assertTrue(service.isAccuracyCircleOn());
		assertFalse(service.isAllowNetworkLocation());
		assertTrue(service.isBearing());
		simulate("gps", 114.0, 0);
		manager.startLocation(listener);
		// The fix simulated before the start reaches the listener at once, as the last known fix.
		assertEquals(asList(114.0), heard);
		// fixes a minute and 10 m apart pass: the service asks for every fix, beside the manager's
		// own request, which takes its first fix too
		simulate("gps", 114.0001, 1);
		simulate("gps", 114.0002, 2);
		assertEquals(asList(114.0, 114.0001, 114.0001, 114.0002), heard);
		manager.setSymbol(new ColorDrawable());
		// setSymbol sets the service's opacity to 0.
		assertEquals(0, service.getOpacity(), 0);
	}

	@Test
	public void withoutMapTakesFixesEvery10MinutesOr500m() {
		simulate("gps", 114.0, 0);
		// setSymbol returns the manager, so the start call can be chained onto it.
		new LocationManager(ctx).setSymbol(new ColorDrawable()).startLocation(listener);
		// A fix passes only when both 10 minutes and 500 m separate it from the last passed fix.
		// 114.02 at minute 12 is about 960 m from 114.01 but only 2 minutes later. 114.0101 at
		// minute 30 is 20 minutes on but about 10 m away. 114.02 at minute 30 meets both rules.
		simulate("gps", 114.01, 10);
		simulate("gps", 114.02, 12); // too soon
		simulate("gps", 114.0101, 30); // too near
		simulate("gps", 114.02, 30);
		assertEquals(asList(114.0, 114.01, 114.02), heard);
	}

	@Test
	public void usesEnabledProviderButLastFixOfGps() {
		simulate("gps", 114.0, 0);
		android.setProviderEnabled("gps", false);
		android.setProviderEnabled("network", true);
		// The gps fix from before the start is handed on, although only the network provider is
		// enabled.
		new LocationManager(ctx).startLocation(listener);
		simulate("network", 114.5, 1);
		assertEquals(asList(114.0, 114.5), heard);
		android.setProviderEnabled("network", false);
		android.setProviderEnabled("passive", false);
		// With every provider off, not even the earlier gps fix is handed on.
		new LocationManager(ctx).startLocation(listener); // no provider: no fix at all
		assertEquals(asList(114.0, 114.5), heard);
	}

	@Test
	public void outageGivesNull() {
		LocationManager manager = new LocationManager(ctx);
		manager.startLocation(listener);
		// Status changes are called directly and report at once. OUT_OF_SERVICE and
		// TEMPORARILY_UNAVAILABLE each give null, and AVAILABLE gives nothing.
		manager.onStatusChanged("gps", LocationProvider.OUT_OF_SERVICE, null);
		manager.onStatusChanged("gps", LocationProvider.AVAILABLE, null);
		manager.onStatusChanged("gps", LocationProvider.TEMPORARILY_UNAVAILABLE, null);
		assertEquals(asList(null, null), heard);
	}

	/**
	 * The start comes before any fix, so nothing is heard until the fix at minute 0. paused is
	 * what is heard before the resume, and stopped is everything heard by the end.
	 */
	private void pauseResumeStop(LocationManager manager, List<Double> paused, List<Double> stopped) throws Exception {
		manager.startLocation(listener);
		simulate("gps", 114.0, 0);
		manager.pauseLocation();
		// This fix is not reported while paused, but it becomes the last known fix that the resume
		// hands on.
		simulate("gps", 114.1, 20);
		assertEquals(paused, heard);
		manager.resumeLocation(); // hands on the last known fix at once
		simulate("gps", 114.2, 40);
		simulate("gps", 114.2004, 41); // a minute and 40 m on
		manager.stopLocation();
		simulate("gps", 114.3, 60);
		assertEquals(stopped, heard);
		// stopped before the 5 minutes: the timer that would report null is cancelled
		Field timer = LocationManager.class.getDeclaredField("timer");
		timer.setAccessible(true);
		try {
			((Timer) timer.get(manager)).schedule(new TimerTask() {
				public void run() {
				}
			}, 0);
			fail("the timer still runs");
		} catch (IllegalStateException cancelled) {
		}
	}

	@Test
	public void pauseResumeStopWithoutMap() throws Exception {
		// 114.1 arrives only through the resume. 114.2004 is dropped because it is just a minute
		// and 40 m on.
		pauseResumeStop(new LocationManager(ctx), asList(114.0), asList(114.0, 114.1, 114.2));
	}

	/**
	 * While both requests stand, each fix is heard twice, but 114.1 comes once, from the resume.
	 * The service also passes 114.2004, which the manager's own rule drops.
	 */
	@Test
	public void pauseResumeStopWithMap() throws Exception {
		// after resume too the service's request for every fix stands beside the manager's own
		pauseResumeStop(new LocationManager(new MapManager(ctx, new MapView(ctx)), ctx), asList(114.0, 114.0),
				asList(114.0, 114.0, 114.1, 114.2, 114.2, 114.2004));
	}
}

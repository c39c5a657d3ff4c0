/*
 * Robolectric tests of MapManager over a MapView laid out at 400 × 400 px. start() registers a
 * listener that records each status, and the map once initialized, in heard. It then starts the
 * map, sets the base layer and idles the main looper so posted work runs before the assertions.
 * The tests check the order of status callbacks, layers stored under keys, hit-testing of taps and
 * zoom levels.
 */
package com.valvifen.gis;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnStatusChangedListener.STATUS;
import com.esri.core.geometry.Point;
import com.valvifen.gis.util.MapUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapManagerTest {
	/**
	 * JUnit makes a new instance for each test, so each test gets its own map, manager and list of
	 * heard events.
	 */
	private final MapView map = new MapView(RuntimeEnvironment.getApplication());
	private final MapManager manager = new MapManager(RuntimeEnvironment.getApplication(), map);
	private final List<Object> heard = new ArrayList<Object>();

	/** A 400 x 400 map; a null base means the tiled layer by URL (centre (0,0), 1 unit a pixel). */
	private void start(Layer base) {
		// Measuring and laying out come first, so the map has a size when it converts between
		// screen and map points.
		int size = MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY);
		map.measure(size, size);
		map.layout(0, 0, 400, 400);
		manager.setOnMapStatusChangedListener(new MapManager.OnMapStatusChanged() {
			public void onStatusChanged(Object source, STATUS status) {
				heard.add(status);
			}

			public void onMapInitialized(MapView mapView) {
				heard.add(mapView);
			}
		});
		manager.startMap();
		if (base == null) {
			manager.initBaseLayer("http://localhost/base/MapServer");
		} else {
			manager.initBaseLayer(base);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void setUpReportsStatusThenInitialized() {
		start(null);
		// The status INITIALIZED comes first, then onMapInitialized with the map.
		assertEquals(Arrays.asList(STATUS.INITIALIZED, map), heard);
		heard.clear();
		// a layer's INITIALIZED is relayed but does not initialize the map
		manager.onStatusChanged(new Layer(), STATUS.INITIALIZED);
		assertEquals(Arrays.<Object>asList(STATUS.INITIALIZED), heard);
	}

	@Test
	public void firstLayerWithoutSpatialReferenceFails() {
		// A GraphicsLayer has no spatial reference, so the only event heard is
		// INITIALIZATION_FAILED and the map is never reported as initialized.
		start(new GraphicsLayer());
		assertEquals(Arrays.<Object>asList(STATUS.INITIALIZATION_FAILED), heard);
	}

	@Test
	public void keyedLayers() {
		// addLayer works without start(), and after it the map has a centre.
		Layer base = new ArcGISTiledMapServiceLayer("http://localhost/base/MapServer");
		manager.addLayer("base", base);
		assertNotNull(map.getCenter());
		assertSame(base, manager.getLayer("base"));
		// An unknown key and a null key both give null.
		assertNull(manager.getLayer("roads"));
		assertNull(manager.getLayer(null));
	}

	@Test
	public void tapGivesGraphicsWithin10px() {
		start(null);
		final List<int[]> taps = new ArrayList<int[]>();
		manager.setOnTapListener(new MapManager.OnTapListener() {
			public void getTapObject(int[] ids) {
				taps.add(ids);
			}
		});
		// The centre (0,0) sits at screen (200,200), at 1 unit a pixel with y pointing up, so map
		// (50,50) is drawn at screen (250,150).
		int id = manager.getLayer().drawPointIcon(new Point(50, 50), null, null); // screen (250,150)
		// (258,150) is 8 px from the graphic and gets its id. (262,150) is 12 px away and gets an
		// empty array, not null.
		tap(258, 150);
		tap(262, 150);
		assertArrayEquals(new int[] { id }, taps.get(0));
		assertArrayEquals(new int[0], taps.get(1));
	}

	private void tap(float x, float y) {
		// A down, then an up 9 ms later at the same point.
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void zoomsToLevelResolutionAroundCentre() {
		final int[] changes = { 0 };
		manager.setOnMapZoomChangedListener(new MapManager.OnMapZoomChanged() {
			public void onZoomChanged() {
				changes[0]++;
			}
		});
		manager.setZoomLevel(3); // no centre yet: dropped
		assertEquals(0, changes[0]);
		start(null);
		manager.setZoomLevel(3);
		// Screen (300,200) is 100 px right of the centre, which is still (0,0), so its x is 100 ×
		// the resolution of level 3.
		assertEquals(100 * MapUtil.getResolution(3), map.toMapPoint(300, 200).getX(), 1e-12);
		// Setting level 3 again adds no change, since only two changes are counted: the first
		// level 3 and the level 5 with a new centre.
		manager.setZoomLevel(3);
		manager.setZoomLevel(5, new Point(114, 30));
		// (300,100) is 100 px right of and 100 px above the centre, so both coordinates grow by
		// 100 × the resolution of level 5 around (114,30).
		Point p = map.toMapPoint(300, 100);
		assertEquals(114 + 100 * MapUtil.getResolution(5), p.getX(), 1e-9);
		assertEquals(30 + 100 * MapUtil.getResolution(5), p.getY(), 1e-9);
		assertEquals(2, changes[0]);
	}
}

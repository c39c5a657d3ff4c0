/*
 * Checks MapUtil's conversions between longitude/latitude and map points, its resolution per zoom
 * level, CalculateUtil's box around a centre, and MapUtil's cached symbol for each state.
 */
package com.valvifen.gis.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.valvifen.gis.MapManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapUtilTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void pointsRoundTripOnWgs84Map() {
		MapView map = new MapView(ctx);
		// Once the base layer is set, a map point has the same x and y as the longitude and
		// latitude, and converting back returns them exactly.
		new MapManager(ctx, map).initBaseLayer("http://localhost/base/MapServer");
		Point p = MapUtil.getMapPoint(114.3, 30.5, map);
		assertEquals(114.3, p.getX(), 0);
		assertEquals(30.5, p.getY(), 0);
		Point back = MapUtil.getPoint(p, map);
		assertEquals(114.3, back.getX(), 0);
		assertEquals(30.5, back.getY(), 0);
	}

	@Test
	public void resolutionHalvesEachLevelAndFallsBackToLevel10() {
		for (int level = 1; level <= 13; level++) {
			// Levels 0 to 13 each have half the resolution of the level before.
			assertEquals(0.5, MapUtil.getResolution(level) / MapUtil.getResolution(level - 1), 1e-9);
		}
		// Levels outside that range, such as 14 and -1, give level 10's value.
		assertEquals(MapUtil.getResolution(10), MapUtil.getResolution(14), 0);
		assertEquals(MapUtil.getResolution(10), MapUtil.getResolution(-1), 0);
	}

	@Test
	public void boxAroundCentreWidensWithLatitude() {
		// box[0] is the upper-left corner and box[1] the lower-right one. At the equator both
		// half-widths are 0.0127.
		Point[] box = CalculateUtil.getPoints(new Point(0, 0), 1);
		assertEquals(-0.0127, box[0].getX(), 1e-4);
		assertEquals(0.0127, box[0].getY(), 1e-4);
		assertEquals(0.0127, box[1].getX(), 1e-4);
		assertEquals(-0.0127, box[1].getY(), 1e-4);
		box = CalculateUtil.getPoints(new Point(10, 60), 1); // cos 60 = 1/2
		// At latitude 60 the x half-width is 0.0127 / cos 60 = 0.02545, while the y half-width
		// stays 0.0127.
		assertEquals(10 + 0.02545, box[1].getX(), 1e-4);
		assertEquals(60 - 0.0127, box[1].getY(), 1e-4);
	}

	@Test
	public void symbolCachedPerStateZeroToThree() throws Exception {
		// Every static field is nulled to empty the cache. This needs each of them to be a
		// non-final reference field, since set(null, null) throws on final or primitive fields.
		for (Field f : MapUtil.class.getDeclaredFields()) { // other test classes may have filled the cache
			if (Modifier.isStatic(f.getModifiers())) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
		Drawable[] pics = { new ColorDrawable(1), new ColorDrawable(2), new ColorDrawable(3), new ColorDrawable(4) };
		for (int state = 0; state < 4; state++) {
			PictureMarkerSymbol symbol = MapUtil.getPicSymbolByRealState(state, ctx, pics[0], pics[1], pics[2], pics[3]);
			assertSame(pics[state], symbol.getDrawable());
			// Reversed drawables still return the cached symbol, so the first call for a state
			// fixes its symbol.
			assertSame(symbol, MapUtil.getPicSymbolByRealState(state, ctx, pics[3], pics[2], pics[1], pics[0]));
		}
		// States outside 0 to 3 give null.
		assertNull(MapUtil.getPicSymbolByRealState(4, ctx, pics[0], pics[1], pics[2], pics[3]));
		assertNull(MapUtil.getPicSymbolByRealState(-1, ctx, pics[0], pics[1], pics[2], pics[3]));
	}
}

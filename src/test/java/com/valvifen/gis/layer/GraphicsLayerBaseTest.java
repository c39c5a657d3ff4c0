/*
 * Checks how GraphicsLayerBase turns a point, an icon, label text and attributes into graphics,
 * running the Android code under Robolectric. Each draw method returns the id of the graphic that
 * carries the icon and the attributes. Ids are handed out in adding order, so the label drawn with
 * an icon sits at id - 1 and a status symbol at id - 2. The tests read the labels' offsets from
 * those ids.
 */
package com.valvifen.gis.layer;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.valvifen.gis.widget.ValvifenBitmapDrawable;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GraphicsLayerBaseTest {
	private final GraphicsLayerBase layer = new GraphicsLayerBase(RuntimeEnvironment.getApplication());
	private final Point at = new Point(114.3, 30.5);
	private final Map<String, Object> attrs = Collections.<String, Object>singletonMap("name", "gate 1");

	/**
	 * The icon is 10 pixels wide with a chosen height, so the tests can see how that height moves
	 * the label and status symbols.
	 */
	private static PictureMarkerSymbol symbol(int height) {
		return new PictureMarkerSymbol(new BitmapDrawable(null, Bitmap.createBitmap(10, height, Bitmap.Config.ARGB_8888)));
	}

	private PictureMarkerSymbol symbolOf(int id) {
		return (PictureMarkerSymbol) layer.getGraphic(id).getSymbol();
	}

	/** A label graphic: a 200 x 30 bitmap for "Gate" at size 20, at the given offset. */
	private void assertLabel(int id, float offsetY) {
		// The graphic holds the caller's own Point object, not an equal one.
		assertSame(at, layer.getGraphic(id).getGeometry());
		PictureMarkerSymbol label = symbolOf(id);
		Bitmap bitmap = ((ValvifenBitmapDrawable) label.getDrawable()).getBitmap();
		assertEquals(200, bitmap.getWidth());
		assertEquals(30, bitmap.getHeight());
		// The offset must match exactly, with a delta of 0.
		assertEquals(offsetY, label.getOffsetY(), 0);
	}

	@Test
	public void drawPointIconKeepsSymbolAndAttributes() {
		PictureMarkerSymbol icon = symbol(40);
		Graphic g = layer.getGraphic(layer.drawPointIcon(at, icon, attrs));
		assertSame(at, g.getGeometry());
		assertSame(icon, g.getSymbol());
		assertEquals("gate 1", g.getAttributeValue("name"));
	}

	@Test
	public void drawPointTextIsALabelBitmap() {
		// Text alone gives a single label graphic with no lift, offset 0.
		int id = layer.drawPointText(at, "Gate", 20, Color.WHITE, Color.BLUE, attrs);
		assertLabel(id, 0);
		assertEquals("gate 1", layer.getGraphic(id).getAttributeValue("name"));
	}

	@Test
	public void drawPointIconWithTextPutsLabelAboveIcon() {
		PictureMarkerSymbol icon = symbol(40);
		int id = layer.drawPointIconWithText(at, icon, "Gate", 20, Color.WHITE, Color.BLUE, attrs);
		assertSame(icon, symbolOf(id));
		assertEquals("gate 1", layer.getGraphic(id).getAttributeValue("name"));
		// With a 40-pixel icon the label is lifted 35. With an icon of no height it is lifted 15,
		// so the lift grows with the icon's height.
		assertLabel(id - 1, 35);
		// an icon with no height still lifts the label by 15
		PictureMarkerSymbol flat = new PictureMarkerSymbol(new ShapeDrawable());
		// Colours of 0 and null attributes are accepted. Taking one from the returned id again
		// reaches the label.
		assertLabel(layer.drawPointIconWithText(at, flat, "Gate", 20, 0, 0, null) - 1, 15);
	}

	@Test
	public void drawPointIconTextAndPhotoStacksStatusAndLabel() {
		PictureMarkerSymbol icon = symbol(40), status = symbol(20);
		int id = layer.drawPointIconTextAndPhoto(at, icon, status, "Gate", 20, Color.WHITE, Color.BLUE, attrs);
		assertSame(icon, symbolOf(id));
		assertEquals("gate 1", layer.getGraphic(id).getAttributeValue("name"));
		// The status symbol is added first. For a 40-pixel icon it is lifted 30, and the label
		// above the 20-pixel status is lifted 55.
		assertSame(status, symbolOf(id - 2));
		assertEquals(30, status.getOffsetY(), 0);
		assertLabel(id - 1, 55);
	}
}

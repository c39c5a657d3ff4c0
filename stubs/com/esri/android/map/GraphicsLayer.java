/* Stand-in for the ArcGIS Runtime SDK for Android class GraphicsLayer: holds graphics by id and
 * finds point graphics near a screen position through its map view. */
package com.esri.android.map;

import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GraphicsLayer extends Layer {
	private final Map<Integer, Graphic> graphics = new LinkedHashMap<Integer, Graphic>();
	private int nextId = 1;

	public GraphicsLayer() {
	}

	public int addGraphic(Graphic graphic) {
		int id = nextId++;
		graphics.put(id, graphic);
		return id;
	}

	public Graphic getGraphic(int id) {
		return graphics.get(id);
	}

	public void removeAll() {
		graphics.clear();
	}

	/** Ids of the point graphics drawn within tolerance pixels of (x, y). */
	public int[] getGraphicIDs(float x, float y, int tolerance) {
		MapView map = getMapView();
		List<Integer> hits = new ArrayList<Integer>();
		if (map != null) {
			for (Map.Entry<Integer, Graphic> entry : graphics.entrySet()) {
				if (!(entry.getValue().getGeometry() instanceof Point)) {
					continue;
				}
				Point screen = map.toScreenPoint((Point) entry.getValue().getGeometry());
				if (screen != null && Math.hypot(screen.getX() - x, screen.getY() - y) <= tolerance) {
					hits.add(entry.getKey());
				}
			}
		}
		int[] ids = new int[hits.size()];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = hits.get(i);
		}
		return ids;
	}
}

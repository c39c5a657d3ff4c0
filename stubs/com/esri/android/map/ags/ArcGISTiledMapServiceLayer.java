/* Stand-in for the ArcGIS Runtime SDK for Android class ArcGISTiledMapServiceLayer: keeps the
 * service URL, fetches nothing, and is always WGS84 (wkid 4326). */
package com.esri.android.map.ags;

import com.esri.android.map.Layer;
import com.esri.core.geometry.SpatialReference;

public class ArcGISTiledMapServiceLayer extends Layer {
	private final String url;

	public ArcGISTiledMapServiceLayer(String url) {
		this.url = url;
	}

	@Override
	public SpatialReference getSpatialReference() {
		return SpatialReference.create(4326);
	}
}

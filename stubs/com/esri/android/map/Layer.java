/* Stand-in for the ArcGIS Runtime SDK for Android class Layer: the base of the layers, which
 * knows the map view it was added to. */
package com.esri.android.map;

import com.esri.core.geometry.SpatialReference;

public class Layer {
	private MapView mapView;

	public Layer() {
	}

	public SpatialReference getSpatialReference() {
		return null;
	}

	void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	MapView getMapView() {
		return mapView;
	}
}

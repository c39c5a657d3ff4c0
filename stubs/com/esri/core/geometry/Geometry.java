/* Stand-in for the ArcGIS Runtime SDK for Android class Geometry: the abstract base of the
 * geometries, with the geometry type enum. */
package com.esri.core.geometry;

public abstract class Geometry {

	public enum Type {
		POINT, POLYLINE, POLYGON, ENVELOPE
	}
}

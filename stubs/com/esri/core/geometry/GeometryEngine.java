/* Stand-in for the ArcGIS Runtime SDK for Android class GeometryEngine: projects points between
 * equal spatial references only (every map here is WGS84), refusing anything else. */
package com.esri.core.geometry;

public class GeometryEngine {

	public static Geometry project(Geometry geometry, SpatialReference from, SpatialReference to) {
		if (!(geometry instanceof Point) || from == null || to == null || from.getID() != to.getID()) {
			throw new IllegalArgumentException("stand-in projects points between equal spatial references only");
		}
		Point p = (Point) geometry;
		return new Point(p.getX(), p.getY());
	}
}

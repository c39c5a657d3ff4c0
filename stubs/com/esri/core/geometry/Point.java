/* Stand-in for the ArcGIS Runtime SDK for Android class Point: an x/y pair. */
package com.esri.core.geometry;

public class Point extends Geometry {
	private double x;
	private double y;

	public Point() {
	}

	public Point(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setXY(double x, double y) {
		this.x = x;
		this.y = y;
	}
}

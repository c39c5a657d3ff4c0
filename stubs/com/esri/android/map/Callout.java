/* Stand-in for the ArcGIS Runtime SDK for Android class Callout: the map's callout, which the
 * stand-in never draws. */
package com.esri.android.map;

public class Callout {

	Callout() {
	}

	public void setOffset(int x, int y) {
		// Nothing is drawn, so the offset is not kept.
	}
}

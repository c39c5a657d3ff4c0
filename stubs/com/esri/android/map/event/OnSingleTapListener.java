/* Stand-in for the ArcGIS Runtime SDK for Android interface OnSingleTapListener: a single tap on
 * the map, in screen pixels. */
package com.esri.android.map.event;

public interface OnSingleTapListener {
	void onSingleTap(float x, float y);
}

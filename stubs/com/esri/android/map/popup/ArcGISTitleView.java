/* Stand-in for the ArcGIS Runtime SDK for Android class ArcGISTitleView: the title of the default
 * popup layout, which knows the map view of its popup. */
package com.esri.android.map.popup;

import android.content.Context;
import android.widget.TextView;

import com.esri.android.map.MapView;

public class ArcGISTitleView extends TextView {
	MapView mapView;

	public ArcGISTitleView(Context context) {
		super(context);
	}
}

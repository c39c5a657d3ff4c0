/* Stand-in for the ArcGIS Runtime SDK for Android interface OnStatusChangedListener: map status
 * reports, with the status enum nested. */
package com.esri.android.map.event;

import java.io.Serializable;

public interface OnStatusChangedListener extends Serializable {

	enum STATUS {
		INITIALIZED, INITIALIZATION_FAILED
	}

	void onStatusChanged(Object source, STATUS status);
}

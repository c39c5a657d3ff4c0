/* Stand-in for the ArcGIS Runtime SDK for Android interface PopupValid: a popup view that can
 * tell whether its content is valid. */
package com.esri.android.map.popup;

public interface PopupValid {
	boolean isValid();
}

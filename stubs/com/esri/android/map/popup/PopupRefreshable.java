/* Stand-in for the ArcGIS Runtime SDK for Android interface PopupRefreshable: a popup view that
 * can redraw its content. */
package com.esri.android.map.popup;

public interface PopupRefreshable {
	void refresh();
}

/* Stand-in for the ArcGIS Runtime SDK for Android interface PopupStyle: the marker type of a
 * popup layout's style. */
package com.esri.android.map.popup;

public interface PopupStyle {
}

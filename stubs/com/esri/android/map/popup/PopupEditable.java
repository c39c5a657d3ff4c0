/* Stand-in for the ArcGIS Runtime SDK for Android interface PopupEditable: a popup view that can
 * switch in and out of edit mode. */
package com.esri.android.map.popup;

public interface PopupEditable {
	void setEditMode(boolean editMode);
}

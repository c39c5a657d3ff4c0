/* Stand-in for the ArcGIS Runtime SDK for Android class PopupInfo: a type only. */
package com.esri.core.map.popup;

public class PopupInfo {
}

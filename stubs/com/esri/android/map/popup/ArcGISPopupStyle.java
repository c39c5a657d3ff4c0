/* Stand-in for the ArcGIS Runtime SDK for Android class ArcGISPopupStyle: the style of the
 * default popup layout, here only its background colour. */
package com.esri.android.map.popup;

import android.graphics.Color;

import java.util.Set;

public class ArcGISPopupStyle implements PopupStyle {

	public enum STYLE_ELEMENT {
		POPUP_BACKGROUND
	}

	public interface IPopupStylable {
		Set<STYLE_ELEMENT> getRegisteredStyle();

		void applyStyle(ArcGISPopupStyle style, STYLE_ELEMENT styleElement);
	}

	private int popupBackgroundColor = Color.WHITE;

	public int getPopupBackgroundColor() {
		return popupBackgroundColor;
	}

	public void setPopupBackgroundColor(int popupBackgroundColor) {
		this.popupBackgroundColor = popupBackgroundColor;
	}
}

package com.esri.android.map.popup;

import com.esri.core.map.Graphic;

/**
 * Defines capabilities of a map layer that support popup interactions of
 * edit, delete, and update geometry operations.
 */
public interface PopupLayer {
	/**
	 * Get the popup editable
	 * @param graphic
	 * @return true if allow to edit the graphic
	 */
	public boolean isPopupEditable(Graphic graphic);
	
	/**
	 * Get the popup deletable
	 * @param graphic
	 * @return true if allow to delete the graphic
	 */
	public boolean isPopupDeletable(Graphic graphic);
	
	/**
	 * Get if the user is allowed to update the geometry of the feature
	 * @param graphic
	 * @return true if allow to update the geometry of the feature
	 */
	public boolean isPopupAllowGeometryUpdate(Graphic graphic);

}

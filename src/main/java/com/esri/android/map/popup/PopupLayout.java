package com.esri.android.map.popup;

import android.view.View;

/**
 * Defines all layouts for a Popup on MapView. Any implementation of PopupLayout
 * is not necessary to have all fields non-null!
 * 
 */
public interface PopupLayout {
	/**
	 * Get the title view.
	 * 
	 * @return the title view
	 */
	View getTitleView();

	/**
	 * Get the attributes view.
	 * 
	 * @return the attributes view
	 */
	View getAttributesView();

	/**
	 * Get the media view.
	 * 
	 * @return the media view
	 */
	View getMediaView();

	/**
	 * Get the attachments view.
	 * 
	 * @return the attachments view
	 */
	View getAttachmentsView();

	/**
	 * Set the title view.
	 * 
	 * @param titleView
	 *            the title view
	 */
	void setTitleView(View titleView);

	/**
	 * Set the attributes view.
	 * 
	 * @param attributesView
	 *            the attributes view
	 */
	void setAttributesView(View attributesView);

	/**
	 * Set the media view.
	 * @param mediaView the media view
	 */
	void setMediaView(View mediaView);

	/**
	 * Set the attachments view.
	 * @param attachmentsView the attachments view
	 */
	void setAttachmentsView(View attachmentsView);

	/**
	 * Get the style.
	 * @return the style
	 */
	PopupStyle getStyle();
}

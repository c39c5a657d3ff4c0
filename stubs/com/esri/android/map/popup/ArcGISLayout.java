/* Stand-in for the ArcGIS Runtime SDK for Android class ArcGISLayout: the default popup layout,
 * a vertical stack of the title, attributes, media and attachments views. */
package com.esri.android.map.popup;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class ArcGISLayout extends LinearLayout implements PopupLayout {
	private static final int TITLE = 0, ATTRIBUTES = 1, MEDIA = 2, ATTACHMENTS = 3;
	private final View[] views = new View[4];
	private final ArcGISPopupStyle style = new ArcGISPopupStyle();
	private Popup popup;

	public ArcGISLayout(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setTitleView(new ArcGISTitleView(context));
	}

	public void setPopup(Popup popup) {
		this.popup = popup;
	}

	/** Replaces the child in the slot, keeping the slots in order; null empties it. */
	private void setView(int slot, View view) {
		if (views[slot] != null) {
			removeView(views[slot]);
		}
		views[slot] = view;
		if (view != null) {
			int index = 0;
			for (int i = 0; i < slot; i++) {
				index += views[i] != null ? 1 : 0;
			}
			addView(view, index);
		}
	}

	@Override
	public View getTitleView() {
		return views[TITLE];
	}

	@Override
	public View getAttributesView() {
		return views[ATTRIBUTES];
	}

	@Override
	public View getMediaView() {
		return views[MEDIA];
	}

	@Override
	public View getAttachmentsView() {
		return views[ATTACHMENTS];
	}

	@Override
	public void setTitleView(View titleView) {
		setView(TITLE, titleView);
	}

	@Override
	public void setAttributesView(View attributesView) {
		setView(ATTRIBUTES, attributesView);
	}

	@Override
	public void setMediaView(View mediaView) {
		setView(MEDIA, mediaView);
	}

	@Override
	public void setAttachmentsView(View attachmentsView) {
		setView(ATTACHMENTS, attachmentsView);
	}

	@Override
	public PopupStyle getStyle() {
		return style;
	}
}

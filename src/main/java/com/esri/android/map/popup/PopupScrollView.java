/*
 * Wraps a popup layout in a vertical scroll view and passes edit-mode and refresh requests on to
 * the layout's four views. Each of the title, attributes, media and attachments views is updated
 * only if it implements the matching interface, so null or plain views are skipped. Popup creates
 * it lazily and drives it through setEditMode2 and refresh2.
 */
package com.esri.android.map.popup;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

import com.esri.android.map.popup.ArcGISPopupStyle.IPopupStylable;
import com.esri.android.map.popup.ArcGISPopupStyle.STYLE_ELEMENT;

import java.util.EnumSet;
import java.util.Set;

class PopupScrollView extends ScrollView implements IPopupStylable {
	PopupLayout layout;

	PopupScrollView(Context context, PopupLayout layout) {
		super(context);
		// The layout is added as the scroll view's only child, so it must itself be a View;
		// otherwise construction fails before anything is added.
		if (!(layout instanceof View)) {
			throw new IllegalArgumentException(
					"The layout must be a View");
		}
		this.layout = layout;
		
		// A null style leaves the scroll view's default background in place.
		if(layout.getStyle() != null) {
			applyStyle((ArcGISPopupStyle) layout.getStyle(),
					STYLE_ELEMENT.POPUP_BACKGROUND);
		}
		
		this.addView((View) layout);
	}

	public void setEditMode2(boolean editMode) {
		if (layout.getTitleView() instanceof PopupEditable) {
			((PopupEditable) layout.getTitleView()).setEditMode(editMode);
		}
		if (layout.getAttributesView() instanceof PopupEditable) {
			((PopupEditable) layout.getAttributesView()).setEditMode(editMode);
		}
		if (layout.getMediaView() instanceof PopupEditable) {
			((PopupEditable) layout.getMediaView()).setEditMode(editMode);
		}
		if (layout.getAttachmentsView() instanceof PopupEditable) {
			((PopupEditable) layout.getAttachmentsView()).setEditMode(editMode);
		}
	}

	public void refresh2() {
		if (layout.getTitleView() instanceof PopupRefreshable) {
			((PopupRefreshable) layout.getTitleView()).refresh();
		}
		if (layout.getAttributesView() instanceof PopupRefreshable) {
			((PopupRefreshable) layout.getAttributesView()).refresh();
		}
		if (layout.getMediaView() instanceof PopupRefreshable) {
			((PopupRefreshable) layout.getMediaView()).refresh();
		}
		if (layout.getAttachmentsView() instanceof PopupRefreshable) {
			((PopupRefreshable) layout.getAttachmentsView()).refresh();
		}
		// Schedules a redraw, callable from any thread, once every refreshable view has updated.
		postInvalidate();
	}

	@Override
	public Set<STYLE_ELEMENT> getRegisteredStyle() {
		return EnumSet.of(STYLE_ELEMENT.POPUP_BACKGROUND);
	}

	@Override
	public void applyStyle(ArcGISPopupStyle style,
			STYLE_ELEMENT styleElement) {
		setBackgroundColor(style.getPopupBackgroundColor());
	}
}

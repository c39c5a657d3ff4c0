package com.esri.android.map.popup;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.ViewGroup;

import com.esri.android.map.MapView;
import com.esri.core.io.UserCredentials;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Graphic;
import com.esri.core.map.popup.PopupInfo;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Class to represent popups for map view.
 * 
 */
public class Popup {
	PopupInfo popupInfo;
	private PopupScrollView popupView = null;
	private PopupLayout layout;
	UserCredentials credentials;
	Graphic graphic;
	protected FeatureType mFeatureType;
	private InternalPopupListener internalListener;
	private boolean editMode = false;
	private PopupListener popupListener;
	private Context context;
	private boolean editable = false;
	private boolean deletable = false;
	private boolean allowGeometryUpdate = false;

	public void setCredentials(UserCredentials credentials) {
		this.credentials = credentials;
	}

	public PopupInfo getPopupInfo() {
		return popupInfo;
	}

	public PopupLayout getLayout() {
		return layout;
	}

	public void setLayout(PopupLayout layout) {
		this.layout = layout;
	}

	public Graphic getGraphic() {
		return graphic;
	}

	public boolean isEditable() {
		return editable;
	}
	
	public boolean isDeletable() {
		return deletable;
	}
	
	public boolean isAllowGeometryUpdate() {
		return allowGeometryUpdate;
	}
	
	public void setEditable(boolean mEditable) {
		this.editable = mEditable;
	}
	
	public void setDeletable(boolean mDeletable) {
		this.deletable = mDeletable;
	}
	
	public void setAllowGeometryUpdate(boolean mAllowGeometryUpdate) {
		this.allowGeometryUpdate = mAllowGeometryUpdate;
	}

	/**
	 * Get the string value from the string resources in strings.xml.
	 * 
	 * @param string
	 *            the name of the string
	 * @param default_string
	 *            The default Value for variable
	 * @param context
	 *            the context
	 *            
	 * @return the string resource value based on the name specified by string
	 *         param, or default_string if no such resource exists. Null if
	 *         string or context is null.
	 */
	public static String getPopupString(String string, String default_string,
			Context context) {
		// Null string or context gives null, not default_string. default_string is returned only
		// when the lookup itself finds nothing.
		if (string != null && context != null) {
			Resources resources = context.getApplicationContext()
					.getResources();
			int resourceId = resources.getIdentifier(string, "string", context
					.getApplicationContext().getPackageName());

			// getIdentifier returns 0 when the application package has no string resource of that
			// name.
			if (resourceId == 0) {
				return default_string;
			}
			return resources.getString(resourceId);
		}
		return null;
	}

	/**
	 * Get the string value from the string resources in strings.xml.
	 * 
	 * @param string
	 *            the name of the string
	 * @param context
	 *            the context
	 * @return the string resource value based on the name specified by string. Will be null
	 * if no matching resource is found.
	 */
	public static String getPopupString(String string, Context context) {
		// The default is null, so a missing resource and a null argument both give null.
		return getPopupString(string, null, context);
	}

	/**
	 * Constructor.
	 * 
	 * @param mapView
	 *            the map view
	 * @param popupInfo
	 *            the popupInfo
	 * @param graphic
	 *            the graphic
	 */
	public Popup(MapView mapView, PopupInfo popupInfo, Graphic graphic) {
		// this() must come first, so the popup is attached to the layout only afterwards. The
		// casts assume the ArcGISLayout's title view is an ArcGISTitleView.
		this(mapView.getContext(), popupInfo, graphic, new ArcGISLayout(
				mapView.getContext()));
		((ArcGISLayout)layout).setPopup(this);
		((ArcGISTitleView)layout.getTitleView()).mapView = mapView;
	}

	/**
	 * Constructor.
	 * 
	 * @param mapView
	 *            the map view
	 * @param graphic
	 *            the graphic
	 */
	public Popup(MapView mapView, Graphic graphic) {
		// Constructs the popup with a null PopupInfo.
		this(mapView, null, graphic);
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            the context
	 * @param popupInfo
	 *            the popup info
	 * @param graphic
	 *            the graphic
	 * @param layout
	 *            the layout
	 */
	public Popup(Context context, PopupInfo popupInfo, Graphic graphic,
			PopupLayout layout) {
		this.context = context;
		this.popupInfo = popupInfo;
		this.graphic = graphic;
		// A null layout also fails this check. PopupScrollView later adds the layout as its child.
		if (!(layout instanceof ViewGroup)) {
			throw new IllegalArgumentException(
					"The layout must be a ViewGroup!");
		}
		this.layout = layout;
	}

	/**
	 * Created lazily. The current edit mode of an editable popup is pushed to the views before the
	 * first refresh, so a mode set earlier still takes effect.
	 */
	PopupScrollView getPopupView() {
		if (popupView == null) {
			popupView = new PopupScrollView(context, layout);
			popupView.setEditMode2(editMode && isEditable());
			popupView.refresh2();
		}
		return popupView;
	}

	/**
	 * Refresh.
	 */
	public void refresh() {
		// Does nothing until the view exists, because getPopupView refreshes when it creates one.
		if (popupView != null) {
			popupView.refresh2();
		}
	}

	/**
	 * Requires getPopupView to have run first. Removing the children detaches the layout, since a
	 * view with a parent cannot be added to the next PopupScrollView.
	 */
	void clearPopupView() {
		popupView.removeAllViews();
		popupView = null;
	}

	/**
	 * Whether it is in editing mode.
	 * 
	 * @return whether it is in edit mode
	 */
	public boolean isEditMode() {
		return editMode;
	}

	/**
	 * Get updated attributes.
	 * 
	 * @return the updated attributes
	 */
	public Map<String, Object> getUpdatedAttributes() {
		// A null view fails the instanceof test too, so null means "no AttributeView", not "no
		// changes".
		if(layout.getAttributesView() != null &&  layout.getAttributesView() instanceof AttributeView) {
			return ((AttributeView)layout.getAttributesView()).getUpdatedAttributes();
		}
		return null;
	}

	/**
	 * Adds an attachment.
	 * 
	 * @param uri
	 *            the URI
	 */
	public void addAttachment(Uri uri) {
		if(layout.getAttachmentsView() != null &&  layout.getAttachmentsView() instanceof AttachmentView) {
			((AttachmentView)layout.getAttachmentsView()).addAttachment(uri);
		}
	}

	/**
	 * Get the list of added attachments.
	 * 
	 * @return the list of added attachments
	 */
	public List<File> getAddedAttachments() {
		if(layout.getAttachmentsView() != null &&  layout.getAttachmentsView() instanceof AttachmentView) {
			return ((AttachmentView)layout.getAttachmentsView()).getAddedAttachments();
		}
		return null;
	}

	/**
	 * Get the list of attachment IDs marked for deletion.
	 * 
	 * @return the list of IDs.
	 */
	public List<Integer> getDeletedAttachmentIDs() {
		if(layout.getAttachmentsView() != null &&  layout.getAttachmentsView() instanceof AttachmentView) {
			return ((AttachmentView)layout.getAttachmentsView()).getDeletedAttachmentIDs();
		}
		return null;
	}

	/**
	 * Find whether all views of the popup layout that can be validated are
	 * valid.
	 *     
	 * @return whether it is valid.
	 */
	public boolean isPopupValid() {
		// Checks run in the order title, attributes, media, attachments and stop at the first
		// invalid view. Null views and views without PopupValid count as valid, so a layout with
		// none returns true.
		boolean isValid = true;
		if(layout.getTitleView() instanceof PopupValid) {
			isValid = ((PopupValid)layout.getTitleView()).isValid();
			if(!isValid) {
				return false;
			}
		}
		if(layout.getAttributesView() instanceof PopupValid) {
			isValid = ((PopupValid)layout.getAttributesView()).isValid();
			if(!isValid) {
				return false;
			}
		}
		if(layout.getMediaView() instanceof PopupValid) {
			isValid = ((PopupValid)layout.getMediaView()).isValid();
			if(!isValid) {
				return false;
			}
		}
		if(layout.getAttachmentsView() instanceof PopupValid) {
			isValid = ((PopupValid)layout.getAttachmentsView()).isValid();
			if(!isValid) {
				return false;
			}
		}
		return isValid;
	}

	/**
	 * Sets the edit mode of the popup and its internal layouts (views). Pass
	 * true to edit mode to enable editing of popup and its internal layouts
	 * (views). Passing false disables editing.
	 * 
	 * @param editMode
	 *            the edit mode of the popup
	 */
	public void setEditMode(boolean editMode) {
		// Repeating the current mode is a no-op. The flag and the internal listener change even
		// when the popup is not editable; only the views are kept out of edit mode then. Leaving
		// edit mode always reaches the views.
		if (this.editMode != editMode) {
			this.editMode = editMode;
			if (internalListener != null) {
				internalListener.onChangedEditMode(editMode);
			}
			if (popupView != null) {
				if(editMode) {
					if (isEditable()) {
						popupView.setEditMode2(editMode);
					}
				} else {
					popupView.setEditMode2(editMode);
				}
			}
		}
	}

	void setInternalListener(InternalPopupListener internalListener) {
		this.internalListener = internalListener;
	}

	/**
	 * Gets the listener of the popup.
	 * 
	 * @return the listener of the popup.
	 */
	public PopupListener getPopupListener() {
		return popupListener;
	}

	/**
	 * Sets the listener of the popup.
	 * 
	 * @param popupListener
	 *            the listener of the popup
	 */
	public void setPopupListener(PopupListener popupListener) {
		this.popupListener = popupListener;
	}

	interface InternalPopupListener {
		void onChangedEditMode(boolean editMode);
	}

	/**
	 * Represents a listener so that the users can be notified whenever a popup
	 * content is edited or the popup's validity changes.
	 * 
	 */
	public interface PopupListener {
		/**
		 * Called when the popup is modified.
		 */
		public void onPopupModified();

		/**
		 * Called when the popup specifies it as valid or invalid.
		 * 
		 * @param isValid
		 *            the validity state of the popup
		 */
		public void onPopupValidityChanged(boolean isValid);
	}
}

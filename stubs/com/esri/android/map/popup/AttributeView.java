/* Stand-in for the ArcGIS Runtime SDK for Android class AttributeView: one EditText per attribute
 * of a graphic, editable only in edit mode. */
package com.esri.android.map.popup;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.esri.core.map.Graphic;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeView extends LinearLayout implements PopupEditable {
	private final Map<String, EditText> fields = new LinkedHashMap<String, EditText>();
	private final Map<String, String> originals = new HashMap<String, String>();

	public AttributeView(Context context, Graphic graphic) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		for (Map.Entry<String, Object> attribute : graphic.getAttributes().entrySet()) {
			String text = String.valueOf(attribute.getValue());
			EditText edit = new EditText(context);
			edit.setText(text);
			fields.put(attribute.getKey(), edit);
			originals.put(attribute.getKey(), text);
			addView(edit);
		}
		setEditMode(false);
	}

	@Override
	public void setEditMode(boolean editMode) {
		for (EditText edit : fields.values()) {
			edit.setEnabled(editMode);
			edit.setFocusable(editMode);
			edit.setFocusableInTouchMode(editMode);
		}
	}

	/** The attributes whose text was changed, with their new text. */
	public Map<String, Object> getUpdatedAttributes() {
		Map<String, Object> updated = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, EditText> field : fields.entrySet()) {
			String text = field.getValue().getText().toString();
			if (!text.equals(originals.get(field.getKey()))) {
				updated.put(field.getKey(), text);
			}
		}
		return updated;
	}
}

/* Stand-in for the ArcGIS Runtime SDK for Android class AttachmentView: collects the files added
 * as attachments; it deletes none. */
package com.esri.android.map.popup;

import android.content.Context;
import android.net.Uri;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AttachmentView extends LinearLayout {
	private final List<File> added = new ArrayList<File>();

	public AttachmentView(Context context) {
		super(context);
	}

	/** Keeps the file of a file: URI; other URIs are ignored. */
	public void addAttachment(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			added.add(new File(uri.getPath()));
		}
	}

	public List<File> getAddedAttachments() {
		return added;
	}

	public List<Integer> getDeletedAttachmentIDs() {
		return new ArrayList<Integer>();
	}
}

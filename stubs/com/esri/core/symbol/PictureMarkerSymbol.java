/* Stand-in for the ArcGIS Runtime SDK for Android class PictureMarkerSymbol: a drawable marker
 * sized from the drawable's intrinsic size, with a vertical offset. */
package com.esri.core.symbol;

import android.graphics.drawable.Drawable;

import org.codehaus.jackson.JsonGenerator;

import java.io.IOException;

public class PictureMarkerSymbol extends Symbol {
	private static final long serialVersionUID = 1L;
	private final transient Drawable drawable;
	private final float width;
	private final float height;
	private float offsetY;

	public PictureMarkerSymbol(Drawable drawable) {
		this.drawable = drawable;
		this.width = drawable.getIntrinsicWidth();
		this.height = drawable.getIntrinsicHeight();
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}

	@Override
	void writeFields(JsonGenerator gen) throws IOException {
		gen.writeStringField("type", "esriPMS");
		gen.writeNumberField("width", width);
		gen.writeNumberField("height", height);
		gen.writeNumberField("yoffset", offsetY);
	}
}

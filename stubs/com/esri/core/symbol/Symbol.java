/* Stand-in for the ArcGIS Runtime SDK for Android class Symbol: the base of the symbols, which
 * write themselves as ArcGIS JSON. */
package com.esri.core.symbol;

import android.graphics.Color;

import org.codehaus.jackson.JsonGenerator;

import java.io.IOException;
import java.io.Serializable;

public abstract class Symbol implements Serializable {
	private static final long serialVersionUID = 1L;

	public abstract String toJson() throws Exception;

	/** Writes an Android colour as the JSON array [r,g,b,a]. */
	static void writeColor(JsonGenerator gen, int color) throws IOException {
		gen.writeArrayFieldStart("color");
		gen.writeNumber(Color.red(color));
		gen.writeNumber(Color.green(color));
		gen.writeNumber(Color.blue(color));
		gen.writeNumber(Color.alpha(color));
		gen.writeEndArray();
	}
}

/* Stand-in for the ArcGIS Runtime SDK for Android class Symbol: the base of the symbols, which
 * write themselves as ArcGIS JSON. */
package com.esri.core.symbol;

import android.graphics.Color;

import org.codehaus.jackson.JsonGenerator;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringWriter;

import org.codehaus.jackson.JsonFactory;

public abstract class Symbol implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Writes the symbol as one JSON object of the fields that writeFields gives. */
	public String toJson() throws Exception {
		StringWriter out = new StringWriter();
		JsonGenerator gen = new JsonFactory().createJsonGenerator(out);
		gen.writeStartObject();
		writeFields(gen);
		gen.writeEndObject();
		gen.close();
		return out.toString();
	}

	abstract void writeFields(JsonGenerator gen) throws IOException;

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

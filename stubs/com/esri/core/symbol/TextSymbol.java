/* Stand-in for the ArcGIS Runtime SDK for Android class TextSymbol: a text with its font size
 * and colour. */
package com.esri.core.symbol;

import org.codehaus.jackson.JsonGenerator;

import java.io.IOException;

public class TextSymbol extends Symbol {
	private static final long serialVersionUID = 1L;
	private final int size;
	private final String text;
	private final int color;

	public TextSymbol(int size, String text, int color) {
		this.size = size;
		this.text = text;
		this.color = color;
	}

	public int getSize() {
		return size;
	}

	public String getText() {
		return text;
	}

	public int getColor() {
		return color;
	}

	@Override
	void writeFields(JsonGenerator gen) throws IOException {
		gen.writeStringField("type", "esriTS");
		writeColor(gen, color);
		gen.writeStringField("text", text);
		gen.writeObjectFieldStart("font");
		gen.writeNumberField("size", size);
		gen.writeEndObject();
	}
}

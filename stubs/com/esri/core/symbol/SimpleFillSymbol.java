/* Stand-in for the ArcGIS Runtime SDK for Android class SimpleFillSymbol: a fill colour. */
package com.esri.core.symbol;

import org.codehaus.jackson.JsonGenerator;

import java.io.IOException;

public class SimpleFillSymbol extends Symbol {
	private static final long serialVersionUID = 1L;
	private final int color;

	public SimpleFillSymbol(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	@Override
	void writeFields(JsonGenerator gen) throws IOException {
		gen.writeStringField("type", "esriSFS");
		writeColor(gen, color);
	}
}

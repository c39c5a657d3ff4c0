/* Stand-in for the ArcGIS Runtime SDK for Android class SimpleFillSymbol: a fill colour. */
package com.esri.core.symbol;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;

import java.io.StringWriter;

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
	public String toJson() throws Exception {
		StringWriter out = new StringWriter();
		JsonGenerator gen = new JsonFactory().createJsonGenerator(out);
		gen.writeStartObject();
		gen.writeStringField("type", "esriSFS");
		writeColor(gen, color);
		gen.writeEndObject();
		gen.close();
		return out.toString();
	}
}

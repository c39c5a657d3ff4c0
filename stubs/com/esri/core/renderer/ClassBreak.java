/* Stand-in for the ArcGIS Runtime SDK for Android class ClassBreak: one break of a
 * ClassBreaksRenderer, read from and written as ArcGIS REST renderer JSON. */
package com.esri.core.renderer;

import com.esri.android.io.SymbolParser;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.symbol.Symbol;

import java.io.Serializable;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

/**
 * Reads a break's bounds, label, description and, when present and not null, its symbol from a
 * JSON node; toJson writes them back as one object, leaving out the symbol when it is absent.
 */
public class ClassBreak implements Serializable {
	private static final long serialVersionUID = 1L;
	double classMaxValue;
	double classMinValue;
	String label;
	String description;
	Symbol symbol;

	public ClassBreak(JsonNode json) throws Exception {
		classMaxValue = json.path("classMaxValue").getDoubleValue();
		classMinValue = json.path("classMinValue").getDoubleValue();
		label = json.path("label").getTextValue();
		description = json.path("description").getTextValue();
		JsonNode symbolNode = json.get("symbol");
		if (symbolNode != null && !symbolNode.isNull()) {
			symbol = SymbolParser.parseSymbol(symbolNode);
		}
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public String toJson() throws Exception {
		StringWriter json = new StringWriter();
		JsonGenerator gen = JsonUtils.createGenerator(json);
		gen.writeStartObject();
		gen.writeNumberField("classMaxValue", classMaxValue);
		gen.writeNumberField("classMinValue", classMinValue);
		gen.writeStringField("label", label);
		gen.writeStringField("description", description);
		if (symbol != null) {
			gen.writeFieldName("symbol");
			gen.writeRawValue(symbol.toJson());
		}
		gen.writeEndObject();
		gen.close();
		return json.toString();
	}
}

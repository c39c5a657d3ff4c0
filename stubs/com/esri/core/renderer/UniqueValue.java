/* Stand-in for the ArcGIS Runtime SDK for Android class UniqueValue: one entry of a
 * UniqueValueRenderer, read from and written as ArcGIS REST renderer JSON. */
package com.esri.core.renderer;

import com.esri.android.io.SymbolParser;
import com.esri.core.internal.util.JsonUtils;
import com.esri.core.symbol.Symbol;

import java.io.Serializable;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

public class UniqueValue implements Serializable {
	private static final long serialVersionUID = 1L;
	Object[] value;
	Symbol symbol;
	String label;
	String description;

	/** The "value" text is kept whole as the only element; the renderer splits it per field. */
	public UniqueValue(JsonNode json) throws Exception {
		JsonNode valueNode = json.get("value");
		if (valueNode != null && !valueNode.isNull()) {
			value = new Object[] { valueNode.asText() };
		}
		label = json.path("label").getTextValue();
		description = json.path("description").getTextValue();
		JsonNode symbolNode = json.get("symbol");
		if (symbolNode != null && !symbolNode.isNull()) {
			symbol = SymbolParser.parseSymbol(symbolNode);
		}
	}

	public Object[] getValue() {
		return value;
	}

	public void setValue(Object[] value) {
		this.value = value;
	}

	/** Joins the values with fieldDelimiter ("," when null) into the one "value" text. */
	public String toJson(String fieldDelimiter) throws Exception {
		StringWriter json = new StringWriter();
		JsonGenerator gen = JsonUtils.createGenerator(json);
		gen.writeStartObject();
		if (value != null) {
			StringBuilder joined = new StringBuilder();
			for (int i = 0; i < value.length; i++) {
				joined.append(i > 0 ? (fieldDelimiter == null ? "," : fieldDelimiter) : "").append(value[i]);
			}
			gen.writeStringField("value", joined.toString());
		}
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

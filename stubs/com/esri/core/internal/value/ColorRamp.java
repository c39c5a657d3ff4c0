/* Stand-in for the ArcGIS Runtime SDK for Android class ColorRamp: the base of the colour ramps,
 * which know their "type" and write themselves as JSON. */
package com.esri.core.internal.value;

import com.esri.core.internal.util.JsonUtils;

import java.io.IOException;
import java.io.StringWriter;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

public abstract class ColorRamp {
	private final String type;

	public ColorRamp(String type) {
		this.type = type;
	}

	public ColorRamp(JsonNode node) {
		this.type = node.path("type").getTextValue();
	}

	protected void writeJsonFields(JsonGenerator jsonGen) throws IOException, JsonGenerationException, Exception {
		jsonGen.writeStringField("type", type);
	}

	public String toJson() throws Exception {
		StringWriter json = new StringWriter();
		JsonGenerator jsonGen = JsonUtils.createGenerator(json);
		jsonGen.writeStartObject();
		writeJsonFields(jsonGen);
		jsonGen.writeEndObject();
		jsonGen.close();
		return json.toString();
	}
}

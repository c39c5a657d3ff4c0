/* Stand-in for the ArcGIS Runtime SDK for Android class AlgorithmicColorRamp: a ramp between two
 * [r,g,b,a] colours with a named interpolation algorithm. */
package com.esri.core.internal.value;

import java.io.IOException;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

public class AlgorithmicColorRamp extends ColorRamp {
	private final String algorithm;
	private final int[] fromColor;
	private final int[] toColor;

	public AlgorithmicColorRamp(JsonNode node) {
		super(node);
		algorithm = node.path("algorithm").getTextValue();
		fromColor = readColor(node.get("fromColor"));
		toColor = readColor(node.get("toColor"));
	}

	private static int[] readColor(JsonNode node) {
		if (node == null || !node.isArray()) {
			return null;
		}
		int[] color = new int[node.size()];
		for (int i = 0; i < color.length; i++) {
			color[i] = node.get(i).getIntValue();
		}
		return color;
	}

	private static void writeColor(JsonGenerator jsonGen, String name, int[] color) throws IOException {
		if (color != null) {
			jsonGen.writeArrayFieldStart(name);
			for (int c : color) {
				jsonGen.writeNumber(c);
			}
			jsonGen.writeEndArray();
		}
	}

	@Override
	protected void writeJsonFields(JsonGenerator jsonGen) throws IOException, JsonGenerationException, Exception {
		super.writeJsonFields(jsonGen);
		jsonGen.writeStringField("algorithm", algorithm);
		writeColor(jsonGen, "fromColor", fromColor);
		writeColor(jsonGen, "toColor", toColor);
	}
}

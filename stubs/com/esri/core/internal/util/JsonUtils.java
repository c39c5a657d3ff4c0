/* Stand-in for the ArcGIS Runtime SDK for Android class JsonUtils: Jackson helpers used by the
 * renderers and the REST code. */
package com.esri.core.internal.util;

import com.esri.core.geometry.Geometry;
import com.esri.core.map.FeatureTemplate;

import java.io.IOException;
import java.io.Writer;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class JsonUtils {
	private static final JsonFactory FACTORY = new JsonFactory();

	public static JsonGenerator createGenerator(Writer writer) throws IOException {
		return FACTORY.createJsonGenerator(writer);
	}

	public static void writeStringField(JsonGenerator gen, String name, String value) throws IOException {
		gen.writeStringField(name, value);
	}

	public static JsonParser createParser(String json) throws IOException {
		return FACTORY.createJsonParser(json);
	}

	/** Moves to the first token if the parser has none yet; true when it starts an object. */
	public static boolean isObjectStart(JsonParser parser) throws IOException {
		if (parser.getCurrentToken() == null) {
			parser.nextToken();
		}
		return parser.getCurrentToken() == JsonToken.START_OBJECT;
	}

	public static FeatureTemplate.DRAWING_TOOL toDrawingTool(Geometry.Type type) {
		if (type == Geometry.Type.POINT) {
			return FeatureTemplate.DRAWING_TOOL.POINT;
		}
		if (type == Geometry.Type.POLYLINE) {
			return FeatureTemplate.DRAWING_TOOL.LINE;
		}
		return type == Geometry.Type.POLYGON ? FeatureTemplate.DRAWING_TOOL.POLYGON : FeatureTemplate.DRAWING_TOOL.NONE;
	}
}

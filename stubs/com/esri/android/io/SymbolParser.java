/* Stand-in for the ArcGIS Runtime SDK for Android class SymbolParser: reads the esriSFS and
 * esriTS symbol JSON that the stand-in symbols write, and refuses any other type. */
package com.esri.android.io;

import android.graphics.Color;

import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;

import org.codehaus.jackson.JsonNode;

public class SymbolParser {

	public static Symbol parseSymbol(JsonNode node) throws Exception {
		String type = node.path("type").getTextValue();
		int color = parseColor(node.path("color"));
		if ("esriSFS".equals(type)) {
			return new SimpleFillSymbol(color);
		}
		if ("esriTS".equals(type)) {
			return new TextSymbol(node.path("font").path("size").getIntValue(), node.path("text").getTextValue(), color);
		}
		throw new IllegalArgumentException("unsupported symbol type: " + type);
	}

	/** [r,g,b,a] to an Android colour; a missing colour gives 0 (transparent). */
	private static int parseColor(JsonNode color) {
		if (!color.isArray()) {
			return 0;
		}
		return Color.argb(color.path(3).getIntValue(), color.path(0).getIntValue(),
				color.path(1).getIntValue(), color.path(2).getIntValue());
	}
}

/* Stand-in for the ArcGIS Runtime SDK for Android class FeatureTemplate: a named prototype of
 * attributes with the tool to draw it. */
package com.esri.core.map;

import java.util.Map;

public class FeatureTemplate {

	public enum DRAWING_TOOL {
		NONE, POINT, LINE, POLYGON
	}

	private final String name;
	private final String description;
	private final Map<String, Object> prototype;
	private final DRAWING_TOOL drawingTool;

	public FeatureTemplate(String name, String description, Map<String, Object> prototype, DRAWING_TOOL drawingTool) {
		this.name = name;
		this.description = description;
		this.prototype = prototype;
		this.drawingTool = drawingTool;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public Map<String, Object> getPrototype() {
		return prototype;
	}

	public DRAWING_TOOL getDrawingTool() {
		return drawingTool;
	}
}

/* Stand-in for the ArcGIS Runtime SDK for Android class Graphic: a geometry, its symbol and its
 * attributes. */
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.symbol.Symbol;

import java.util.Collections;
import java.util.Map;

public class Graphic {
	private final Geometry geometry;
	private final Symbol symbol;
	private final Map<String, Object> attributes;

	public Graphic(Geometry geometry, Symbol symbol) {
		this(geometry, symbol, null, null);
	}

	/** The fourth argument is unused; every caller passes null. */
	public Graphic(Geometry geometry, Symbol symbol, Map<String, Object> attributes, Object unused) {
		this.geometry = geometry;
		this.symbol = symbol;
		this.attributes = attributes;
	}

	public Geometry getGeometry() {
		return geometry;
	}

	public Symbol getSymbol() {
		return symbol;
	}

	public Map<String, Object> getAttributes() {
		return attributes != null ? attributes : Collections.<String, Object>emptyMap();
	}

	public Object getAttributeValue(String name) {
		return attributes != null ? attributes.get(name) : null;
	}
}

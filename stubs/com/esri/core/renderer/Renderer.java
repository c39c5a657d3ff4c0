/* Stand-in for the ArcGIS Runtime SDK for Android interface Renderer: picks a symbol for a
 * feature and writes itself as ArcGIS JSON. */
package com.esri.core.renderer;

import com.esri.core.symbol.Symbol;

import java.io.Serializable;

public interface Renderer<T> extends Serializable {
	Symbol getSymbol(T feature);

	String toJson() throws Exception;
}

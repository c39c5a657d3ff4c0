/*
 * Fill symbol that passes its colour int to SimpleFillSymbol and adds no state or behaviour of its
 * own.
 */
package com.valvifen.gis.widget;

import com.esri.core.symbol.SimpleFillSymbol;

/**
 * 背景色填充符号
 *
 */
public class SymbolTextWithBackgroud extends SimpleFillSymbol {

	/**
	 * @param color
	 *            填充颜色
	 */
	public SymbolTextWithBackgroud(int color) {
		super(color);
	}
}

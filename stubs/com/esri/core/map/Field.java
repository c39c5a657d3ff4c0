/* Stand-in for the ArcGIS Runtime SDK for Android class Field: a field name and its type code. */
package com.esri.core.map;

public class Field {
	private final String name;
	private final int fieldType;

	public Field(String name, int fieldType) {
		this.name = name;
		this.fieldType = fieldType;
	}

	public String getName() {
		return name;
	}

	public int getFieldType() {
		return fieldType;
	}
}

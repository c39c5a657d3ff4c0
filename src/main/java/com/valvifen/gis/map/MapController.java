/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.valvifen.gis.map;

public class MapController {
}

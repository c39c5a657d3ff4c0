/* Stand-in for the ArcGIS Runtime SDK for Android class FeatureType: an id, a name and its
 * templates. */
package com.esri.core.map;

import java.util.List;

public class FeatureType {
	private final String id;
	private final String name;
	private final List<FeatureTemplate> templates;

	public FeatureType(String id, String name, List<FeatureTemplate> templates) {
		this.id = id;
		this.name = name;
		this.templates = templates;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<FeatureTemplate> getTemplates() {
		return templates;
	}
}

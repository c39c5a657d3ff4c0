/*
 * A color ramp of type "multipart" that is also a List of child ramps. Almost every List method
 * passes straight through to a private ArrayList. The JSON constructor keeps only children whose
 * "type" is "algorithmic". Serialization writes the base ramp's fields and then a "colorRamps"
 * array built from each child's own JSON. Only add(ColorRamp) and addRamp refuse nested
 * ColorRampList children. addAll, set and add(index, element) insert whatever they are given.
 */
package com.esri.core.internal.value;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;

public class ColorRampList extends ColorRamp implements List<ColorRamp> {

	private ArrayList<ColorRamp> colorRamps = new ArrayList<ColorRamp>();

	public ColorRampList() {
		super("multipart");
	}

	public ColorRampList(JsonNode node) {
		super(node);
		// findValue also searches nested nodes, so the first "colorRamps" field found anywhere
		// under this node is used.
		JsonNode colorRampsNode = node.findValue("colorRamps");
		if (colorRampsNode != null && colorRampsNode.isArray()) {
			for (JsonNode colorRampNode : colorRampsNode) {
				AlgorithmicColorRamp childRamp = null;

				String type = colorRampNode.findValue("type").getValueAsText();
				// Children of any other type are skipped without error. For example, an array of
				// one "algorithmic" ramp and one other ramp yields a list of size 1.
				if ("algorithmic".equals(type))
					childRamp = new AlgorithmicColorRamp(colorRampNode);

				if (childRamp != null)
					colorRamps.add(childRamp);
			}

		}

	}

	/**
	 * Returns true only when the ramp was added. It returns false, instead of throwing, for a
	 * ColorRampList argument.
	 */
	public boolean addRamp(ColorRamp ramp) {
		boolean b = false;

		// Don't add recursive ramps
		if (!(ramp instanceof ColorRampList))
			b = colorRamps.add(ramp);

		return b;
	}

	@Override
	public int size() {
		return colorRamps.size();
	}

	@Override
	public boolean isEmpty() {
		return colorRamps.isEmpty();
	}

	@Override
	public boolean contains(Object o) {
		return colorRamps.contains(o);
	}

	@Override
	public Iterator<ColorRamp> iterator() {
		return colorRamps.iterator();
	}

	@Override
	public Object[] toArray() {
		return colorRamps.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return colorRamps.toArray(a);
	}

	@Override
	public boolean remove(Object o) {
		return colorRamps.remove(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return colorRamps.containsAll(c);
	}

	@Override
	public boolean addAll(Collection<? extends ColorRamp> c) {
		return colorRamps.addAll(c);
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return colorRamps.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return colorRamps.retainAll(c);
	}

	@Override
	public void clear() {
		colorRamps.clear();
	}

	@Override
	public boolean addAll(int index, Collection<? extends ColorRamp> c) {
		return colorRamps.addAll(index, c);
	}

	@Override
	public ColorRamp get(int index) {
		return colorRamps.get(index);
	}

	@Override
	public ColorRamp set(int index, ColorRamp element) {
		return colorRamps.set(index, element);
	}

	@Override
	public void add(int index, ColorRamp element) {
		colorRamps.add(index, element);
	}

	@Override
	public ColorRamp remove(int index) {
		return colorRamps.remove(index);
	}

	@Override
	public int indexOf(Object o) {
		return colorRamps.indexOf(o);
	}

	@Override
	public int lastIndexOf(Object o) {
		return colorRamps.lastIndexOf(o);
	}

	@Override
	public ListIterator<ColorRamp> listIterator() {
		return colorRamps.listIterator();
	}

	@Override
	public ListIterator<ColorRamp> listIterator(int index) {
		return colorRamps.listIterator(index);
	}

	@Override
	public List<ColorRamp> subList(int fromIndex, int toIndex) {
		return colorRamps.subList(fromIndex, toIndex);
	}

	/**
	 * The super call must come first so the base fields appear before the array. writeRawValue
	 * inserts each child's JSON unchanged, so each child's toJson must produce a complete JSON
	 * value.
	 */
	@Override
	protected void writeJsonFields(JsonGenerator jsonGen) throws IOException,
			JsonGenerationException, Exception {
		super.writeJsonFields(jsonGen);

		jsonGen.writeArrayFieldStart("colorRamps");

		for (ColorRamp ramp : colorRamps) {
			jsonGen.writeRawValue(ramp.toJson());
		}

		jsonGen.writeEndArray();
	}

	/**
	 * Sends the plain add through addRamp so that List callers get the same nesting check.
	 */
	@Override
	public boolean add(ColorRamp ramp) {
		return addRamp(ramp);
	}

}

/*
 * Unit tests of ClassBreaksRenderer, UniqueValueRenderer and ColorRampList, each built from JSON
 * text. read() lets the JSON be written with single quotes, sym() makes a text symbol whose text
 * names the class it belongs to, and g() builds a graphic from key/value pairs, so each assertion
 * reads which symbol a renderer picks for a value. Each renderer is also written with toJson and
 * read back, with the same JSON expected, and is turned into feature templates or types.
 */
package com.esri.core.renderer;

import static org.junit.Assert.*;

import com.esri.core.geometry.Geometry;
import com.esri.core.internal.value.AlgorithmicColorRamp;
import com.esri.core.internal.value.ColorRampList;
import com.esri.core.map.FeatureTemplate;
import com.esri.core.map.FeatureType;
import com.esri.core.map.Field;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.Symbol;
import com.esri.core.symbol.TextSymbol;
import java.util.*;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class RenderersTest {
	/**
	 * Every single quote becomes a double quote, so JSON in these tests cannot hold a literal
	 * apostrophe.
	 */
	static JsonNode read(String json) throws Exception {
		return new ObjectMapper().readTree(json.replace('\'', '"'));
	}

	/**
	 * An esriTS text symbol; the text is the label that text() reads back from getSymbol's choice.
	 */
	static String sym(String text) {
		return "'symbol':{'type':'esriTS','text':'" + text + "','font':{'size':9},'color':[1,2,3,4]}";
	}

	/**
	 * A null symbol stays null, so a test can tell that no symbol was chosen.
	 */
	static String text(Symbol s) {
		return s == null ? null : ((TextSymbol) s).getText();
	}

	/**
	 * Arguments alternate key, value; an odd count throws ArrayIndexOutOfBoundsException.
	 */
	static Graphic g(Object... kv) {
		Map<String, Object> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return new Graphic(null, null, m, null);
	}

	@Test
	public void classBreaks() throws Exception {
		// The breaks are given out of order, 20 before 10, with minValue 1.
		ClassBreaksRenderer r = new ClassBreaksRenderer(read("{'field':'pop','minValue':1,'defaultSymbol':{'type':'esriSFS','color':[9,8,7,6]},"
				+ "'classBreakInfos':[{'classMaxValue':20," + sym("b") + "},{'classMaxValue':10," + sym("a") + "}]}"));
		// A value equal to a classMaxValue falls in that class: 10 gets "a". The string "15" is
		// read as a number and falls in (10,20], giving "b". 25 lies above the last break and,
		// like a missing field, gets the default symbol.
		assertEquals("a", text(r.getSymbol(g("pop", 10))));
		assertEquals("b", text(r.getSymbol(g("pop", "15"))));
		assertSame(r.getDefaultSymbol(), r.getSymbol(g("pop", 25.0)));
		assertSame(r.getDefaultSymbol(), r.getSymbol(g()));

		// A break whose max of 10 already exists replaces "a" with "c" and returns true. A new max
		// of 30 returns false but is still used, since 25 now gets "d".
		assertTrue(r.addClassBreak(new ClassBreak(read("{'classMaxValue':10," + sym("c") + "}"))));
		assertFalse(r.addClassBreak(new ClassBreak(read("{'classMaxValue':30," + sym("d") + "}"))));
		assertEquals("c", text(r.getSymbol(g("pop", 5))));
		assertEquals("d", text(r.getSymbol(g("pop", 25))));
		// Removal matches on the max value alone, because this break has no symbol, and it returns
		// false once the break is gone.
		assertTrue(r.removeClassBreak(new ClassBreak(read("{'classMaxValue':30}"))));
		assertFalse(r.removeClassBreak(new ClassBreak(read("{'classMaxValue':30}"))));
		assertSame(r.getDefaultSymbol(), r.getSymbol(g("pop", 25)));

		String json = r.toJson();
		ClassBreaksRenderer back = new ClassBreaksRenderer(read(json));
		assertEquals("pop", back.getField());
		assertEquals(1, back.getMinValue(), 0);
		// After the round trip the breaks are keyed by their max values in ascending order, 10.0
		// then 20.0.
		assertEquals(Arrays.asList(10.0, 20.0), new ArrayList<>(back.getClassBreakInfos().keySet()));
		assertEquals(r.getDefaultSymbol().toJson(), back.getDefaultSymbol().toJson());
		assertEquals(json, back.toJson());

		// One template, named after the field, with the drawing tool that matches the geometry
		// type.
		List<FeatureTemplate> t = r.toTemplates(Geometry.Type.POLYGON);
		assertEquals(1, t.size());
		assertEquals("pop", t.get(0).getName());
		assertEquals(FeatureTemplate.DRAWING_TOOL.POLYGON, t.get(0).getDrawingTool());
	}

	@Test
	public void uniqueValues() throws Exception {
		// The default symbol's text is "z", so any graphic that matches no value shows "z".
		String dflt = "'defaultSymbol':{'type':'esriTS','text':'z','font':{'size':9}}";
		UniqueValueRenderer one = new UniqueValueRenderer(read("{'field1':'k'," + dflt
				+ ",'uniqueValueInfos':[{'value':'5'," + sym("five") + "},{'value':'x'," + sym("x") + "}]}"));
		// The values are stored as strings: the integer 5 matches '5', while 6 and a missing field
		// get the default.
		assertEquals("five", text(one.getSymbol(g("k", 5))));
		assertEquals("x", text(one.getSymbol(g("k", "x"))));
		assertEquals("z", text(one.getSymbol(g("k", 6))));
		assertEquals("z", text(one.getSymbol(g())));

		// Two fields joined by '|': a="x" with b=1L makes "x|1", and 'y' has only one part, so the
		// graphic with a="y" matches no value.
		UniqueValueRenderer two = new UniqueValueRenderer(read("{'field1':'a','field2':'b','fieldDelimiter':'|'," + dflt
				+ ",'uniqueValueInfos':[{'value':'y'," + sym("y") + "},{'value':'x|1','label':'L'," + sym("x1") + "}]}"));
		assertEquals("x1", text(two.getSymbol(g("a", "x", "b", 1L))));
		assertEquals("z", text(two.getSymbol(g("a", "y", "b", 1L))));
		// Only one type comes out of the two values, the one for 'x|1'. Its template takes the
		// label as its name and holds both field values, and b stays the Long 1L when only a field
		// named "B" is passed.
		FeatureType[] types = two.toTypes(new Field[] { new Field("B", 50), new Field("a", 10) }, Geometry.Type.POINT);
		assertEquals(1, types.length);
		FeatureTemplate t = types[0].getTemplates().get(0);
		assertEquals("L", t.getName());
		assertEquals(FeatureTemplate.DRAWING_TOOL.POINT, t.getDrawingTool());
		Map<String, Object> p = new HashMap<>();
		p.put("a", "x");
		p.put("b", 1L);
		assertEquals(p, t.getPrototype());
		UniqueValue added = new UniqueValue(read("{'label':'N'}"));
		added.setValue(new Object[] { "x", 7L }); // numbers, as a caller sets them
		assertTrue(two.addUniqueValue(added));
		// When a Field named "b" is passed, the added value's prototype holds the Integer 7,
		// although a Long was set.
		assertEquals(7, two.toTypes(new Field[] { new Field("b", 10) }, null)[1].getTemplates().get(0).getPrototype().get("b"));

		UniqueValueRenderer three = new UniqueValueRenderer(read("{'field1':'a','field2':'b','field3':'c'," + dflt
				+ ",'uniqueValueInfos':[{'value':'x,1,2.5'," + sym("x") + "}]}"));
		// With three fields and no delimiter given, 'x,1,2.5' splits on commas and matches a="x",
		// b=1, c=2.5. A graphic without c gets the default.
		assertEquals("x", text(three.getSymbol(g("a", "x", "b", 1, "c", 2.5))));
		assertEquals("z", text(three.getSymbol(g("a", "x", "b", 1))));
		assertEquals(2.5, three.toTypes(new Field[] { new Field("c", 30) }, null)[0].getTemplates().get(0).getPrototype().get("c"));

		// Each renderer's JSON is the same after one read and write.
		for (UniqueValueRenderer r : new UniqueValueRenderer[] { one, two, three })
			assertEquals(r.toJson(), new UniqueValueRenderer(read(r.toJson())).toJson());
	}

	@Test
	public void colorRampList() throws Exception {
		String ramp = "{'type':'algorithmic','algorithm':'hsv','fromColor':[1,2,3,4],'toColor':[5,6,7,8]}";
		// The nested multipart ramp with no ramps is dropped on reading, leaving one ramp. add
		// refuses another ColorRampList but accepts an algorithmic ramp, even the same instance a
		// second time.
		ColorRampList l = new ColorRampList(read("{'type':'multipart','colorRamps':[" + ramp + ",{'type':'multipart','colorRamps':[]}]}"));
		assertEquals(1, l.size());
		assertTrue(l.get(0) instanceof AlgorithmicColorRamp);
		assertFalse(l.add(new ColorRampList()));
		assertTrue(l.add(l.get(0)));
		// toJson writes each ramp's keys in the order given here, with double quotes.
		String r = ramp.replace('\'', '"');
		assertEquals("{\"type\":\"multipart\",\"colorRamps\":[" + r + "," + r + "]}", l.toJson());
	}
}

/*
 * Checks that UtilSolrJson reads a Solr select reply into ModelAddress objects, with and without
 * the optional keys. It also checks that a ModelAddress survives a Parcel round trip and compares
 * as expected. doc builds one address document with single quotes, which are turned into double
 * quotes before parsing. Every field named in S holds its own name as its value, so check can
 * compare the getters with S in order.
 */
package com.valvifen.gis.util;

import static org.junit.Assert.*;

import android.os.Parcel;
import com.valvifen.gis.model.ModelAddress;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressDataTest {
	/**
	 * These are the field names, in the order in which check reads their getters.
	 */
	static final String[] S = { "pcsdm", "qxdm", "xzjddm", "xzjd", "standardaddress", "buildingcode", "sqdm", "qx",
			"pronvince", "xqbzw", "cjwh", "city" };
	/**
	 * Some optional keys appear in both lower and upper case. The trailing comma lets the string
	 * go right before the fixed keys.
	 */
	static final String OPT = "'lx':114.0,'ly':30.5,'lz':'7','LZ':'7','wordlen':'3','WORDLEN':'3','NOIKADDR':'n','_dist_':0.25,";

	static String doc(String opt) {
		StringBuilder b = new StringBuilder("{" + opt + "'id':'i','lylx':'30.5,114','state_mark':1,'state':2");
		for (String s : S)
			b.append(",'" + s + "':'" + s + "'");
		return b.append('}').toString();
	}

	static void check(ModelAddress m) {
		assertArrayEquals(S, new String[] { m.getPcsdm(), m.getQxdm(), m.getXzjddm(), m.getXzjd(), m.getStandardaddress(),
				m.getBuildingcode(), m.getSqdm(), m.getQx(), m.getPronvince(), m.getXqbzw(), m.getCjwh(), m.getCity() });
		assertEquals(1, m.getState_mark());
		assertEquals(2, m.getState());
		assertEquals(114, m.getLon(), 0);
		assertEquals(30.5, m.getLat(), 0);
		assertEquals("7", m.getLz());
		assertEquals("3", m.getWordlen());
		assertEquals("n", m.getNOIKADDR());
	}

	static ModelAddress fromMap(String doc) throws Exception {
		// The single quotes become JSON double quotes.
		Map<String, Object> map = UtilSolrJson.getMapFromJsonBuilding(new JSONObject(doc.replace('\'', '"')));
		ModelAddress m = UtilSolrJson.getModelAddressFromMap(map);
		// The model keeps the very map it was built from.
		assertSame(map, m.getMapAttr());
		return m;
	}

	@Test
	public void solrReply() throws Exception {
		String reply = "{'responseHeader':{'status':0},'response':{'numFound':2,'start':0,'docs':[" + doc(OPT) + "," + doc("") + "]}}";
		reply = reply.replace('\'', '"');
		JSONArray docs = UtilSolrJson.getJsonArray(reply);
		assertEquals(2, docs.length());
		// The count comes from numFound, which is 2 here.
		assertEquals(2, UtilSolrJson.getDataNum(reply));
		// Input that is not JSON gives null and 0 rather than an exception.
		assertNull(UtilSolrJson.getJsonArray("oops"));
		assertEquals(0, UtilSolrJson.getDataNum("oops"));

		ModelAddress m = UtilSolrJson.getModelAddressFromMap(UtilSolrJson.getMapFromJsonBuilding(docs.getJSONObject(0)));
		check(m);
		assertEquals("i", m.getId());
		assertEquals("30.5,114", m.getLylx());
		assertEquals(0.25, m.get_dist_(), 0);
		check(UtilSolrJson.getModelAddressFromJson(docs.getJSONObject(0)));

		m = UtilSolrJson.getModelAddressFromMap(UtilSolrJson.getMapFromJsonBuilding(docs.getJSONObject(1)));
		assertEquals("city", m.getCity());
		// Without the optional keys lon is 0, although lylx still reads "30.5,114", so lon is not
		// taken from lylx.
		assertFalse(m.getMapAttr().containsKey("LON"));
		assertEquals(0, m.getLon(), 0);
		assertNull(m.getLz());
		assertNull(m.getNOIKADDR());
		assertEquals(0, m.get_dist_(), 0);
		docs.getJSONObject(1).remove("xqbzw");
		// A missing key gives null instead of an exception.
		m = UtilSolrJson.getModelAddressFromJson(docs.getJSONObject(1));
		assertEquals("city", m.getCity());
		assertNull(m.getXqbzw());
		assertNull(m.getWordlen());
	}

	@Test
	public void parcelAndEquality() throws Exception {
		ModelAddress m = fromMap(doc(OPT));
		// real_state is set after the model is built, and it still crosses the parcel.
		m.setReal_state(4);
		Parcel p = Parcel.obtain();
		m.writeToParcel(p, 0);
		// The parcel must be rewound, or reading would start after the written data.
		p.setDataPosition(0);
		ModelAddress c = (ModelAddress) ModelAddress.CREATOR.createFromParcel(p);
		p.recycle();
		check(c);
		assertEquals("30.5,114", c.getLylx());
		assertEquals(0.25, c.get_dist_(), 0);
		assertEquals(4, c.getReal_state());
		assertEquals(m.getMapAttr(), c.getMapAttr());

		assertEquals(m, c);
		assertEquals(m.hashCode(), c.hashCode());
		c.setStandardaddress("other");
		assertNotEquals(m, c);
		// The hash stays equal when standardaddress differs, so hashCode ignores that field while
		// equals does not.
		assertEquals(m.hashCode(), c.hashCode());
		c.setStandardaddress("standardaddress");
		c.setId("j");
		assertNotEquals(m, c);
		// Comparing with null gives false rather than an exception.
		assertNotEquals(m, null);
	}
}

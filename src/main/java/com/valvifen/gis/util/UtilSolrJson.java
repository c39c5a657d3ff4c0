/*
 * Turns a Solr JSON search result into address data: getJsonArray extracts the docs array and
 * getDataNum the hit count, and each doc becomes a ModelAddress either through a map with
 * upper-case keys (getMapFromJsonBuilding, then getModelAddressFromMap) or directly
 * (getModelAddressFromJson). The JSON-reading methods catch and print JSONException, so callers
 * get null, zero or a partly filled result instead of an exception. Numbers are cast, not
 * converted, so coordinates and distance must arrive as Double and the state values as Integer.
 */
package com.valvifen.gis.util;

import com.valvifen.gis.model.ModelAddress;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UtilSolrJson {

	/**
	 * 从solr服务器返回的json格式中得到后面docs所对应的json 原始数据的数组
	 *
	 * @param jsonData
	 * @return
	 */
	public static JSONArray getJsonArray(String jsonData) {
		// Stays null when the text is not JSON or lacks response or docs, so callers must check
		// it.
		JSONArray jsonArray = null;

		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			// "response" is taken as the object itself: text parsed a second time would turn a
			// whole double such as 114.0 into an Integer, which the (Double) casts of the docs refuse.
			jsonObj = jsonObj.getJSONObject("response");
			jsonArray = jsonObj.getJSONArray("docs");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}

	/**
	 * 返回对应条件的数据条数
	 *
	 * @param jsonData
	 *            原始结果
	 * @return
	 */
	public static int getDataNum(String jsonData) {
		// Stays 0 when parsing fails, so a failure looks the same as a search with no hits.
		int num = 0;
		try {
			JSONObject jsonObj = new JSONObject(jsonData);
			String strJson = jsonObj.getString("response");
			jsonObj = new JSONObject(strJson);
			num = Integer.parseInt(jsonObj.getString("numFound"));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * 转换json格式的数据为map形式的，便于保存为模型数据
	 *
	 * @param jsonObj
	 * @return
	 */
	public static Map<String, Object> getMapFromJsonBuilding(JSONObject jsonObj) {
		Map<String, Object> mapJson = null;
		try {
			// The map exists before any field is read, so a missing required key stops the copying
			// at that key and the map filled so far is returned, not null.
			mapJson = new HashMap<String, Object>();
			// get throws JSONException for an absent key, so every key read without a has() check
			// is required; the guarded ones are optional.
			mapJson.put("ID", jsonObj.get("id"));
			if (jsonObj.has("lx")) {
				// Only a Double passes this cast, and the resulting ClassCastException is not
				// caught by the JSONException handler.
				mapJson.put("LON", (Double) jsonObj.get("lx"));
			}

			if (jsonObj.has("ly")) {
				mapJson.put("LAT", (Double) jsonObj.get("ly"));
			}

			mapJson.put("STATE_MARK", jsonObj.get("state_mark"));
			mapJson.put("PCSDM", jsonObj.get("pcsdm"));
			mapJson.put("QXDM", jsonObj.get("qxdm"));
			mapJson.put("XZJDDM", jsonObj.get("xzjddm"));
			mapJson.put("XZJD", jsonObj.get("xzjd"));
			mapJson.put("STANDARDADDRESS", jsonObj.get("standardaddress"));
			mapJson.put("BUILDINGCODE", jsonObj.get("buildingcode"));
			mapJson.put("SQDM", jsonObj.get("sqdm"));
			mapJson.put("STATE", jsonObj.get("state"));
			mapJson.put("QX", jsonObj.get("qx"));
			mapJson.put("PRONVINCE", jsonObj.get("pronvince"));
			mapJson.put("XQBZW", jsonObj.get("xqbzw"));
			mapJson.put("LYLX", jsonObj.get("lylx"));

			if (jsonObj.has("wordlen")) {
				mapJson.put("WORDLEN", jsonObj.get("wordlen"));
			}
			if (jsonObj.has("NOIKADDR")) {
				mapJson.put("NOIKADDR", jsonObj.get("NOIKADDR"));
			}
			if (jsonObj.has("lz")) {
				mapJson.put("LZ", jsonObj.get("lz"));
			}
			mapJson.put("CJWH", jsonObj.get("cjwh"));

			mapJson.put("CITY", jsonObj.get("city"));

			// Optional here, and getModelAddressFromMap reads it back as a Double.
			if (jsonObj.has("_dist_")) {
				mapJson.put("_DIST_", jsonObj.get("_dist_"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mapJson;

	}

	/**
	 *
	 * Comment<b>getModelAddressFromMap</b>
	 * <p>
	 * 生成地址 数据
	 *
	 * @param mapData
	 * @return
	 */
	public static ModelAddress getModelAddressFromMap(Map<String, Object> mapData) {
		// Reads the upper-case keys written by getMapFromJsonBuilding; an absent unguarded key
		// yields null, which is passed to its setter as it is.
		ModelAddress modelAddress = new ModelAddress();
		if (mapData.containsKey("_DIST_")) {
			// Requires a Double, so a distance stored as an Integer fails this cast.
			modelAddress.set_dist_((Double) mapData.get("_DIST_"));
		}
		modelAddress.setId((String) mapData.get("ID"));
		modelAddress.setBuildingcode((String) mapData.get("BUILDINGCODE"));
		modelAddress.setCity((String) mapData.get("CITY"));
		modelAddress.setCjwh((String) mapData.get("CJWH"));
		if (mapData.containsKey("LAT")) {
			modelAddress.setLat((Double) mapData.get("LAT"));
		}
		if (mapData.containsKey("LON")) {
			modelAddress.setLon((Double) mapData.get("LON"));
		}

		if (mapData.containsKey("LZ")) {
			modelAddress.setLz((String) mapData.get("LZ"));
		}
		modelAddress.setPcsdm((String) mapData.get("PCSDM"));
		modelAddress.setPronvince((String) mapData.get("PRONVINCE"));
		modelAddress.setQx((String) mapData.get("QX"));
		modelAddress.setQxdm((String) mapData.get("QXDM"));
		modelAddress.setSqdm((String) mapData.get("SQDM"));
		modelAddress.setStandardaddress((String) mapData.get("STANDARDADDRESS"));
		modelAddress.setState((Integer) mapData.get("STATE"));
		modelAddress.setState_mark((Integer) mapData.get("STATE_MARK"));
		modelAddress.setXqbzw((String) mapData.get("XQBZW"));
		modelAddress.setXzjd((String) mapData.get("XZJD"));
		modelAddress.setXzjddm((String) mapData.get("XZJDDM"));
		modelAddress.setLylx((String) mapData.get("LYLX"));
		if (mapData.containsKey("NOIKADDR")) {
			modelAddress.setNOIKADDR((String) mapData.get("NOIKADDR"));
		}
		if (mapData.containsKey("WORDLEN")) {
			modelAddress.setWordlen((String) mapData.get("WORDLEN"));
		}
		// The whole map is also kept on the model, so each key stays reachable by name.
		modelAddress.setMapAttr(mapData);
		return modelAddress;
	}

	/**
	 * 直接从solr返回的json数据生成地址数据
	 *
	 * @param jsonObj
	 * @return
	 */
	public static ModelAddress getModelAddressFromJson(JSONObject jsonObj) {
		// Builds the model straight from a doc with no map step; unlike getModelAddressFromMap, it
		// sets no id, lylx, distance or attribute map, and it checks the upper-case keys LZ,
		// NOIKADDR and WORDLEN.
		ModelAddress modelAddress = new ModelAddress();
		try {
			// Optional fields come first, so they are already set if a later required key is
			// missing and the JSONException skips the rest.
			if (jsonObj.has("ly")) {
				modelAddress.setLat((Double) jsonObj.get("ly"));
			}
			if (jsonObj.has("lx")) {
				modelAddress.setLon((Double) jsonObj.get("lx"));
			}
			if (jsonObj.has("LZ")) {
				modelAddress.setLz((String) jsonObj.get("LZ"));
			}
			if (jsonObj.has("NOIKADDR")) {
				modelAddress.setNOIKADDR((String) jsonObj.get("NOIKADDR"));
			}
			if (jsonObj.has("WORDLEN")) {
				modelAddress.setWordlen((String) jsonObj.get("WORDLEN"));
			}
			modelAddress.setBuildingcode((String) jsonObj.get("buildingcode"));
			modelAddress.setCity((String) jsonObj.get("city"));
			modelAddress.setCjwh((String) jsonObj.get("cjwh"));
			modelAddress.setPcsdm((String) jsonObj.get("pcsdm"));
			modelAddress.setPronvince((String) jsonObj.get("pronvince"));
			modelAddress.setQx((String) jsonObj.get("qx"));
			modelAddress.setQxdm((String) jsonObj.get("qxdm"));
			modelAddress.setSqdm((String) jsonObj.get("sqdm"));
			modelAddress.setStandardaddress((String) jsonObj.get("standardaddress"));
			// Only an Integer passes these casts; org.json parses a plain value such as 1 as an
			// Integer.
			modelAddress.setState((Integer) jsonObj.get("state"));
			modelAddress.setState_mark((Integer) jsonObj.get("state_mark"));
			if (jsonObj.has("xqbzw")) {
				modelAddress.setXqbzw((String) jsonObj.get("xqbzw"));
			}
			if (jsonObj.has("xzjd")) {
				modelAddress.setXzjd((String) jsonObj.get("xzjd"));
			}
			if (jsonObj.has("xzjddm")) {
				modelAddress.setXzjddm((String) jsonObj.get("xzjddm"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Returned even after a JSONException, holding only the fields set before it.
		return modelAddress;

	}

}

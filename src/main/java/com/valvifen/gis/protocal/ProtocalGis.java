/*
 * Builds HttpRequest objects for the GIS service, the address store and two Solr cores; nothing
 * here sends a request. Each public query method fills a Hashtable of parameters and tags the
 * request with one of the RID_ constants. Solr queries pass through createBaseRequest, which adds
 * the JSON format and q. Every request ends in createGetHttpRequest, which appends the parameters
 * that formEncode produces to the host URL as a GET query string. The class has no instance
 * fields, so the shared object from getInstance carries no state between calls.
 */
package com.valvifen.gis.protocal;

import com.esri.core.geometry.Point;
import com.valvifen.gis.util.CalculateUtil;
import com.valvifen.lib.http.methods.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * GIS 协议类，封装所有需要查询与GIS相关的网络请求
 */
public class ProtocalGis {

	private static ProtocalGis INSTANCE;
	/**
	 * gis路径
	 */
	public static final String HOST_PGIS = "http://127.0.0.1:11103/pgis_core/InitServlet";

	/**
	 * 地址库
	 */
	public final static String HOST_BASE = "http://127.0.0.1:11103/addressdb/ProxyServlet";
	
	/**
	 * Solr host and port, from the system property valvifen.solr.host read once, or 10.10.100.6:20002.
	 */
	private static final String SOLR = System.getProperty("valvifen.solr.host", "10.10.100.6:20002");

	/**
	 * 建筑物
	 */
	public static final String HOST_BUILDING = "http://" + SOLR + "/solr/Building/select";

	/**
	 * 案件
	 */
	public static final String HOST_CASE = "http://" + SOLR + "/solr/CASE_M_DETAIL/select";
	
	/**
	 * 室内信息查询事件
	 */
	public static final int RID_DETAIL_INROOM = 0;

	/**
	 * 框选点事件
	 */
	public static final int RID_SCREEN_BUILDING = 2;

	/**
	 * 框选点列表事件
	 */
	public static final int RID_SCREEN_BUILDING_LIST = 11;

	/**
	 * 框选警员事件
	 */
	public static final int RID_NEAR_POLICEMAN = 12;

	/**
	 * 查询周边警情事件
	 */
	public static final int RID_NEAR_POLICECASE = 13;

	/**
	 * 查询周边案件事件
	 */
	public static final int RID_NEAR_CASE = 14;

	/**
	 * 查询周边小区事件
	 */
	public static final int RID_NEAR_COMMUNITY = 15;

	/**
	 * 查询周边重点部位事件
	 */
	public static final int RID_NEAR_DANGER = 16;

	/**
	 * 查询周边巡逻点事件
	 */
	public static final int RID_NEAR_PATROL_POINT = 17;

	/**
	 * 查询周边视频点事件
	 */
	public static final int RID_NEAR_MONITOR_POINT = 18;

	/**
	 * 根据地址查询点事件
	 */
	public static final int RID_GETPOINT_BYADD = 19;

	/**
	 * 搜索附近的地址
	 */
	public static final int RID_SEARCH_NEAR_ADDRESS = 20;

	/**
	 * 查询周边建筑物事件
	 */
	public static final int RID_NEAR_BUILDING = 3;

	/**
	 * 地址转换事件
	 */
	public static final int RID_GEOCODING = 4;

	/**
	 * 案件室内查询
	 */
	public static final int RID_CASE_DETAIL_INROOM = 6;

	/**
	 * 建筑物内的房屋
	 */
	public static final int RID_HOUSE_IN_BUILDING = 7;

	/**
	 * 建筑物内的房屋统计
	 */
	public static final int RID_COUNTIFO_INBUILDING = 8;

	/**
	 * 更新房屋状态
	 */
	public static final int RID_UPDATE_ROOMSTATE = 9;

	/**
	 * 更新房屋位置
	 */
	public static final int RID_UPDATE_BUILDINGPOS = 10;
	
	
	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static ProtocalGis getInstance(){
		if(INSTANCE == null)
			INSTANCE = new ProtocalGis();
		
		return INSTANCE;
	}
	

	/**
	 * 构造查询的HttpRequest 实例
	 * @param q solr查询条件
	 * @param rid 返回的响应的id
	 * @param param solr请求的参数
	 * @param host 请求的目的地址
	 * @return
	 */
	public HttpRequest createBaseRequest(String q,int rid,Hashtable<String,Object> param,String host){ 
		Hashtable<String,Object> baseParam = new Hashtable<String,Object>();
		
		
		// The base parameters ask Solr for indented JSON, and a null q becomes *:*, which matches
		// all documents.
		baseParam.put("indent", "true");
		baseParam.put("wt", "json");
		baseParam.put("q", q==null?"*:*":q);
		
		Set<Map.Entry<String, Object>> _Sets = param.entrySet();
		Iterator<Map.Entry<String,Object>> _Its = _Sets.iterator();
		
		// Copies the caller's entries over the base ones, so a key such as q or wt in param
		// replaces the default. param must be non-null because its entry set is read directly.
		while(_Its.hasNext()){
			Map.Entry<String, Object> _Entry = _Its.next();
			baseParam.put(_Entry.getKey(), _Entry.getValue());
		}
		
		return createGetHttpRequest(host,rid,baseParam);
	}
	
	public HttpRequest getCountInfoInBuilding(String buildingCode) {
		Hashtable<String,Object> param = new Hashtable<String,Object>();
		// Hashtable rejects null values, so a null buildingCode throws NullPointerException here.
		param.put("buildingcode", buildingCode);
		param.put("service", "countInfoService");
		param.put("method", "tjBuilding");
		
		return createGetHttpRequest(HOST_BASE,RID_COUNTIFO_INBUILDING, param);
	}
	
	/**
	 * 根据给定经纬度获取其所在的最近的地址
	 * @param lon 经度
	 * @param lat 维度
	 * @return
	 */
	public HttpRequest geoCodeLocation(double lon,double lat) {
		Hashtable<String, Object> param = new Hashtable<String, Object>();
		param.put("fq", "");
		// One row sorted by ascending geodist() returns only the nearest document, and fl adds its
		// distance under the name _dist_.
		param.put("rows", "1");
		param.put("sort", "geodist() asc");
		param.put("fl", "*,_dist_:geodist()");
		param.put("spatial", "true");
		
		// lylx is the location field Solr uses for geodist and the distance sort.
		param.put("sfield", "lylx");
		
		// pt is written as latitude then longitude: lon 120.1 and lat 30.2 give 30.2,120.1.
		param.put("pt", ""+lat+","+lon);
		
		return createBaseRequest(null, RID_GEOCODING, param,HOST_BUILDING);
	
	}
	
	/**
	 * 根据标准地址获取点
	 * @param address 标准地址
	 * @return
	 */
	public HttpRequest getPointDataByAddress(String address){
		Hashtable<String, Object> param = new Hashtable<String, Object>();
		// The address is escaped so Solr syntax characters match literally. A null address becomes
		// the text standardaddress:null, because string concatenation renders null that way.
		param.put("fq", "standardaddress:"+escapeQueryChars(address));
		param.put("rows", "1");
		
		return createBaseRequest(null, RID_GETPOINT_BYADD, param,HOST_BUILDING);
	}
	
	/**
	 * 获取周边的案件信息
	 * @param lon 经度
	 * @param lat 纬度
	 * @param distance 距离
	 * @return
	 */
	public HttpRequest getNearCase(double lon,double lat,double distance) {
		Hashtable<String, Object> _Param = new Hashtable<String, Object>();

		_Param.put("sort", "geodist() asc");
		_Param.put("fl", "*,geodist()");
		_Param.put("spatial", "true");
		_Param.put("sfield", "WDJD");
		// {!geofilt} keeps only documents within d of pt on the WDJD field, and the results are
		// sorted nearest first.
		_Param.put("fq", "{!geofilt}");
		
		_Param.put("d", distance);
		_Param.put("pt", ""+lat+","+lon);
		
		return createBaseRequest(null, RID_NEAR_CASE, _Param,HOST_CASE);
	}
	
	/**
	 * 视频点计算
	 * @param lon 经度
	 * @param lat 纬度
	 * @param distance 距离
	 * @return
	 */
	public HttpRequest getNearMonitorPoints(double lon,double lat,double distance) {
		Hashtable<String, Object> _Param = new Hashtable<String, Object>();
		
		_Param.put("service", "VideoServlet");
		_Param.put("method", "getVideoNearOfRect");
		// 取矩形的点坐标
		Point[] _Point = CalculateUtil.getPoints(new Point(lon,lat),
				distance);
		// The code treats point 0 as the corner supplying minX and maxY, and point 1 as the corner
		// supplying maxX and minY.
		_Param.put("minX", _Point[0].getX());
		_Param.put("minY", _Point[1].getY());
		_Param.put("maxX", _Point[1].getX());
		_Param.put("maxY", _Point[0].getY());
		return createGetHttpRequest(HOST_PGIS,RID_NEAR_MONITOR_POINT, _Param);
	}
	
	
	public HttpRequest getNearPoliceCase(double lon,double lat,double distance) {
		Hashtable<String, Object> _Param = new Hashtable<String, Object>();
		_Param.put("service", "AlarmServlet");
		_Param.put("method", "getLatestAlarms");

		// Sends the centre and the distance as they are; unlike the rectangle queries, no corners
		// are computed locally.
		_Param.put("x", lon);
		_Param.put("y", lat);
		_Param.put("distance", distance);

		return createGetHttpRequest(HOST_PGIS,RID_NEAR_POLICECASE, _Param);
	}
	
	/**
	 * 计算周围的警员
	 * @param lon 经度
	 * @param lat 维度
	 * @param distance 距离
	 * @return
	 */
	public HttpRequest getScreenPolicemanList(double lon,double lat,double distance) {
		Hashtable<String, Object> _Param = new Hashtable<String, Object>();
		_Param.put("service", "policeForceServlet");
		_Param.put("method", "getPoliceNearOfRect");

		// 取矩形的点坐标
		Point[] _Point = CalculateUtil.getPoints(new Point(lon,lat),
				distance);
		// Uses the same corner mapping as getNearMonitorPoints: point 0 gives minX and maxY, and
		// point 1 gives maxX and minY.
		_Param.put("minX", _Point[0].getX());
		_Param.put("minY", _Point[1].getY());
		_Param.put("maxX", _Point[1].getX());
		_Param.put("maxY", _Point[0].getY());
		
		return createGetHttpRequest(HOST_PGIS,RID_NEAR_POLICEMAN, _Param);
	}
	
	/**
	 * 获取根据键值对集合生成HttpRequest
	 * @param host 请求的目的地址
	 * @param requestId 请求的id
	 * @param param 键值对集合
	 * @return
	 */
	private HttpRequest createGetHttpRequest(String host,int requestId,Hashtable<String,Object> param){
		
		// A null table becomes an empty one, which yields an empty query string, so the URL is
		// just the host.
		if(param == null)
			param = new Hashtable<String,Object>();
		
		String _param = formEncode(param);
		
		
		// The encoded string begins with ? when it is non-empty, so host is used as a base URL
		// with no query part of its own. For example, HOST_BASE plus the service, method and
		// buildingcode entries gives .../ProxyServlet?service=...&method=...
		return new HttpRequest(host+_param, requestId);
	}
	
	
	/**
	 * 框选点
	 * @param fromX 开始经度
	 * @param fromY 开始纬度
	 * @param toX	结束经度
	 * @param toY	结束纬度
	 * @return
	 */
	public HttpRequest getScreenPoint(double fromX, double fromY, double toX,
			double toY) {
		// fromX is the lower lx bound, while fromY is the upper ly bound. For example, fromX
		// 120.0, fromY 30.5, toX 120.3 and toY 30.2 give lx:[120.0 TO 120.3] AND ly:[30.2 TO
		// 30.5].
		String _q = "lx:[" + fromX + " TO " + toX + "]" + " AND ly:[" + toY
				+ " TO " + fromY + "]";
		
		Hashtable<String, Object> param = new Hashtable<String, Object>();
		
		param.put("fq", "");
		param.put("sort", "buildingcode asc");
		param.put("start", "0");
		// At most 10000 buildings are returned, starting at offset 0.
		param.put("rows", "10000");
		
		 return createBaseRequest(_q, ProtocalGis.RID_SCREEN_BUILDING, param,HOST_BUILDING);

	}
	
	/**
	 * 框选点列表
	 * @param fromX 开始经度
	 * @param fromY 开始纬度
	 * @param toX	结束经度
	 * @param toY	结束纬度
	 * @return
	 */
	public HttpRequest getScreenPointList(double fromX, double fromY, double toX,
			double toY) {
		// Same query and parameters as getScreenPoint; only the response id differs.
		String _q = "lx:[" + fromX + " TO " + toX + "]" + " AND ly:[" + toY
				+ " TO " + fromY + "]";
		
		Hashtable<String, Object> param = new Hashtable<String, Object>();
		
		param.put("fq", "");
		param.put("sort", "buildingcode asc");
		param.put("start", "0");
		param.put("rows", "10000");
		
		return createBaseRequest(_q, ProtocalGis.RID_SCREEN_BUILDING_LIST, param,HOST_BUILDING);
	}
	
	
	public HttpRequest searchNearAddress(int start, int num, String address,Double lon,Double lat) {
		
		Hashtable<String, Object> param = new Hashtable<String, Object>();
		
		param.put("fq", "standardaddress:"+escapeQueryChars(address));
		// rows and start are autoboxed and later written with String.valueOf. start is the
		// zero-based offset of the page.
		param.put("rows", num);
		param.put("start", start);
		
		//需要排序
		if(lon != null && lat != null){
			// Distance sorting and the _dist_ field are added only when both lon and lat are
			// given. Otherwise no sort is set, and Solr's default ordering applies.
			param.put("pt", ""+lat+","+lon);
			param.put("sort", "geodist() asc");
			param.put("fl", "*,_dist_:geodist()");
			param.put("spatial", "true");
			param.put("sfield", "lylx");
		}
		
		
		return createBaseRequest(null, RID_SEARCH_NEAR_ADDRESS, param,HOST_BUILDING);
		
	}
	
	
	/**
	 * Prefixes a backslash to each listed special character and to each whitespace character, so
	 * A-1 B becomes A\-1\ B. Null is returned unchanged.
	 */
	public static String escapeQueryChars(String s) {
		if (s == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ("\\+-!():^[]\"{}~*?|&;/".indexOf(c) >= 0 || Character.isWhitespace(c)) {
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}
	
	private String formEncode(Hashtable<String, Object> parameters) {
		StringBuilder _Builder = new StringBuilder();

		if (parameters != null) {
			// Hashtable key enumeration order is unspecified, so the order of parameters in the
			// URL may vary. The first pair is prefixed with ? and the rest with &.
			Enumeration<String> enume = parameters.keys();
			boolean first = true;
			while (enume.hasMoreElements()) {
				String key = enume.nextElement();
				// String.valueOf renders numbers in their toString form, for example 500.0 for a
				// double distance.
				String value = String.valueOf(parameters.get(key));
				if (first) {
					_Builder.append("?");
					first = false;
				} else {
					_Builder.append("&");
				}
				// Keys are appended unencoded; only values pass through URLEncoder.
				_Builder.append(key);
				_Builder.append("=");
				try {
					// Values are UTF-8 form-encoded, so geodist() asc becomes geodist%28%29+asc.
					// Every Java platform must support UTF-8, so the catch branch is not expected
					// to run; if it did, the value would be missing after the =.
					_Builder.append(URLEncoder.encode(value, "utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		return _Builder.toString();
	}
}

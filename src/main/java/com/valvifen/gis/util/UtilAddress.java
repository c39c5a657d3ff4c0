package com.valvifen.gis.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.esri.core.geometry.Point;
import com.valvifen.gis.model.ModelAddress;
import com.valvifen.gis.protocal.ProtocalGis;
import com.valvifen.lib.http.HttpRun;
import com.valvifen.lib.http.methods.HttpRequest;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         <strong>地址相关的操作</strong><br/>
 */
public class UtilAddress {
	private Context mContext;

	/**
	 * Holds the Context from the first getInstance call. Contexts passed later are ignored.
	 */
	private static UtilAddress INSTANCE; // 单例

	/**
	 * Maps a request key to the caller's tag. getAddressByPoint uses "LAT,LON" and
	 * getPointByAddress uses "standardaddress:<address>" with the address escaped as the request
	 * sends it. The server must echo these keys as pt or fq.
	 */
	private Map<String, String> mapTag; // 异步任务是乱序的，mapTag的作用就是解决这个问题

	/**
	 * The caller's tag of each lookup's request, for a failed lookup, whose reply echoes no key.
	 */
	private Map<HttpRequest, String> requestTag;

	private String currentTag; // 向地图报告异步任务的唯一标识码

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	private UtilAddress(Context context) {
		mContext = context;
		mapTag = new HashMap<String, String>();
		requestTag = new HashMap<HttpRequest, String>();
	}

	/**
	 * 地址由point计算而得之后的回调函数，把address返回界面
	 */
	public interface OnAddressCompleteListener {
		void onAddressComplete(String address, String tag);
	}

	private OnAddressCompleteListener mOnAddressCompleteListener;

	public void setOnAddressCompleteListener(
			OnAddressCompleteListener onAddressCompleteListener) {
		mOnAddressCompleteListener = onAddressCompleteListener;
	}

	public interface OnPointCompleteListener {
		void onPointComplete(Point point, String tag);

		void onPointError(String message, String tag);
	}

	private OnPointCompleteListener mOnPointCompleteListener;

	public void setOnPointCompleteListener(
			OnPointCompleteListener onPointCompleteListener) {
		mOnPointCompleteListener = onPointCompleteListener;
	}

	/**
	 * getInstance
	 * 
	 * @param context
	 * @return
	 */
	public static UtilAddress getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new UtilAddress(context);
			return INSTANCE;
		} else {
			return INSTANCE;
		}
	}

	/**
	 * 处理http获得的address或者point
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			ModelAddress address = (ModelAddress) msg.obj;
			String tag = msg.getData().getString("tag"); // this reply's own, not a later reply's
			switch (what) {

			// Request ID 4 reports an address and 19 reports a point. The matching listener must
			// be set before the request. An empty address (nothing found, or the lookup failed)
			// reports a null address or a point error.
			case ProtocalGis.RID_GEOCODING:
				mOnAddressCompleteListener.onAddressComplete(address
						.getStandardaddress(), tag);
				break;
			case ProtocalGis.RID_GETPOINT_BYADD:
				// A zero longitude or latitude is treated as unknown and reported through
				// onPointError.
				if (address.getLon() != 0 && address.getLat() != 0) {
					mOnPointCompleteListener.onPointComplete(new Point(address
							.getLon(), address.getLat()), tag);
				} else {
					mOnPointCompleteListener.onPointError("经纬度未知",
							tag);
				}
				break;
			default:
				break;
			}
		}
	};

	private HttpRun.OnHttpRunCallBack mOnHttpRunCallBack = new HttpRun.OnHttpRunCallBack() {

		@Override
		public void onResponseSuccess(HttpRequest request, String response) {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(response);

				// "response" is taken as the object itself: text parsed a second time would turn a
				// whole double such as 120.0 into an Integer, which the (Double) casts of
				// UtilSolrJson refuse. "responseHeader" is read as a string and parsed again.
				JSONObject _JsonResponse = jsonObj.getJSONObject("response");

				// 解析currentTag
				String _Jsonheader = jsonObj.getString("responseHeader");
				String tag = getCurrentTag(_Jsonheader);

				jsonObj = _JsonResponse;
				int _TotalNum = jsonObj.getInt("numFound");

				// When numFound is 0, an empty doc gives an empty address: no standard address, no
				// lon and lat.
				JSONObject _JsonObject = new JSONObject();
				if (_TotalNum > 0) {
					JSONArray jsonArray = jsonObj.getJSONArray("docs");
					_JsonObject = (JSONObject) jsonArray.get(0);
				}

				ModelAddress _Address = null;
				switch (request.getRequestId()) {
				case ProtocalGis.RID_GEOCODING:
					_Address = UtilSolrJson.getModelAddressFromJson(_JsonObject);
					break;
				case ProtocalGis.RID_GETPOINT_BYADD:
					_Address = UtilSolrJson.getModelAddressFromJson(_JsonObject);
					break;
				default:
					break;
				}
				sendAddress(request.getRequestId(), _Address, tag);
			} catch (JSONException e) {
				e.printStackTrace();
				// A malformed reply, like each failed try below, reaches the listener as an empty
				// address under the lookup's tag.
				sendAddress(request.getRequestId(), new ModelAddress(), requestTag.get(request));
			}
		}

		@Override
		public void onResponseError(HttpRequest request, int errCode) {
			sendAddress(request.getRequestId(), new ModelAddress(), requestTag.get(request));
		}

		@Override
		public void onResponseSuccess(HttpRequest request, InputStream stream,
				long contentLength) {

		}
	};

	/**
	 * 根据point得到address
	 * 
	 * @param LON
	 * @param LAT
	 * @param tag
	 */
	public void getAddressByPoint(double LON, double LAT, String tag) {

		// The key is LAT then LON as Java prints doubles, for example "30.5,114.3". It matches
		// only if the echoed pt is the same text.
		mapTag.put(LAT + "," + LON, tag);

		ProtocalGis protocalGis = ProtocalGis.getInstance();
		HttpRequest _HttpRequest = protocalGis.geoCodeLocation(LON, LAT);
		requestTag.put(_HttpRequest, tag);
		HttpRun _HttpRun = new HttpRun(mContext, mOnHttpRunCallBack);
		_HttpRun.sendRequest(_HttpRequest);
	}

	/**
	 * 根据address获得point
	 * 
	 * @param standardaddress
	 * @param tag
	 */
	public void getPointByAddress(String standardaddress, String tag) {
		mapTag.put("standardaddress:" + ProtocalGis.escapeQueryChars(standardaddress), tag);

		ProtocalGis protocalGis = ProtocalGis.getInstance();
		HttpRequest _HttpRequest = protocalGis
				.getPointDataByAddress(standardaddress);
		requestTag.put(_HttpRequest, tag);
		HttpRun _HttpRun = new HttpRun(mContext, mOnHttpRunCallBack);
		_HttpRun.sendRequest(_HttpRequest);
	}

	/**
	 * 在App建立的时候，接着每次地图加载的时候，就要调用这个方法，清除之前的标记，等待地图发起新的标记
	 */
	public void clearMapTag() {
		// Called at startup and on every map load, so replies to older lookups resolve to a null
		// tag.
		if (mapTag == null || mapTag.isEmpty()) {
		} else {
			mapTag.clear();
		}
		requestTag.clear();
	}

	/**
	 * Posts a lookup's address to the handler with the tag that it was resolved to.
	 */
	private void sendAddress(int requestId, ModelAddress address, String tag) {
		Message msg = mHandler.obtainMessage(requestId, address);
		msg.getData().putString("tag", tag);
		mHandler.sendMessage(msg);
	}

	/**
	 * 解析jsonheader
	 * 
	 * @param responseHeader
	 * @return the tag of the reply: currentTag as this header leaves it
	 */
	private synchronized String getCurrentTag(String responseHeader) {
		try {
			JSONObject jsonObj = new JSONObject(responseHeader);

			String params = jsonObj.getString("params");

			jsonObj = new JSONObject(params);

			// If both pt and fq are present, fq is applied last and wins. A missing key sets
			// currentTag to null. If neither is present, the previous tag stays.
			if (jsonObj.has("pt")) {
				// 根据point获得address
				if (jsonObj.getString("pt").length() != 0) {
					currentTag = mapTag.get(jsonObj.getString("pt"));
				}
			}
			if (jsonObj.has("fq")) {
				// 根据address获得point
				if (jsonObj.getString("fq").length() != 0) {
					currentTag = mapTag.get(jsonObj.getString("fq"));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return currentTag;
	}

}

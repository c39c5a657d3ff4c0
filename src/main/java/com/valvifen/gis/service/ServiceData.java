/*
 * Takes map-data requests from the UI, turns each into an HTTP request through ProtocalGis and
 * HttpRun, and passes the replies back through one OnDataLoadedListener. getNearData picks a
 * request by its what code. The area address list is bounded by the screen's corners converted to
 * longitude and latitude, while the other kinds send a centre and a range. searchNearData sends an
 * address search, either near a point or with no position. Every request shares
 * mOnHttpRunCallBack, which gives the listener the raw reply, or the error code as text, together
 * with the request ID.
 */
package com.valvifen.gis.service;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.esri.android.map.MapView;
import com.esri.core.geometry.Point;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.valvifen.gis.MapManager;
import com.valvifen.gis.model.ModelAddress;
import com.valvifen.gis.protocal.ProtocalGis;
import com.valvifen.gis.util.MapUtil;
import com.valvifen.gis.util.UtilAddress;
import com.valvifen.lib.http.HttpRun;
import com.valvifen.lib.http.methods.HttpRequest;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * 
 *         <strong>地图数据中转服务</strong><br/>
 *         接收UI层请求，转发到http服务，并将http请求的数据提供给UI层显示<br/>
 */
public class ServiceData {

	private Context mContext;
	private MapView mMapView;
	private MapManager mMapManager;
	private PictureMarkerSymbol mLocationSymbol;
	private OnDataLoadedListener mDataLoadedListener;

	// 供ServiceDataResponseForwarder转发响应
	private Handler mHandler = new Handler();

	/**
	 * These are the request kinds for getNearData. Only 1, 2, 3, 4, 8 and 9 send a request; 5, 6
	 * and 7 reach the switch's default and do nothing.
	 */
	public static final int MESSAGE_DATA_GET_ADDRESS_LIST = 1;

	public static final int MESSAGE_DATA_GET_POLICEMAN_LIST = 2;

	public static final int MESSAGE_DATA_GET_POLICECASE_LIST = 3;

	public static final int MESSAGE_DATA_GET_CASE_LIST = 4;

	public static final int MESSAGE_DATA_GET_COMMUNITY_LIST = 5;

	public static final int MESSAGE_DATA_GET_DANGER_PEOPLE_LIST = 6;

	public static final int MESSAGE_DATA_GET_PATROL_POINT_LIST = 7;

	public static final int MESSAGE_DATA_GET_MORNITOR_POINT_LIST = 8;

	// 广义地址查询
	public static final int SEARCH_MESSAGE_NEAR_ADDRESS = 9;

	public static final int MESSAGE_DATA_GET_TEST = 9;

	private Drawable pic_one, pic_two, pic_three, pic_four;

	/**
	 * The listener is not set here. Set it with setOnDataLoadedListener before any reply can
	 * arrive, because the callback calls it without a null check.
	 */
	public ServiceData(Context context, MapView mapView, MapManager mapManager) {
		mContext = context;
		mMapManager = mapManager;
		mMapView = mapView;

	}

	Handler getHandler() {
		return mHandler;
	}

	public void setOnDataLoadedListener(OnDataLoadedListener dataLoadedListener) {
		mDataLoadedListener = dataLoadedListener;
	}

	public interface OnDataLoadedListener {
		void dataLoaded(String string, int what);
	}

	private HttpRun.OnHttpRunCallBack mOnHttpRunCallBack = new HttpRun.OnHttpRunCallBack() {

		@Override
		public void onResponseSuccess(HttpRequest request, String response) {
			// The listener receives the request's ProtocalGis ID as what, not one of the
			// MESSAGE_DATA codes above. Replies to any other request ID are dropped.
			switch (request.getRequestId()) {
			case ProtocalGis.RID_SCREEN_BUILDING_LIST:
			case ProtocalGis.RID_NEAR_POLICEMAN:
			case ProtocalGis.RID_NEAR_POLICECASE:
			case ProtocalGis.RID_NEAR_CASE:
			case ProtocalGis.RID_NEAR_COMMUNITY:
			case ProtocalGis.RID_NEAR_DANGER:
			case ProtocalGis.RID_NEAR_PATROL_POINT:
			case ProtocalGis.RID_NEAR_MONITOR_POINT:
			case ProtocalGis.RID_SEARCH_NEAR_ADDRESS:
				mDataLoadedListener.dataLoaded(response, request.getRequestId());
				break;
			default:
				break;
			}
		}

		@Override
		public void onResponseError(HttpRequest request, int errCode) {
			// Every failure is reported, whatever the request, with the error code as decimal text
			// under the request ID; for example, 404 arrives as "404".
			mDataLoadedListener.dataLoaded("" + errCode, request
					.getRequestId());
		}

		@Override
		public void onResponseSuccess(HttpRequest request, InputStream stream,
				long contentLength) {

		}
	};

	/**
	 * 显示地址列表
	 * 
	 * @param addresslist
	 */

	private void showBuildingsOnMap(List<ModelAddress> addresslist) {

		// Clears every graphic on the layer first, so the new list replaces what was drawn instead
		// of adding to it.
		mMapManager.getLayer().removeAll();

		for (int i = 0; i < addresslist.size(); i++) {
			Map<String, Object> _MapAddress = addresslist.get(i).getMapAttr();

			// REALSTATE is parsed to an int through its text, so a missing or non-numeric value
			// throws. States 0 to 3 pick a symbol, and any other state gives a null symbol.
			PictureMarkerSymbol _MarkerSymbol = MapUtil
					.getPicSymbolByRealState(Integer.parseInt(_MapAddress.get(
							"REALSTATE").toString()), mContext, pic_one,
							pic_two, pic_three, pic_four);

			// LON and LAT must be stored as Double objects. They are projected from longitude and
			// latitude into the map's spatial reference.
			Point mapPoint = MapUtil.getMapPoint((Double) _MapAddress.get("LON"),
					(Double) _MapAddress.get("LAT"), mMapView);

			mMapManager.getLayer().drawPointIcon(mapPoint, _MarkerSymbol,
					_MapAddress);

		}
	}

	/**
	 * 加载屏幕内的数据
	 */
	public void getNearData(int what, double range, double lng, double lat) {
		loadScreenBuildings(what, range, lng, lat);

	}

	private void loadScreenBuildings(int what, double range, double lng,
			double lat) {
		// Drops UtilAddress's stored lookup tags on every load, including loads whose kind sends
		// no request.
		UtilAddress.getInstance(mContext).clearMapTag();

		// Screen pixel (0,0) is the top-left corner and (width,height) is the bottom-right corner.
		// Each corner is then converted to longitude and latitude. The size used is the whole
		// display's, not the map view's.
		Point _FromPoint = mMapView.toMapPoint(0, 0);
		_FromPoint = MapUtil.getPoint(_FromPoint, mMapView);
		int height = mContext.getResources().getDisplayMetrics().heightPixels;
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		Point _ToPoint = mMapView.toMapPoint(width, height);

		_ToPoint = MapUtil.getPoint(_ToPoint, mMapView);

		ProtocalGis protocalGis = ProtocalGis.getInstance();
		HttpRequest _HttpRequest = null;
		HttpRun _HttpRun = null;

		// Only the address list uses the screen corners; the other kinds send the given lng, lat
		// and range. Each case builds a new HttpRun that shares mOnHttpRunCallBack.
		switch (what) {
		case MESSAGE_DATA_GET_ADDRESS_LIST:
			_HttpRequest = protocalGis.getScreenPointList(_FromPoint.getX(),
					_FromPoint.getY(), _ToPoint.getX(), _ToPoint.getY()); // 获取屏幕内数据
			_HttpRun = new HttpRun(mContext, mOnHttpRunCallBack);
			_HttpRun.sendRequest(_HttpRequest);
			break;

		case MESSAGE_DATA_GET_POLICEMAN_LIST:
			_HttpRequest = protocalGis.getScreenPolicemanList(lng, lat, range); // 获取屏幕内数据
			_HttpRun = new HttpRun(mContext, mOnHttpRunCallBack);
			_HttpRun.sendRequest(_HttpRequest);
			break;

		case MESSAGE_DATA_GET_POLICECASE_LIST:
			_HttpRequest = protocalGis.getNearPoliceCase(lng, lat, range); // 获取屏幕内数据
			_HttpRun = new HttpRun(mContext, mOnHttpRunCallBack);
			_HttpRun.sendRequest(_HttpRequest);
			break;

		case MESSAGE_DATA_GET_CASE_LIST:
			_HttpRequest = protocalGis.getNearCase(lng, lat, range); // 获取屏幕内数据
			_HttpRun = new HttpRun(mContext, mOnHttpRunCallBack);
			_HttpRun.sendRequest(_HttpRequest);
			break;

		case MESSAGE_DATA_GET_MORNITOR_POINT_LIST:
			_HttpRequest = protocalGis.getNearMonitorPoints(lng, lat, range); // 获取屏幕内数据
			_HttpRun = new HttpRun(mContext, mOnHttpRunCallBack);
			_HttpRun.sendRequest(_HttpRequest);
			break;
		// This code equals 9, so getNearData(9, ...) asks for the count info of building "1234"
		// and ignores the position arguments.
		case MESSAGE_DATA_GET_TEST:
			String buildingid = "1234";
			_HttpRequest = protocalGis.getCountInfoInBuilding(buildingid);
			_HttpRun = new HttpRun(mContext, mOnHttpRunCallBack);
			_HttpRun.sendRequest(_HttpRequest);
			break;
		default:
			break;
		}

	}

	/**
	 * 搜索附近地址
	 * 
	 * @param address
	 * @param start
	 * @param num
	 * @param centerPt
	 */

	public void searchNearData(int what, int start, int num, String address,
			Point centerPt) {

		// centerPt's X is sent as longitude and its Y as latitude, so the point must already be in
		// longitude and latitude, not in map units.
		if (centerPt != null) {
			searchDataByCondition(start, num, address, centerPt.getX(),
					centerPt.getY());
		} else {
			searchDataByCondition(start, num, address);
		}
	}

	// 搜索附近地址
	private void searchDataByCondition(int start, int num, String address,
			double lng, double lat) {
		ProtocalGis protocalGis = ProtocalGis.getInstance();
		HttpRequest _HttpRequest = protocalGis.searchNearAddress(start, num,
				address, lng, lat);
		HttpRun _HttpRun = new HttpRun(mContext, mOnHttpRunCallBack);
		_HttpRun.sendRequest(_HttpRequest);

	}

	// 搜索全地址
	private void searchDataByCondition(int start, int num, String address) {
		ProtocalGis protocalGis = ProtocalGis.getInstance();
		// Sends the same search with null longitude and latitude.
		HttpRequest _HttpRequest = protocalGis.searchNearAddress(start, num,
				address, null, null);
		HttpRun _HttpRun = new HttpRun(mContext, mOnHttpRunCallBack);
		_HttpRun.sendRequest(_HttpRequest);
	}

}

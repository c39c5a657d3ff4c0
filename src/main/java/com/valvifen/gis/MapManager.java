/*
 * Wraps an ArcGIS MapView: it adds a base layer with one shared graphics layer above it, keeps
 * extra layers by key, and passes map status, tap and zoom events on to listeners the caller sets.
 * The expected order is construct, set the listeners, call initBaseLayer, then call startMap to
 * begin receiving status events. setOnTapListener both stores the tap callback and registers it
 * with the map. The zoom level is tracked in this object and changes only through setZoomLevel.
 */
package com.valvifen.gis;

import android.content.Context;
import android.util.Log;

import com.esri.android.map.Callout;
import com.esri.android.map.Layer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.Point;
import com.valvifen.gis.layer.GraphicsLayerBase;
import com.valvifen.gis.util.MapUtil;

import java.util.HashMap;
import java.util.Map;

public class MapManager implements OnStatusChangedListener,OnSingleTapListener{
	private static final long serialVersionUID = 1L;
	private static final String TAG = MapManager.class.getSimpleName();
	/**
	 * Holds layers added through addLayer, by caller key. Reusing a key replaces the entry here,
	 * but the earlier layer stays on the MapView.
	 */
	private Map<String, Layer> mLayers = new HashMap<String, Layer>();
	private OnMapStatusChanged mOnMapStatusChangedListener;
	private OnTapListener mOnTapListener;
	private OnMapZoomChanged mOnMapZoomChangedListener;
	private MapView mapView;
	private Context mCtx;
	private GraphicsLayerBase mGraphicsLayer;
	private Callout mCallout;
	/**
	 * Holds the last level passed to setZoomLevel, starting at 0. Resolution changes made on the
	 * map by other means do not update it.
	 */
	private int mLevel = 0;
	
	/**
     * 单机回调监听
     * 
     * @param pOnTapListener
     *            单击监听接口实现
     */
	public void setOnTapListener(OnTapListener pOnTapListener){
		this.mOnTapListener=pOnTapListener;
		// Tap callbacks reach onSingleTap only after this call, so a tap listener must be set
		// before taps are handled.
		mapView.setOnSingleTapListener(this);
	}
	
	public MapManager(Context ctx,MapView mapView){
		this.mapView = mapView;
		mCtx = ctx; 
		mGraphicsLayer =  new GraphicsLayerBase(ctx);
		mCallout = mapView.getCallout();
		// Moves the shared callout 15 along y and 0 along x.
		mCallout.setOffset(0, 15);
	}
	
	@Override
	public void onStatusChanged(Object source, STATUS status) {
		// Without a status listener, both the raw status forwarding and the initialized callback
		// are skipped.
		if (mOnMapStatusChangedListener == null) {
			Log.e(TAG, "can't find map status listener:");
			return;
		}
		mOnMapStatusChangedListener.onStatusChanged(source, status);
		if(mapView!=null){
			 // onMapInitialized fires only when the MapView itself reports INITIALIZED. Status
			 // events from individual layers reach only onStatusChanged.
			 if(source==mapView && status == STATUS.INITIALIZED) {
				mOnMapStatusChangedListener.onMapInitialized(mapView);
				Log.v(TAG, "map initialized!!!");
			}else if (status == STATUS.INITIALIZATION_FAILED) {
				
			}
		}
		
	}
	
	public MapManager initBaseLayer(Layer layer){
		mapView.addLayer(layer);
		// The graphics layer is added after the base layer, so it sits above the base layer in the
		// layer order.
		mapView.addLayer(mGraphicsLayer);
		return this;
	}
	
	public MapManager initBaseLayer(String mapUrl) {
		mapView.addLayer(new ArcGISTiledMapServiceLayer(
				mapUrl));
		// 添加图形图层
		mapView.setMapBackground(15132390, 16777215, 1, 1);
		mapView.addLayer(mGraphicsLayer);
		return this;
	}
	/**
	 * The layer is placed above the layers already added, including the shared graphics layer.
	 */
	public void addLayer(String pKey, Layer pLayer) {
		mapView.addLayer(pLayer);
		mLayers.put(pKey, pLayer);
	}
	public void startMap() {
		// No status callbacks arrive before this call, so set the status listener first.
		mapView.setOnStatusChangedListener(this);
	}
	public void setOnMapStatusChangedListener(OnMapStatusChanged pListener) {
		this.mOnMapStatusChangedListener = pListener;		
	}
	public void setOnMapZoomChangedListener(OnMapZoomChanged pListener) {
		this.mOnMapZoomChangedListener = pListener;
	}
	public MapView getMapView() {
		return mapView;
	}
	
	public GraphicsLayerBase getLayer(){
		return mGraphicsLayer;
	}
	
	public Layer getLayer(String pKey) {
		if (null == pKey) {
			return null;
		}
		return mLayers.get(pKey);
	}
	
	public Callout getCallout(){
		return mCallout;
	}
	
	public interface OnMapStatusChanged {
		
		public void onStatusChanged(Object source, STATUS status);
		
		public void onMapInitialized(MapView mapView);		
	}
	
	public interface OnMapZoomChanged{
		public void onZoomChanged();
	}
	
	

	@Override
	public void onSingleTap(float x, float y) {
		//气泡点击事件
		int[] _GraphicIds = getLayer().getGraphicIDs(x, y, 10);
	   mOnTapListener.getTapObject(_GraphicIds);
	}
   public interface OnTapListener{
	    /**
		 * 获得被单击的图形ID
		 * 
		 * @param pGraphicIDs图形ID数组
		 *            ，该数组内图形和点击区域有交集
		 */
		public void getTapObject(int[] pGraphicIDs);
   }
   
   public void setZoomLevel(int level,Point centerPoint){
	   // A call with the current level does nothing, even if the map shows another resolution. For
	   // example, with mLevel 3, setZoomLevel(5, p) stores 5, zooms to MapUtil.getResolution(5)
	   // around p and notifies the zoom listener. A repeated call with 5 skips all three steps.
	   if (mLevel != level){
		   mLevel = level;
		   mapView.zoomToResolution(centerPoint, MapUtil.getResolution(level));
		   if(mOnMapZoomChangedListener != null){
			   mOnMapZoomChangedListener.onZoomChanged();
		   }
	   }
   }
   
   public void setZoomLevel(int level){
	   // Before the map is initialized it has no center, so the call only logs and the level stays
	   // unchanged.
	   Point _Point = mapView.getCenter();
	   if(_Point != null){
		   setZoomLevel(level, _Point);
	   }else{
		   Log.e(TAG, "map not Initialized,map don't have center point!");
	   }
	   
   }
   
   public int getZoomLevel(){
	   return mLevel;
   }
}

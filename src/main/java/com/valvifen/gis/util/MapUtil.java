/*
 * Converts points between WGS 84 longitude/latitude (WKID 4326) and a MapView's spatial reference.
 * It also returns a fixed resolution for each zoom level and hands out one shared picture marker
 * symbol for each state from 0 to 3.
 */
package com.valvifen.gis.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.esri.android.map.MapView;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.symbol.PictureMarkerSymbol;

/**
 * 
 *         <strong>地图相关的操作</strong><br/>
 */
public class MapUtil {

	/**
	 * These are built lazily by getPicSymbolByRealState and kept in static fields, so every caller
	 * shares them for as long as the class stays loaded.
	 */
	private static PictureMarkerSymbol mGreenMarkerSymbol; //绿色
	private static PictureMarkerSymbol mYellowMarkerSymbol;//黄色
	private static PictureMarkerSymbol mBlueMarkerSymbol;
	private static PictureMarkerSymbol mVioletMarkerSymbol;

	/**
	 * 经纬度转化为mapPoint
	 * 
	 * @param lng
	 *            经度
	 * @param lat
	 *            纬度
	 * @param mapView
	 * @return
	 */
	public static Point getMapPoint(double lng, double lat, MapView mapView) {
		// X is longitude and Y is latitude.
		return getMapPoint(new Point(lng, lat), mapView);
	}

	/**
	 * 经纬度point转化为mapPoint
	 * 
	 * @param point
	 * @param mapView
	 * @return
	 */
	public static Point getMapPoint(Point point, MapView mapView) {
		// GeometryEngine.project returns a Geometry; it is cast to Point because a point is passed
		// in.
		return (Point) GeometryEngine.project(point, SpatialReference
				.create(4326), mapView.getSpatialReference());
	}

	/**
	 * mapPoint转化为经纬度point
	 * 
	 * @param point
	 * @param mapView
	 * @return
	 */
	public static Point getPoint(Point point, MapView mapView) {
		// Does the inverse of getMapPoint, projecting from the map's reference back to WGS 84, so
		// X comes back as longitude and Y as latitude.
		return (Point) GeometryEngine.project(point, mapView
				.getSpatialReference(), SpatialReference.create(4326));
	}

	/**
	 * 根据级别获取分辨率
	 * 
	 * @param level
	 * @return
	 */
	public static double getResolution(int level) {

		// This starting value equals level 10's, and every branch overwrites it, including
		// default.
		double resolution = 0.00001145691744586190;

		// Each level is about half the one before: level 0 is 0.01173188…, level 1 is 0.00586594…,
		// and so on down to level 13. Levels below 0 or above 13 return the level 10 value.
		switch (level) {
		case 0:
			resolution = 0.01173188346423775;
			break;
		case 1:
			resolution = 0.00586594173211885;
			break;
		case 2:
			resolution = 0.002932970866059435;
			break;
		case 3:
			resolution = 0.001466485433029715;
			break;
		case 4:
			resolution = 0.00073324271651486;
			break;
		case 5:
			resolution = 0.000366621358257429;
			break;
		case 6:
			resolution = 0.0001833106791287145;
			break;
		case 7:
			resolution = 0.0000916553395643575;
			break;
		case 8:
			resolution = 0.00004582766978217865;
			break;
		case 9:
			resolution = 0.00002291383489172385;
			break;
		case 10:
			resolution = 0.0000114569174458619;
			break;
		case 11:
			resolution = 0.00000572845872229645;
			break;
		case 12:
			resolution = 0.00000286422936178274;
			break;
		case 13:
			resolution = 0.00000143211468025685;
			break;
		default:
			resolution = 0.0000114569174458619;
		}

		return resolution;
	}
	
	
	/**
	 * 根据不同状态数据获取不同的图标
	 * @param state
	 * @return
	 */
	public static PictureMarkerSymbol getPicSymbolByRealState(int state,  Context mContext, Drawable pic_one, Drawable pic_two, Drawable pic_three, Drawable pic_four) {
		PictureMarkerSymbol markerSymbol = null;

		// A symbol is made from the given drawable only the first time its state is seen. Later
		// calls return the cached symbol and ignore the drawables passed, and any state other than
		// 0 to 3 returns null.
		switch (state) {
		case 0:
			if (mGreenMarkerSymbol == null) {
				mGreenMarkerSymbol = new PictureMarkerSymbol(pic_one);
			}
			markerSymbol = mGreenMarkerSymbol;

			break;
		case 1:
			if (mYellowMarkerSymbol == null) {
				mYellowMarkerSymbol = new PictureMarkerSymbol(pic_two);

			}
			markerSymbol = mYellowMarkerSymbol;

			break;

		case 2:
			if (mBlueMarkerSymbol == null) {
				mBlueMarkerSymbol = new PictureMarkerSymbol(pic_three);
			}
			markerSymbol = mBlueMarkerSymbol;

			break;
		case 3:
			if (mVioletMarkerSymbol == null) {
				mVioletMarkerSymbol = new PictureMarkerSymbol(pic_four);

			}
			markerSymbol = mVioletMarkerSymbol;

			break;

		default:

			break;
		}
		return markerSymbol;

	}

	

}

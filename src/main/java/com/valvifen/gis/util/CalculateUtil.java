/*
 * Computes a square box, in longitude and latitude, around a centre point.
 */
package com.valvifen.gis.util;

import com.esri.core.geometry.Point;

public class CalculateUtil {

	private static double dgree = 111120; // 一度赤道的长度,米

	/*
	 * 计算中心点位置最显示的范围边界
	 * center：中心位置
	 * range:用户输入范围
	 */
	public static Point[] getPoints(Point center, double range) {
		Point[] pointarray = new Point[2];
		Point pointleft = new Point();
		Point pointright = new Point();		
		// 经度的调整
		double dgreelongituide = dgree * Math.cos(Math.toRadians(center.getY()));
		range = range * 1000;		
		// Range is taken in kilometres, and each axis is offset by range × √2 metres. For example,
		// range 1 at latitude 60 gives 1414.2 m, which is ±0.02545° of longitude and ±0.01273° of
		// latitude. Index 0 is the west-north corner and index 1 the east-south corner.
		pointleft.setXY(center.getX() - range * Math.sqrt(2) / dgreelongituide, center.getY() + range * Math.sqrt(2) / dgree);
		pointright.setXY(center.getX() + range * Math.sqrt(2)/ dgreelongituide, center.getY() - range * Math.sqrt(2) / dgree);
		
		pointarray[0]=pointleft;
		pointarray[1]=pointright;
		return pointarray;
	}
	

}

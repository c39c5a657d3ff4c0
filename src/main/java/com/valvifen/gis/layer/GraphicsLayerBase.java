/*
 * Places point markers on a GraphicsLayer. A marker can be a picture symbol, text rendered into a
 * bitmap, or an icon with a label and an optional status symbol stacked above it. Each draw method
 * adds one to three graphics. The ID it returns belongs to the single graphic that carries the
 * caller's attribute map. Labels are built by getTextDrawable, which sizes a bitmap from the text
 * length and font size. showTextSymbol then adds each label as its own graphic with a vertical
 * offset.
 */
package com.valvifen.gis.layer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.TextSymbol;
import com.valvifen.gis.widget.ValvifenBitmapDrawable;

import java.util.Map;

/**
 * 图形图层类
 */
public class GraphicsLayerBase extends GraphicsLayer {
	
	private Context mContext;

	private int width = -30;

	/**
	 * Public and also reachable through setters. setMoveType accepts any int, not just the two
	 * constants below.
	 */
	public int moveType = MOVE_TYPE_DEFAULT;

	public static final int MOVE_TYPE_DEFAULT = 0;

	public static final int MOVE_TYPE_CORRECT = 1;

	public GraphicsLayerBase(Context ctx) {
		mContext = ctx;
	}

	/**
	 * 绘点
	 * @param point 点对象
	 * @param symbol 点样式
	 * @param mMap 携带的map
	 * @return
	 */
	public int drawPointIcon(Point point, PictureMarkerSymbol symbol,Map<String, Object> mMap) {
		// The attribute map travels with the graphic whose ID is returned, so callers can read it
		// back from a tapped ID.
		Graphic _pinGraphic = new Graphic(point, symbol, mMap, null);
		return addGraphic(_pinGraphic);
	}

	public int drawPointText(Point point, String pName,int size,int textColor,int ngBackgroundColor, Map<String, Object> mMap) {
		ValvifenBitmapDrawable _drawable = getTextDrawable(pName,size,textColor,ngBackgroundColor);
		PictureMarkerSymbol pinPic = new PictureMarkerSymbol(_drawable);
		Graphic _pinGraphic = new Graphic(point, pinPic, mMap, null);
		return addGraphic(_pinGraphic);
	}

	/**
	 * 显示点Icon并叠加文字
	 */
	public int drawPointIconWithText(Point point,
			PictureMarkerSymbol symbolIcon, String labelname,int size,int textColor,int backgroundColor,Map<String, Object> mapAttributes) {
		// The label is added as a separate graphic without attributes, and the icon's ID is
		// returned. Removing the graphic by that ID leaves the label in place.
		Graphic _pinGraphic = new Graphic(point, symbolIcon, mapAttributes,
				null);
		// The offset is half the icon height. For an icon 40 high, this passes 20, and
		// showTextSymbol makes it 35.
		showTextSymbol(labelname, size, textColor, backgroundColor, point, symbolIcon.getHeight()/2);
		return addGraphic(_pinGraphic);
	}

	/**
	 * 添加标注
	 * @param point 标注
	 * @param symbolIcon 标注的样式
	 * @param symbolStatus 推拍辅助类的样式
	 * @param pName 标注的标题
	 * @param size 标注字体的尺寸
	 * @param textColor 标注的字体颜色
	 * @param backgroundColor 标注字体背景器颜色
	 * @param mAttribute 标注携带的对象
	 */
	public int drawPointIconTextAndPhoto(Point point,
			PictureMarkerSymbol symbolIcon, PictureMarkerSymbol symbolStatus, String pName,int size,int textColor,int backgroundColor,Map<String, Object> mAttribute) {
		Graphic _pinGraphic = new Graphic(point, symbolIcon, mAttribute,
				null);
		// Sets the offset on the caller's symbol object itself, so the offset stays set if that
		// symbol is reused. For a status symbol 20 high and an icon 40 high, the offset is 10 + 20
		// = 30.
		symbolStatus.setOffsetY(symbolStatus.getHeight() / 2
				+ symbolIcon.getHeight() / 2);
		addGraphic(new Graphic(point, symbolStatus));
		// With the same sizes the label offset is 20 + 20 = 40, becoming 55 after showTextSymbol.
		// Three graphics are added, but only the icon, added last, carries the attributes and the
		// returned ID.
		showTextSymbol(pName, size, textColor, backgroundColor, point, symbolStatus.getHeight() + symbolIcon.getHeight() / 2);
		return addGraphic(_pinGraphic);
	}

	private int showTextSymbol(String pName,int size,int textColor,int backgroundColor,Point point,float offsetY) {
		ValvifenBitmapDrawable _drawable = getTextDrawable(pName,size,textColor,backgroundColor);
		PictureMarkerSymbol textSymbolClick = new PictureMarkerSymbol(_drawable);
		// Every label gets 15 on top of the requested offset. An offsetY of 0 gives 15.
		textSymbolClick.setOffsetY(offsetY != 0 ? offsetY + 15 : 15);
		Graphic pinGraphic = new Graphic(point, textSymbolClick);
		return addGraphic(pinGraphic);
	}

	private TextSymbol getTextSymbol(String pName,int size,int textColor,int backgroundColor) {
		return new TextSymbol(size, pName, textColor);
	}
	
	/**
	 * 根据不同参数来实例化字符串图标
	 * @param pName 字符描述
	 * @param size 字符字体尺寸
	 * @param textColor 字体颜色
	 * @param ngBackgroundColor 字体背景颜色
	 * @return ValvifenBitmapDrawable 字符串图标
	 */
	private ValvifenBitmapDrawable  getTextDrawable(String pName,int size,int textColor,int ngBackgroundColor){
		// Width is 30 per character plus 80, and height is twice (size - 5). For example, "Pump"
		// at size 20 gives 200 by 30, and an empty string is 80 wide. The size must exceed 5,
		// because Bitmap.createBitmap rejects a height of 0 or less.
		int bitmapWidth = pName.length() * 30 + 80;
		int bitmapHeight = (size - 5) * 2;
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth,bitmapHeight,Bitmap.Config.ARGB_8888);
		ValvifenBitmapDrawable _drawable = new ValvifenBitmapDrawable(bitmap);
		_drawable.setColorAndText(ngBackgroundColor, textColor, pName);
		_drawable.setWidthHeight(bitmapWidth, bitmapHeight);
		_drawable.setTextSize(size);
		Canvas canvas = new Canvas(bitmap);
		// The canvas wraps the same bitmap handed to the drawable, so the text is rendered into
		// that bitmap once, here.
		_drawable.draw(canvas);
		return _drawable;
	}

	public int getMoveType() {
		return moveType;
	}

	public void setMoveType(int moveType) {
		this.moveType = moveType;
	}

	public void setMoveTypeCorrect() {
		this.moveType = MOVE_TYPE_CORRECT;
	}

	public void setMoveTypeDefault() {
		this.moveType = MOVE_TYPE_DEFAULT;
	}
}

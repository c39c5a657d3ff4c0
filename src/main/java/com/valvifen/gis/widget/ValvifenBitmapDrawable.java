/*
 * Drawable that paints a rounded, coloured rectangle with a line of text on it, then the wrapped
 * bitmap on top. Callers must set the size with setWidthHeight, and the colours and text with
 * setColorAndText, before it is drawn; until then the rectangle has zero size and the text is
 * null.
 */
package com.valvifen.gis.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public class ValvifenBitmapDrawable extends BitmapDrawable {
	/**
	 * 背景颜色
	 */
	private int bgColor;
	/**
	 * 文字颜色
	 */
	private int textColor;
	/**
	 * 文字大小
	 */
	private int textSize = 30;
	private String strText;

	private float width;
	private float height;

	public ValvifenBitmapDrawable(Bitmap bitmap) {
		super(bitmap);
	}

	@Override
	public void draw(Canvas canvas) {

		Paint colorPaint = new Paint();
		colorPaint.setAntiAlias(true);
		colorPaint.setColor(bgColor);
		// Uses the size from setWidthHeight, not the drawable's bounds; both values are 0 until
		// that method is called, which leaves an empty rectangle.
		RectF rect = new RectF(0, 0, width, height);
		canvas.drawRoundRect(rect, 30f, 30f, colorPaint);

		Paint txtpaint = new Paint();
		txtpaint.setAntiAlias(true);
		txtpaint.setStyle(Paint.Style.FILL);

		txtpaint.setTextSize(textSize);
		txtpaint.setColor(textColor);

		// A null text throws here. Shifting left by 14 per character roughly centres text of size
		// 30; for example, 4 characters move it 56 left. The +10 lowers the baseline toward the
		// middle.
		canvas.drawText(strText, rect.centerX() - 14 * strText.length(), rect.centerY() + 10, txtpaint);

		// Drawn last, so the bitmap covers the background and the text wherever it is opaque.
		super.draw(canvas);
	}

	private void setBackGroundColor(int color) {
		this.bgColor = color;

	}

	private void setTextColor(int color) {
		this.textColor = color;

	}

	public void setWidthHeight(float width, float height) {
		this.width = width;
		this.height = height;
	}

	public void setTextSize(int size) {
		this.textSize = size;
	}

	public void setColorAndText(int bgColor, int textColor, String text) {
		this.strText = text;
		setTextColor(textColor);
		setBackGroundColor(bgColor);
	}
}

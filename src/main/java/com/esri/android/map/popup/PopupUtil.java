package com.esri.android.map.popup;

import android.content.Context;

/**
 * Common utility class for basic Popup operation.
 * 
 */
public class PopupUtil {
	public static int convertDpInPixels(Context context, int dimen) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The 0.5 rounds to nearest for non-negative input: 3 dp at density 1.5 gives 4.5 + 0.5 =
		// 5 px.
		return (int) (dimen * scale + 0.5f);
	}
}

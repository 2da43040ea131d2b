package com.zenvevan.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

	/**
	 * Returns {width, height} of the display in pixels. useDeviceSize true gives the real size,
	 * system bars included; false gives the size available to the app.
	 */
	public static int[] getScreenSize(Context context, boolean useDeviceSize) {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		if (useDeviceSize) {
			display.getRealMetrics(metrics);
		} else {
			display.getMetrics(metrics);
		}
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}
}

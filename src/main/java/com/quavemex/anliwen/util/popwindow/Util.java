/*
 * Static helper that reads the screen width in pixels from the context's display metrics.
 */
package com.quavemex.anliwen.util.popwindow;

import android.content.Context;

public class Util {
	/**
	 * 屏幕宽度（像素）
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}

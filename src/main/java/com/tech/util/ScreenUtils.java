/*
 * Returns the default display's size in pixels, read through the context's window manager, as a
 * two-element array with the width at index 0 and the height at index 1.
 */
package com.tech.util;

import android.content.Context;
import android.view.WindowManager;

public class ScreenUtils {

	public static int [] getScreenDispaly(Context  context){
		int[] result = new int[2];
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		result[0] = width;
		result[1] = height;
		return result;
	}
}

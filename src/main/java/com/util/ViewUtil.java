/*
 * View helpers: attaching click and long-click listeners and handing the view back, reading screen
 * size, converting between dp and px, and placing a popup at the top right just below the status
 * bar. The dp and px conversions read density from the application context, not from a passed one.
 */
package com.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.MaApplication;

public class ViewUtil {
	
	/** 单击设置 */
	public static View setViewListener(View view, OnClickListener onClickListener) {
		// Returning the view lets callers set the listener and keep the reference in one
		// expression.
		view.setOnClickListener(onClickListener);
		return view;
	}
	
	/** setViewListener */
	public static View setViewListener(Activity activity, int viewId, OnClickListener onClickListener) {
		// If the id is not in the current layout, findViewById returns null and the next line
		// throws NullPointerException.
		View view = activity.findViewById(viewId);
		view.setOnClickListener(onClickListener);
		return view;
	}
	
	/** setViewListener */
	public static View setViewListener(View view, int viewId, OnClickListener onClickListener) {
		// Searches only the subtree of the given view, so the id must lie inside that view.
		View childView = view.findViewById(viewId);
		childView.setOnClickListener(onClickListener);
		return childView;
	}
	
	/** 长按单击设置 */
	public static View setViewLongListener(Activity activity, int viewId, OnLongClickListener onLongClickListener) {
		View view = activity.findViewById(viewId);
		view.setOnLongClickListener(onLongClickListener);
		return view;
	}
	
	/** 得到屏幕宽度  */
	public static int getWindowWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();  
        // Fills outMetrics with the default display's metrics; widthPixels is read from it in
        // pixels.
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;    
    }
	
	/** 得到屏幕高度 */
	public static int getWindowHeigh(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();  
        wm.getDefaultDisplay().getMetrics(outMetrics);    
        // Same lookup as getWindowWidth, returning the height field in pixels.
        return outMetrics.heightPixels;    
    }
	
	/** 根据手机的分辨率从 dp 的单位 转成为 px(像素) */
	public static int dp2px(int dp) {
		float density = MaApplication.getContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest integer; for
		// example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
		return (int) (dp * density + 0.5f);
	}
	
	/** 根据手机的分辨率从 px(像素) 的单位 转成为 dp */
	public static int px2dp(int px) {
		float density = MaApplication.getContext().getResources().getDisplayMetrics().density;
		// Rounds the same way; for example, 5 px at density 1.5 gives 3.33 + 0.5 = 3.83, which
		// becomes 3 dp.
		return (int) (px / density + 0.5f);
	}
	
	//获取状态栏高度
	public static int getStatusHeight(Context context){
		// Stays -1 if any reflective step throws.
		int statusHeight = -1;
		try {
			// Reads the status_bar_height resource id from the internal dimen class by reflection,
			// then resolves it to pixels with the given context's resources.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object object = clazz.newInstance();
			int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
			statusHeight = context.getResources().getDimensionPixelSize(height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusHeight;
	}
	
	// 在屏幕右上角（状态栏下方）显示弹出菜单
	public static void showRightTopMenu(Context context, PopupWindow popupMenu, View anchor) {
        // Offsets the popup 10 dp from the right edge and places it below the status bar plus 10
        // dp. If getStatusHeight returns -1, the vertical offset becomes 10 dp minus 1 px.
        popupMenu.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, ViewUtil.dp2px(10),
                getStatusHeight(context) + ViewUtil.dp2px(10));
    }

}

/*
 * A ListView that damps over-scrolling: each vertical over-scroll step is scaled by SCROLL_RATIO
 * and the vertical over-scroll distance is capped at MAX_SCROLL pixels before the platform's
 * overScrollBy handles it.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ScrollBackListView extends ListView{
	private Context m_context;
	private static final float SCROLL_RATIO = 0.5f; // 阻尼系数,越小阻力就越大.
	private static final int MAX_SCROLL = 200;

	public ScrollBackListView(Context context) {
		super(context);
		this.m_context = context;
	}
	public ScrollBackListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.m_context = context;
	}
	
	public ScrollBackListView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		this.m_context = context;
	}
	
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX,
            int scrollY,  int scrollRangeX, int scrollRangeY,
            int maxOverScrollX, int maxOverScrollY,
	        boolean isTouchEvent){
		// Halve the step, e.g. deltaY 7 gives (int)3.5 = 3; for deltaY 1 or -1 the cast yields 0,
		// so the raw step is kept to let small moves through.
		int max_over = 0;
		max_over = (int)(deltaY * SCROLL_RATIO);
		if(max_over == 0){
			max_over = deltaY;
		}
		return super.overScrollBy(deltaX,max_over,scrollX,scrollY,scrollRangeX,scrollRangeY,maxOverScrollX,MAX_SCROLL,isTouchEvent);
	}

}

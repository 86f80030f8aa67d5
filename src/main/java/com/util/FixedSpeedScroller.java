package com.util;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that ignores the duration its user asks for and always scrolls in m_s32Duration, so the
 * pages of a ViewPager change at one fixed speed.
 */
public class FixedSpeedScroller extends Scroller {

	private int m_s32Duration = 500; // 滑动时间(毫秒)

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The duration argument is ignored.
		super.startScroll(startX, startY, dx, dy, m_s32Duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		// The four-argument form would use the Scroller default. Overriding it as well keeps every
		// scroll at m_s32Duration (500 ms).
		super.startScroll(startX, startY, dx, dy, m_s32Duration);
	}
}

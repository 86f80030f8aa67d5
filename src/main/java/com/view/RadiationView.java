package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cyrevik.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A filled circle of m_s32MinRadius in the middle; while radiating, rings leave it one after the
 * other, grow by m_s32Speed pixels a frame and fade out at the edge of the view.
 */
public class RadiationView extends View {

	private static final int FRAME_TIME = 40; // 每帧时间(毫秒)
	private static final int RING_NUM = 3; // 同时显示的圆环数

	private Paint m_paint;
	private int m_s32MinRadius = 50;
	private int m_s32Speed = 5;
	private boolean m_bIsRadiating = false;
	private List<Float> m_listRadius = new ArrayList<Float>();

	private Runnable m_runnableFrame = new Runnable() {
		@Override
		public void run() {
			if (m_bIsRadiating) {
				nextFrame();
				invalidate();
				// Reposts itself every 40 ms while radiating; once stopped, the chain ends at the
				// next run.
				postDelayed(this, FRAME_TIME);
			}
		}
	};

	public RadiationView(Context context) {
		super(context);
		init(context);
	}

	public RadiationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setColor(context.getResources().getColor(R.color.theme));
	}

	/** 中心圆半径(像素) */
	public void setMinRadius(int s32MinRadius) {
		m_s32MinRadius = s32MinRadius;
		invalidate();
	}

	/** 扩散速度, pixels a frame */
	public void setSpeed(int s32Speed) {
		m_s32Speed = Math.max(1, s32Speed);
	}

	public void startRadiate() {
		if (!m_bIsRadiating) {
			m_bIsRadiating = true;
			m_listRadius.clear();
			m_listRadius.add((float) m_s32MinRadius);
			post(m_runnableFrame);
		}
	}

	public void stopRadiate() {
		m_bIsRadiating = false;
		removeCallbacks(m_runnableFrame);
		m_listRadius.clear();
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops a pending frame so nothing stays posted to a detached view.
		removeCallbacks(m_runnableFrame);
		super.onDetachedFromWindow();
	}

	private float getMaxRadius() {
		// At least one pixel past the centre circle, so the gap and alpha divisions never divide
		// by zero, even before layout.
		return Math.max(m_s32MinRadius + 1, Math.min(getWidth(), getHeight()) / 2f);
	}

	/** Grows every ring, drops those past the edge and starts a new one at each ring gap */
	private void nextFrame() {
		float fMaxRadius = getMaxRadius();
		// E.g. a 300 px wide view with a 50 px circle: max radius 150, gap (150 - 50) / 3, about
		// 33.3 px.
		float fGap = (fMaxRadius - m_s32MinRadius) / RING_NUM;
		// Walked backwards so removing a ring does not skip the next one.
		for (int i = m_listRadius.size() - 1; i >= 0; i--) {
			float fRadius = m_listRadius.get(i) + m_s32Speed;
			if (fRadius >= fMaxRadius) {
				m_listRadius.remove(i);
			} else {
				m_listRadius.set(i, fRadius);
			}
		}
		// The newest ring is last; a new one starts once it is a full gap out.
		if (m_listRadius.isEmpty() || m_listRadius.get(m_listRadius.size() - 1) - m_s32MinRadius >= fGap) {
			m_listRadius.add((float) m_s32MinRadius);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float fCenterX = getWidth() / 2f;
		float fCenterY = getHeight() / 2f;
		float fMaxRadius = getMaxRadius();
		for (Float fRadius : m_listRadius) {
			// Fully opaque at the centre circle, transparent at the edge.
			int s32Alpha = (int) (255 * (fMaxRadius - fRadius) / (fMaxRadius - m_s32MinRadius));
			// Halved, so a ring is at most half as opaque as the centre circle.
			m_paint.setAlpha(Math.max(0, Math.min(255, s32Alpha)) / 2);
			canvas.drawCircle(fCenterX, fCenterY, fRadius, m_paint);
		}
		m_paint.setAlpha(255);
		canvas.drawCircle(fCenterX, fCenterY, m_s32MinRadius, m_paint);
	}
}

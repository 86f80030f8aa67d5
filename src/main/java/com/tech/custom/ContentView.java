package com.tech.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Gesture lock panel: a 3 x 3 grid of points (numbered 1 to 9, row by row) with a Drawl on top
 * that takes the gesture. It either checks the gesture against an answer (setAnswer, also the
 * password given to the constructor) or takes a new one, drawn twice (setFirstAnswer).
 */
public class ContentView extends FrameLayout {
	/**
	 * Drawl sets these states, and onDraw picks each point's colour from them.
	 */
	static final int POINT_NORMAL = 0;
	static final int POINT_SELECTED = 1;
	static final int POINT_ERROR = 2;

	static final int COLOR_NORMAL = Color.parseColor("#bbbbbb");
	static final int COLOR_SELECTED = Color.parseColor("#16a8ff");
	static final int COLOR_ERROR = Color.parseColor("#ff4040");

	/** One point of the grid: its number, centre, radius and state. */
	static class GesturePoint {
		int num;
		float centerX;
		float centerY;
		float radius;
		int state = POINT_NORMAL;

		boolean contains(float x, float y) {
			float dx = x - centerX;
			float dy = y - centerY;
			// A touch counts only inside the point's circle, so a touch in the gap between points
			// selects nothing.
			return dx * dx + dy * dy <= radius * radius;
		}
	}

	private List<GesturePoint> m_listPoints = new ArrayList<GesturePoint>();
	private Drawl m_drawl;
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ContentView(Context context, String passWord, Drawl.GestureCallBack callBack) {
		super(context);
		// A FrameLayout skips onDraw by default. Without this call the points would never be
		// drawn.
		setWillNotDraw(false);
		for (int i = 0; i < 9; i++) {
			GesturePoint point = new GesturePoint();
			point.num = i + 1;
			m_listPoints.add(point);
		}
		// Drawl shares m_listPoints, so the states it sets show up in this view's onDraw. It is
		// added last, so it lies on top and gets the touches.
		m_drawl = new Drawl(context, this, m_listPoints, callBack);
		m_drawl.setAnswer(passWord);
		addView(m_drawl, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts the panel into the given layout, filling it. */
	public void setParentView(FrameLayout parent) {
		parent.addView(this, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** From now on a gesture is checked against this answer. */
	public void setAnswer(String answer) {
		m_drawl.setAnswer(answer);
	}

	/**
	 * From now on a new gesture is taken: it must be drawn twice alike. The argument is the
	 * number of draws already taken for it (0 to start afresh).
	 */
	public void setFirstAnswer(int inputCount) {
		m_drawl.setFirstAnswer(inputCount);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The grid is a centred square; each point sits in the middle of its cell.
		float side = Math.min(w, h);
		// Example: w 900 and h 1200 give side 900, cell 300, left 0 and top 150. Point 5 (index 4)
		// then sits at (450, 600) with radius 90.
		float cell = side / 3;
		float left = (w - side) / 2;
		float top = (h - side) / 2;
		for (GesturePoint point : m_listPoints) {
			int index = point.num - 1;
			point.centerX = left + cell * (index % 3) + cell / 2;
			point.centerY = top + cell * (index / 3) + cell / 2;
			point.radius = cell * 0.3f;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (GesturePoint point : m_listPoints) {
			int color = point.state == POINT_SELECTED ? COLOR_SELECTED
					: point.state == POINT_ERROR ? COLOR_ERROR : COLOR_NORMAL;
			m_paint.setColor(color);
			m_paint.setStyle(Paint.Style.STROKE);
			// Every point gets a ring whose stroke is a tenth of its radius. Selected and error
			// points also get a filled dot a third of the radius wide.
			m_paint.setStrokeWidth(point.radius / 10);
			canvas.drawCircle(point.centerX, point.centerY, point.radius, m_paint);
			if (point.state != POINT_NORMAL) {
				m_paint.setStyle(Paint.Style.FILL);
				canvas.drawCircle(point.centerX, point.centerY, point.radius / 3, m_paint);
			}
		}
	}
}

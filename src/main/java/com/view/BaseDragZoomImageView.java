/*
 * Moves and zooms the picture by rebuilding the image matrix on every move from a copy saved when
 * a finger goes down or up, plus the offset or ratio since then, so steps never add up rounding
 * errors. m_s32Mode, changed only in onTouchEvent, picks between dragging, zooming about the first
 * two fingers' midpoint and nothing. Both constructors set the MATRIX scale type, without which
 * setImageMatrix would not be used for drawing.
 */
package com.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * ImageView whose picture is moved with one finger and zoomed with two, through the image matrix.
 * The zoom stays between MIN_SCALE and MAX_SCALE of the picture's own size.
 */
public class BaseDragZoomImageView extends ImageView {

	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;
	private static final float MIN_SCALE = 0.5f;
	private static final float MAX_SCALE = 5f;
	/**
	 * In pixels; two fingers closer than this neither start nor update a zoom, which keeps the
	 * ratio's divisor away from zero.
	 */
	private static final float MIN_FINGER_DISTANCE = 10f;

	private int m_s32Mode = MODE_NONE;
	private Matrix m_matrix = new Matrix();
	private Matrix m_savedMatrix = new Matrix();
	private PointF m_pointStart = new PointF();
	private PointF m_pointMid = new PointF();
	private float m_fStartDistance = 1f;

	public BaseDragZoomImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public BaseDragZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Starts from what the view shows now, so a new drag goes on from where the last
			// gesture left the picture.
			m_savedMatrix.set(getImageMatrix());
			m_pointStart.set(event.getX(), event.getY());
			m_s32Mode = MODE_DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			m_fStartDistance = distance(event);
			if (m_fStartDistance > MIN_FINGER_DISTANCE) {
				m_savedMatrix.set(getImageMatrix());
				// The pivot is fixed where the two fingers were at touch-down; it does not follow
				// them as they move.
				m_pointMid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				m_s32Mode = MODE_ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (m_s32Mode == MODE_DRAG) {
				m_matrix.set(m_savedMatrix);
				// Example: a finger moved from (100,100) to (130,90) shifts the picture 30 right
				// and 10 up from its place at touch-down.
				m_matrix.postTranslate(event.getX() - m_pointStart.x, event.getY() - m_pointStart.y);
				setImageMatrix(m_matrix);
			} else if (m_s32Mode == MODE_ZOOM && event.getPointerCount() >= 2) {
				float fDistance = distance(event);
				if (fDistance > MIN_FINGER_DISTANCE) {
					float[] values = new float[9];
					m_savedMatrix.getValues(values);
					float fSavedScale = values[Matrix.MSCALE_X];
					// Example: fingers 100 px apart at the start and 300 now give 3; with a saved
					// scale of 2 the upper limit is 5/2 = 2.5, so the picture ends at 5 times its
					// own size.
					float fScale = fDistance / m_fStartDistance;
					// Limits the resulting scale, so the picture can not vanish or grow without end.
					fScale = Math.max(MIN_SCALE / fSavedScale, Math.min(MAX_SCALE / fSavedScale, fScale));
					m_matrix.set(m_savedMatrix);
					m_matrix.postScale(fScale, fScale, m_pointMid.x, m_pointMid.y);
					setImageMatrix(m_matrix);
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the screen goes on dragging from where it is.
			int s32Index = event.getActionIndex() == 0 ? 1 : 0;
			m_savedMatrix.set(getImageMatrix());
			m_pointStart.set(event.getX(s32Index), event.getY(s32Index));
			m_s32Mode = MODE_DRAG;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			m_s32Mode = MODE_NONE;
			break;
		}
		// super.onTouchEvent is never called, so click listeners on this view do not fire.
		return true;
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}

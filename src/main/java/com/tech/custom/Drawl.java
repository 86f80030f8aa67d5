package com.tech.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The gesture drawn by touch over the points of a ContentView: a finger that passes over a point
 * selects it, and the lines join the selected points. Lifting the finger ends the gesture; its
 * password is the numbers of the points in the order they were selected ("1478" for an L).
 */
public class Drawl extends View {
	/** Failed checks in a row after which onUnmatchedExceedBoundary is called. */
	private static final int MAX_UNMATCHED = 5;
	/** How long a failed gesture stays shown in the error colour. */
	private static final int ERROR_SHOW_MS = 800;

	/**
	 * All callbacks run on the thread that delivers the touch events, from inside onTouchEvent or
	 * the delayed error reset.
	 */
	public interface GestureCallBack {
		/** Result of checking a gesture against the answer. */
		void onGestureEvent(boolean matched);

		/** A new gesture: 1 after its first draw (draw it again), 2 when the repeat does not match. */
		void onInputPwd(int what);

		/** A new gesture was drawn twice alike. */
		void onSavePwd(String pwd);

		/** A point was selected. */
		void onBlockSelected(int cId);

		/** MAX_UNMATCHED failed checks in a row. */
		void onUnmatchedExceedBoundary();
	}

	private View m_viewPoints;
	private List<ContentView.GesturePoint> m_listPoints;
	private List<ContentView.GesturePoint> m_listSelected = new ArrayList<ContentView.GesturePoint>();
	private GestureCallBack m_callBack;
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Handler m_handler = new Handler();
	private float m_fTouchX;
	private float m_fTouchY;
	private boolean m_bTouching;
	private boolean m_bShowingError;

	/**
	 * The view starts in verify mode. With a null answer no gesture matches, because equals(null)
	 * is false.
	 */
	private boolean m_bIsVerify = true;
	private String m_strAnswer;
	private String m_strFirstInput;
	private int m_s32InputCount;
	private int m_s32UnmatchedCount;

	/**
	 * listPoints is the ContentView's own list. viewPoints is redrawn along with this view so that
	 * point states show at once.
	 */
	public Drawl(Context context, View viewPoints, List<ContentView.GesturePoint> listPoints, GestureCallBack callBack) {
		super(context);
		m_viewPoints = viewPoints;
		m_listPoints = listPoints;
		m_callBack = callBack;
		m_paint.setStyle(Paint.Style.STROKE);
		m_paint.setStrokeCap(Paint.Cap.ROUND);
		m_paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
	}

	void setAnswer(String answer) {
		m_bIsVerify = true;
		m_strAnswer = answer;
		m_s32UnmatchedCount = 0;
	}

	void setFirstAnswer(int inputCount) {
		m_bIsVerify = false;
		m_strFirstInput = null;
		m_s32InputCount = inputCount;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored while an error is shown. Refusing ACTION_DOWN also means the rest of
		// that touch is never delivered.
		if (m_bShowingError) {
			return false;
		}
		m_fTouchX = event.getX();
		m_fTouchY = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Each new touch clears the previous gesture before selecting anything.
			clearGesture();
			m_bTouching = true;
			selectPointAt(m_fTouchX, m_fTouchY);
			break;
		case MotionEvent.ACTION_MOVE:
			selectPointAt(m_fTouchX, m_fTouchY);
			break;
		case MotionEvent.ACTION_UP:
			m_bTouching = false;
			endGesture();
			break;
		case MotionEvent.ACTION_CANCEL:
			m_bTouching = false;
			clearGesture();
			break;
		}
		refresh();
		return true;
	}

	private void selectPointAt(float x, float y) {
		for (ContentView.GesturePoint point : m_listPoints) {
			// Only unselected points qualify, so each point appears at most once in a gesture. At
			// most one point is added per event.
			if (point.state == ContentView.POINT_NORMAL && point.contains(x, y)) {
				point.state = ContentView.POINT_SELECTED;
				m_listSelected.add(point);
				m_callBack.onBlockSelected(point.num);
				return;
			}
		}
	}

	private void endGesture() {
		// A touch that selected no point ends with no callback at all.
		if (m_listSelected.isEmpty()) {
			return;
		}
		StringBuilder sbPwd = new StringBuilder();
		for (ContentView.GesturePoint point : m_listSelected) {
			sbPwd.append(point.num);
		}
		String strPwd = sbPwd.toString();

		if (m_bIsVerify) {
			boolean bMatched = strPwd.equals(m_strAnswer);
			if (bMatched) {
				m_s32UnmatchedCount = 0;
				clearGesture();
			} else {
				showError();
				// The count resets only on a match or on setAnswer, so failures in a row add up
				// across gestures.
				m_s32UnmatchedCount++;
			}
			m_callBack.onGestureEvent(bMatched);
			if (!bMatched && m_s32UnmatchedCount >= MAX_UNMATCHED) {
				// The count is reset before the callback, so the next five failures in a row
				// trigger it again.
				m_s32UnmatchedCount = 0;
				m_callBack.onUnmatchedExceedBoundary();
			}
		} else if (m_s32InputCount == 0) {
			m_strFirstInput = strPwd;
			m_s32InputCount = 1;
			// The first draw is stored; the next gesture is compared with it.
			clearGesture();
			m_callBack.onInputPwd(1);
		} else if (strPwd.equals(m_strFirstInput)) {
			clearGesture();
			m_callBack.onSavePwd(strPwd);
		} else {
			// The repeat differs: the new gesture is taken again from its first draw.
			m_strFirstInput = null;
			m_s32InputCount = 0;
			showError();
			m_callBack.onInputPwd(2);
		}
	}

	/** Shows the gesture in the error colour for a moment, then clears it. */
	private void showError() {
		for (ContentView.GesturePoint point : m_listSelected) {
			point.state = ContentView.POINT_ERROR;
		}
		m_bShowingError = true;
		// The Handler belongs to the thread that built the view. The reset runs there after
		// ERROR_SHOW_MS (800 ms) and makes touches work again.
		m_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				m_bShowingError = false;
				clearGesture();
				refresh();
			}
		}, ERROR_SHOW_MS);
	}

	private void clearGesture() {
		for (ContentView.GesturePoint point : m_listSelected) {
			point.state = ContentView.POINT_NORMAL;
		}
		m_listSelected.clear();
	}

	private void refresh() {
		invalidate();
		m_viewPoints.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (m_listSelected.isEmpty()) {
			return;
		}
		m_paint.setColor(m_bShowingError ? ContentView.COLOR_ERROR : ContentView.COLOR_SELECTED);
		ContentView.GesturePoint last = m_listSelected.get(0);
		for (int i = 1; i < m_listSelected.size(); i++) {
			ContentView.GesturePoint point = m_listSelected.get(i);
			canvas.drawLine(last.centerX, last.centerY, point.centerX, point.centerY, m_paint);
			last = point;
		}
		// The trailing line to the finger is drawn only while the finger is down.
		if (m_bTouching) {
			canvas.drawLine(last.centerX, last.centerY, m_fTouchX, m_fTouchY, m_paint);
		}
	}
}

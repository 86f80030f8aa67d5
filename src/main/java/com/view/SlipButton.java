/*
 * Draws a sliding on/off switch from three bitmaps and tracks its state from touch. onTouch
 * records the finger's x in m_localNowX, settles m_bIsSelect on release or cancel, then
 * invalidates so onDraw places the thumb. While sliding, the thumb follows the finger; otherwise
 * it snaps to the end matching m_bIsSelect. The change listener is called only from onTouch, while
 * setCheck and setSelect set the state from code.
 */
package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyrevik.R;

public class SlipButton extends View implements View.OnTouchListener {
	/**
	 * One-shot flag set by setCheck; onDraw shows the on position once and then clears it.
	 */
	private boolean m_bIsChecked;
	private boolean m_bIsSlip = false;

	private float m_localDownX;
	private float m_localNowX;
	private Rect m_rectThumbOn, m_rectThumbOff;
	private Bitmap m_bmpOnBg, m_bmpOffBg, m_bmpSlipBg;
	private boolean m_bIsSelect = false;

	private OnChangedListener m_onChangedListener;
	private boolean m_bIsListener = false;

	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SlipButton(Context context) {
		super(context);
		init();
	}

	private void init() {
		m_bmpOnBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.skin_slip_on_bg);
		m_bmpOffBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.skin_slip_off_bg);
		m_bmpSlipBg = BitmapFactory.decodeResource(getResources(),
				R.drawable.skin_slib_thumb_on);
		
		// m_rectThumbOn.left (0) is the thumb position used when not selected, and
		// m_rectThumbOff.left (background width minus thumb width) the one used when selected.
		m_rectThumbOn = new Rect(0, 0, m_bmpSlipBg.getWidth(),
				m_bmpSlipBg.getHeight());
		m_rectThumbOff = new Rect(m_bmpOffBg.getWidth() - m_bmpSlipBg.getWidth(), 0,
				m_bmpOffBg.getWidth(), m_bmpSlipBg.getHeight());

		setOnTouchListener(this);
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float fSlipLeft;
		// While sliding, the background chosen here by which half m_localNowX is in stays visible;
		// the thumb offset computed here is always replaced below.
		if (m_localNowX < (m_bmpOnBg.getWidth() / 2)) {
			if (m_localNowX < (m_bmpSlipBg.getWidth() / 2)) {
				fSlipLeft = 0;
			} else {
				fSlipLeft = m_localNowX - m_bmpSlipBg.getWidth() / 2;
			}
			canvas.drawBitmap(m_bmpOffBg, 0, 0, null);
		} else {
			if (m_localNowX > m_bmpOnBg.getWidth() - m_bmpSlipBg.getWidth() / 2) {
				fSlipLeft = m_bmpOnBg.getWidth() - m_bmpSlipBg.getWidth();
			} else {
				fSlipLeft = m_localNowX - m_bmpSlipBg.getWidth() / 2;
			}
			canvas.drawBitmap(m_bmpOnBg, 0, 0, null);
		}
		// While dragging, centre the thumb on the finger; the clamp below keeps it inside the
		// track.
		if (m_bIsSlip) {
			if (m_localNowX >= m_bmpOnBg.getWidth()) {
				 fSlipLeft = m_bmpOnBg.getWidth() - m_bmpSlipBg.getWidth()/2;
			} else if (m_localNowX < 0) {
				fSlipLeft = 0;
			} else {
				fSlipLeft = m_localNowX - m_bmpSlipBg.getWidth() / 2;
			}
		} else {
			// Not dragging: snap to the end for the current state, repainting the background over
			// the one drawn above.
			boolean btemp = m_bIsSelect;
			if (btemp) {
				fSlipLeft = m_rectThumbOff.left;
				canvas.drawBitmap(m_bmpOnBg, 0, 0, null);
			} else {
				fSlipLeft = m_rectThumbOn.left;
				canvas.drawBitmap(m_bmpOffBg, 0, 0, null);
			}
		}
		if (m_bIsChecked) {
			canvas.drawBitmap(m_bmpOnBg, 0, 0, null);
			fSlipLeft = m_rectThumbOff.left;
			m_bIsChecked = !m_bIsChecked;
		}
		// Clamp to [0, bgWidth - thumbWidth]; e.g. a 100 px track with a 40 px thumb keeps the
		// left edge within 0..60.
		if (fSlipLeft < 0) {
			fSlipLeft = 0;
		} else if (fSlipLeft > m_bmpOnBg.getWidth() - m_bmpSlipBg.getWidth()) {
			fSlipLeft = m_bmpOnBg.getWidth() - m_bmpSlipBg.getWidth();
		}
		canvas.drawBitmap(m_bmpSlipBg, fSlipLeft, 0, null);
	}

	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false leaves a touch that starts right of or below the on bitmap unhandled
			// here, with the state unchanged.
			if (event.getX() > m_bmpOnBg.getWidth()
					|| event.getY() > m_bmpOnBg.getHeight()) {
				return false;
			}
			m_bIsSlip = true;
			m_localDownX = event.getX();
			m_localNowX = m_localDownX;
			break;
		case MotionEvent.ACTION_MOVE:
			m_localNowX = event.getX();
			break;
		case MotionEvent.ACTION_UP:
			m_bIsSlip = false;
			boolean btemp = m_bIsSelect;
			// Release at or past the midpoint selects; e.g. with a 100 px track, x 50 selects and
			// x 49 deselects.
			if (event.getX() >= (m_bmpOnBg.getWidth() / 2)) {
				m_localNowX = m_bmpOnBg.getWidth() - m_bmpSlipBg.getWidth() / 2;
				m_bIsSelect = true;
			} else {
				m_localNowX = m_localNowX - m_bmpSlipBg.getWidth() / 2;
				m_bIsSelect = false;
			}
			// The listener is called only when the state actually changed and a listener has been
			// set.
			if (m_bIsListener && (btemp != m_bIsSelect)) {
				m_onChangedListener.OnChanged(this, m_bIsSelect);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			m_bIsSlip = false;
			btemp = m_bIsSelect;
			// Cancel decides from the last tracked x rather than the event's x, with the same
			// midpoint rule as release.
			if (m_localNowX >= (m_bmpOnBg.getWidth() / 2)) {
				m_localNowX = m_bmpOnBg.getWidth() - m_bmpSlipBg.getWidth() / 2;
				m_bIsSelect = true;
			} else {
				m_localNowX = m_localNowX - m_bmpSlipBg.getWidth() / 2;
				m_bIsSelect = false;
			}
			if (m_bIsListener && (btemp != m_bIsSelect)) {
				m_onChangedListener.OnChanged(this, m_bIsSelect);
			}
			break;
		default:
			break;
		}
		// Every handled event redraws and returns true, so this listener keeps consuming the
		// gesture.
		invalidate();
		return true;
	}

	// 设置监听事件
	public void setOnChangedListener(OnChangedListener listener) {
		m_bIsListener = true;
		m_onChangedListener = listener;
	}

	/**
	 * Unlike setSelect, this also raises the one-shot flag; no listener is called.
	 */
	public void setCheck(boolean check) {
		this.m_bIsChecked = check;
		m_bIsSelect = check;
		invalidate();
	}

	public boolean isSelect() {
		return m_bIsSelect;
	}

	public interface OnChangedListener {
		public void OnChanged(View v, boolean checkState);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);
		int result = specSize;
		// EXACTLY uses the spec size; AT_MOST uses the bitmap width capped by the spec, e.g. a 120
		// px bitmap under AT_MOST 80 gives 80; UNSPECIFIED uses the bitmap width.
		if (specMode != View.MeasureSpec.EXACTLY) {
			result = m_bmpOnBg.getWidth();
			if (specMode == View.MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	private int measureHeight(int measureSpec) {
		int specMode = View.MeasureSpec.getMode(measureSpec);
		int specSize = View.MeasureSpec.getSize(measureSpec);
		int result = specSize;
		if (specMode != View.MeasureSpec.EXACTLY) {
			result = m_bmpOnBg.getHeight();
			if (specMode == View.MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * Sets the state without notifying the listener; the next draw snaps the thumb to match.
	 */
	public void setSelect(boolean m_bIsSelect) {
		this.m_bIsSelect = m_bIsSelect;
		invalidate();
	}
}

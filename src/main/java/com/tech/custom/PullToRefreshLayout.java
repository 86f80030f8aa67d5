package com.tech.custom;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrevik.R;

/**
 * Layout that is pulled down to refresh: dragging down while its content is at the top moves the
 * content down under a header that tells the state. Released far enough, it stays open and calls
 * onRefresh; refreshFinish(0) (success) or any other value (failure) shows the result and closes it.
 */
public class PullToRefreshLayout extends RelativeLayout {
	/**
	 * Flow: INIT becomes RELEASE_TO_REFRESH once pulled past the refresh distance, then REFRESHING
	 * after release. refreshFinish moves it to DONE, and after 1 s it returns to INIT.
	 */
	private static final int STATE_INIT = 0;
	private static final int STATE_RELEASE_TO_REFRESH = 1;
	private static final int STATE_REFRESHING = 2;
	private static final int STATE_DONE = 3;

	private TextView m_tvHeader;
	private int m_s32State = STATE_INIT;
	private float m_fDownY;
	private float m_fPullDistance;
	private int m_s32RefreshDistance;
	private int m_s32TouchSlop;
	private OnRefreshListener m_onRefreshListener;
	private Handler m_handler = new Handler();

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);
	}

	public PullToRefreshLayout(Context context) {
		super(context);
		init(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The refresh distance is 60 dp, which is also the height of the header.
		m_s32RefreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		m_s32TouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		m_tvHeader = new TextView(context);
		m_tvHeader.setGravity(Gravity.CENTER);
		m_tvHeader.setVisibility(View.INVISIBLE);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, m_s32RefreshDistance);
		params.addRule(ALIGN_PARENT_TOP);
		addView(m_tvHeader, params);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		m_onRefreshListener = listener;
	}

	/** Ends a refresh: 0 shows success, anything else failure, then the layout closes. */
	public void refreshFinish(int refreshResult) {
		// A call outside a refresh, such as a second or late one, does nothing.
		if (m_s32State != STATE_REFRESHING) {
			return;
		}
		m_s32State = STATE_DONE;
		m_tvHeader.setText(refreshResult == 0 ? R.string.pull_refresh_succeed : R.string.pull_refresh_fail);
		m_handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				m_s32State = STATE_INIT;
				setPullDistance(0);
			}
		}, 1000);
	}

	/** The content is at its top when it has no child besides the header or cannot scroll up. */
	private boolean isContentAtTop() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// canScrollVertically(-1) is true while a child can still scroll up, meaning it is not
			// at its top.
			if (child != m_tvHeader && child.canScrollVertically(-1)) {
				return false;
			}
		}
		return true;
	}

	private void setPullDistance(float distance) {
		m_fPullDistance = distance;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != m_tvHeader) {
				child.setTranslationY(distance);
			}
		}
		m_tvHeader.setVisibility(distance > 0 ? View.VISIBLE : View.INVISIBLE);
		// At distance 0 the header sits entirely above the layout. At the refresh distance it
		// exactly fills the top gap.
		m_tvHeader.setTranslationY(distance - m_s32RefreshDistance);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_fDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The drag is taken from the children only when it goes down by more than the touch
			// slop, while at the top. Resetting m_fDownY starts the pull from 0, so the content
			// does not jump by the slop.
			if (m_s32State == STATE_INIT && ev.getY() - m_fDownY > m_s32TouchSlop && isContentAtTop()) {
				m_fDownY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			m_fDownY = ev.getY();
			// The layout claims touches that land on it only while idle.
			return m_s32State == STATE_INIT;
		case MotionEvent.ACTION_MOVE:
			if (m_s32State != STATE_INIT && m_s32State != STATE_RELEASE_TO_REFRESH) {
				return false;
			}
			// Half the finger's travel, so the pull feels resisted.
			setPullDistance(Math.max(0, (ev.getY() - m_fDownY) / 2));
			// Moving back below the distance returns to INIT, and releasing then cancels the
			// refresh.
			m_s32State = m_fPullDistance >= m_s32RefreshDistance ? STATE_RELEASE_TO_REFRESH : STATE_INIT;
			m_tvHeader.setText(m_s32State == STATE_RELEASE_TO_REFRESH ? R.string.pull_release_to_refresh
					: R.string.pull_to_refresh);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (m_s32State == STATE_RELEASE_TO_REFRESH) {
				m_s32State = STATE_REFRESHING;
				m_tvHeader.setText(R.string.pull_refreshing);
				// The layout stays open at exactly the refresh distance until refreshFinish is
				// called.
				setPullDistance(m_s32RefreshDistance);
				if (m_onRefreshListener != null) {
					m_onRefreshListener.onRefresh(this);
				}
			} else if (m_s32State == STATE_INIT) {
				// A short pull springs back. While refreshing or showing the result, a release
				// changes nothing.
				setPullDistance(0);
			}
			return true;
		}
		return false;
	}
}

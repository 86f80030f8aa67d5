package com.tech.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrevik.R;

/**
 * ListView with a footer that shows the load state. When the list is scrolled to its end (the
 * footer comes into view) and it is neither loading nor fully loaded, the listener's onLoad asks
 * for the next page. States: 0 initial, 1 loading, 2 page loaded, 3 everything loaded.
 */
public class PullableLoadMoreListView extends ListView implements AbsListView.OnScrollListener {
	public static final int STATE_INIT = 0;
	public static final int STATE_LOADING = 1;
	public static final int STATE_LOADED = 2;
	public static final int STATE_ALL_LOADED = 3;

	private TextView m_tvFooter;
	/**
	 * -1 matches no state, so the first changeState(STATE_INIT) in init is not skipped by the
	 * equality check.
	 */
	private int m_s32State = -1;
	private OnLoadListener m_onLoadListener;

	public interface OnLoadListener {
		void onLoad(PullableLoadMoreListView pullableLoadMoreListView);
	}

	public PullableLoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public PullableLoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PullableLoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		m_tvFooter = new TextView(context);
		int s32Pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		m_tvFooter.setPadding(s32Pad, s32Pad, s32Pad, s32Pad);
		m_tvFooter.setGravity(Gravity.CENTER);
		// Not selectable, so a tap on the footer never reaches the item click listener.
		addFooterView(m_tvFooter, null, false);
		setOnScrollListener(this);
		changeState(STATE_INIT);
	}

	public void setOnLoadListener(OnLoadListener listener) {
		m_onLoadListener = listener;
	}

	public void setLoading() {
		changeState(STATE_LOADING);
	}

	public void finishLoading() {
		changeState(STATE_LOADED);
	}

	public void finishAllLoading() {
		changeState(STATE_ALL_LOADED);
	}

	public void changeState(int state) {
		// Setting the current state again is a no-op, and so is an unknown value (the default
		// case).
		if (state == m_s32State) {
			return;
		}
		switch (state) {
		case STATE_INIT:
		case STATE_LOADED:
			m_tvFooter.setText(R.string.pullable_load_more);
			break;
		case STATE_LOADING:
			m_tvFooter.setText(R.string.pullable_loading);
			break;
		case STATE_ALL_LOADED:
			m_tvFooter.setText(R.string.pullable_load_all);
			break;
		default:
			return;
		}
		m_s32State = state;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer is the last item, so it is in view once the visible range reaches the end.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
				&& m_s32State != STATE_LOADING && m_s32State != STATE_ALL_LOADED && m_onLoadListener != null) {
			m_onLoadListener.onLoad(this);
		}
	}
}

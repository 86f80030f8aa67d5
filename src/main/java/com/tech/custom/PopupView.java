package com.tech.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * Menu panel built from a layout that slides up from the bottom of its container when shown and
 * is hidden again by dismiss(); the listener hears both changes.
 */
public class PopupView extends LinearLayout {
	private View m_view;
	private onStatusListener m_statusListener;

	public interface onStatusListener {
		void onShow();

		void onDismiss();
	}

	public PopupView(Context context, int layoutId) {
		super(context);
		setOrientation(VERTICAL);
		// The layout is inflated against this view but not attached, so its XML layout params
		// apply when it is added.
		m_view = LayoutInflater.from(context).inflate(layoutId, this, false);
		addView(m_view);
		setVisibility(View.GONE);
	}

	/** The view inflated from the layout, to look up its children. */
	public View getView() {
		return m_view;
	}

	public void setOnStatusListener(onStatusListener listener) {
		m_statusListener = listener;
	}

	public boolean isShow() {
		return getVisibility() == View.VISIBLE;
	}

	public void show() {
		// Repeated calls do nothing, so the listener never hears the same change twice.
		if (isShow()) {
			return;
		}
		setVisibility(View.VISIBLE);
		// Y moves from one own height down to 0, so the panel slides up into place over 200 ms.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		animation.setDuration(200);
		startAnimation(animation);
		if (m_statusListener != null) {
			m_statusListener.onShow();
		}
	}

	public void dismiss() {
		if (!isShow()) {
			return;
		}
		// Any slide-in still running is stopped, so hiding takes effect at once, with no
		// slide-out.
		clearAnimation();
		setVisibility(View.GONE);
		if (m_statusListener != null) {
			m_statusListener.onDismiss();
		}
	}
}

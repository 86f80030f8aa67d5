package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Progress of a playback or download. Its position is set by the player only, so it takes no
 * touches.
 */
public class PlaySeekBar extends SeekBar {

	public PlaySeekBar(Context context) {
		super(context);
	}

	public PlaySeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Ignores every touch, so the thumb is never dragged; progress changes only from code.
		return false;
	}
}

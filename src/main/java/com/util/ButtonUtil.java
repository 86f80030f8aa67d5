package com.util;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

/**
 * Button twin of ViewUtil.setViewListener: finds the button, sets its click listener and returns it.
 */
public class ButtonUtil {

	/** 单击设置 */
	public static Button setButtonListener(Activity activity, int buttonId, OnClickListener onClickListener) {
		// Throws ClassCastException if the view is not a Button, and NullPointerException if no
		// view has that id.
		Button button = (Button) activity.findViewById(buttonId);
		button.setOnClickListener(onClickListener);
		return button;
	}

	/** 单击设置 */
	public static Button setButtonListener(View view, int buttonId, OnClickListener onClickListener) {
		// Searches only inside the given view's tree.
		Button button = (Button) view.findViewById(buttonId);
		button.setOnClickListener(onClickListener);
		return button;
	}
}

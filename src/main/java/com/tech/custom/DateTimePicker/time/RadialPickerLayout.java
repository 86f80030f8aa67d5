package com.tech.custom.DateTimePicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * The hour and minute picker shown by TimePickerDialog and handed to its OnTimeSetListener.
 */
public class RadialPickerLayout extends TimePicker {

	/**
	 * This adds nothing to TimePicker; it gives OnTimeSetListener a type of its own.
	 */
	public RadialPickerLayout(Context context) {
		super(context);
	}

	public RadialPickerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

package com.tech.custom.DateTimePicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.HapticFeedbackConstants;
import android.widget.TimePicker;

/**
 * Dialog to pick an hour (0-23) and minute. The time is delivered to the listener by the OK
 * button, or as soon as the minute is changed when closeOnSingleTapMinute is set.
 */
public class TimePickerDialog extends DialogFragment {
	private OnTimeSetListener m_onTimeSetListener;
	private int m_s32Hour;
	private int m_s32Minute;
	private boolean m_bIs24HourMode;
	private boolean m_bVibrate;
	private boolean m_bCloseOnSingleTapMinute;
	private RadialPickerLayout m_timePicker;

	public interface OnTimeSetListener {
		void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
	}

	public static TimePickerDialog newInstance(OnTimeSetListener onTimeSetListener, int hourOfDay, int minute,
			boolean is24HourMode, boolean vibrate) {
		TimePickerDialog dialog = new TimePickerDialog();
		dialog.m_onTimeSetListener = onTimeSetListener;
		dialog.m_s32Hour = hourOfDay;
		dialog.m_s32Minute = minute;
		dialog.m_bIs24HourMode = is24HourMode;
		dialog.m_bVibrate = vibrate;
		return dialog;
	}

	public void setVibrate(boolean vibrate) {
		m_bVibrate = vibrate;
	}

	public void setCloseOnSingleTapMinute(boolean closeOnSingleTapMinute) {
		m_bCloseOnSingleTapMinute = closeOnSingleTapMinute;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Recreated by the system (on rotation, say) the dialog has lost its listener; the screen
		// that showed it takes the time.
		if (m_onTimeSetListener == null && context instanceof OnTimeSetListener) {
			m_onTimeSetListener = (OnTimeSetListener) context;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The time being picked is kept, without replacing the last one delivered.
		int[] time = { m_s32Hour, m_s32Minute };
		if (m_timePicker != null) {
			time[0] = m_timePicker.getCurrentHour();
			time[1] = m_timePicker.getCurrentMinute();
		}
		outState.putIntArray("time", time);
		outState.putBooleanArray("flags", new boolean[] { m_bIs24HourMode, m_bVibrate, m_bCloseOnSingleTapMinute });
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			int[] time = savedInstanceState.getIntArray("time");
			m_s32Hour = time[0];
			m_s32Minute = time[1];
			boolean[] flags = savedInstanceState.getBooleanArray("flags");
			m_bIs24HourMode = flags[0];
			m_bVibrate = flags[1];
			m_bCloseOnSingleTapMinute = flags[2];
		}
		m_timePicker = new RadialPickerLayout(getActivity());
		m_timePicker.setIs24HourView(m_bIs24HourMode);
		m_timePicker.setCurrentHour(m_s32Hour);
		m_timePicker.setCurrentMinute(m_s32Minute);
		m_timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				if (m_bVibrate) {
					view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
				}
				if (m_bCloseOnSingleTapMinute && minute != m_s32Minute) {
					onDone();
					dismiss();
				}
			}
		});
		return new AlertDialog.Builder(getActivity()).setView(m_timePicker)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onDone();
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	/** Keeps the picked time (the dialog reopens on it) and hands it to the listener. */
	private void onDone() {
		m_s32Hour = m_timePicker.getCurrentHour();
		m_s32Minute = m_timePicker.getCurrentMinute();
		if (m_onTimeSetListener != null) {
			m_onTimeSetListener.onTimeSet(m_timePicker, m_s32Hour, m_s32Minute);
		}
	}
}

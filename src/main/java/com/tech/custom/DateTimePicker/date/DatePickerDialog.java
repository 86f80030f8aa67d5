package com.tech.custom.DateTimePicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.HapticFeedbackConstants;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Dialog to pick a date (month counted from 0, as in Calendar). The date is delivered to the
 * listener by the OK button, or by the first tap on a day when closeOnSingleTapDay is set.
 */
public class DatePickerDialog extends DialogFragment {
	private OnDateSetListener m_onDateSetListener;
	private int m_s32Year;
	private int m_s32Month;
	private int m_s32Day;
	private boolean m_bVibrate;
	private boolean m_bCloseOnSingleTapDay;
	private int m_s32MinYear = 1900;
	private int m_s32MaxYear = 2100;
	private DatePicker m_datePicker;

	public interface OnDateSetListener {
		void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day);
	}

	public static DatePickerDialog newInstance(OnDateSetListener onDateSetListener, int year, int month, int day,
			boolean vibrate) {
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.m_onDateSetListener = onDateSetListener;
		dialog.m_s32Year = year;
		dialog.m_s32Month = month;
		dialog.m_s32Day = day;
		dialog.m_bVibrate = vibrate;
		return dialog;
	}

	public void setVibrate(boolean vibrate) {
		m_bVibrate = vibrate;
	}

	public void setCloseOnSingleTapDay(boolean closeOnSingleTapDay) {
		m_bCloseOnSingleTapDay = closeOnSingleTapDay;
	}

	/** Only dates from 1 January of minYear to 31 December of maxYear can be picked. */
	public void setYearRange(int minYear, int maxYear) {
		if (maxYear < minYear) {
			throw new IllegalArgumentException("Year end must be larger than year start");
		}
		m_s32MinYear = minYear;
		m_s32MaxYear = maxYear;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Recreated by the system (on rotation, say) the dialog has lost its listener; the screen
		// that showed it takes the date.
		if (m_onDateSetListener == null && context instanceof OnDateSetListener) {
			m_onDateSetListener = (OnDateSetListener) context;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The date being picked is kept, without replacing the last one delivered.
		int[] date = { m_s32Year, m_s32Month, m_s32Day, m_s32MinYear, m_s32MaxYear };
		if (m_datePicker != null) {
			date[0] = m_datePicker.getYear();
			date[1] = m_datePicker.getMonth();
			date[2] = m_datePicker.getDayOfMonth();
		}
		outState.putIntArray("date", date);
		outState.putBooleanArray("flags", new boolean[] { m_bVibrate, m_bCloseOnSingleTapDay });
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			int[] date = savedInstanceState.getIntArray("date");
			m_s32Year = date[0];
			m_s32Month = date[1];
			m_s32Day = date[2];
			m_s32MinYear = date[3];
			m_s32MaxYear = date[4];
			boolean[] flags = savedInstanceState.getBooleanArray("flags");
			m_bVibrate = flags[0];
			m_bCloseOnSingleTapDay = flags[1];
		}
		m_datePicker = new DatePicker(getActivity());
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(m_s32MinYear, Calendar.JANUARY, 1);
		m_datePicker.setMinDate(calendar.getTimeInMillis());
		calendar.set(m_s32MaxYear, Calendar.DECEMBER, 31);
		m_datePicker.setMaxDate(calendar.getTimeInMillis());
		m_datePicker.init(m_s32Year, m_s32Month, m_s32Day, new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				if (m_bVibrate) {
					view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
				}
				if (m_bCloseOnSingleTapDay) {
					onDone();
					dismiss();
				}
			}
		});
		return new AlertDialog.Builder(getActivity()).setView(m_datePicker)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onDone();
					}
				}).setNegativeButton(android.R.string.cancel, null).create();
	}

	/** Keeps the picked date (the dialog reopens on it) and hands it to the listener. */
	private void onDone() {
		m_s32Year = m_datePicker.getYear();
		m_s32Month = m_datePicker.getMonth();
		m_s32Day = m_datePicker.getDayOfMonth();
		if (m_onDateSetListener != null) {
			m_onDateSetListener.onDateSet(this, m_s32Year, m_s32Month, m_s32Day);
		}
	}
}

package com.util;

import android.view.View;
import android.widget.NumberPicker;

import com.cyrevik.R;

import java.util.Calendar;

/**
 * Drives the wheels (NumberPicker) of a picker dialog: hour and minute (R.id.wheel_hour,
 * R.id.wheel_minute) or year, month and day (R.id.wheel_year, R.id.wheel_month, R.id.wheel_day).
 */
public class WheelUtil {

	private static final int START_YEAR = 2000;
	private static final int END_YEAR = 2100;

	private View m_view;
	private NumberPicker m_npHour;
	private NumberPicker m_npMinute;
	private NumberPicker m_npYear;
	private NumberPicker m_npMonth;
	private NumberPicker m_npDay;
	private int m_s32Hour;
	private int m_s32Minute;

	private static final NumberPicker.Formatter TWO_DIGIT = new NumberPicker.Formatter() {
		@Override
		public String format(int value) {
			return String.format("%02d", value);
		}
	};

	public WheelUtil(View view) {
		m_view = view;
	}

	/** Taken by the next initHourMinute */
	public void setCurrentHour(int hour) {
		m_s32Hour = hour;
	}

	/** Taken by the next initHourMinute */
	public void setCurrentMinute(int minute) {
		m_s32Minute = minute;
	}

	/** 初始化时分 wheels, 0-23 and 0-59 */
	public void initHourMinute() {
		m_npHour = (NumberPicker) m_view.findViewById(R.id.wheel_hour);
		m_npMinute = (NumberPicker) m_view.findViewById(R.id.wheel_minute);
		initWheel(m_npHour, 0, 23, m_s32Hour);
		initWheel(m_npMinute, 0, 59, m_s32Minute);
	}

	/**
	 * The hour and minute getters are valid only after initHourMinute.
	 */
	public int gethours() {
		return m_npHour.getValue();
	}

	public int getmins() {
		return m_npMinute.getValue();
	}

	/**
	 * 初始化年月日 wheels. month is zero-based as in Calendar (0 = January); the day wheel follows
	 * the length of the chosen month.
	 */
	public void initDateTimePicker(int year, int month, int day) {
		m_npYear = (NumberPicker) m_view.findViewById(R.id.wheel_year);
		m_npMonth = (NumberPicker) m_view.findViewById(R.id.wheel_month);
		m_npDay = (NumberPicker) m_view.findViewById(R.id.wheel_day);
		// The range widens to take a year outside 2000 to 2100, so that year is shown and not
		// clamped; e.g. 1995 gives 1995 to 2100.
		initWheel(m_npYear, Math.min(START_YEAR, year), Math.max(END_YEAR, year), year);
		initWheel(m_npMonth, 1, 12, month + 1);
		// The day wheel starts at 31 so any day can be set; updateDays then narrows it to the
		// month.
		initWheel(m_npDay, 1, 31, day);
		updateDays();

		NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		m_npYear.setOnValueChangedListener(listener);
		m_npMonth.setOnValueChangedListener(listener);
	}

	/**
	 * The date getters are valid only after initDateTimePicker.
	 */
	public int getYear() {
		return m_npYear.getValue();
	}

	/** 月, one-based (1 = January) */
	public int getMonth() {
		return m_npMonth.getValue();
	}

	public int getDay() {
		return m_npDay.getValue();
	}

	/** Redraws the wheels once they are laid out, so their values show formatted */
	public void noitfyDiaplay() {
		NumberPicker[] wheels = {m_npHour, m_npMinute, m_npYear, m_npMonth, m_npDay};
		for (NumberPicker wheel : wheels) {
			// Wheels of a picker kind that was never initialised are still null and are skipped.
			if (wheel != null) {
				wheel.setValue(wheel.getValue());
				wheel.invalidate();
			}
		}
	}

	private void initWheel(NumberPicker wheel, int min, int max, int value) {
		wheel.setMinValue(min);
		wheel.setMaxValue(max);
		wheel.setFormatter(TWO_DIGIT);
		// Clamped into the range, e.g. an hour of 25 shows as 23.
		wheel.setValue(Math.max(min, Math.min(max, value)));
		wheel.setWrapSelectorWheel(true);
	}

	/** Limits the day wheel to the days of the chosen month, 28 to 31 */
	private void updateDays() {
		Calendar calendar = Calendar.getInstance();
		// Cleared so no field of the current time is left in; day 1 is valid for every month.
		calendar.clear();
		calendar.set(m_npYear.getValue(), m_npMonth.getValue() - 1, 1);
		int s32MaxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// Lowered before the maximum shrinks, e.g. day 31 turning to February 2024 becomes 29.
		if (m_npDay.getValue() > s32MaxDay) {
			m_npDay.setValue(s32MaxDay);
		}
		m_npDay.setMaxValue(s32MaxDay);
	}
}

package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Picks one of a few values with a "<" and a ">" button around the shown value: a channel number
 * (setChannel) or one of a list of texts (setText). getNum returns the zero-based index.
 */
public class HorizontalNumPicker extends LinearLayout implements View.OnClickListener {

	private Button m_btnPrev;
	private Button m_btnNext;
	private TextView m_tvValue;
	private String[] m_arrayText;
	private int m_s32Count = 1;
	private int m_s32Num = 0;

	public HorizontalNumPicker(Context context) {
		super(context);
		init(context);
	}

	public HorizontalNumPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);

		m_btnPrev = new Button(context);
		m_btnPrev.setText("<");
		m_btnPrev.setOnClickListener(this);
		addView(m_btnPrev, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		m_tvValue = new TextView(context);
		m_tvValue.setGravity(Gravity.CENTER);
		m_tvValue.setMinEms(4);
		addView(m_tvValue, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		m_btnNext = new Button(context);
		m_btnNext.setText(">");
		m_btnNext.setOnClickListener(this);
		addView(m_btnNext, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		showValue();
	}

	/** 通道数, the channels are shown as 1..s32Channel */
	public void setChannel(int s32Channel) {
		// Dropping the texts makes showValue show numbers.
		m_arrayText = null;
		setCount(s32Channel);
	}

	/** 选项文字 */
	public void setText(String[] arrayText) {
		m_arrayText = arrayText;
		setCount(arrayText.length);
	}

	/** 当前选项, zero-based */
	public int getNum() {
		return m_s32Num;
	}

	@Override
	public void onClick(View v) {
		// Steps wrap around: "<" on the first value goes to the last one.
		if (v == m_btnPrev) {
			// Adding m_s32Count before the modulo keeps the result non-negative: with 4 values, 0
			// goes to 3.
			m_s32Num = (m_s32Num + m_s32Count - 1) % m_s32Count;
		} else if (v == m_btnNext) {
			m_s32Num = (m_s32Num + 1) % m_s32Count;
		}
		showValue();
	}

	private void setCount(int s32Count) {
		// At least 1, so the modulo in onClick never divides by zero; a count of 0 or less shows a
		// single value.
		m_s32Count = Math.max(1, s32Count);
		// An index past the new count goes back to the first value.
		if (m_s32Num >= m_s32Count) {
			m_s32Num = 0;
		}
		showValue();
	}

	private void showValue() {
		// Without texts, or past their end, the one-based number is shown: index 0 shows 1.
		if (m_arrayText != null && m_s32Num < m_arrayText.length) {
			m_tvValue.setText(m_arrayText[m_s32Num]);
		} else {
			m_tvValue.setText(String.valueOf(m_s32Num + 1));
		}
	}
}

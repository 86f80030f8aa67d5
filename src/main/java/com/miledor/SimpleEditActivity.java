/*
 * Single-field text editor set up from intent extras: title, starting text, hint, input type,
 * length limits, numeric limits and a validation mode. The right button reads the field, checks it
 * according to INPUT_REG_TYPE, and on success returns POSITION, CONTENT and EDIT_TYPE 1 with
 * RESULT_OK. A failed check shows a toast and keeps the screen open for correction. The back
 * button closes the screen without setting a result.
 */
package com.miledor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.MaBaseActivity;
import com.cyrevik.R;
import com.util.StringUtil;

import org.apache.http.conn.util.InetAddressUtils;

public class SimpleEditActivity extends MaBaseActivity
{
	private String	m_tile;
	private String	m_content;
	private String	m_hint;
	private EditText m_edt;
	private int		m_position;
	private int		m_txtInputType;
	private int		m_txtInputMaxLen;
	private int		m_txtInputMinLen;
	private int		m_maxNum;
	private int		m_minNum;
	/**
	 * Validation mode: 1 IPv4 address, 2 length between the min and max limits, 3 length exactly
	 * the max, 4 numeric value in range; any other value accepts input unchecked.
	 */
	private int		m_inputRegType;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_edit);
		Intent intent = getIntent();
		m_tile = intent.getStringExtra("TITLE");
		m_position = intent.getIntExtra("POSITION", 0);
		m_txtInputType = intent.getIntExtra("INPUTTYPE", 0);
		m_content = intent.getStringExtra("TXTCONTENT");
		m_hint = intent.getStringExtra("HINT");
		m_txtInputMaxLen = intent.getIntExtra("INPUT_MAX_LEN", 0);
		m_txtInputMinLen = intent.getIntExtra("INPUT_MIN_LEN", 0);
		
		m_maxNum = intent.getIntExtra("NUM_MAX", 0);
		m_minNum = intent.getIntExtra("NUM_MIN", 0);
		
		m_inputRegType = intent.getIntExtra("INPUT_REG_TYPE", 0);

		((TextView) findViewById(R.id.tv_title)).setText(m_tile);

		m_edt = (EditText) findViewById(R.id.edt_content);

		// The length filter is only installed together with a nonzero input type, so INPUT_MAX_LEN
		// alone does not limit typing.
		if (m_txtInputType != 0)
		{
			m_edt.setInputType(m_txtInputType);
			if (m_txtInputMaxLen > 0)
				m_edt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(m_txtInputMaxLen) });
		}

		// The hint is shown only when the starting text is the empty string and the hint itself is
		// non-empty.
		if (m_content != null && m_hint != null && m_content.equals("") && !m_hint.equals(""))
		{
			m_edt.setHint(m_hint);
		}

		m_edt.setText(m_content);

		Button btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				((EditText) findViewById(R.id.edt_content)).setFocusable(true);
				((EditText) findViewById(R.id.edt_content)).setFocusableInTouchMode(true);
				((EditText) findViewById(R.id.edt_content)).requestFocus();
				((EditText) findViewById(R.id.edt_content)).requestFocusFromTouch();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 得到InputMethodManager的实例

				// Hides the soft keyboard before validating, so a failure toast is not covered by
				// it.
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				m_content = ((EditText) findViewById(R.id.edt_content)).getText().toString();

				((EditText) findViewById(R.id.edt_content)).clearFocus();

				if (m_inputRegType == 1)
				{
					if (!InetAddressUtils.isIPv4Address(m_content))
					{
						Toast.makeText(SimpleEditActivity.this, getString(R.string.all_set_format_err), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				else if (m_inputRegType == 2)
				{
					// An empty field passes in mode 2, so the value can be cleared.
					if (m_content.length() != 0 && !StringUtil.isRegNumLen(m_content, m_txtInputMinLen, m_txtInputMaxLen))
					{
						Toast.makeText(SimpleEditActivity.this, getString(R.string.all_set_format_err), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				else if (m_inputRegType == 3)
				{
					// Mode 3 demands an exact length: with INPUT_MAX_LEN 6, both bounds become 6.
					m_txtInputMinLen = m_txtInputMaxLen;
					if(!StringUtil.isRegNumLen(m_content, m_txtInputMinLen, m_txtInputMaxLen))
					{
						Toast.makeText(SimpleEditActivity.this, getString(R.string.all_set_format_err), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				else if (m_inputRegType == 4)
				{
					if(!StringUtil.isRegNumVal(m_content, m_minNum, m_maxNum))
					{
						// The toast shows the allowed range, e.g. " 0~99" after the message for
						// limits 0 and 99.
						Toast.makeText(SimpleEditActivity.this, getString(R.string.all_number_range_err) + " " + m_minNum + "~" + m_maxNum, Toast.LENGTH_SHORT).show();
						return;
					}
				}

				Intent intent = new Intent();
				intent.putExtra("POSITION", m_position);
				intent.putExtra("CONTENT", m_content);
				// EDIT_TYPE 1 marks the result as coming from this text editor.
				intent.putExtra("EDIT_TYPE", 1);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Without setResult the caller gets RESULT_CANCELED and no data.
				finish();
			}
		});
	}
}

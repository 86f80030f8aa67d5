/*
 * Lets the user edit one setting value and return it to the calling screen. The value comes from
 * the "PARA" extra as "type[,limits]|value". onCreate splits that string and showPara sets up the
 * screen for the type: an EditText with an input type, a length filter or byte-limit tip, or four
 * checkboxes for BIT. setTextChangedListener keeps mIsReachMaxStrLen current as the text changes.
 * The confirm button reads that flag, checks the format for the type and returns the original type
 * header joined by "|" to the new value, together with POSITION. A scan result received in
 * onActivityResult replaces the text.
 */
package com.miledor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.activity.MaCaptureActivity;
import com.cyrevik.R;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.util.ButtonUtil;
import com.util.StringUtil;
import com.util.ViewUtil;

import java.io.UnsupportedEncodingException;

/**
*模块名： 系统功能设置模块
*功能描述：设置基本的字节输入框
*/
public class SettingEditParaActivity extends MaBaseActivity {
	
	//输入参数
	private String[] m_arrayPara;			//m_arrayPara[0] = 类型信息   m_arrayPara[1] = 参数
	/**
	 * Set from the first comma field of the header in showPara, and read again in onClick to pick
	 * the validation branch.
	 */
	private String m_strType;				//类型

	private LinearLayout m_layoutTips;		//提示展示控件布局
	private LinearLayout m_layoutArea;		//防区展示控件布局
	private EditText m_etPara;				//类型:  IPA、 PWD 、NUM 、 S32、STR、GBA、UTF、 MAC
	private CheckBox m_cbArea1;
	private CheckBox m_cbArea2;
	private CheckBox m_cbArea3;
	private CheckBox m_cbArea4;
	private TextView m_tvTips;
	/**
	 * Taken from the "POSITION" extra, default 0, and sent back unchanged in the OK result so the
	 * caller can match it to its item.
	 */
	private int m_s32Position;				//输入子项对应的位置
	/**
	 * Set only when an S32 header has exactly three fields; otherwise stays at its default 0.
	 */
	private int m_minNum;				//最小值     类型 S32
	private int m_maxNum;				//最大值     类型 S32
	/**
	 * Byte limit read by the TextWatcher; 0 or less turns the check off in isStrLengthReachMax.
	 */
	private int m_maxStrByteLen;		//最大字节数
	private int m_minNumLen;			//最小输入数字长度     类型 NUM
	private int m_maxNumLen;			//最大输入数字长度     类型 NUM

	/**
	 * Recomputed after each text change; while true, confirm shows a toast and keeps the screen
	 * open.
	 */
	private boolean mIsReachMaxStrLen;		//标志文本是否已达最大字符串

	/**
	 * The BIT string is read left to right as areas 4, 3, 2, 1, so "1001" checks area 4 and area
	 * 1.
	 */
	private final int AREA_4_INDEX = 0;				//防区4 array [] 下标
	private final int AREA_3_INDEX = 1;				//防区3 array [] 下标
	private final int AREA_2_INDEX = 2;				//防区2 array [] 下标
	private final int AREA_1_INDEX = 3;				//防区1 array [] 下标
	private final char CHAR_UNSELECTED_AREA = '0';	//未选择防区char
	private final char CHAR_SELECTED_AREA = '1';	//选择防区char
	private final String STRING_SELECTED_AREA = "1";//选择防区String

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_edit);

		//获取控件
		m_layoutTips = (LinearLayout)findViewById(R.id.layout_tips);
		m_layoutArea = (LinearLayout)findViewById(R.id.layout_area);
		m_tvTips = (TextView)findViewById(R.id.tv_tips);
		m_cbArea1 = (CheckBox) findViewById(R.id.cb_area1);
		m_cbArea2 = (CheckBox) findViewById(R.id.cb_area2);
		m_cbArea3 = (CheckBox) findViewById(R.id.cb_area3);
		m_cbArea4 = (CheckBox) findViewById(R.id.cb_area4);

		ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);
		// The scan button is made visible only when the "TYPE" extra is present and not -1.
		Button btnCode = ButtonUtil.setButtonListener(this, R.id.btn_scan_code, m_onClickListener);
		m_etPara = (EditText)findViewById(R.id.edt_content);
		TextView tvTitle = (TextView)findViewById(R.id.tv_title);

		Intent intent = getIntent();
		m_s32Position = intent.getIntExtra("POSITION", 0);
		tvTitle.setText(intent.getStringExtra("TITLE"));
		String strList = intent.getStringExtra("PARA");

		if (intent.getIntExtra("TYPE", -1) != (-1)) {
			btnCode.setVisibility(View.VISIBLE);
		}

		String strEditable = intent.getStringExtra("EDITABLE");
		// With "DISABLE" the field is read-only and btn_right gets neither a listener nor VISIBLE
		// here, so no value can be confirmed from this screen.
		if (strEditable != null && strEditable.equals("DISABLE")) {
			m_etPara.setEnabled(false);
		} else {
			View btnRight = ViewUtil.setViewListener(this, R.id.btn_right, m_onClickListener);
			btnRight.setVisibility(View.VISIBLE);
		}

		m_arrayPara = new String[2];
		// Example: "S32,1,100|50" gives header "S32,1,100" and value "50". "S32,1,100|" gives
		// length 1 because split drops the trailing empty string, so the value becomes "". Any
		// parts after the second "|" are ignored.
		String[] strAry = strList.split("\\|");      //格式：类型,长度|参数
		if(strAry.length == 1) {
			m_arrayPara[0] = strAry[0];
			m_arrayPara[1] = "";
		} else {
			m_arrayPara[0] = strAry[0];
			m_arrayPara[1] = strAry[1];
		}

		showPara();
	}

	private void showPara() {
		if (m_arrayPara.length != 2) {
			return;
		}

		// strInfo[0] is the type; the remaining fields are limits whose meaning depends on the
		// type. For one-field types a missing limit field makes the checks below return early.
		String[] strInfo = m_arrayPara[0].split(",");
		// Any type that matches no branch below falls to the final else and is shown as plain text
		// with no limits.
		m_strType = strInfo[0];
		LogUtil.d("m_strType = " + m_strType);

		if(m_strType.equals("MAC")) {
			m_etPara.setText(m_arrayPara[1]);

			if(strInfo.length < 2) {
				return;
			}

			// A limit that is not a number leaves length at 0, so the tip shows 0 and the byte
			// check is off.
			int length = 0;
			try {
				length = Integer.parseInt(strInfo[1]);
			} catch (NumberFormatException e) {
			}

			// MAC bytes are counted in UTF-8. The MAC format itself is checked only on confirm.
			setTextChangedListener(length, "utf-8");
		} else if(m_strType.equals("IPA")) {
			m_etPara.setText(m_arrayPara[1]);
			m_etPara.setInputType(InputType.TYPE_CLASS_PHONE);

			if(strInfo.length < 2) {
				return;
			}

			int length = 0;
			try {
				length = Integer.parseInt(strInfo[1]);
			} catch (NumberFormatException e) {
			}

			// IPA uses only a character LengthFilter and no TextWatcher, so mIsReachMaxStrLen
			// stays false for this type.
			if (length > 0) {
				InputFilter[] filters = {new InputFilter.LengthFilter(length)};
				m_etPara.setFilters(filters);
			}
		} else if(m_strType.equals("PWD")) {
			m_etPara.setText(m_arrayPara[1]);
			m_etPara.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

			if(strInfo.length < 2) {
				return;
			}

			int length = 0;
			try {
				length = Integer.parseInt(strInfo[1]);
			} catch (NumberFormatException e) {
			}

			setTextChangedListener(length, "utf-8");
		} else if(m_strType.equals("NUM")) {
			m_etPara.setText(m_arrayPara[1]);
			m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);
			// NUM needs exactly "NUM,min,max". Any other field count leaves both lengths at 0,
			// adds no filter, and confirm then checks against 0 and 0.
			if (strInfo.length == 3) {
				try {
					m_minNumLen = Integer.parseInt(strInfo[1]);
				} catch (NumberFormatException e) {
					m_minNumLen = 0;
				}

				try {
					m_maxNumLen = Integer.parseInt(strInfo[2]);
				} catch (NumberFormatException e) {
					m_maxNumLen = 0;
				}

				// The filter stops typing past max digits, and the watcher applies the same number
				// as a UTF-8 byte limit.
				if(m_maxNumLen > 0) {
					InputFilter[] filters = {new InputFilter.LengthFilter(m_maxNumLen)};
					m_etPara.setFilters(filters);

					//文本输入监听
					setTextChangedListener(m_maxNumLen, "utf-8");
				}
			}
		} else if(m_strType.equals("STR")) {
			m_etPara.setText(m_arrayPara[1]);

			if(strInfo.length < 2) {
				return;
			}

			int length = 0;
			try {
				length = Integer.parseInt(strInfo[1]);
			} catch (NumberFormatException e) {
			}

			setTextChangedListener(length, "utf-8");
		} else if(m_strType.equals("GBA")) {
			// GBA values arrive hex-encoded and are decoded as GB2312 for display. The byte limit
			// below counts in GBK, and confirm re-encodes in GBK.
			String strContent = StringUtil.HexStringToFormatCode(m_arrayPara[1], "GB2312");
			m_etPara.setText(strContent);

			if(strInfo.length < 2) {
				return;
			}

			int length = 0;
			try {
				length = Integer.parseInt(strInfo[1]);
			} catch (NumberFormatException e) {
			}

			setTextChangedListener(length, "GBK");
		}else if(m_strType.equals("UTF")) {
			// UTF values arrive hex-encoded and are decoded as UTF-8. Confirm encodes them back to
			// hex the same way.
			String strContent = StringUtil.HexStringToFormatCode(m_arrayPara[1], "UTF-8");
			m_etPara.setText(strContent);

			if(strInfo.length < 2) {
				return;
			}

			int length = 0;
			try {
				length = Integer.parseInt(strInfo[1]);
			} catch (NumberFormatException e) {
			}

			setTextChangedListener(length, "utf-8");
		} else if(m_strType.equals("S32")){
			m_etPara.setText(m_arrayPara[1]);
			m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);

			// A bound that fails to parse falls back to 0 for min and Integer.MAX_VALUE for max.
			// Without exactly three fields both stay 0.
			if (strInfo.length == 3) {
				try {
					m_minNum = Integer.parseInt(strInfo[1]);
				} catch (NumberFormatException e) {
					m_minNum = 0;
				}

				try {
					m_maxNum = Integer.parseInt(strInfo[2]);
				} catch (NumberFormatException e) {
					m_maxNum = Integer.MAX_VALUE;
				}
			}
		} else if (m_strType.equals("BIT")) {
			// Only the first four characters set checkboxes. A shorter value leaves the remaining
			// boxes as the layout defines them, and any character other than '1' unchecks its box.
			m_etPara.setVisibility(View.GONE);
			m_layoutArea.setVisibility(View.VISIBLE);
			char[] chBit = m_arrayPara[1].toCharArray(); //字符串转换为 char 数组
			for (int i = 0; i < chBit.length; i++) {
				switch (i) {
					case AREA_4_INDEX:
						m_cbArea4.setChecked(STRING_SELECTED_AREA.equals(String.valueOf(chBit[AREA_4_INDEX])));
						break;
					case AREA_3_INDEX:
						m_cbArea3.setChecked(STRING_SELECTED_AREA.equals(String.valueOf(chBit[AREA_3_INDEX])));
						break;
					case AREA_2_INDEX:
						m_cbArea2.setChecked(STRING_SELECTED_AREA.equals(String.valueOf(chBit[AREA_2_INDEX])));
						break;
					case AREA_1_INDEX:
						m_cbArea1.setChecked(STRING_SELECTED_AREA.equals(String.valueOf(chBit[AREA_1_INDEX])));
						break;
					default:
						break;
				}
			}
		} else {
			m_etPara.setText(m_arrayPara[1]);
		}
	}

	/**
	 * Shows the limit tip, stores the byte limit and adds a watcher. Each call adds one more
	 * watcher; showPara calls it at most once.
	 */
	private void setTextChangedListener(final int length ,final String coding) {
		m_layoutTips.setVisibility(View.VISIBLE);
		String title = getString(R.string.setting_edit_input_length_tips);
		// The tip resource is a format string that takes the limit as its single argument.
		m_tvTips.setText(String.format(title, length));

		if (m_etPara == null)
			return;

		m_maxStrByteLen = length;
		//输入监听
		m_etPara.addTextChangedListener(new TextWatcher() {
			private String temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Holds the full text after the change so that afterTextChanged can measure it.
				temp = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(temp)) {
					//判断输入的文本是否为空，输入的字符串是否达到最大字符串
					if (isStrLengthReachMax(temp, m_maxStrByteLen, coding)) {
						// The text is not cut short. The toast repeats on each further edit while
						// the text is still over the limit.
						mIsReachMaxStrLen = true;
						ToastUtil.showToastTips(R.string.all_set_input_reach_max);
					} else {
						mIsReachMaxStrLen = false;
					}
				} else {
					mIsReachMaxStrLen = false;
				}
			}
		});
	}

	/**
	 * Encodes the text with the given charset and returns true only when the byte count is
	 * strictly greater than the limit. Example: "中文" is 6 bytes in UTF-8, so a limit of 5 gives
	 * true; in GBK it is 4 bytes, so it gives false. An unknown charset, a null string or a limit
	 * of 0 or less gives false.
	 */
	private boolean isStrLengthReachMax(String str,int maxStrByteLen,String coding) {
		boolean isReachMax = false;  //标志是否达到最大字符串
		if (str != null) {
			if (0 < maxStrByteLen) {
				int curStrByteCount = 0;  //存储当前文本字符串的字节长度
				try {
					curStrByteCount = str.getBytes(coding).length;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					return isReachMax;
				}

				if (curStrByteCount > maxStrByteLen) {
					isReachMax = true;
				}
			}
		}

		return isReachMax;
	}

	public final OnClickListener m_onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();

			switch (v.getId()) {
				case R.id.btn_right:
					// Focus is moved to the field and the soft keyboard is hidden before the text
					// is read.
					m_etPara.setFocusable(true);
					m_etPara.setFocusableInTouchMode(true);
					m_etPara.requestFocus();
					m_etPara.requestFocusFromTouch();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					//隐藏软键盘
					imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

					// Leading and trailing spaces are trimmed before validation, and the trimmed
					// text is what gets returned.
					String strContent = m_etPara.getText().toString().trim();

					if (!mIsReachMaxStrLen) {
						if (m_strType.equals("IPA")) {
							//判断是否是IP地址格式
							if (!StringUtil.isIp(strContent)) {
								ToastUtil.showToastTips(R.string.all_set_format_err);
								return;
							}

							intent.putExtra("PARA", m_arrayPara[0] + "|" + strContent);
						}else if (m_strType.equals("MAC")) {
							//判断MAC格式
							if (!StringUtil.isMac(strContent)) {
								ToastUtil.showToastTips(R.string.all_set_format_err);
								return;
							}

							intent.putExtra("PARA", m_arrayPara[0] + "|" + strContent);
						}else if (m_strType.equals("PWD")) {
							intent.putExtra("PARA", m_arrayPara[0] + "|" + strContent);
						} else if (m_strType.equals("NUM")) {
							// An empty NUM skips the length check and is returned as an empty
							// value.
							if ((strContent != null)&&(!strContent.equals(""))) {
								if (!StringUtil.isRegNumLen(strContent, m_minNumLen, m_maxNumLen)) {
									ToastUtil.showToastTips(R.string.all_set_format_err);
									return;
								}
							}
							intent.putExtra("PARA", m_arrayPara[0] + "|" + strContent);
						} else if (m_strType.equals("STR")) {
							intent.putExtra("PARA", m_arrayPara[0] + "|" + strContent);
							// PARA_SAVE carries the character count, not the byte count. For
							// example, "ab" gives "STR,2|ab".
							intent.putExtra("PARA_SAVE", "STR," + strContent.length() + "|" + strContent);
						} else if (m_strType.equals("GBA")) {
							// The text is hex-encoded in GBK so the returned value matches the hex
							// form that was decoded for display.
							strContent = StringUtil.toCodeFormatHexStr(strContent, "GBK");
							intent.putExtra("PARA", m_arrayPara[0] + "|" + strContent);
						} else if (m_strType.equals("UTF")) {
							strContent = StringUtil.toCodeFormatHexStr(strContent, "UTF-8");
							intent.putExtra("PARA", m_arrayPara[0] + "|" + strContent);
						} else if (m_strType.equals("S32")) {
							// An empty S32 value skips the range check and is returned as-is.
							if (!strContent.equals("")) {
								if (!StringUtil.isRegNumVal(strContent, m_minNum, m_maxNum)) {
									ToastUtil.showToastTips(R.string.all_set_format_err);
									return;
								}
							}
							intent.putExtra("PARA", m_arrayPara[0] + "|" + strContent);
						} else if (m_strType.equals("BIT")) {
							//二进制
							char[] chReturn = new char[4];
							for (int i = 0; i < chReturn.length; i++) {
								switch (i) {
									case AREA_4_INDEX:
										chReturn[AREA_4_INDEX] = m_cbArea4.isChecked() ? CHAR_SELECTED_AREA : CHAR_UNSELECTED_AREA;
										break;
									case AREA_3_INDEX:
										chReturn[AREA_3_INDEX] = m_cbArea3.isChecked() ? CHAR_SELECTED_AREA : CHAR_UNSELECTED_AREA;
										break;
									case AREA_2_INDEX:
										chReturn[AREA_2_INDEX] = m_cbArea2.isChecked() ? CHAR_SELECTED_AREA : CHAR_UNSELECTED_AREA;
										break;
									case AREA_1_INDEX:
										chReturn[AREA_1_INDEX] = m_cbArea1.isChecked() ? CHAR_SELECTED_AREA : CHAR_UNSELECTED_AREA;
										break;
								}
							}
							intent.putExtra("PARA", m_arrayPara[0] + "|" + String.valueOf(chReturn));
						} else {
							intent.putExtra("PARA", m_arrayPara[0] + "|" + strContent);
						}
					} else {
						ToastUtil.showToastTips(R.string.all_set_input_reach_max);
						return;
					}

					// Added on every successful confirm path. Each validation failure returns
					// earlier without setting a result.
					intent.putExtra("POSITION", m_s32Position);
					setResult(RESULT_OK, intent);
					finish();
					break;

				case R.id.btn_back:
					// Cancel returns an empty intent and no value.
					setResult(RESULT_CANCELED, intent);
					finish();
					break;

				case R.id.btn_scan_code:
					Intent i = new Intent(SettingEditParaActivity.this, MaCaptureActivity.class);
					i.putExtra(MaCaptureActivity.ACTIVITY_CLASS, MaCaptureActivity.ACTIVITY_ADD_PERIPHERAL_DEVICE);	//传递ActivityClass类型到扫码界面
					// The button id serves as the request code. onActivityResult does not check
					// it, so any OK result updates the text.
					startActivityForResult(i, R.id.btn_scan_code);
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					break;

				default:
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if(resultCode == RESULT_OK) {
			// setText fires the TextWatcher, if one is set, so the limit flag is recomputed for
			// the scanned ID.
			m_etPara.setText(data.getStringExtra("WlId"));
		}
	}
}

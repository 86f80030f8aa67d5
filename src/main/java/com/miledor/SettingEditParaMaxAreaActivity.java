/*
 * Edits one configuration value and a four-area selection, then returns both to the caller as
 * activity results. onCreate reads the PARA extra, which is a header and a value joined by '|'.
 * The header starts with a type code and may carry comma-separated limits. showPara uses that type
 * to set the input mode, length filters, numeric bounds or a byte-length watcher, and showArea
 * ticks four check boxes from the AREA string. The watcher and the save handler share
 * mIsReachMaxStrLen, so an over-long string blocks saving. On save the original header is kept,
 * the value is checked per type, and getArea packs the boxes back into a four-character mask.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.activity.MaBaseActivity;
import com.activity.MaCaptureActivity;
import com.cyrevik.R;
import com.tech.util.ToastUtil;
import com.util.ButtonUtil;
import com.util.StringUtil;
import com.util.ViewUtil;

import java.io.UnsupportedEncodingException;

/**
 * 编辑配置参数
 */
public class SettingEditParaMaxAreaActivity extends MaBaseActivity {
    private EditText m_etPara;			// 编辑框
    /**
     * Slot 0 holds the header before the first '|' (the type code and its limits) and slot 1 holds
     * the value after it. The header is returned unchanged on save.
     */
    private String []m_arrayPara;       // 配置参数

    /**
     * Bounds for S32 values. They are set only from a header with exactly three comma parts, and
     * the save handler passes them to StringUtil.isRegNumVal.
     */
    private int m_minNum;				// 数字类最小值
    private int m_maxNum;				// 数字类最大值

    /**
     * Length bounds for NUM values, also read only from a three-part header. With any other header
     * they stay 0.
     */
    private int m_minNumLen;            // 数字类最小长度
    private int m_maxNumLen;            // 数字类最大长度
    /**
     * Set by setTextChangedListener and read by its watcher on every edit. A value of 0 or less
     * disables the check.
     */
    private int m_maxStrByteLen;        // 字符串最大长度（字节）

    /**
     * Type code from the header: MAC, IPA, PWD, NUM, STR, GBA, UTF or S32. Any other code is shown
     * and saved without checks.
     */
    private String m_strType;			// 数据类型

    private CheckBox m_cbArea1;
    private CheckBox m_cbArea2;
    private CheckBox m_cbArea3;
    private CheckBox m_cbArea4;

    private LinearLayout m_layoutTips;
    private TextView m_tvTips;

    private String mStrEditable;                    // 输入框状态，默认可编辑，DISABLE不可编辑
    /**
     * Written by the text watcher and checked first on save. While it is true, the save is refused
     * with a toast.
     */
    private boolean mIsReachMaxStrLen;              // 是否到达字符串最大长度

    /**
     * The AREA string runs from area 4 down to area 1, so index 0 maps to m_cbArea4 and index 3 to
     * m_cbArea1. showArea and getArea both rely on this order.
     */
    private final int AREA_4_INDEX        = 0;
    private final int AREA_3_INDEX        = 1;
    private final int AREA_2_INDEX        = 2;
    private final int AREA_1_INDEX        = 3;
    /**
     * Only '1' marks a selected area, and getArea writes '0' for every unticked box.
     */
    private final char CHAR_UNSELECTED_AREA = '0';
    private final char CHAR_SELECTED_AREA = '1';
    private final String STRING_SELECTED_AREA = "1";

    /**
     * Reads the extras TITLE, PARA, AREA, TYPE and EDITABLE. The views must be looked up before
     * showPara and showArea run, because both write into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_max_area_edit);

        m_layoutTips = (LinearLayout) findViewById(R.id.layout_tips);
        m_tvTips = (TextView) findViewById(R.id.tv_tips);
        ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);
        Button btnAction = ButtonUtil.setButtonListener(this, R.id.btn_scan_code, m_onClickListener);

        m_etPara = (EditText) findViewById(R.id.edt_content);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        m_cbArea1 = (CheckBox) findViewById(R.id.cb_area1);
        m_cbArea2 = (CheckBox) findViewById(R.id.cb_area2);
        m_cbArea3 = (CheckBox) findViewById(R.id.cb_area3);
        m_cbArea4 = (CheckBox) findViewById(R.id.cb_area4);

        Intent intent = getIntent();
        tvTitle.setText(intent.getStringExtra("TITLE"));
        String strPara = intent.getStringExtra("PARA");
        String strArea = intent.getStringExtra("AREA");
        // 显示二维码扫描
        if (intent.getIntExtra("TYPE", -1) != -1) {
            // Any TYPE extra, whatever its value, shows the scan button. Only a missing extra,
            // read as the default -1, leaves it as laid out.
            btnAction.setVisibility(View.VISIBLE);
        }
        // 该输入框是否显示编辑状态
        mStrEditable = intent.getStringExtra("EDITABLE");
        // Only the exact string DISABLE locks the field. In that case the save button is not made
        // visible here, while back still works.
        if (mStrEditable != null && mStrEditable.equals("DISABLE")) {
            m_etPara.setEnabled(false);
        } else {
            ViewUtil.setViewListener(this, R.id.btn_right, m_onClickListener).setVisibility(View.VISIBLE);
        }
        // Starts false. showPara sets the initial text before it attaches the watcher, so the byte
        // limit is checked only once the user edits.
        mIsReachMaxStrLen = false;

        m_arrayPara = new String[2];
        // String.split drops trailing empty parts, so "STR,10|" yields one part and the value
        // becomes "". A value that itself contains '|' is cut at the next '|'.
        String strPar [] = strPara.split("\\|");
        if (strPar.length == 1) {
            m_arrayPara[0] = strPar[0];
            m_arrayPara[1] = "";
        } else {
            m_arrayPara[0] = strPar[0];
            m_arrayPara[1] = strPar[1];
        }

        // showPara also sets m_strType, which the save handler depends on.
        showPara();
        showArea(strArea);
    }

    /**
     * 显示防区
     * @param strArea 防区
     */
    private void showArea(String strArea) {
        // An AREA string that is not exactly four characters leaves every box in its layout state.
        // For example, "1001" ticks areas 4 and 1 and clears areas 3 and 2.
        if (strArea.length() != 4) {
            return;
        }
        char[] areaArray = strArea.toCharArray();
        // Each index is handled once by the switch, so the loop sets the four boxes in turn. Any
        // character other than '1' unticks its box.
        for (int i = 0; i < areaArray.length; i++) {
            switch (i) {
                case AREA_4_INDEX:
                    m_cbArea4.setChecked(STRING_SELECTED_AREA.equals(String.valueOf(areaArray[AREA_4_INDEX])));
                    break;
                case AREA_3_INDEX:
                    m_cbArea3.setChecked(STRING_SELECTED_AREA.equals(String.valueOf(areaArray[AREA_3_INDEX])));
                    break;
                case AREA_2_INDEX:
                    m_cbArea2.setChecked(STRING_SELECTED_AREA.equals(String.valueOf(areaArray[AREA_2_INDEX])));
                    break;
                case AREA_1_INDEX:
                    m_cbArea1.setChecked(STRING_SELECTED_AREA.equals(String.valueOf(areaArray[AREA_1_INDEX])));
                    break;
            }
        }
    }

    /**
     * 页面显示
     */
    private void showPara() {
        if (m_arrayPara.length != 2) {
            return;
        }
        // The header splits on commas into the type and its limits. For example, "NUM,1,6" gives
        // type NUM with lengths 1 to 6, and "STR,32" gives type STR with a 32-byte limit.
        String temp[] = m_arrayPara[0].split(",");
        m_strType = temp[0];

        // MAC keeps the default input type. Its limit goes to the byte watcher, not to a
        // LengthFilter.
        if (m_strType.equals("MAC")) {//MAC地址
            m_etPara.setText(m_arrayPara[1]);
            // A header with no comma carries no limit, so the check is skipped.
            if (temp.length > 1) {
                int nLen = 0;
                try {
                    nLen = Integer.parseInt(temp[1]);
                } catch (NumberFormatException e) {
                    // A non-numeric limit becomes 0. The tip text then shows 0, but
                    // isStrLengthReachMax always returns false for it, so no limit applies.
                    nLen = 0;
                }
                setTextChangedListener(nLen);
            }
        } else if (m_strType.equals("IPA")) {//IP数据
            m_etPara.setText(m_arrayPara[1]);
            // IPA uses the phone keypad and a LengthFilter counted in characters, so typing simply
            // stops at the limit and never raises the flag. A limit of 0 or less adds no filter.
            m_etPara.setInputType(InputType.TYPE_CLASS_PHONE);
            if (temp.length > 1) {
                int nLen = 0;
                try {
                    nLen = Integer.parseInt(temp[1]);
                } catch (NumberFormatException e) {
                    nLen = 0;
                }
                if (nLen > 0) {
                    m_etPara.setFilters(new InputFilter[] { new InputFilter.LengthFilter(nLen) });
                }
            }
        } else if (m_strType.equals("PWD")) {//密码类
            m_etPara.setText(m_arrayPara[1]);
            // PWD masks the text. Its limit is checked in UTF-8 bytes by the watcher, the same as
            // for STR.
            m_etPara.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            if (temp.length > 1) {
                int nLen = 0;
                try {
                    nLen = Integer.parseInt(temp[1]);
                } catch (NumberFormatException e) {
                    nLen = 0;
                }
                setTextChangedListener(nLen);
            }
        } else if (m_strType.equals("NUM")) {//数字类
            m_etPara.setText(m_arrayPara[1]);
            m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);
            // NUM needs exactly three header parts. With any other count both length fields stay 0
            // and no filter is set.
            if (temp.length == 3) {
                try {
                    m_minNumLen = Integer.parseInt(temp[1]);
                } catch (NumberFormatException e) {
                    m_minNumLen = 0;
                }
                try {
                    m_maxNumLen = Integer.parseInt(temp[2]);
                } catch (NumberFormatException e) {
                    m_maxNumLen = 0;
                }
                if (m_maxNumLen > 0) {
                    // The filter caps the digits typed at the maximum length; the minimum is
                    // enforced only on save.
                    m_etPara.setFilters(new InputFilter[] { new InputFilter.LengthFilter(m_maxNumLen) });
                }
            }
        } else if (m_strType.equals("STR")) {//字符串类
            m_etPara.setText(m_arrayPara[1]);
            if (temp.length > 1) {
                int nLen = 0;
                try {
                    nLen = Integer.parseInt(temp[1]);
                } catch (NumberFormatException e) {
                    nLen = 0;
                }
                setTextChangedListener(nLen);
            }
        } else if (m_strType.equals("GBA")) {//GB编码字符串
            // The stored value is converted with StringUtil.HexStringToFormatCode using GB2312
            // before display. On save it is converted back using GBK.
            String showStr = StringUtil.HexStringToFormatCode(m_arrayPara[1], "GB2312");
            m_etPara.setText(showStr);
            if (temp.length > 1) {
                int nLen = 0;
                try {
                    nLen = Integer.parseInt(temp[1]);
                } catch (NumberFormatException e) {
                    nLen = 0;
                }
                setTextChangedListener(nLen);
            }
        } else if (m_strType.equals("UTF")) {//UTF-8编码字符串
            // Same flow as GBA but with UTF-8 for both display and save. The watcher counts UTF-8
            // bytes for every type.
            String showStr = StringUtil.HexStringToFormatCode(m_arrayPara[1], "UTF-8");
            m_etPara.setText(showStr);
            if (temp.length > 1) {
                int nLen = 0;
                try {
                    nLen = Integer.parseInt(temp[1]);
                } catch (NumberFormatException e) {
                    nLen = 0;
                }
                setTextChangedListener(nLen);
            }
        } else if (m_strType.equals("S32")) {//数字类
            m_etPara.setText(m_arrayPara[1]);
            m_etPara.setInputType(InputType.TYPE_CLASS_NUMBER);
            // S32 reads value bounds, not lengths: "S32,0,255" gives m_minNum 0 and m_maxNum 255.
            // An unparsable minimum becomes 0, an unparsable maximum becomes Integer.MAX_VALUE,
            // and no length filter is set.
            if (temp.length == 3) {
                try {
                    m_minNum = Integer.parseInt(temp[1]);
                } catch (NumberFormatException e) {
                    m_minNum = 0;
                }
                try {
                    m_maxNum = Integer.parseInt(temp[2]);
                } catch (NumberFormatException e) {
                    m_maxNum = Integer.MAX_VALUE;
                }
            }
        } else {
            // Unknown type codes show the value unchanged with no input restrictions.
            m_etPara.setText(m_arrayPara[1]);
        }
    }

    /**
     * 获取防区
     * @return 防区四位数
     */
    private String getArea() {
        // Packs the boxes in the same order showArea reads them. For example, with areas 1 and 2
        // ticked the result is "0011".
        char[] areaArray = new char[4];
        for (int i = 0; i < areaArray.length; i++) {
            switch (i) {
                case AREA_4_INDEX:
                    areaArray[AREA_4_INDEX] = m_cbArea4.isChecked() ? CHAR_SELECTED_AREA : CHAR_UNSELECTED_AREA;
                    break;
                case AREA_3_INDEX:
                    areaArray[AREA_3_INDEX] = m_cbArea3.isChecked() ? CHAR_SELECTED_AREA : CHAR_UNSELECTED_AREA;
                    break;
                case AREA_2_INDEX:
                    areaArray[AREA_2_INDEX] = m_cbArea2.isChecked() ? CHAR_SELECTED_AREA : CHAR_UNSELECTED_AREA;
                    break;
                case AREA_1_INDEX:
                    areaArray[AREA_1_INDEX] = m_cbArea1.isChecked() ? CHAR_SELECTED_AREA : CHAR_UNSELECTED_AREA;
                    break;
            }
        }
        return String.valueOf(areaArray);
    }

    /**
     * 设置文本变换监听，当输入的内容在增加时，需要判断字节长度是否达到最大值
     *
     * @param nLen 长度
     */
    private void setTextChangedListener(int nLen) {
        // The tip row is shown even when nLen is 0 because the header limit could not be parsed.
        m_layoutTips.setVisibility(View.VISIBLE);
        String strFind = getString(R.string.setting_edit_input_length_tips);
        m_tvTips.setText(String.format(strFind, nLen));

        if (m_etPara == null) {
            return;
        }
        // Each call adds a new watcher, and showPara makes at most one call per screen.
        this.m_maxStrByteLen = nLen;
        m_etPara.addTextChangedListener(new TextWatcher() {
            private String temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Records the full new text so afterTextChanged can measure it. The text is never
                // shortened, only flagged.
                temp = s.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field clears the flag; otherwise the flag follows the byte check. With
                // a 6-byte limit, "你好" is 6 UTF-8 bytes and passes, while "你好a" is 7 bytes and
                // sets the flag. The toast then repeats on each edit that stays over the limit.
                if (!TextUtils.isEmpty(temp)) {
                    if (isStrLengthReachMax(temp, m_maxStrByteLen)) {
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
     * 判断字符串字节长度是否大于提供的最大长度
     *
     * @param str       字符串
     * @param maxLength 最大长度
     * @return 结果
     */
    private boolean isStrLengthReachMax(String str, int maxLength) {
        // A limit of 0 or less means no limit, so the result is false.
        if (str == null || maxLength <= 0) {
            return false;
        }

        int tempLength = 0;
        try {
            // 这里注意编码类型
            tempLength = str.getBytes("utf-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The test is strictly greater than, so text exactly at the limit is allowed. If UTF-8
        // encoding fails, the length stays 0 and the result is false.
        return tempLength > maxLength;
    }

    /**
     * Any RESULT_OK, whatever the request code, puts the WlId extra into the field. The only
     * request started here is the scan, made with R.id.btn_scan_code as its code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            m_etPara.setText(data.getStringExtra("WlId"));
        }
    }

    private View.OnClickListener m_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // One result intent is built for every click, but only back and save return it.
            Intent intent = new Intent();
            switch (view.getId()) {
                case R.id.btn_back:
                    // Back returns RESULT_CANCELED with no extras, so the caller keeps its old
                    // value.
                    setResult(RESULT_CANCELED, intent);
                    finish();
                    break;
                case R.id.btn_right:
                    // The field takes focus and the keyboard is hidden before the text is read.
                    m_etPara.setFocusable(true);
                    m_etPara.setFocusableInTouchMode(true);
                    m_etPara.requestFocus();
                    m_etPara.requestFocusFromTouch();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Surrounding whitespace is trimmed, so "  abc " is validated and saved as
                    // "abc". The watcher measured the untrimmed text.
                    String strContent = m_etPara.getText().toString().trim();

                    // This runs before any type check, so over-long text is refused for every type
                    // that uses the byte watcher.
                    if (mIsReachMaxStrLen) {
                        ToastUtil.showToastTips(R.string.all_set_input_reach_max);
                        return;
                    }
                    if (m_strType.equals("IPA")) { // ip地址判断合法性
                        if (!StringUtil.isIp(strContent)) {
                            ToastUtil.showToastTips(R.string.all_set_format_err);
                            return;
                        }
                        intent.putExtra("PARA", m_arrayPara[0] + "|" + strContent);
                    } else if (m_strType.equals("MAC")) {
                        if (!StringUtil.isMac(strContent)) {
                            ToastUtil.showToastTips(R.string.all_set_format_err);
                            return;
                        } else {
                            intent.putExtra("PARA", m_arrayPara[0] + "|" + strContent);
                        }
                    } else if (m_strType.equals("PWD")) { // 密码不需要判断合法性，只需要长度符合
                        intent.putExtra("PARA", m_arrayPara[0] + "|" + strContent);
                    } else if (m_strType.equals("NUM")) { // 纯数字，判断合法性
                        // An empty NUM value skips the length check and is returned with nothing
                        // after the '|'.
                        if (!strContent.equals("")) {
                            if (!StringUtil.isRegNumLen(strContent, m_minNumLen,
                                    m_maxNumLen)) {
                                ToastUtil.showToastTips(R.string.all_set_format_err);
                                return;
                            }
                        }
                        intent.putExtra("PARA", m_arrayPara[0] + "|" + strContent);
                    } else if (m_strType.equals("STR")) { // 字符串，同时返回带长度的保存格式
                        intent.putExtra("PARA", m_arrayPara[0] + "|" + strContent);
                        // PARA_SAVE rebuilds the header from the trimmed character count, so "abc"
                        // gives "STR,3|abc", while PARA keeps the original header.
                        intent.putExtra("PARA_SAVE", "STR," + strContent.length() + "|" + strContent);

                    } else if (m_strType.equals("GBA")) { // 字符串，转为GBK编码的十六进制串
                        // The edited text is turned back into its encoded form using GBK before it
                        // is returned.
                        String showStrHex = StringUtil.toCodeFormatHexStr(
                                strContent, "GBK");
                        intent.putExtra("PARA", m_arrayPara[0] + "|" + showStrHex);

                    } else if (m_strType.equals("UTF")) { // 字符串，转为UTF-8编码的十六进制串
                        String showStrHex = StringUtil.toCodeFormatHexStr(
                                strContent, "UTF-8");
                        intent.putExtra("PARA", m_arrayPara[0] + "|" + showStrHex);
                    } else if (m_strType.equals("S32")) { // 纯数字，判断合法性
                        // Empty input bypasses the S32 range check, as it does for NUM.
                        if (!strContent.equals("")) {
                            if (!StringUtil.isRegNumVal(strContent, m_minNum,
                                    m_maxNum)) {
                                ToastUtil.showToastTips(R.string.all_set_format_err);
                                return;
                            }
                        }
                        intent.putExtra("PARA", m_arrayPara[0] + "|" + strContent);
                    } else {
                        intent.putExtra("PARA", m_arrayPara[0] + "|" + strContent);
                    }
                    // Every save also returns the area mask with a fixed "BIT,4|" header, for
                    // example "BIT,4|1000" when only area 4 is ticked.
                    intent.putExtra("Area", "BIT,4|" + getArea());
                    setResult(RESULT_OK, intent);
                    finish();
                    break;

                // 扫描二维码
                case R.id.btn_scan_code:
                    Intent intentScanCode = new Intent(SettingEditParaMaxAreaActivity.this, MaCaptureActivity.class);
                    // Opens the capture screen in its add-peripheral mode; its result arrives in
                    // onActivityResult.
                    intentScanCode.putExtra(MaCaptureActivity.ACTIVITY_CLASS, MaCaptureActivity.ACTIVITY_ADD_PERIPHERAL_DEVICE);

                    startActivityForResult(intentScanCode, R.id.btn_scan_code);
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;

                default:
                    break;
            }
        }
    };
}

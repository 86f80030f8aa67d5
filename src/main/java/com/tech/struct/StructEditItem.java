/*
 * Holds the state of one row in an editable settings list: a type code picks the kind of control,
 * and the other fields carry the text, options, limits and selection that the control uses. Every
 * field is set and read through plain accessors with no checks, so any range or consistency
 * between fields is left to the code that fills the item.
 */
package com.tech.struct;

/**
 * 编辑栏目结构体
 *
 */
public class StructEditItem {
    /**
     * Values for type pick the control kind. The codes run from 1 to 16 with no gaps, so a new
     * kind needs a number outside that range.
     */
    public static final int TYPE_TEXT =  1;// 普通输入，包含标题和输入框
    public static final int TYPE_SLIP_BUTTON = 2;// 显示按钮，包含标题，描述和按钮
    public static final int TYPE_SELECTOR = 3;// 选择器，包含标题，描述和下拉列表
    public static final int TYPE_EMPTY = 4;// 空行，用于分割

    public static final int TYPE_MULTI_CHOICE = 5;// 多项选择 复选框 例如爱好
    public static final int TYPE_WHEEL_TIME = 6;
    public static final int TYPE_TEXT_RO = 7;//文本只读
    public static final int TYPE_SELECTOR_ITEM = 8;//选择项
    public static final int TYPE_LIST = 9;
    public static final int TYPE_WIRELESS = 10;
    public static final int TYPE_NUMBER = 11;

    public static final int TYPE_SWITCH = 12;
    public static final int TYPE_TEXT_ONLY = 13;
    public static final int TYPE_SMART_SWITCH = 14;
    public static final int TYPE_TEXT_FULL_DISPLAY = 15;
    public static final int TYPE_PAIR_TEXT = 16;

    /**
     * These validation codes go in textRegType, not in type, so they can reuse the numbers 1 to 4
     * without clashing with TYPE_TEXT through TYPE_EMPTY. Comparing one of them against getType
     * would match the wrong control kind.
     */
    public static final int TYPE_REG_IP = 1;
    public static final int TYPE_REG_NUM_LEN = 2;
    public static final int TYPE_REG_NUM_FIX_LEN = 3;
    public static final int TYPE_REG_NUM_VAL = 4;


    private String title, content, m_txtHint, title2, content2;
    private int textInputType; // 主要用于普通输入类型
    private int type; // 控件类型
    private int status; // text框-->是否可编辑.0可编辑/1只读, 心跳报警按钮开关,0,1
    private String[] selectors;// 选择项列表
    private boolean btnEnable; // 按钮是否可用

    /**
     * Both limits default to 0, and nothing here checks that the minimum is at most the maximum.
     * The same holds for minVal and maxVal.
     */
    private int inputMinLen, inputMaxLen;  // 输入的长度限制
    private int textRegType; // 特定输入类型的检测

    private boolean selected; // 是否被选中,用于多项选择
    private int selectedPos; // 选择项选中的位置
    private int maxVal;
    private int minVal;

    /**
     * Only title, content and type are given here. textInputType, inputMaxLen and textRegType are
     * set to 0 explicitly, while inputMinLen, status, selectedPos and the value limits keep Java's
     * default of 0. The booleans start false, and the hint, second title, second content and
     * selectors stay null until set.
     */
    public StructEditItem(String title, String content, int type) {
        this.title = title;
        this.content = content;
        this.type = type;

        this.textInputType = 0;
        this.inputMaxLen = 0;
        this.textRegType = 0;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    public void setSelectedPos(int selectedPos) {
        this.selectedPos = selectedPos;
    }

    public int getMaxVal() {
        return maxVal;
    }

    public void setMaxVal(int maxVal) {
        this.maxVal = maxVal;
    }

    public int getMinVal() {
        return minVal;
    }

    public void setMinVal(int minVal) {
        this.minVal = minVal;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getTextInputType() {
        return textInputType;
    }

    public void setTextInputType(int type) {
        this.textInputType = type;
    }

    public String getTxtHint() {
        return m_txtHint;
    }

    public void setTxtHint(String m_txtHint) {
        this.m_txtHint = m_txtHint;
    }

    /**
     * Returns the stored array itself, and setSelectors keeps the caller's array, so element
     * changes on either side show up in this item.
     */
    public String[] getSelectors() {
        return selectors;
    }

    public void setSelectors(String[] selectors) {
        this.selectors = selectors;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean getBtnEnable() {
        return btnEnable;
    }

    public void setBtnEnable(boolean btnEnable) {
        this.btnEnable = btnEnable;
    }

    public int getInputMaxLen() {
        return inputMaxLen;
    }

    public void setInputMaxLen(int len) {
        this.inputMaxLen = len;
    }

    public int getInputMinLen() {
        return inputMinLen;
    }

    public void setInputMinLen(int len) {
        this.inputMinLen = len;
    }

    public int getTextRegType() {
        return textRegType;
    }

    public void setTextRegType(int type) {
        this.textRegType = type;
    }

    public String getTitle2() {
        return title2;
    }

    public void setTitle2(String title2) {
        this.title2 = title2;
    }

    public String getContent2() {
        return content2;
    }

    public void setContent2(String content2) {
        this.content2 = content2;
    }
}

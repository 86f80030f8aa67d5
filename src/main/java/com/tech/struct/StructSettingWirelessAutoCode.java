/*
 * Mutable record for one wireless device during code learning. Numeric fields start at zero and
 * the code at null. Because of that, status reads as 0, success, before any result is set.
 */
package com.tech.struct;

/**
 * 无线对码结构体：一个无线设备的编码、类型、位置及学习状态
 */
public class StructSettingWirelessAutoCode {
    private int m_type;       // 设备类型
    private int m_position;   // 设备序号(Num)
    private String m_code;    // 设备编码
    /**
     * Set through setCodeMaxLen, with no getter in this class.
     */
    private int m_codeMaxLen; // 编码最大长度
    private int m_status;     // 学习状态 0成功,1超时
    /**
     * Error number of the reply; zero until set.
     */
    private int m_errNo;

    public int getType() {
        return m_type;
    }

    public void setType(int type) {
        m_type = type;
    }

    public int getPosition() {
        return m_position;
    }

    public void setPosition(int position) {
        m_position = position;
    }

    public String getCode() {
        return m_code;
    }

    public void setCode(String code) {
        m_code = code;
    }

    public void setCodeMaxLen(int codeMaxLen) {
        m_codeMaxLen = codeMaxLen;
    }

    public int getStatus() {
        return m_status;
    }

    public void setStatus(int status) {
        m_status = status;
    }

    public int getErrNo() {
        return m_errNo;
    }

    public void setErrNo(int errNo) {
        m_errNo = errNo;
    }
}

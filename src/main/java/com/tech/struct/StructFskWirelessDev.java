/*
 * Collects one page of devices from a paged list reply. Each addFskWirelessDev call wraps a type,
 * code and number into a StructSettingWirelessAutoCode and appends it. The total, offset and
 * continue flag carry the paging state.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * FSK无线设备列表(分页)
 */
public class StructFskWirelessDev {
    private int s32total;
    /**
     * bReqContinue and s32ReqOffset tell whether to request another page and where it starts.
     */
    private int s32ReqOffset;
    private boolean bReqContinue;
    private String strErrNo;
    /**
     * Created with the object and never reassigned, so getList never returns null; it returns this
     * live list, and callers who add to it change the stored page.
     */
    private List<StructSettingWirelessAutoCode> m_list = new ArrayList<StructSettingWirelessAutoCode>();

    public List<StructSettingWirelessAutoCode> getList() {
        return m_list;
    }

    /** 添加一个设备：类型、编码、序号 */
    public void addFskWirelessDev(int type, String code, int num) {
        // Status, maximum code length and error number of the new entry stay at their zero
        // defaults.
        StructSettingWirelessAutoCode stCode = new StructSettingWirelessAutoCode();
        stCode.setType(type);
        stCode.setCode(code);
        stCode.setPosition(num);
        m_list.add(stCode);
    }

    public int getS32total() {
        return s32total;
    }

    public void setS32total(int s32total) {
        this.s32total = s32total;
    }

    public int getS32ReqOffset() {
        return s32ReqOffset;
    }

    public void setS32ReqOffset(int s32ReqOffset) {
        this.s32ReqOffset = s32ReqOffset;
    }

    public boolean isbReqContinue() {
        return bReqContinue;
    }

    public void setbReqContinue(boolean bReqContinue) {
        this.bReqContinue = bReqContinue;
    }

    /**
     * Stored, with no getter in this class.
     */
    public void setStrErrNo(String strErrNo) {
        this.strErrNo = strErrNo;
    }
}

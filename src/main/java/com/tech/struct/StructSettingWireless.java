/*
 * Result of one page of a wireless device list in one of two shapes. It holds either plain code
 * strings in list, or MAC-and-type entries in wifiSwitchList added through addWifiSwitch. Both
 * lists are created with the object, so each getter returns a live, non-null list. total, offset,
 * isReqContinue and errNo carry the paging and error state, and the code length range is stored
 * alongside them.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * 无线设备列表(分页)：遥控器/探测器/开关的编码列表，或带MAC的无线开关列表
 */
public class StructSettingWireless {
    private int total;  // 总个数
    /**
     * isReqContinue and offset tell whether to request another page and where it starts.
     */
    private int offset;
    private boolean isReqContinue;
    private int errNo;
    /**
     * Written by setters but not read within this class.
     */
    private int numMaxLen, numMinLen; // 编码长度范围
    private List<String> list = new ArrayList<String>();
    private List<WifiSwitchItem> wifiSwitchList = new ArrayList<WifiSwitchItem>();

    /** 带MAC的无线开关 */
    public static class WifiSwitchItem {
        private String mac;
        /**
         * Has no getter, so only the MAC can be read back.
         */
        private int type; // Num

        public WifiSwitchItem(String mac, int type) {
            this.mac = mac;
            this.type = type;
        }

        public String getMac() {
            return mac;
        }
    }

    public List<String> getList() {
        return list;
    }

    public List<WifiSwitchItem> getWifiSwitchList() {
        return wifiSwitchList;
    }

    /**
     * Appends a new entry on each call, so a repeated MAC gives a second entry.
     */
    public void addWifiSwitch(String mac, int type) {
        wifiSwitchList.add(new WifiSwitchItem(mac, type));
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public boolean isReqContinue() {
        return isReqContinue;
    }

    public void setIsReqContinue(boolean isReqContinue) {
        this.isReqContinue = isReqContinue;
    }

    public int getErrNo() {
        return errNo;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }

    public void setNumMaxLen(int numMaxLen) {
        this.numMaxLen = numMaxLen;
    }

    public void setNumMinLen(int numMinLen) {
        this.numMinLen = numMinLen;
    }
}

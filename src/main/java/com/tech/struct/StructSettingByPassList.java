/*
 * Collects a paged list of integers for channel mapping. It also holds an error code, the request
 * offset and total, and a flag that says whether another request should follow.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * 通道映射的设备列表
 */
public class StructSettingByPassList {
    private int m_ErrNo;
    private List<Integer> m_list = new ArrayList<Integer>();
    private boolean m_bReqContinue = false;
    private int m_bReqOffset = 0;
    private int m_total = 0;

    /**
     * There is no setter, so callers fill the list in place through this getter; the list starts
     * empty and is never replaced, so it is never null.
     */
    public List<Integer> getM_list() {
        return m_list;
    }


    public boolean getM_bReqContinue() {
        return m_bReqContinue;
    }

    public void setM_bReqContinue(boolean m_bReqContinue) {
        this.m_bReqContinue = m_bReqContinue;
    }

    public int getM_bReqOffset() {
        return m_bReqOffset;
    }

    public void setM_bReqOffset(int m_bReqOffset) {
        this.m_bReqOffset = m_bReqOffset;
    }

    public int getM_total() {
        return m_total;
    }

    public void setM_total(int m_total) {
        this.m_total = m_total;
    }

    public int get_ErrNo() {
        return m_ErrNo;
    }

    public void set_ErrNo(int m_ErrNo) {
        this.m_ErrNo = m_ErrNo;
    }
}

/*
 * Pairs the label values of a compound reply with its list part and an error number. Both object
 * fields start null until set.
 */
package com.tech.struct;

import java.util.HashMap;

/**
 * 复合应答数据：第三层标签的值(mapLabel)加上列表数据(listData)
 */
public class StructMuxData {
    private HashMap<String, String> mapLabel; // 未解析到时为null
    private StructMuxList listData;
    /**
     * Written through setErrNo but not read within this class.
     */
    private int errNo;

    public HashMap<String, String> getMapLabel() {
        return mapLabel;
    }

    public void setMapLabel(HashMap<String, String> mapLabel) {
        this.mapLabel = mapLabel;
    }

    public StructMuxList getListData() {
        return listData;
    }

    public void setListData(StructMuxList listData) {
        this.listData = listData;
    }

    public void setErrNo(int errNo) {
        this.errNo = errNo;
    }
}

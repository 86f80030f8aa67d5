/*
 * Carries one page of a list result. total, offset and isContinue say where the page sits and
 * whether more pages remain, errNum holds an error code as text, and the label map and three lists
 * hold the entries. All collections start empty rather than null, but each setter swaps in the
 * caller's object, which may be null.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StructMuxList {
    private int total; // 总个数
    private int offset;
    private boolean isContinue; // 是否还有更多数据
    private String errNum;
    private HashMap<String, String> mapFourLabel = new HashMap<>();
    private List<HashMap<String, String>> listMapLabelData = new ArrayList<>();
    private List<String> listStringData = new ArrayList<>();
    private List<String> listStringName = new ArrayList<>();

    /**
     * Getters hand back the live lists and map, so callers can add entries in place instead of
     * building a new list and calling the setter.
     */
    public List<String> getStringData() {
        return listStringData;
    }

    public void setStringData(List<String> listStringData) {
        this.listStringData = listStringData;
    }

    public List<String> getStringName() {
        return listStringName;
    }

    public void setStringName(List<String> listStringName) {
        this.listStringName = listStringName;
    }

    public List<HashMap<String, String>> getLabelData() {
        return listMapLabelData;
    }

    public void setLabelData(List<HashMap<String, String>> labelData) {
        listMapLabelData = labelData;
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

    public boolean isContinue() {
        return isContinue;
    }

    public void setIsContinue(boolean isContinue) {
        this.isContinue = isContinue;
    }

    public String getErrNum() {
        return errNum;
    }

    public void setErrNum(String errNum) {
        this.errNum = errNum;
    }

    public HashMap<String, String> getMapLabel() {
        return mapFourLabel;
    }

    public void setMapLabel(HashMap<String, String> mapLabel) {
        this.mapFourLabel = mapLabel;
    }
}

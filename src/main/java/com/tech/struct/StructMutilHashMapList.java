/*
 * Holds one page of rows, each row a label-to-value HashMap, with the total count and the offset.
 * getList returns the live list for callers to fill.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 分页获取的多行数据，每行是一个标签-值的HashMap
 */
public class StructMutilHashMapList {
    private int total;  // 总个数
    /**
     * Set, but not read back within this class.
     */
    private int offset;
    private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    public List<HashMap<String, String>> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}

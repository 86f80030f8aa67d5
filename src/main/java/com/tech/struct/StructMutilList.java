/*
 * Result of parsing a paged list reply: rows as label-to-value maps, plus total, offset and error
 * number. Unlike the preset list, setList swaps in the caller's own list, which may be null.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 列表数据解析结果(分页)：每个Li是一个标签-值的HashMap
 */
public class StructMutilList {
    private int total;  // 总个数
    private int offset;
    private String errNo;
    /**
     * Starts empty, so a reply without Ln still gives an empty list and not null.
     */
    private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    public List<HashMap<String, String>> getList() {
        return list;
    }

    /**
     * Keeps the given list itself rather than a copy, so a null argument makes getList return
     * null.
     */
    public void setList(List<HashMap<String, String>> list) {
        this.list = list;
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

    public void setErrNo(String errNo) {
        this.errNo = errNo;
    }
}

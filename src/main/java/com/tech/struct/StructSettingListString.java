/*
 * Collects one page of strings with the total count and the next offset. The list is created up
 * front and getList returns it live, so callers append to it directly.
 */
package com.tech.struct;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页获取的字符串列表，offset为下一次请求的起始位置
 */
public class StructSettingListString {
    private int total;  // 总个数
    private int offset;
    /**
     * Has a setter and no getter here.
     */
    private int errNum;
    private List<String> list = new ArrayList<String>();

    public List<String> getList() {
        return list;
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

    public void setErrNum(int errNum) {
        this.errNum = errNum;
    }
}

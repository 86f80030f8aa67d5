/*
 * Mutable record for one file entry with its name, its path and two flags; the flags start false
 * and the strings null.
 */
package com.tech.struct;

/**
 * 录像/截图文件结构体
 */
public class StructFile {
    /**
     * Name and path are set separately; nothing here keeps them consistent.
     */
    private String fileName;
    private String filePath;
    private boolean isSeleted; // 是否被选中
    private boolean isLocked;  // 是否加锁

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isSeleted() {
        return isSeleted;
    }

    public void setSeleted(boolean isSeleted) {
        this.isSeleted = isSeleted;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setIsLocked(boolean isLocked) {
        this.isLocked = isLocked;
    }
}

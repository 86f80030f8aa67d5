/*
 * Bundles a parsed DOM Document with the label path and the final label used to tell replies
 * apart, so they travel as one object. Every field starts null until set.
 */
package com.tech.struct;

import org.w3c.dom.Document;

/**
 * 设备返回的XML文档及其标签，作为Message.obj交给界面
 */
public class StructDocument {
    private Document m_document;
    private String[] m_arrayLabels; // 各层标签
    private String m_lastLabel;     // 用于区分应答的标签

    public Document getDocument() {
        return m_document;
    }

    public void setDocument(Document document) {
        m_document = document;
    }

    public String[] getArrayLabels() {
        return m_arrayLabels;
    }

    public void setArrayLabels(String[] arrayLabels) {
        // Stores the caller's array itself, so later changes to that array show here.
        m_arrayLabels = arrayLabels;
    }

    public String getLastLabel() {
        return m_lastLabel;
    }

    public void setLastLabel(String lastLabel) {
        m_lastLabel = lastLabel;
    }
}

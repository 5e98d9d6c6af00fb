/*
 * Replacement of the sibling library's export column (not the library itself). A column group holds
 * the columns under its caption (children).
 */
package kd.swc.hsbp.common.entity;

import java.io.Serializable;

import kd.bos.dataentity.entity.LocaleString;

public class EntryColumnContainer implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    private LocaleString header;
    private String textAlign;
    private String type;
    private boolean visible = true;
    private final java.util.List<EntryColumnContainer> children = new java.util.ArrayList<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getHeader() {
        return header;
    }

    public void setHeader(LocaleString header) {
        this.header = header;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public java.util.List<EntryColumnContainer> getChildren() {
        return children;
    }
}

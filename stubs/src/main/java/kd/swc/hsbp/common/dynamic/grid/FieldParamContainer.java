/*
 * Replacement of the sibling library's dynamic-grid field column (not the library itself): the column's
 * field type (a data-type number such as 1030_S, or BASEDATA, COMBO), its referenced entity, combo
 * items, lock states, must-input, visibility and layout.
 */
package kd.swc.hsbp.common.dynamic.grid;

import java.util.LinkedHashMap;
import java.util.Map;

public class FieldParamContainer extends EntryParamContainer {

    private static final long serialVersionUID = 1L;

    private String dataType;
    private String baseEntityId;
    private String lock;
    private String visible;
    private String width;
    private String textAlign;
    private Boolean mustInput;
    private String mask;
    private boolean hidden;
    private Integer scaleLimit;
    private String minDate;
    private String maxDate;
    private Boolean viewDetail;
    private Map<String, String> comboItems = new LinkedHashMap<>();

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getWidth() {
        return width;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    public Boolean isMustInput() {
        return mustInput;
    }

    public void setMustInput(Boolean mustInput) {
        this.mustInput = mustInput;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public Integer getScaleLimit() {
        return scaleLimit;
    }

    public void setScaleLimit(Integer scaleLimit) {
        this.scaleLimit = scaleLimit;
    }

    public String getMinDate() {
        return minDate;
    }

    public void setMinDate(String minDate) {
        this.minDate = minDate;
    }

    public String getMaxDate() {
        return maxDate;
    }

    public void setMaxDate(String maxDate) {
        this.maxDate = maxDate;
    }

    public void setViewDetail(Boolean viewDetail) {
        this.viewDetail = viewDetail;
    }

    /** Combo values and their captions, in order. */
    public Map<String, String> getComboItems() {
        return comboItems;
    }
}

/*
 * Arguments of the entry-grid column extension point.
 */
package kd.sdk.swc.hpdi.common.events;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * @desc 业务数据提报单分录添加字段事件参数
 */
public class AfterAddFieldContainerEventArgs implements Serializable {

    /**
     * A serialization version of 1 is fixed, so a stored or transferred instance still reads after
     * compatible changes to this class.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty HashMap. The setter replaces the whole map rather than merging into it.
     */
    private Map<String, Object> customParams = new HashMap<>();
    /**
     * Null until set; nothing here gives it a default.
     */
    private String templateWarningInfo;
    /**
     * Starts empty, so an extension can put entries straight through the getter.
     */
    private Map<String, String> fieldAnnotation = new HashMap<>();
    /**
     * A HashSet, so adding the same key twice keeps one entry. There is no setter, so keys can
     * only be added to this same set.
     */
    private Collection<String> hideFields = new HashSet<>();
    /**
     * Each list starts empty and its getter returns the list itself, so entries appended through
     * getFieldParamMaps() stay in this object. A setter swaps in a different list instead.
     */
    private List<Map<String, Object>> fieldParamMaps = new ArrayList<>();
    private List<Map<String, Object>> stdFieldParamMaps = new ArrayList<>();

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public String getTemplateWarningInfo() {
        return templateWarningInfo;
    }

    public void setTemplateWarningInfo(String templateWarningInfo) {
        this.templateWarningInfo = templateWarningInfo;
    }

    public Map<String, String> getFieldAnnotation() {
        return fieldAnnotation;
    }

    public void setFieldAnnotation(Map<String, String> fieldAnnotation) {
        this.fieldAnnotation = fieldAnnotation;
    }

    /** 模板中隐藏的字段 */
    public Collection<String> getHideFields() {
        return hideFields;
    }

    /** 额外字段：每项含 key、name、datatype、addAfterKey 等 */
    public List<Map<String, Object>> getFieldParamMaps() {
        return fieldParamMaps;
    }

    public void setFieldParamMaps(List<Map<String, Object>> fieldParamMaps) {
        this.fieldParamMaps = fieldParamMaps;
    }

    /** 标准字段：顺序即列顺序 */
    public List<Map<String, Object>> getStdFieldParamMaps() {
        return stdFieldParamMaps;
    }

    public void setStdFieldParamMaps(List<Map<String, Object>> stdFieldParamMaps) {
        this.stdFieldParamMaps = stdFieldParamMaps;
    }
}

/*
 * Event of the add-entry-field extension point: the caller's custom params and standard fields in, the
 * extension's fields out.
 */
package kd.sdk.swc.hpdi.common.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 添加分录字段后事件参数
 */
public class AfterAddFieldContainerEventArgs {

    private Map<String, Object> customParams = new HashMap<>(16);
    private List<Map<String, Object>> stdFieldParamMaps = new ArrayList<>(10);
    private List<Map<String, Object>> fieldParamMaps;

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> customParams) {
        this.customParams = customParams;
    }

    public List<Map<String, Object>> getStdFieldParamMaps() {
        return stdFieldParamMaps;
    }

    public void setStdFieldParamMaps(List<Map<String, Object>> stdFieldParamMaps) {
        this.stdFieldParamMaps = stdFieldParamMaps;
    }

    public List<Map<String, Object>> getFieldParamMaps() {
        return fieldParamMaps;
    }

    public void setFieldParamMaps(List<Map<String, Object>> fieldParamMaps) {
        this.fieldParamMaps = fieldParamMaps;
    }
}

package kd.swc.hpdi.formplugin.web.bizdata;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.sdk.swc.hpdi.business.extpoint.bizdatabill.IBizDataBillAddEntryFieldExtPlugin;
import kd.sdk.swc.hpdi.common.events.AfterAddFieldContainerEventArgs;

/**
 * A customer's extension of the entry fields, registered for the tests; it adds its fields only while a
 * test hands it some, and keeps the custom params it was called with.
 */
public class ModifyFormFieldExtPlugin implements IBizDataBillAddEntryFieldExtPlugin {

    static List<Map<String, Object>> fields;
    static Map<String, Object> calledWith;

    @Override
    public void afterAddFieldContainer(AfterAddFieldContainerEventArgs args) {
        if (fields != null) {
            calledWith = args.getCustomParams();
            args.setFieldParamMaps(new ArrayList<>(fields));
        }
    }
}

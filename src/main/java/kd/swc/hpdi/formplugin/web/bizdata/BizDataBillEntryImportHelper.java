/*
 * Describes the bill's entry properties for the import side.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;

/**
 * @desc 业务数据提报单分录导入帮助类
 */
public final class BizDataBillEntryImportHelper {

    private BizDataBillEntryImportHelper() {
    }

    /**
     * 分录字段 -> {type: 属性类型名, pkey: 字段标识, mustInput}
     */
    public static Map<String, Map<String, Object>> getEntryEntityProp(IDataModel model) {
        // Insertion order keeps the entry's fields in the order the entity type lists them.
        Map<String, Map<String, Object>> props = new LinkedHashMap<>(32);
        // A model whose entity has no entry property named entryentity fails here or on the next
        // line.
        EntryProp entry = (EntryProp) model.getDataEntityType().getProperty("entryentity");
        for (IDataEntityProperty p : entry.getDynamicCollectionItemPropertyType().getProperties()) {
            // Only field properties are described; any other property of the entry row is skipped.
            if (!(p instanceof FieldProp)) {
                continue;
            }
            Map<String, Object> prop = new HashMap<>(4);
            // The type is the simple Java class name of the property object.
            prop.put("type", p.getClass().getSimpleName());
            prop.put("pkey", p.getName());
            prop.put("mustInput", ((FieldProp) p).isMustInput());
            // Keyed by the field name, which is also stored as pkey.
            props.put(p.getName(), prop);
        }
        return props;
    }
}

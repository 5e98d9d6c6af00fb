/*
 * Builds the columns of the bill's entry grid and finds controls in a control tree.
 */
package kd.swc.hpdi.business.helper;

import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.xdb.util.Pair;
import kd.swc.hsbp.common.dynamic.grid.FieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.TextFieldParamContainer;

/**
 * @desc 业务数据提报单分录表格帮助类
 */
public final class BizDataBillEntryGridHelper {

    private BizDataBillEntryGridHelper() {
    }

    /**
     * 按数据类型创建列：1030_S 文本，其余按类型；参数取 key、name、lock、mustInput、width、baseEntityId、
     * scaleLimit、minDate、maxDate、pairs、viewDetail、hidden、maxLength，值均复制到列上
     */
    public static FieldParamContainer createContainer(String dataType, EntityMetadata entityMetadata,
            Map<String, Object> params) {
        // Only the 1030_S type gets the text container, which also takes a maximum length. Every
        // other type uses the plain container.
        FieldParamContainer container = "1030_S".equals(dataType) ? new TextFieldParamContainer()
                : new FieldParamContainer();
        container.setDataType(dataType);
        // Each value is cast to its expected type, so a parameter of another type, such as an
        // Integer width, throws ClassCastException. A missing key passes null to its setter.
        container.setKey((String) params.get("key"));
        container.setName((String) params.get("name"));
        container.setLock((String) params.get("lock"));
        container.setMustInput((Boolean) params.get("mustInput"));
        container.setWidth((String) params.get("width"));
        container.setTextAlign((String) params.get("textAlign"));
        container.setBaseEntityId((String) params.get("baseEntityId"));
        container.setScaleLimit((Integer) params.get("scaleLimit"));
        container.setMinDate((String) params.get("minDate"));
        container.setMaxDate((String) params.get("maxDate"));
        container.setViewDetail((Boolean) params.get("viewDetail"));
        // hidden is set only when present as a Boolean; otherwise the container keeps its own
        // default.
        if (params.get("hidden") instanceof Boolean) {
            container.setHidden((Boolean) params.get("hidden"));
        }
        // Each pair in a Pair array becomes one combo item, with the first element as key and the
        // second as value, both turned into strings.
        if (params.get("pairs") instanceof Pair[]) {
            for (Pair<?, ?> pair : (Pair<?, ?>[]) params.get("pairs")) {
                container.getComboItems().put(String.valueOf(pair.getFirst()), String.valueOf(pair.getSecond()));
            }
        }
        if (container instanceof TextFieldParamContainer) {
            Object maxLength = params.get("maxLength");
            ((TextFieldParamContainer) container).setMaxLength(maxLength instanceof Integer ? (Integer) maxLength
                    : metadataLength(entityMetadata, container.getKey()));
        }
        return container;
    }

    private static int metadataLength(EntityMetadata entityMetadata, String key) {
        if (entityMetadata != null) {
            // The first text field whose key matches gives the length. A non-text field with that
            // key is ignored.
            for (EntityItem<?> item : entityMetadata.getItems()) {
                if (item instanceof TextField && item.getKey().equals(key)) {
                    return ((TextField) item).getMaxLength();
                }
            }
        }
        return 255;
    }

    /**
     * 深度优先查找控件，未找到返回 null
     */
    public static Control findControl(List<Control> items, String key) {
        // Depth-first: a container's children are searched before its later siblings, and the
        // first match in that order is returned. Null entries are skipped.
        for (Control item : items) {
            if (item == null) {
                continue;
            }
            if (key.equals(item.getKey())) {
                return item;
            }
            if (item instanceof Container) {
                Control found = findControl(((Container) item).getItems(), key);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * 控件在列表中的位置，未找到返回 -1
     */
    public static int findControlIndex(List<Control> items, String key) {
        // Looks only at the direct items of this list, not inside containers, unlike findControl.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) != null && key.equals(items.get(i).getKey())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 把控件（及容器内的控件）绑定到界面
     */
    public static void setControlView(List<Control> items, IFormView view) {
        // Recurses into containers so nested controls get the view too. Every item must be
        // non-null.
        for (Control item : items) {
            item.setView(view);
            if (item instanceof Container) {
                setControlView(((Container) item).getItems(), view);
            }
        }
    }
}

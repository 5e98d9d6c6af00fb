/*
 * Stand-in of the platform's metadata reader (not the platform itself): the runtime metadata of a form
 * from its plain file, a fresh copy on each read. Its top-level items are the file's "controls"; a
 * control of type "tab" holds the tab items its "tabs" entry lists.
 */
package kd.bos.metadata.dao;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.container.TabAp;
import kd.bos.stub.Metadata;

public final class MetadataDao {

    private MetadataDao() {
    }

    /** The metadata id of a form: its number, which the stand-in's files are named by. */
    public static String getIdByNumber(String number, MetaCategory category) {
        return Metadata.find(number) == null ? null : number;
    }

    public static Object readRuntimeMeta(String id, MetaCategory category) {
        FormMetadata form = new FormMetadata();
        Metadata.map(id, "controls").forEach((key, type) -> {
            ControlAp<?> control;
            if ("tab".equals(type)) {
                TabAp tab = new TabAp();
                for (String item : Metadata.file(id).getJSONObject("tabs").getJSONArray(key).toJavaList(String.class)) {
                    ControlAp<?> page = new ControlAp<>();
                    page.setKey(item);
                    tab.getItems().add(page);
                }
                control = tab;
            } else {
                control = new ControlAp<>();
            }
            control.setKey(key);
            form.getItems().add(control);
        });
        return form;
    }
}

/*
 * Replacement of the sibling library's import/template hooks of a plug-in (not the library itself).
 */
package kd.swc.hsbp.formplugin.imports;

import kd.swc.hsbp.formplugin.imports.event.BeforeWriteTemplateEvent;
import kd.swc.hsbp.formplugin.imports.event.DataImportEvent;
import kd.swc.hsbp.formplugin.imports.event.DownLoadTemplateEvent;
import kd.swc.hsbp.formplugin.imports.event.LoadCustomEntryMetasEvent;
import kd.swc.hsbp.formplugin.imports.event.OnGetImportConfigEvent;

public interface IDataPort {

    default void loadCustomEntryMetas(LoadCustomEntryMetasEvent e) {
    }

    default void onGetImportConfig(OnGetImportConfigEvent e) {
    }

    default void beforeWriteTemplate(BeforeWriteTemplateEvent e) {
    }

    default void onValidateTemplate(DataImportEvent e) {
    }

    default void dataImport(DataImportEvent e) {
    }

    default void afterImport(DataImportEvent e) {
    }

    default void beforeDownLoadTemplate(DownLoadTemplateEvent e) {
    }

    default void afterDownLoadTemplate(DownLoadTemplateEvent e) {
    }
}

/*
 * Shared data helpers, one per entity the plug-ins read and write.
 */
package kd.swc.hpdi.business.helper;

import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * @desc 业务数据实体服务
 */
public final class HPDIDataServiceHelper {

    /**
     * Each field binds one shared helper to the entity named in its argument; all of them are
     * built once when the class loads and are reused by every caller.
     */
    public static final SWCDataServiceHelper HPDI_BIZDATA_HELPER = new SWCDataServiceHelper("hpdi_bizdata");
    public static final SWCDataServiceHelper HPDI_BIZDATABILL_HELPER = new SWCDataServiceHelper("hpdi_bizdatabill");
    public static final SWCDataServiceHelper HPDI_BIZDATABILLENT_HELPER = new SWCDataServiceHelper("hpdi_bizdatabillent");
    /**
     * Business-data records: the rows the horizontal modify service edits.
     */
    public static final SWCDataServiceHelper HPDI_BIZDATARECORD_HELPER = new SWCDataServiceHelper("hpdi_bizdatarecord");
    public static final SWCDataServiceHelper HPDI_BIZDATAERRORLOG_HELPER = new SWCDataServiceHelper("hpdi_bizdataerrorlog");
    public static final SWCDataServiceHelper HSBS_BIZITEMGROUP_HELPER = new SWCDataServiceHelper("hsbs_bizitemgroup");
    public static final SWCDataServiceHelper HSBS_BIZDATAOBJRULE_HELPER = new SWCDataServiceHelper("hsbs_bizdataobjrule");
    public static final SWCDataServiceHelper HSBS_CALPERIODTYPE_HELPER = new SWCDataServiceHelper("hsbs_calperiodtype");

    /**
     * The private constructor means the class is never instantiated; it only holds the static
     * helpers.
     */
    private HPDIDataServiceHelper() {
    }
}

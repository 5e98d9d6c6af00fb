/*
 * Configures export of bill entry rows: after the security check, it leaves out the fields the
 * entry view marks as hidden and fetches each export page from BizDataBillEntryGridHelper.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.swc.hsbp.business.servicehelper.SWCSecurityServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.export.SWCExportEntryConfigPlugin;

public final class BizDataBillEntryExportConfigPlugin extends SWCExportEntryConfigPlugin {

    private static Log log = LogFactory.getLog(BizDataBillEntryExportConfigPlugin.class);

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        // 防止假页面
        SWCSecurityServiceHelper.checkSwcSecurityFlag(evt);
        super.preOpenForm(evt);
    }

    /**
     * Field keys come from the comma-separated custom param hideen_entry_fields on the entry view.
     * Blank segments are skipped, so "a,,b" adds a and b.
     */
    @Override
    protected void addIgnoreSet(IFormView entryView, Set<String> ignoreSet) {
        String hideenEntryFields = (String) entryView.getFormShowParameter().getCustomParam("hideen_entry_fields");
        String[] hideenEntryFieldArr = hideenEntryFields.split(",");
        for (int i = 0; i < hideenEntryFieldArr.length; i++) {
            String fieldTemp = hideenEntryFieldArr[i];
            if (SWCStringUtils.isEmpty(fieldTemp)) {
                continue;
            }
            ignoreSet.add(fieldTemp);
        }
    }

    /**
     * Fetches rows from startIndex to endIndex through the grid helper's full variant, passing
     * null as the last argument; model and param are not used. Start and end are logged before and
     * after the fetch for each page.
     */
    @Override
    protected DynamicObject[] getEntryEntity(IFormView entryView, String entryKey, int startIndex, int endIndex, IDataModel model, Map<String, Object> param) {
        log.info("EntryExport.log...getEntryEntity..getEntryDataEntitiesCore...begin...{}...{}", startIndex, endIndex);
        List<DynamicObject> ret = BizDataBillEntryGridHelper.getEntryDataEntitiesCoreFull(entryView, startIndex, endIndex, null);
        log.info("EntryExport.log...getEntryEntity..getEntryDataEntitiesCore...end.....{}...{}", startIndex, endIndex);
        return ret.toArray(new DynamicObject[0]);
    }

}

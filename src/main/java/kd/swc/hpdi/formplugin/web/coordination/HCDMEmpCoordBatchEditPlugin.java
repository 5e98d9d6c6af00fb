/*
 * Keeps the salary fields on each row of the batch entry grid consistent with one another.
 * registerListener hooks beforeF7Select onto the country, stdscm and structure columns, and that
 * method narrows each selection list using values from the first selected row. propertyChanged
 * reacts to edits on the changed row. A new country empties the row's structure, because structure
 * choices depend on the country. A new structure re-checks the row's stdscm through
 * changeSalaryStructure. The stdscm lists and checks both rely on the helper's map from structure
 * id to stdscm ids.
 */
package kd.swc.hpdi.formplugin.web.coordination;

import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.IBaseDataService;
import kd.swc.hpdi.business.coordination.HpdiEmployeeCoordHelper;

/**
 * description: 批量录入插件
 */
public final class HCDMEmpCoordBatchEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {
    /**
     * One plugin instance listens on all three base data columns, and beforeF7Select tells them
     * apart by control key.
     */
    @Override
    public void registerListener(EventObject args) {
        super.registerListener(args);
        //国籍
        BasedataEdit countryEdit = getControl("country_r21");
        countryEdit.addBeforeF7SelectListener(this);
        //薪酬标准
        BasedataEdit stdscmEdit = this.getControl("stdscm_r21");
        stdscmEdit.addBeforeF7SelectListener(this);
        //薪酬结构
        BasedataEdit salarystructureEdit = this.getControl("salarystructure_r21");
        salarystructureEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void propertyChanged(PropertyChangedArgs propChgArgs) {
        // Each change in the set is read, and its row index picks the entry row that was edited.
        String name = propChgArgs.getProperty().getName();
        for (ChangeData changeData : propChgArgs.getChangeSet()) {
            DynamicObject dataEntity = this.getModel().getEntryEntity("entryentity").get(changeData.getRowIndex());
            switch(name) {
                case "salarystructure_r21":
                    this.changeSalaryStructure(dataEntity);
                    break;
                case "country_r21":
                    // The structure value is set straight on the row object, so the grid is refreshed
                    // to show the emptied cell.
                    dataEntity.set("salarystructure_r21", null);
                    this.getView().updateView("entryentity");
                    break;
                default:
            }
        }

    }

    public void beforeF7Select(BeforeF7SelectEvent event) {
        List<QFilter> qFilters = event.getCustomQFilters();
        BasedataEdit basedataEdit = (BasedataEdit)event.getSource();
        EntryGrid entryGrid = this.getControl("entryentity");
        // Filters are built from the first selected row only; with no row selected nothing is
        // added to the list.
        int[] selectedRows = entryGrid.getEntryState().getSelectedRows();
        if (ArrayUtils.isEmpty(selectedRows)) {
            return;
        }

        DynamicObject dataEntity = this.getModel().getEntryEntity("entryentity").get(selectedRows[0]);
        String key = basedataEdit.getKey();
        switch(key) {
            case "stdscm_r21":
                //薪酬标准要限制当前用户有数据权限的
                long orgId = dataEntity.getLong("org_r21.id");
                // An org id of 0 means the row has no org, so no org-based base data filter is
                // added.
                if (orgId != 0L) {
                    IBaseDataService baseDataService = (IBaseDataService)this.getModel().getService(IBaseDataService.class);
                    event.getCustomQFilters().add(baseDataService.getBaseDataFilter("hcdm_stdscm", orgId));
                }

                long salaryStructureId = dataEntity.getLong("salarystructure_r21.id");
                // With a structure chosen, only the stdscm ids the helper maps to it are offered.
                // An empty map still adds an id filter, with a null value list.
                if (0L != salaryStructureId) {
                    Map<Long, Set<Long>> stdscmsMap = HpdiEmployeeCoordHelper.getStdscmAllIdsBySalaryStructureIdsHasPerm(Sets.newHashSet(new Long[]{salaryStructureId}));
                    if (CollectionUtils.isEmpty(stdscmsMap)) {
                        QFilter stdScmQFilter = new QFilter("id", "in", null);
                        event.getCustomQFilters().add(stdScmQFilter);
                    } else {
                        QFilter stdScmQFilter = new QFilter("id", "in", stdscmsMap.get(salaryStructureId));
                        event.getCustomQFilters().add(stdScmQFilter);
                    }
                }
                break;
            case "salarystructure_r21":
                long countryId = dataEntity.getLong("country_r21.id");
                // Structures are filtered by the country id, so without a country the selection is
                // cancelled and a tip is shown.
                if (countryId == 0L) {
                    event.setCancel(true);
                    this.getView().showTipNotification(ResManager.loadKDString("请先选择薪酬管理属地。", "HCDMEmpCoordVerifBillEdit_0", "swc-hpdi-formplugin", new Object[0]));
                    return;
                }

                QFilter filter = new QFilter("country.id", "=", countryId);
                if (qFilters != null) {
                    qFilters.add(filter);
                }
                break;
            case "country_r21":
                break;
            default:
        }
    }

    /**
     * 某行薪酬结构改变
     * @param dataEntity
     */
    private void changeSalaryStructure(DynamicObject dataEntity) {
        // Keeps the row's stdscm only if the helper lists it under the new structure. Example:
        // stdscm 5 with structure 7 and map {7: [3, 5]} is kept. With {7: [3]} or an empty map,
        // the stdscm is emptied, the grid refreshed and a tip naming the structure shown.
        long stdscmId = dataEntity.getLong("stdscm_r21.id");
        // Nothing to check when the stdscm or the structure is empty, which reads as id 0.
        if (0L == stdscmId) {
            return;
        }

        long salaryStructureId = dataEntity.getLong("salarystructure_r21.id");
        if (salaryStructureId == 0L) {
            return;
        }

        Map<Long, Set<Long>> stdscmsMap = HpdiEmployeeCoordHelper.getStdscmAllIdsBySalaryStructureIdsHasPerm(Sets.newHashSet(new Long[]{salaryStructureId}));
        String message = ResManager.loadKDString("变动后定调薪档案信息，薪酬体系不包含薪酬结构“{0}”，请调整薪酬体系。", "HCDMEmpCoordVerifBillEdit_1", "swc-hpdi-formplugin", new Object[0]);
        String errorMsg = MessageFormat.format(message, dataEntity.getString("salarystructure_r21.name"));
        if (CollectionUtils.isEmpty(stdscmsMap)) {
            dataEntity.set("stdscm_r21", null);
            this.getView().updateView("entryentity");
            this.getView().showTipNotification(errorMsg);
        } else {
            Set<Long> stdscmIds = stdscmsMap.get(salaryStructureId);
            // A null or empty id set for the structure falls through to the clearing below, just
            // like an id that is not in the set.
            if (!CollectionUtils.isEmpty(stdscmIds) && stdscmIds.contains(stdscmId)) {
                return;
            }

            dataEntity.set("stdscm_r21", null);
            this.getView().updateView("entryentity");
            this.getView().showTipNotification(errorMsg);
        }

    }
}

/*
 * Applies the same salary field rules to a single record held in the form's main data entity
 * rather than in grid rows. beforeF7Select limits structures to the chosen country. It limits
 * stdscm entries by org data permission and by the ids the helper maps to the chosen structure.
 * propertyChanged first lets the base class run. It then empties the structure when the country
 * changes, and drops a stdscm that the new structure does not list.
 */
package kd.swc.hpdi.formplugin.web.coordination;

import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.service.IBaseDataService;
import kd.swc.hpdi.business.coordination.HpdiEmployeeCoordHelper;
import kd.swc.hsbp.formplugin.web.SWCDataBaseEdit;

/**
 * 描述：定调薪档案信息维护
 *
 */
public final class HCDMEmpCoordVerifBillEdit extends SWCDataBaseEdit implements BeforeF7SelectListener {

    private static Log logger = LogFactory.getLog(HCDMEmpCoordVerifBillEdit.class);

    @Override
    public void registerListener(EventObject ex){
        super.registerListener(ex);
        //薪酬结构
        BasedataEdit salarystructure = this.getControl("salarystructure_r21");
        salarystructure.addBeforeF7SelectListener(this);
        //薪酬标准
        BasedataEdit stdscm = this.getControl("stdscm_r21");
        stdscm.addBeforeF7SelectListener(this);
        //国籍
        BasedataEdit country = getControl("country_r21");
        country.addBeforeF7SelectListener(this);

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
        // 获取F7字段标识
        IDataEntityProperty property = event.getProperty();
        // 添加自定义过滤条件
        final List<QFilter> qFilters = event.getCustomQFilters();
        // Fields are told apart by property name; any other name, including country_r21, adds
        // nothing.
        switch (property.getName()){
            case "salarystructure_r21":
                // The country is read from the form's main data entity, not from an entry row.
                DynamicObject dataEntity =  getModel().getDataEntity();
                long countryId = dataEntity.getLong("country_r21.id");
                // Without a country there is nothing to filter structures by, so the selection is
                // cancelled with a tip.
                if (countryId == 0) {
                    event.setCancel(true);
                    getView().showTipNotification(ResManager.loadKDString("请先选择薪酬管理属地。", "HCDMEmpCoordVerifBillEdit_0", "swc-hpdi-formplugin", new Object[0]));
                    return;
                }
                QFilter filter = new QFilter("country.id", "=", countryId);
                if (qFilters != null) {
                    qFilters.add(filter);
                }
                break;
            case "stdscm_r21":
                addStdScmPermFilter(event);
                break;
            case "country_r21":
                break;
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        super.propertyChanged(args);
        IDataEntityProperty property = args.getProperty();
        String name = property.getName();
        switch(name) {
            case "salarystructure_r21":
                this.changeSalaryStructure();
                break;
            case "country_r21":
                // Structure choices depend on the country, so a new country empties the structure
                // through the model.
                this.getModel().setValue("salarystructure_r21", null);
        }

    }

    /**
     * Adds up to two filters to the stdscm list. The first is an IBaseDataService filter for
     * hcdm_stdscm under the form's org, added when an org is set. The second is an id filter from
     * the helper's map for the form's structure. Example: structure 7 with map {7: [3, 5]} limits
     * the list to ids 3 and 5.
     */
    private void addStdScmPermFilter(BeforeF7SelectEvent event){
        DynamicObject dataEntity = this.getModel().getDataEntity();
        // 获取当前数据的组织（隶属组织）
        long orgId = dataEntity.getLong("org_r21.id");
        // 限制当前用户有数据权限的薪酬标准
        if (orgId != 0) {
            IBaseDataService baseDataService = (IBaseDataService)getModel().getService(IBaseDataService.class);
            QFilter qFilter = baseDataService.getBaseDataFilter("hcdm_stdscm", orgId);
            // 添加自定义过滤条件
            event.getCustomQFilters().add(qFilter);
        }

        long salaryStructureId = dataEntity.getLong("salarystructure_r21.id");
        if (0 != salaryStructureId) {
            Map<Long, Set<Long>> stdscmsMap = HpdiEmployeeCoordHelper.getStdscmAllIdsBySalaryStructureIdsHasPerm(Sets.newHashSet(salaryStructureId));
            // An empty map still adds an id filter, with a null value list, rather than leaving
            // the structure out.
            if (CollectionUtils.isEmpty(stdscmsMap)) {
                QFilter stdScmQFilter = new QFilter("id", "in", null);
                event.getCustomQFilters().add(stdScmQFilter);
            } else {
                QFilter stdScmQFilter = new QFilter("id", "in", stdscmsMap.get(salaryStructureId));
                event.getCustomQFilters().add(stdScmQFilter);
            }
        }

    }

    /**
     * Runs after the structure changes. An empty stdscm or structure, id 0, means nothing to
     * check. Otherwise the stdscm is kept only when the helper's id set for the structure contains
     * it.
     */
    private void changeSalaryStructure() {
        DynamicObject dataEntity =  getModel().getDataEntity();
        long stdscmId = dataEntity.getLong("stdscm_r21.id");
        if (0 != stdscmId) {
            long salaryStructureId = dataEntity.getLong("salarystructure_r21.id");
            if (salaryStructureId == 0) {
                return;
            }
            Map<Long, Set<Long>> stdscmsMap = HpdiEmployeeCoordHelper.getStdscmAllIdsBySalaryStructureIdsHasPerm(Sets.newHashSet(salaryStructureId));
            String message = ResManager.loadKDString("变动后定调薪档案信息，薪酬体系不包含薪酬结构“{0}”，请调整薪酬体系。", "HCDMEmpCoordVerifBillEdit_1", "swc-hpdi-formplugin", new Object[0]);
            String errorMsg = MessageFormat.format(message, dataEntity.getString("salarystructure_r21.name"));
            if (CollectionUtils.isEmpty(stdscmsMap)) {
                // The field is emptied in init mode between beginInit and endInit, and updateView
                // is then called to show the empty field.
                getModel().beginInit();
                getModel().setValue("stdscm_r21", null);
                getModel().endInit();
                this.getView().updateView("stdscm_r21");
                getView().showTipNotification(errorMsg);
            } else {
                Set<Long> stdscmIds = stdscmsMap.get(salaryStructureId);
                // A null or empty id set falls through to the clearing, the same as an id missing
                // from the set.
                if (!CollectionUtils.isEmpty(stdscmIds)) {
                    if (stdscmIds.contains(stdscmId)) {
                        return;
                    }
                }
                getModel().beginInit();
                getModel().setValue("stdscm_r21", null);
                getModel().endInit();
                this.getView().updateView("stdscm_r21");
                getView().showTipNotification(errorMsg);
            }
        }
    }

}

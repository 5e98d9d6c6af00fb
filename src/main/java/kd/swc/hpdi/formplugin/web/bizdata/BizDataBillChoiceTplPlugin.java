/*
 * Runs a dialog where the user picks an org and a business data template (bizitemgroup) before a
 * business data bill is opened. On binding it fills in an org the user has permission for, plus
 * any template id the opener passed. Field changes then cascade: changing the org drops the
 * template, templates with modeltype "2" show the submission scope area, and scope "2" shows the
 * specific-items field. F7 lookups are narrowed by org and by the template's in-use items and data
 * rules. On "ok" it validates, resolves item ids through getBizItemIds, then either opens
 * hpdi_bizdatabill from the parent page (appid "hstc") or returns the ids to the parent, and
 * closes.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.param.CustomParam;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.MulBasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.bos.servicehelper.portal.PortalMainFormServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.swc.hpdi.business.helper.BizDataHelper;
import kd.swc.hpdi.formplugin.web.HPDIResMgrFormPlugin;
import kd.swc.hsbp.business.calstep.CalStepHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSecurityServiceHelper;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCBaseFormPlugin;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

public final class BizDataBillChoiceTplPlugin extends SWCBaseFormPlugin implements BeforeF7SelectListener {

    private static final Log LOGGER = LogFactory.getLog(BizDataBillChoiceTplPlugin.class);

    /**
     * Scope value "2" means specific items chosen by the user; any other value means every usable
     * item of the template.
     */
    private static final String KEY_SUBMISSION_SCOPE = "submissionscope";

    /**
     * Container holding the scope field; hidden until a template with modeltype "2" is chosen.
     */
    private static final String KEY_SUBMISSION_FLEX = "submissionflex";

    /**
     * Multi-select of specific items; visible and mandatory only while scope is "2".
     */
    private static final String KEY_BIZITEMS = "bizitems";

    @Override
    public void preOpenForm(PreOpenFormEventArgs evt) {
        // 防止假页面
        SWCSecurityServiceHelper.checkSwcSecurityFlag(evt);
        super.preOpenForm(evt);
    }

    /**
     * Registers this plugin as the F7 listener for both lookups, so beforeF7Select can narrow
     * templates by org and items by template.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit bizItemGroupEdit = this.getControl("bizitemgroup");
        bizItemGroupEdit.addBeforeF7SelectListener(this);
        MulBasedataEdit bizItemsEdit = this.getControl("bizitems");
        bizItemsEdit.addBeforeF7SelectListener(this);

    }

    /**
     * Fires before the form is shown. The org is written straight onto the data entity rather than
     * through setValue. A template id passed in is set through the model, and then the scope area
     * is applied to the bound template.
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // 隐藏部分控件
        getView().setVisible(Boolean.FALSE, KEY_SUBMISSION_FLEX, KEY_BIZITEMS);
        // Asks the permission helper for an org the current user may use on hpdi_bizdatabill; that
        // org is then loaded from bos_org as the default.
        Long orgId = SWCPermissionServiceHelper.getCurUserHasPermOrg("29", this.getCheckRightAppId("0NXW1VOPH+QV"), "hpdi_bizdatabill", "47150e89000000ac");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("bos_org");
        DynamicObject org = serviceHelper.loadDynamicObject(new QFilter[]{new QFilter("id","=",orgId)});
        this.getModel().getDataEntity().set("org",org);
        // Optional preselected template id from the opener; when it is absent the template stays
        // empty and the scope fields stay hidden.
        Long groupId = (Long)this.getView().getFormShowParameter().getCustomParam("bizitemgroup");
        if(!SWCObjectUtils.isEmpty(groupId)){
            this.getModel().setValue("bizitemgroup",groupId);
            // Reads the bound template back so setSubmissionScope sees its modeltype.
            this.setSubmissionScope(this.getModel().getDataEntity().getDynamicObject("bizitemgroup"));
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String fieldKey = args.getProperty().getName();
        // Only the first entry of the change set is used.
        ChangeData changeData = args.getChangeSet()[0];

        String billType = (String)getView().getFormShowParameter().getCustomParam("billtype");
        // billtype defaults to "1" when the opener passed none; only type "1" reacts to template
        // changes below.
        billType = SWCStringUtils.isEmpty(billType) ? "1" : billType;

        boolean isAddType = "1".equals(billType);

        switch (fieldKey) {
            case "org":
                DynamicObject newValue = (DynamicObject)changeData.getNewValue();
                DynamicObject oldValue = (DynamicObject)changeData.getOldValue();
                // Clearing an org that was already set is undone: the old value is written back
                // directly, the field is refreshed and the handler returns, so the template is kept.
                if(!SWCObjectUtils.isEmpty(oldValue) && SWCObjectUtils.isEmpty(newValue)){
                    getModel().getDataEntity().set("org", oldValue);
                    getView().updateView("org");
                    getView().showTipNotification(ResManager.loadKDString("“算发薪管理组织”不允许清空。", "BizDataBillChoiceTplPlugin_2", "swc-hpdi-formplugin"));
                    return;
                }
                // 切换算发薪管理组织时清空业务数据模板
                if (!SWCObjectUtils.isEmpty(oldValue)) {
                    // Runs only when an existing org is replaced; the first assignment (old value
                    // empty) leaves the template alone. updateView refreshes the control because
                    // set bypasses the model.
                    getModel().getDataEntity().set("bizitemgroup", null);
                    getView().updateView("bizitemgroup");
                }
                break;
            case "bizitemgroup":
                // For bill types other than "1", the scope fields are left as they are when the
                // template changes.
                if(!isAddType){
                    return;
                }
                DynamicObject bizItemGroupNew = (DynamicObject)changeData.getNewValue();
                setSubmissionScope(bizItemGroupNew);
                break;
            case "submissionscope":
                String submissionScope = (String)changeData.getNewValue();
                MulBasedataEdit bizItemsEdit = this.getControl(KEY_BIZITEMS);
                // Scope "2" shows the item field and makes it mandatory; any other value hides it
                // and lifts the requirement, but items already chosen are not cleared here.
                if ("2".equals(submissionScope)) {
                    getView().setVisible(Boolean.TRUE, KEY_BIZITEMS);
                    bizItemsEdit.setMustInput(true);
                    break;
                }
                getView().setVisible(Boolean.FALSE, KEY_BIZITEMS);
                bizItemsEdit.setMustInput(false);
                break;
            default:
        }
    }
    /**
     * Rebuilds the scope area for a newly chosen template. A modeltype "2" template shows the
     * scope container and either keeps scope "2" with its item field visible or resets scope to
     * "1". A null template or any other modeltype hides both fields and forces scope "1". In every
     * path the chosen items are emptied, because they belong to the previous template. Example:
     * moving from a modeltype "2" template with scope "2" to a modeltype "1" template sets scope
     * "1", hides both fields and empties bizitems.
     */
    private void setSubmissionScope(DynamicObject bizItemGroupNew){
        // 如果是手动创建的业务数据模板，需要展示“提报范围”
        if (bizItemGroupNew != null && "2".equals(bizItemGroupNew.getString("modeltype"))) {
            getView().setVisible(Boolean.TRUE, KEY_SUBMISSION_FLEX);

            String submissionScope = getModel().getDataEntity().getString(KEY_SUBMISSION_SCOPE);

            // 提报范围为指定业务项目时，展示“指定业务项目”
            if ("2".equals(submissionScope)) {
                getView().setVisible(Boolean.TRUE, KEY_BIZITEMS);
            } else {
                // Setting scope through setValue fires propertyChanged when the value actually
                // changes, which hides the item field and drops its mandatory flag.
                getModel().setValue(KEY_SUBMISSION_SCOPE, "1");
            }

        } else {
            getView().setVisible(Boolean.FALSE, KEY_SUBMISSION_FLEX, KEY_BIZITEMS);
            getModel().setValue(KEY_SUBMISSION_SCOPE, "1");
        }
        // Runs after the scope is decided, so no item from the previous template survives;
        // updateView is needed because set bypasses the model.
        getModel().getDataEntity().set("bizitems",null);
        getView().updateView("bizitems");
    }
    /**
     * Validates the "ok" operation. Each failed check shows a tip and cancels, but the checks do
     * not return early, so more than one can run in a single pass.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String key = ((FormOperate)args.getSource()).getOperateKey();
        if ("ok".equals(key)) {
            // A missing template reads as 0 here and counts as no selection.
            long bizItemGroupId = this.getModel().getDataEntity().getLong("bizitemgroup.id");
            if (0L == bizItemGroupId) {
                this.getView().showTipNotification(HPDIResMgrFormPlugin.getMsgOfSelectBizItemGroupFirst());
                args.setCancel(true);
            }

            Object billType = this.getView().getFormShowParameter().getCustomParams().get("billtype");
            // For bill type "1", scope "2" needs at least one specific item; this backs the
            // mustInput flag set in propertyChanged.
            if (null != billType && SWCStringUtils.equals((String)billType, "1")) {
                String modelType = this.getModel().getDataEntity().getString("bizitemgroup.modeltype");
                String submissionScope = this.getModel().getDataEntity().getString(KEY_SUBMISSION_SCOPE);

                MulBasedataDynamicObjectCollection bizItemColl = (MulBasedataDynamicObjectCollection)this.getModel().getDataEntity().get(KEY_BIZITEMS);
                if (SWCStringUtils.equals(submissionScope, "2") && CollectionUtils.isEmpty(bizItemColl)) {
                    getView().showTipNotification(ResManager.loadKDString("请选择“指定业务项目”。","BizDataBillChoiceTplPlugin_5", "swc-hpdi-formplugin"));
                    args.setCancel(true);
                }

            }

            // Bill type "2" updates expiry dates and applies only to loop items, so the chosen
            // template must hold at least one valid loop item. The check is skipped when no
            // template is set.
            if ((billType != null) && SWCStringUtils.equals((String)billType, "2") && (0L != bizItemGroupId)) {
                boolean isContainLoopItem = BizDataHelper.isContainLoopItem(bizItemGroupId);

                if (!isContainLoopItem) {
                    this.getView().showTipNotification(
                        ResManager.loadKDString(
                                "更新失效日期仅支持循环项业务数据提报。业务数据模板中无有效的循环业务项目，请重新选择模板。", "BizDataBillEdit_2", "swc-hpdi-formplugin", new Object[0]));
                    args.setCancel(true);
                }

            }

        }

    }

    /**
     * After a successful "ok", collects the template id, bill type, org id and resolved item ids.
     * If no item id remains, it shows an error and leaves the dialog open. For appid "hstc" it
     * opens hpdi_bizdatabill itself, passing the same values as custom params; otherwise it hands
     * the map back to the parent. The dialog closes in both paths.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String key = args.getOperateKey();
        if ("ok".equals(key)) {
            Long bizItemGroupId = this.getModel().getDataEntity().getLong("bizitemgroup.id");
            String billType = (String)this.getView().getFormShowParameter().getCustomParam("billtype");
            Long orgId = this.getModel().getDataEntity().getLong("org.id");
            Map<String, Object> returnData = new HashMap(16);
            returnData.put("bizItemGroupId", bizItemGroupId);
            returnData.put("billtype", billType);
            returnData.put("orgId", orgId);
            BillShowParameter show=new BillShowParameter();
            String modelType = this.getModel().getDataEntity().getString("bizitemgroup.modeltype");
            List<Long> bizItemIds = null;
            bizItemIds = this.getBizItemIds();
            // Empty means no item passed the status, use-status or data-rule filters in
            // getBizItemIds, so the bill would have nothing to report.
            if (CollectionUtils.isEmpty(bizItemIds)) {
                this.getView().showErrorNotification(ResManager.loadKDString("业务数据模板无可用的业务项目（数据状态=已审核，使用状态=可用）或不在您权限范围内。","BizDataBillChoiceTplPlugin_6", "swc-hpdi-formplugin"));
                return;
            }
            returnData.put("mulBizItemIds", bizItemIds);
            show.setCustomParam("mulBizItemIds", bizItemIds);
            if ("hstc".equals(this.getView().getFormShowParameter().getCustomParam("appid"))) {
                // 打开业务数据提报(单据)
                show.setFormId("hpdi_bizdatabill");
                // In tile menu mode the bill opens as a tab inside tabap; otherwise it opens as a
                // new main tab.
                if (enableTileMenu()){
                    // 通过标签页打开
                    show.getOpenStyle().setShowType(ShowType.NewTabPage);
                    show.getOpenStyle().setTargetKey("tabap");
                }else {
                    // 桌面
                    show.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                }

                show.setCustomParam("billtype", returnData.get("billtype"));
                show.setCustomParam("bizItemGroupId", bizItemGroupId);
                show.setCustomParam("mulBizItemIds", bizItemIds);
                show.setCustomParam("orgId", orgId);
                // 为页面设置抽屉
                CalStepHelper.setPageDrawer(this.getView(), show);
                // The bill is shown through the parent page because this dialog closes below;
                // sendFormAction sends the parent view's queued action with this response.
                IFormView parentView = this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
                parentView.showForm(show);
                getView().sendFormAction(parentView);
                // pc工作台打开，不走回参方法
            } else {
                this.getView().returnDataToParent(returnData);
            }

            this.getView().close();
        }

    }

    /**
     * Returns true only when the main view is the new portal form and the cached parameter
     * tile_menu_mode_enable in group kd_svc_customerparam equals "true". A missing main view, map
     * or key gives false.
     */
    protected boolean enableTileMenu(){
        IFormView mainview = this.getView().getMainView();
        if (mainview != null
                && PortalMainFormServiceHelper.getNewPortalForm()
                .equals(mainview.getFormShowParameter().getFormId())) {
            String key = "tile_menu_mode_enable";
            CustomParam customParam = new CustomParam();
            customParam.setGroupNumber("kd_svc_customerparam");
            Set<String> keys = new HashSet<>();
            keys.add(key);
            customParam.setSearchKeySet(keys);
            Map<String, String> parameterMap = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);
            return parameterMap != null && Boolean.TRUE.toString().equals(parameterMap.get(key));
        }
        return Boolean.FALSE;
    }
    /**
     * Narrows both lookups. Each one cancels with a tip when the field it depends on is empty,
     * which enforces the order org, then template, then items.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String name = evt.getProperty().getName();
        switch (name) {
            case "bizitemgroup":
                // 按算发薪管理组织过滤业务数据模板
                DynamicObject org = this.getModel().getDataEntity().getDynamicObject("org");
                if (SWCObjectUtils.isEmpty(org)) {
                    getView().showTipNotification(ResManager.loadKDString("请选择“算发薪管理组织”。","BizDataBillChoiceTplPlugin_3", "swc-hpdi-formplugin"));
                    evt.setCancel(true);
                    break;
                }
                Long orgId = org.getLong("id");
                // Only enabled templates with status "C" that pass the base data filter for this
                // org are offered.
                evt.addCustomQFilter(getFilterByOrg("hsbs_bizitemgroup", orgId));
                break;
            case "bizitems":
                // 指定业务项目
                DynamicObject bizItemGroup = this.getModel().getDataEntity().getDynamicObject("bizitemgroup");
                if (SWCObjectUtils.isEmpty(bizItemGroup)) {
                    getView().showTipNotification(ResManager.loadKDString("请选择“业务数据模板”。","BizDataBillChoiceTplPlugin_4", "swc-hpdi-formplugin"));
                    evt.setCancel(true);
                    break;
                }
                DynamicObjectCollection entryEntities = bizItemGroup.getDynamicObjectCollection("entryentity");
                if (CollectionUtils.isEmpty(entryEntities)) {
                    // A template with no entry rows gets an always-false filter, so the lookup
                    // lists nothing rather than every item.
                    evt.addCustomQFilter(new QFilter("1", "!=", 1));
                    break;
                }
                // Only rows with usestatus "1" count; for example, rows for item 11 (usestatus
                // "1") and item 12 (usestatus "0") give [11].
                List<Long> bizItemIds = entryEntities.stream().filter(entry -> {
                    return "1".equals(entry.getString("usestatus"));
                }).map(entity -> {
                    return entity.getLong("bizitem.id");
                }).collect(Collectors.toList());

                QFilter bizItemFilter = new QFilter("id", "in", bizItemIds);
                bizItemFilter.and("status", "=", "C");
                bizItemFilter.and("enable", "=", "1");
                evt.addCustomQFilter(bizItemFilter);
                // The user's data rule on the bizitem field of hpdi_bizdatabillent is added as
                // well, the same rule getBizItemIds applies to modeltype "2" templates.
                QFilter dataRuleFilter = SWCPermissionServiceHelper.getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
                        this.getCheckRightAppId("0NXW1VOPH+QV"), "hpdi_bizdatabillent", "bizitem", "47150e89000000ac");
                LOGGER.info("getDataRuleForBdProp.hpdi_bizdatabillent.bizitem...{}", dataRuleFilter);
                evt.addCustomQFilter(dataRuleFilter);
                evt.getFormShowParameter().setCustomParam("filterLeftTree", "1");
                break;
            default:
        }

    }

    /**
     * Combines enable = "1" and status = "C" with the permission helper's base data filter for the
     * given entity and org.
     */
    private QFilter getFilterByOrg(String entityID, Long orgId) {
        QFilter filter =  new QFilter("enable", "=", "1");
        filter.and("status", "=", "C");
        filter.and(SWCPermissionServiceHelper.getBaseDataFilter(entityID, orgId));
        return filter;
    }

    /**
     * Resolves the item ids the bill will use. With scope "2" it takes the user's picks as they
     * are, read from fbasedataid.id of each multi-select row. Otherwise it collects, in result
     * order, every template item with enable "1", status "C", usestatus "1" and a non-zero id. For
     * modeltype "2" templates that list is then cut down to ids that pass the user's data rule. It
     * may return an empty list, which afterDoOperation reports.
     */
    private List<Long> getBizItemIds() {
        // 指定业务项目/业务项目组下全部
        List<Long> bizItemIds = new ArrayList(10);
        String submissionScope = getModel().getDataEntity().getString(KEY_SUBMISSION_SCOPE);
        if (SWCStringUtils.equals(submissionScope, "2")) {//指定业务项目
            MulBasedataDynamicObjectCollection bizItemColl = (MulBasedataDynamicObjectCollection)this.getModel().getDataEntity().get(KEY_BIZITEMS);
            bizItemIds = bizItemColl.stream().map(bizItem -> {
                return bizItem.getLong("fbasedataid.id");
            }).collect(Collectors.toList());
        } else {//指定业务项目组下全部
            Map<String, Object> bizItemGroupMap = BizDataHelper.getBizItemGroupMapById(this.getModel().getDataEntity().getDynamicObject("bizitemgroup"));
            List<Map<String, Object>> resultList = (List)bizItemGroupMap.get("result");
            // With no result rows the empty list is returned and the data-rule query is skipped.
            if (CollectionUtils.isEmpty(resultList)) {
                return bizItemIds;
            }

            Iterator resultIterator = resultList.iterator();

            while(resultIterator.hasNext()) {
                Map<String, Object> bizItemMap = (Map)resultIterator.next();
                List<Map<String, Object>> itemList = (List)bizItemMap.get("bizitem");
                Iterator itemIterator = itemList.iterator();

                while(itemIterator.hasNext()) {
                    Map<String, Object> item = (Map)itemIterator.next();
                    // Example: items {id 5, enable "1", status "C", usestatus "1"} and {id 6,
                    // status "A"} give [5].
                    if ("1".equals(MapUtils.getString(item, "enable")) && "C".equals(MapUtils.getString(item, "status")) && "1".equals(MapUtils.getString(item, "usestatus"))) {
                        Long bizItemId = MapUtils.getLong(item, "bizitemid");
                        if (null != bizItemId && 0L != bizItemId) {
                            bizItemIds.add(bizItemId);
                        }
                    }
                }
            }
            String modelType = this.getModel().getDataEntity().getString("bizitemgroup.modeltype");
            if (SWCStringUtils.equals(modelType, "2")) {// 手工创建的业务数据模板 进行单据业务项目数据权限过滤
                QFilter dataRuleFilter = SWCPermissionServiceHelper.getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
                        this.getCheckRightAppId("0NXW1VOPH+QV"), "hpdi_bizdatabillent", "bizitem", "47150e89000000ac");
                LOGGER.info("getDataRuleForBdProp.hpdi_bizdatabillent.bizitem...{}", dataRuleFilter);
                SWCDataServiceHelper bizItemOrm = new SWCDataServiceHelper("hsbs_bizitem");
                QFilter idFilter = new QFilter("id", "in", bizItemIds);
                idFilter.and(dataRuleFilter);
                // Only ids the data rule admits come back. retainAll keeps the template's order
                // and drops the rest, so [5, 7, 9] with 5 and 9 allowed leaves [5, 9].
                DynamicObject[] bizItemArr = bizItemOrm.queryOriginalArray("id", new QFilter[]{idFilter});
                List<Long> hasPermBizItemIds = Arrays.stream(bizItemArr).map(dy -> {
                    return dy.getLong("id");
                }).collect(Collectors.toList());
                bizItemIds.retainAll(hasPermBizItemIds);
            }
        }

        return bizItemIds;
    }
}

/*
 * Drives the edit page of a data submission bill: lifecycle events set up fields, buttons and
 * status labels, field edits are validated, and operations get extra checks and follow-up UI
 * changes. Changing the pay period, admin org or a row's business item opens a confirm dialog
 * first. confirmCallBack then clears entry data or writes the old value back, carried by the page
 * cache or by the dialog's custom value. Push-to-salary, rollback and abandon run twice: the first
 * pass validates, cancels and asks, and the confirm re-invokes the operation with
 * AFTER_CONFIRM_CALLBACK so the second pass goes through. Edited rows go to a per-bill application
 * cache, and the helper's entry cache for the bill is cleared after a successful save or submit
 * and on page release.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.IBillView;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.RefObject;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.gridconfig.GridConfigRenderUtils;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.bill.BillView;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.service.operation.OperationServiceImpl;
import kd.bos.userconfig.GridConfigDAO;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.swc.hpdi.business.helper.BizDataBillCalSumHelper;
import kd.swc.hpdi.business.helper.BizDataBillEntryCheckingHelper;
import kd.swc.hpdi.business.helper.BizDataBillEntryHelper;
import kd.swc.hpdi.business.helper.BizDataBillHelper;
import kd.swc.hpdi.business.helper.BizDataBillMutexHelper;
import kd.swc.hpdi.business.helper.BizDataHelper;
import kd.swc.hpdi.business.helper.BizDataTransSalaryStatusHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hpdi.business.util.HPDIServiceUtils;
import kd.swc.hpdi.common.constants.BizDataBillConstants;
import kd.swc.hpdi.common.constants.BizDataConstants;
import kd.swc.hpdi.common.constants.BizDataTransSalaryStatusEnum;
import kd.swc.hpdi.formplugin.web.HPDIResMgrFormPlugin;
import kd.swc.hsbp.business.calstep.CalStepHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCSecurityServiceHelper;
import kd.swc.hsbp.business.tab.UpdateTabNameHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.util.DynamicObjectCompressUtil;
import kd.swc.hsbp.common.util.SWCGridUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCCoreBaseBillPlugin;

import org.apache.commons.collections.MapUtils;

/**
 * desc: 提报单编辑插件
 **/
public final class BizDataBillEdit extends SWCCoreBaseBillPlugin implements BeforeF7SelectListener {

    /**
     * 日志
     */
    private static final Log logger = LogFactory.getLog(BizDataBillEdit.class);

    /**
     * 常量
     */
    private static final String AFTER_CONFIRM_CALLBACK = "after_confirm_callback";
    /**
     * Keys of the header controls that updateSummary fills: a label for the bill number, two
     * summary fields, and the two panels it redraws afterwards.
     */
    private static final String BILL_NO_LABEL = "billnolabel";
    private static final String SUMMARY_CREATOR = "summarycreator";
    private static final String SUMMARY_CREATE_TIME = "summarycreatetime";
    private static final String HEAD_PANEL_VIEW = "headpanelview";
    private static final String OVER_ALL_VIEW = "overallview";
    private static final String EXPORT_ENTRY = "exportentry";
    /**
     * Key of the entry toolbar; init makes it visible on approval nodes.
     */
    private static final String ENTRY_PANEL = "advcontoolbarap";

    /**
     * 单据状态颜色提示
     */
    private static final String LABEL_TMP_SAVE = "labeltmpsave";
    private static final String LABEL_SUBMIT = "labelsubmit";
    private static final String LABEL_APPROVE_PASS = "labelapprovepass";
    private static final String LABEL_APPROVING = "labelapproving";
    private static final String LABEL_APPROVE_NOT_PASS = "labelapprovenotpass";
    private static final String LABEL_RESUBMIT = "labelresubmit";
    private static final String LABEL_ABANDON = "labelabandon";

    /**
     * Page-cache key holding the previous item group id as a string. The Cancel branch of
     * delete_entry_confirm reads it to restore the group and then removes it.
     */
    private static final String CACHE_BIZITEMGROUP_ID = "cache_bizitemgroupid";
    /**
     * Written as "1" to the page cache just before that old item group is set back.
     */
    private static final String RESET_VALUE = "resetvalue";
    private static final String KEY_START_TIME = "starttime";
    private static final String KEY_END_TIME = "endtime";
    /**
     * Page-cache flag set when a cancelled period change writes the old period back, so the change
     * event raised by that write-back is ignored instead of prompting again.
     */
    private static final String KEY_IS_RESET_VAL = "isReSetVal";
    /**
     * Callback id shared by changeBizItemConfirm, which opens the dialog, and the matching case in
     * confirmCallBack that applies or reverts the switch.
     */
    public static final String CHANGE_BIZITEM_CONFIRM = "change_bizitem_confirm";
    /*
      默认精度
     */
    public static final String INITPRECISION = "0.0000000000";
    
    /**
     * Key of the compute-totals button. doCalSummary relabels and disables it, and the calSummary
     * client callback restores its caption and re-enables it.
     */
    private static final String BTN_CALSUMMARY = "btn_calsummary";

    /**
     * 单据状态颜色映射
     */
    private static final Map<String, String> BILL_STATUS_COLOR_MAP = ImmutableMap.of(
            "A", LABEL_TMP_SAVE,
            "B", LABEL_SUBMIT,
            "C", LABEL_APPROVE_PASS,
            "D", LABEL_APPROVING,
            "E", LABEL_APPROVE_NOT_PASS,
            "G", LABEL_RESUBMIT,
            "F", LABEL_ABANDON
    );

    /**
     * 非动态单据体字段名
     */
    private static final Set<String> EXCLUDE_ENTRY_FIELD_SET = ImmutableSet.of(
            "bizitem", "approvedesc", "dataapprovestatus", "errormsg", "submiterror"
    );

    /**
     * 业务项目缓存
     */
    private Map<String, DynamicObject> cacheBizItemMap = new NullableConcurrentHashMap<>(16, true);

    /**
     * Turns off the model's server-side entry filter and sort through the
     * MODEL_BOSENTRYSERVERFILTERSORT context variable for a new bill. loadData sets the same flag
     * for an existing bill, so both paths behave alike.
     */
    @Override
    public void createNewData(BizDataEventArgs args) {
        getModel().putContextVariable("MODEL_BOSENTRYSERVERFILTERSORT", false);

    }

    /**
     * When opened as an in-process task from the "hstc" show way with a "pooltype-mytask" param,
     * looks up the bill by the billID param and stores its billno as the modelbillno custom param.
     * A non-empty modelbillno is what init, setMainBar, changeEditBar, afterDoOperation and
     * confirmCallBack use to treat the bill as system-pushed.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        // ifProcessing is unboxed with a cast, so an opener that passes showway "hstc" must also
        // pass ifProcessing as a Boolean.
        if ("hstc".equals(args.getFormShowParameter().getCustomParam("showway")) && (boolean)args.getFormShowParameter().getCustomParam("ifProcessing") && args.getFormShowParameter().getCustomParam("pooltype-mytask") != null){
            // The lookup uses a data helper bound to hpdi_bizdatabill and reads the bill by the
            // billID param.
            SWCDataServiceHelper bizDataHelper = new SWCDataServiceHelper("hpdi_bizdatabill");
            String billID = (String)args.getFormShowParameter().getCustomParam("billID");
            DynamicObject bizData = bizDataHelper.queryOne(billID);
            args.getFormShowParameter().setCustomParam("modelbillno", bizData.get("billno"));
        }
    }

    /**
     * Runs for an existing bill and sets the same context flag as createNewData; it does not call
     * the superclass.
     */
    public void loadData(LoadDataEventArgs args) {
        getModel().putContextVariable("MODEL_BOSENTRYSERVERFILTERSORT", false);
    }

    /**
     * Entry field visibility is set first. The item group, org and bill type are then copied from
     * the opener's bizItemGroupId, orgId and billtype custom params.
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);

        BizDataBillEntryHelper.setEntityFieldVisible(this.getView());
        // 业务项目组默认值
        Long bizItemGroupId = (Long) this.getView().getFormShowParameter().getCustomParam("bizItemGroupId");
        this.getModel().setValue("bizitemgroup", bizItemGroupId);

        // 带入组织
        this.getModel().setValue("org", this.getView().getFormShowParameter().getCustomParam("orgId"));
        this.getModel().setValue("billtype", this.getView().getFormShowParameter().getCustomParam("billtype"));
    }

    /**
     * The order here matters. init sets buttons, labels and the countdown from the loaded bill
     * before field visibility and the frozen grid columns. Item group, period and org from page
     * params come next. Then come the default multi items, which throw and stop the page when none
     * are available. The tab title from billno and the totals button visibility are set last.
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        super.beforeBindData(eventObject);
        // 初始化
        init();
        // 设置单据体字段可见性
        BizDataBillEntryHelper.setEntityFieldVisible(this.getView());
        // 表格列冻结配置
        initGridConfig();
        initBizItemGroup();
        initMulBizItem();

        UpdateTabNameHelper.updateTabName(this.getView(), "billno");

        BizDataBillHelper.setVisibleBtnCalsummary(this.getView());
    }

    /**
     * Second half of the totals computation queued by afterBindData or doCalSummary. It runs the
     * calculation, then restores the button caption and re-enables the button. Because the work
     * runs in a later client round trip, the "calculating" caption set by doCalSummary can reach
     * the client first.
     */
    public void clientCallBack(ClientCallBackEvent evt) {
        if ("calSummary".equals(evt.getName())){
            BizDataBillCalSumHelper.getInstance().doCalculate(this.getView());
            Map<String, Object> map = new HashMap<>(2);
            map.put("text",  new LocaleString(ResManager.loadKDString("计算合计", "BizDataBillEdit_33", "swc-hpdi-formplugin", new Object[0])));
            getView().updateControlMetadata(BTN_CALSUMMARY, map);
            getView().setEnable(Boolean.TRUE, new String[]{BTN_CALSUMMARY});
        }
    }

    /**
     * After data binds, this sets must-input rules for expiry dates, row colors and the header
     * summary, then queues an automatic totals pass, then sets the view-detail button. Totals are
     * queued only when bizdatacount is at least 2, the entry is a horizontal table and auto-calc
     * is on. With bizdatacount 1 or a vertical table nothing is queued.
     */
    @Override
    public void afterBindData(EventObject eventObject) {
        // 修改必录项必录字段
        BizDataBillEntryHelper.setMustInputForUpdateExpiryDate(this.getView());

        // 设置自定义颜色
        setUserDefinedColor();

        // 更新摘要
        updateSummary();

        if (getModel().getDataEntity().getInt("bizdatacount") >= 2
                && BizDataBillEntryHelper.isHorizontalTable(this.getView())
                && BizDataBillHelper.isAutoCalcSummary()){
            this.getView().addClientCallBack("calSummary");
        }
        // 查看业务数据详情
        setViewBizDataDetailBtnVisible();

    }

    /**
     * Routes F7 lookups of admin org, item group, pay period and currency to beforeF7Select, and
     * the entry's business item too outside horizontal tables. The bizitem and currency controls
     * may be absent, so they are null-checked; the three header controls are assumed to exist.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);

        // 行政组织
        BasedataEdit adminOrg = this.getView().getControl("adminorg");
        adminOrg.addBeforeF7SelectListener(this);

        // 业务项目组
        BasedataEdit bizItemGroup = this.getView().getControl("bizitemgroup");
        bizItemGroup.addBeforeF7SelectListener(this);

        // 薪资期间
        BasedataEdit calPeriod = this.getView().getControl("calperiod");
        calPeriod.addBeforeF7SelectListener(this);

        // 业务项目
        if (!BizDataBillEntryHelper.isHorizontalTable(this.getView())) {
            // A horizontal table has one column per item instead of a bizitem field, so only other
            // layouts register this lookup.
            BasedataEdit bizItem = this.getView().getControl("bizitem");
            if (bizItem != null) {
                bizItem.addBeforeF7SelectListener(this);
            }
        }

        // 币别
        BasedataEdit currency = this.getView().getControl("currency");
        if (currency != null) {
            currency.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Central change handler. Any entry field outside the excluded set caches its row first. In a
     * horizontal table each business item is its own column, so a change to such a column is
     * validated and finished here without reaching the switch. Remaining keys dispatch to the
     * per-field cases.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String fieldKey = args.getProperty().getName();
        ChangeData[] changeData = args.getChangeSet();
        // 单据体
        String parentName = args.getProperty().getParent().getName();

        // 改变的行缓存
        if ("entryentity".equals(parentName) && !EXCLUDE_ENTRY_FIELD_SET.contains(fieldKey)) {
            // changeData[0] carries the changed row; saveChangedRowCache skips rows whose id is
            // still 0.
            saveChangedRowCache(changeData[0].getDataEntity());
        }

        // 横表
        DynamicObject bizItemGroup = this.getModel().getDataEntity().getDynamicObject("bizitemgroup");
        if (null != bizItemGroup && BizDataBillEntryHelper.isHorizontalTable(this.getView())) {
            // Keys of this map are the column field names of the horizontal item columns; a key
            // match means the change came from an item column.
            Map<String, DynamicObject> bizItemMap = BizDataBillEntryHelper.getHorizontalBizItemMap(this.getModel().getDataEntity().getDynamicObject("bizitemgroup"));
            if (bizItemMap.containsKey(fieldKey)) {
                ChangeData itemData = args.getChangeSet()[0];
                // Date-typed item columns are not validated. Other values are read as strings and
                // checked only when non-empty, so clearing a cell passes.
                if (itemData.getNewValue() instanceof Date) {
                    return;
                }
                String newValue = (String) itemData.getNewValue();
                if (!SWCStringUtils.isEmpty(newValue)) {
                    BizDataBillEntryCheckingHelper.checkValue(this.getView(), itemData, newValue, fieldKey);
                }
                return;
            }
        }

        switch (fieldKey) {
            case "calperiod":
                // A set KEY_IS_RESET_VAL means this event was raised by writing back the old
                // period after the user cancelled, so the flag is cleared and nothing else
                // happens.
                IPageCache pageCache = this.getView().getService(IPageCache.class);
                if (pageCache.get(KEY_IS_RESET_VAL) != null) {
                    pageCache.put(KEY_IS_RESET_VAL, null);
                    return;
                }
                DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("entryentity");
                DynamicObject oldPeriodObj = (DynamicObject) changeData[0].getOldValue();
                // Stores the previous period id for a possible cancel, or 0 when there was none.
                // Example: the period moves from id 100 to 200 with rows present, so oldPeriod is
                // "100" and the confirm opens. Cancel then sets KEY_IS_RESET_VAL and writes "100"
                // back, and the change event from that write-back stops at the flag check.
                pageCache.put("oldPeriod", String.valueOf(null == oldPeriodObj ? 0L : oldPeriodObj.getLong("id")));
                // With an empty entry the change is taken at once and only the countdown is
                // recomputed; otherwise the outcome arrives in the changeperiodconfirm callback.
                if (!CollectionUtils.isEmpty(entryEntities) && pageCache.get(KEY_IS_RESET_VAL) == null) {
                    this.getView().showConfirm(ResManager.loadKDString("修改薪资期间，将清空已添加的业务数据，是否继续？", "BizDataBillEdit_9", "swc-hpdi-formplugin", new Object[0]),
                            MessageBoxOptions.OKCancel, new ConfirmCallBackListener("changeperiodconfirm"));
                } else {
                    setCountDownVal();
                }
                break;
            /* 当业务项目字段数据发生变化时缓存行数据，防止页面数据丢失 */
            case "bizitem":
                // Switching from one business item to a different one is deferred. The row index,
                // new data type, and old and new item ids are serialized to JSON and passed
                // through the confirm dialog to the CHANGE_BIZITEM_CONFIRM callback, and the row
                // is not cached here. A first selection, where the old value is empty, is applied
                // directly below.
                int rowIndex = changeData[0].getRowIndex();
                // 业务项目
                DynamicObject newBizItemObj = (DynamicObject) changeData[0].getNewValue();
                DynamicObject oldBizItemObj = (DynamicObject) changeData[0].getOldValue();
                // 业务项目数据类型
                Long dataTypeId = SWCObjectUtils.isEmpty(newBizItemObj) ? null : newBizItemObj.getLong("datatype.id");

                // 切换业务项目
                if (!SWCObjectUtils.isEmpty(oldBizItemObj) && !SWCObjectUtils.equals(newBizItemObj, oldBizItemObj)) {
                    Map<String, Object> customMap = new HashMap<>(4);
                    customMap.put("rowIndex", rowIndex);
                    customMap.put("datatypeid", dataTypeId);
                    if (!SWCObjectUtils.isEmpty(oldBizItemObj)) {
                        customMap.put("oldBizItemId", oldBizItemObj.getLong("id"));
                    }
                    if (!SWCObjectUtils.isEmpty(newBizItemObj)) {
                        customMap.put("bizitem.id", newBizItemObj.getLong("id"));
                    }
                    changeBizItemConfirm(JSON.toJSONString(customMap));
                    break;
                }
                // On the direct path the row is cached, the enabled entry fields are refreshed,
                // and the row's currency and decimal precision are set from the new item's data
                // type.
                saveChangedRowCache(changeData[0].getDataEntity());
                // 设置单据体字段是否启用，设置币别及小数点精度
                BizDataBillEntryHelper.setEntryFieldEnable(this.getView());
                BizDataBillEntryHelper.setEntryCurrency(this.getView(), dataTypeId, rowIndex);
                break;
            /* 生效时间 */
            case "effectivedate":
                ChangeData effectiveDateChangeData = args.getChangeSet()[0];
                Date effectiveDate = (Date) effectiveDateChangeData.getNewValue();
                // Date checks run only when a date was entered; clearing the effective or expiry
                // date skips them.
                if (null != effectiveDate) {
                    BizDataBillEntryCheckingHelper.checkEffectiveDate(this.getView(), effectiveDateChangeData, effectiveDate);
                }
                break;
            /* 失效日期 */
            case "expirydate":
                ChangeData expiryDateChangeData = args.getChangeSet()[0];
                Date expiryDate = (Date) expiryDateChangeData.getNewValue();
                if (null != expiryDate) {
                    BizDataBillEntryCheckingHelper.checkExpiryDate(this.getView(), expiryDateChangeData, expiryDate);
                }
                break;
            /* 单据体-值校验 */
            case "value":
                ChangeData valueData = args.getChangeSet()[0];
                // The value field holds text. An empty string or null skips validation; otherwise
                // checkValue validates it under the field key "value".
                String newValue = (String) valueData.getNewValue();
                if (!SWCStringUtils.isEmpty(newValue)) {
                    BizDataBillEntryCheckingHelper.checkValue(this.getView(), valueData, newValue, fieldKey);
                }
                break;
            /* 币别校验 */
            case "currency":
                ChangeData currencyChangeData = args.getChangeSet()[0];
                DynamicObject currencyValue = (DynamicObject) currencyChangeData.getNewValue();
                // Precision is checked against the chosen currency only when one is selected;
                // clearing the currency skips it.
                if (!SWCObjectUtils.isEmpty(currencyValue)) {
                    BizDataBillEntryCheckingHelper.checkCurrencyPrecision(this.getView(), currencyChangeData, currencyValue);
                }
                break;

            case "adminorg":
                onAdminOrgChanged(args.getChangeSet()[0]);
                break;
            default:
        }
    }

    /**
     * Asks before changing the admin org only when there was an old org and the entry has rows.
     * Setting the org for the first time, or on an empty entry, goes through silently. The old org
     * id is passed as the dialog's custom value so onConfirmAdminOrgChanged can restore it.
     */
    private void onAdminOrgChanged(ChangeData changeData) {
        if (changeData == null) {
            return;
        }

        changeData.getNewValue();
        DynamicObject oldValue = (DynamicObject) changeData.getOldValue();

        if (oldValue == null) {
            return;
        }

        DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("entryentity");
        if (CollectionUtils.isEmpty(entryEntities)) {
            return;
        }
        this.getView().showConfirm(ResManager.loadKDString("修改行政组织，将清空已添加的业务数据，是否继续？",
                "BizDataBillEdit_20",
                "swc-hpdi-formplugin", new Object[0]), null, MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                new ConfirmCallBackListener("CONFIRM_ADMIN_ORG_CHANGED", this), null, oldValue.getString("id"));
    }

    /**
     * Adds pre-steps per operation key. Cases that call setCancel(true) stop the operation; the
     * others let it continue after their side effects.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String key = formOperate.getOperateKey();
        switch (key) {
            // 保存操作，如果规则版本号为空，新增时需要从当前方案配置处增加
            case "save":
                // A save with no rule version, as on a first save, takes it from the current item
                // group configuration before the operation runs.
                String ruleVersionStr = (String) this.getModel().getValue("bizdataruleversion");
                if (SWCStringUtils.isEmpty(ruleVersionStr)) {
                    // 从当前方案配置处获取规则版本号,新增时执行
                    ruleVersionStr = BizDataHelper.getRuleVersionByBizItemGroup(this.getView());
                    this.getModel().setValue("bizdataruleversion", ruleVersionStr);
                }
                break;
            // 提交时，设置单据体主键字段为员工
            case "submit":
            case "submitandeffect":
            case "dosubmit":

                // Before any submit variant with rows, the entry type's key field is set to
                // employee; with an empty entry it is left as it is.
                DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
                if (entryEntity != null && entryEntity.size() > 0) {
                    EntryType entryType = (EntryType) this.getModel().getDataEntity().getDynamicObjectCollection("entryentity").getDynamicObjectType();
                    entryType.setKeyField("employee");
                }
                break;
            // 打回
            case "dofail":
                // dofail and docancel only open a modal once rows are selected; the actual
                // flagging happens in closedCallBack.
                beforeDoFail();
                break;
            // 退回
            case "docancel":
                beforeDoCancel();
                break;
            // 废弃
            case "abandon":
                BizDataHelper.abandonBeforeDo(this.getView());
                break;
            // 业务数据撤回
            case "donothing_rollbackbizdata":
                // 确认后再次进入，通过 OperateOption 传递的标志直接执行
                if (formOperate.getOption().tryGetVariableValue(AFTER_CONFIRM_CALLBACK, new RefObject())) {
                    return;
                }
                // 第一次进入：校验后弹出确认弹窗，args.setCancel(true) 阻止操作继续执行
                beforeBizDataBillRollback(args);
                // beforeBizDataBillRollback always cancels this first pass, either with an error
                // or by showing the confirm that later re-invokes it.
                break;
            // 查看业务数据
            case "donothing_viewbizdata":
                doViewBizDataDetail();
                break;
            // 推送算薪
            case "calsalary":
                // Same two-pass flow for pushing to salary calculation. With the flag present the
                // operation proceeds; otherwise checks run and a confirm replaces it.
                if (formOperate.getOption().tryGetVariableValue(AFTER_CONFIRM_CALLBACK, new RefObject())) {
                    return;
                }
                beforeBizDataBillCalSalary(args);
                break;
            // 废弃业务数据
            case "donothing_abandonbizdata":
                // Same two-pass flow for abandoning business data.
                if (formOperate.getOption().tryGetVariableValue(AFTER_CONFIRM_CALLBACK, new RefObject())) {
                    return;
                }
                beforeBizDataBillAbandonBizData(args);
                break;
            // 刷新推送状态
            case "refreshstatus":
                // Refreshes the salary push status of a saved bill, reloads the view and notifies.
                // The operation is always cancelled, so nothing beyond this runs; for an unsaved
                // bill with id 0 only the cancel happens.
                DynamicObject refreshDataEntity = this.getModel().getDataEntity();
                Long refreshBillId = refreshDataEntity.getLong("id");
                if (refreshBillId != null && refreshBillId != 0){
                    List<Long> refreshBillIds = new ArrayList<>(1);
                    refreshBillIds.add(refreshBillId);
                    BizDataTransSalaryStatusHelper.refreshBizDataBillTransStatus(refreshBillIds);
                    this.getView().invokeOperation("refresh");
                    this.getView().showSuccessNotification(HPDIResMgrFormPlugin.getMsgOfRefreshTransStatusSuccess());
                }
                args.setCancel(true);
                break;
            default:
                break;
        }

    }

    /**
     * Sets the list filter of the F7 lookup. Pay periods are limited to the entry rows of the item
     * group's period type; with no period type the id list stays empty and the filter is "id in"
     * an empty list. Currency uses the helper's filter. For other fields qFilter stays null and
     * that null is passed to setFilter.
     */
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        QFilter qFilter = null;
        switch (fieldKey) {
            // 薪资期间参数过滤
            case "calperiod":
                // Reads the item group from the model, so a period lookup expects an item group to
                // be chosen already.
                DynamicObject bizItemGroup = (DynamicObject) this.getModel().getValue("bizitemgroup");
                DynamicObject calperiodType = bizItemGroup.getDynamicObject("calperiodtype");
                List<Long> idList = new ArrayList<>(10);
                if (!SWCObjectUtils.isEmpty(calperiodType)) {
                    SWCDataServiceHelper swcDataServiceHelper = HPDIDataServiceHelper.HSBS_CALPERIODTYPE_HELPER;
                    DynamicObject calperiodTypeDetail = swcDataServiceHelper.queryOne("id,entryentity", calperiodType.getPkValue());
                    DynamicObjectCollection entryEntities = calperiodTypeDetail.getDynamicObjectCollection("entryentity");
                    entryEntities.forEach(obj -> idList.add(obj.getLong("id")));
                }
                qFilter = new QFilter("id", "in", idList);
                break;
            case "currency":
                qFilter = BizDataBillEntryHelper.getCurrencyFilter(this.getView(), beforeF7SelectEvent);
                break;
            default:
                break;
        }
        ListShowParameter showParameter = (ListShowParameter) beforeF7SelectEvent.getFormShowParameter();
        showParameter.getListFilterParameter().setFilter(qFilter);
    }

    /**
     * Dispatches confirm results by callback id. Whatever the branch, the entry text alignment is
     * reapplied at the end.
     */
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String key = messageBoxClosedEvent.getCallBackId();
        switch (key) {
            // 废弃确认
            case "abandon_confirm":
                BizDataHelper.abandonCheckClose(this.getView(), messageBoxClosedEvent);
                break;
            case "delete_entry_confirm":
                // Cancel on clearing the entry: if an old item group id was cached, RESET_VALUE is
                // flagged and the group is written back. The prompt icon is then shown again only
                // if that group contains a loop item. The cached id is removed in every Cancel
                // case.
                if ("Cancel".equals(messageBoxClosedEvent.getResult().name())) {
                    IPageCache pageCache = this.getView().getService(IPageCache.class);
                    // 取消后设置回原值
                    String oldID = pageCache.get(CACHE_BIZITEMGROUP_ID);
                    if (!"".equals(oldID) && null != oldID) {
                        pageCache.put(RESET_VALUE, "1");
                        this.getView().getModel().setValue("bizitemgroup", Long.valueOf(oldID));
                        setPromptView(Boolean.FALSE);
                        setCycleItemView(Boolean.FALSE);
                        if (BizDataHelper.isContainLoopItem(this.getModel().getDataEntity().getLong("bizitemgroup.id"))) {
                            setPromptView(Boolean.TRUE);
                            setCycleItemView(Boolean.TRUE);
                        }
                    }
                    pageCache.put(CACHE_BIZITEMGROUP_ID, null);
                    break;
                }
                // Any result other than Cancel comes here. deleteEntryConfirm acts on Yes and
                // otherwise restores the group from "old_bizitemgroup". The pay period is cleared
                // in both cases.
                deleteEntryConfirm(messageBoxClosedEvent);
                // 清空薪资期间
                this.getModel().setValue("calperiod", null);
                break;
            case "changeperiodconfirm":
                // Yes clears the entry rows, and a system-pushed bill is then switched to edit
                // through modify. Any other result sets KEY_IS_RESET_VAL and writes back the id
                // saved in "oldPeriod", so propertyChanged ignores that write-back.
                if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                    BizDataBillEntryHelper.deleteEntryData(this.getView());
                    // 系统推送，修改单据状态
                    String modelBillNo = (String) this.getView().getFormShowParameter().getCustomParam("modelbillno");
                    if (!SWCStringUtils.isEmpty(modelBillNo)) {
                        this.getView().invokeOperation("modify");
                    }
                } else {
                    IPageCache pageCache = this.getView().getService(IPageCache.class);
                    pageCache.put(KEY_IS_RESET_VAL, "1");
                    this.getModel().setValue("calperiod", pageCache.get("oldPeriod"));
                }
                break;
            case CHANGE_BIZITEM_CONFIRM:
                try {
                    // Refreshes the entry before reading the row index, which the bizitem case put
                    // into the JSON custom value.
                    getView().updateView("entryentity");
                    Map<String, Object> customMap =
                            (Map<String, Object>) JSON.parseObject(messageBoxClosedEvent.getCustomVaule(), Map.class);
                    Integer rowIndex = (Integer) customMap.computeIfAbsent("rowIndex", item -> Integer.class);

                    AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
                    // beginInit keeps the setValue calls below from firing propertyChanged, so
                    // resetting or restoring the item does not open this dialog again. endInit
                    // follows after both branches.
                    model.beginInit();
                    // 确认
                    if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                        Long bizItemId = (Long) customMap.get("bizitem.id");
                        // The id-to-item map is rebuilt from the item group's entry only when the
                        // new id is missing from it; duplicate ids keep the first item.
                        if (!cacheBizItemMap.containsKey(String.valueOf(bizItemId))) {
                            DynamicObjectCollection bizItemEntries = this.getModel().getDataEntity().getDynamicObject("bizitemgroup").
                                    getDynamicObjectCollection("entryentity");
                            cacheBizItemMap =
                                    bizItemEntries.stream()
                                            .collect(Collectors.toMap(entry -> entry.getString("bizitem.id"),
                                                    entry -> entry.getDynamicObject("bizitem"), (k1, k2) -> k1));
                        }

                        DynamicObject bizItem = cacheBizItemMap.get(String.valueOf(bizItemId));
                        // MapUtils.getLong converts whatever number type the JSON parse produced
                        // into a Long.
                        Long dataTypeId = MapUtils.getLong(customMap, "datatypeid");

                        // 表格分页，内存行下标需按当前页起始行重新计算
                        int startRowIndex = BizDataBillEntryHelper.getCurrentPageStartRowIndex(this.getView());
                        // setValue takes the row index across all pages, while getEntryEntity
                        // below holds only the current page. Example: page 2 starting at row 50
                        // with rowIndex 53 uses memory row 3, and seq becomes 54.
                        this.getModel().setValue("bizitem_id", bizItemId, rowIndex);
                        this.getModel().setValue("bizitem", bizItem, rowIndex);
                        this.getModel().setValue("value", null, rowIndex);
                        this.getModel().setValue("currency", null, rowIndex);
                        this.getModel().setValue("effectivedate", null, rowIndex);
                        this.getModel().setValue("expirydate", null, rowIndex);
                        this.getModel().setValue("remark", null, rowIndex);


                        // 强制更新内存
                        DynamicObject row =
                                this.getModel().getEntryEntity("entryentity").get(rowIndex - startRowIndex);
                        row.set("bizitem_id", bizItemId);
                        row.set("bizitem", bizItem);
                        row.set("value", null);
                        row.set("currency", null);
                        row.set("effectivedate", null);
                        row.set("expirydate", null);
                        row.set("remark", null);
                        // 设置序号
                        row.set("seq", rowIndex + 1);

                        // 处理换入业务项目为币别项目，设置币别数据
                        if ((null != dataTypeId) && (1020L == dataTypeId)) {
                            // When the new item's data type id is 1020 and the group's
                            // currencyfilltype is "2", the group's sysfillcurrency goes into both
                            // the row and the model; otherwise the currency stays cleared.
                            final boolean sysFillCurrency = "2".equals(this.getModel().getDataEntity().
                                    getString("bizitemgroup.currencyfilltype"));
                            if (sysFillCurrency) {
                                DynamicObject currency = this.getModel().getDataEntity().
                                        getDynamicObject("bizitemgroup.sysfillcurrency");
                                row.set("currency", currency);
                                this.getModel().setValue("currency", currency, rowIndex);
                            }
                        }

                        // The row is cached after the reset, so the cache holds the new item with
                        // emptied values.
                        saveChangedRowCache(row);
                        // 取消
                    } else {
                        // Cancel writes the old item id back by row index; inside beginInit this
                        // does not reopen the dialog.
                        Long oldBizItemId = (Long) customMap.computeIfAbsent("oldBizItemId",
                                item -> Long.class);
                        // 还原原业务项目
                        this.getModel().setValue("bizitem", oldBizItemId, rowIndex);
                    }
                    // After endInit the entry is pushed to the client, and the enable, must-input
                    // and quick-add settings are reapplied because the row's item may have
                    // changed.
                    model.endInit();
                    getView().updateView("entryentity");
                    BizDataBillEntryHelper.setEntryFieldEnable(getView());
                    BizDataBillEntryHelper.setEntryFieldMustInput(getView());
                    BizDataBillEntryHelper.setFieldsNotQuickAddNew(getView());

                } catch (IllegalArgumentException exception) {
                    // Only IllegalArgumentException from these calls is caught and logged, and the
                    // init begun above is ended; other exceptions propagate.
                    logger.error("BizDataBillEdit.setValue exception.", exception);
                    ((AbstractFormDataModel) this.getModel()).endInit();
                }
                break;
            case "CONFIRM_ADMIN_ORG_CHANGED":
                onConfirmAdminOrgChanged(messageBoxClosedEvent);
                break;
            // 业务数据撤回确认回调
            case "rollback_bizdata_confirm":
                // Yes re-invokes the operation with AFTER_CONFIRM_CALLBACK set, which
                // beforeDoOperation uses to skip its checks, and with billFormId set to this
                // page's entity id. Any other result drops the operation. The two cases below
                // follow the same pattern.
                if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                    OperateOption rollbackOp = OperateOption.create();
                    rollbackOp.setVariableValue(AFTER_CONFIRM_CALLBACK, "yes");
                    rollbackOp.setVariableValue("billFormId", this.getView().getEntityId());
                    this.getView().invokeOperation("donothing_rollbackbizdata", rollbackOp);
                }
                break;
            // 推送算薪确认回调
            case "calsalary_confirm":
                if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                    OperateOption calSalaryOp = OperateOption.create();
                    calSalaryOp.setVariableValue(AFTER_CONFIRM_CALLBACK, "yes");
                    calSalaryOp.setVariableValue("billFormId", this.getView().getEntityId());
                    this.getView().invokeOperation("calsalary", calSalaryOp);
                }
                break;
            // 废弃业务数据确认回调
            case "abandon_bizdata_confirm":
                if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                    OperateOption abandonBizDataOp = OperateOption.create();
                    abandonBizDataOp.setVariableValue(AFTER_CONFIRM_CALLBACK, "yes");
                    abandonBizDataOp.setVariableValue("billFormId", this.getView().getEntityId());
                    this.getView().invokeOperation("donothing_abandonbizdata", abandonBizDataOp);
                }
                break;
            default:
                break;
        }
        // 设置字段文本对齐方式
        BizDataBillEntryHelper.setFieldsTextAlign(this.getView());
    }

    /**
     * Yes deletes the entry rows. Otherwise the old org id, carried as the dialog's custom value,
     * is written back inside beginInit/endInit so propertyChanged does not ask again, and the org
     * field is redrawn.
     */
    private void onConfirmAdminOrgChanged(MessageBoxClosedEvent event) {
        String customValue = event.getCustomVaule();
        MessageBoxResult result = event.getResult();

        if (MessageBoxResult.Yes.equals(result)) {
            BizDataBillEntryHelper.deleteEntryData(getView());
        } else {
            AbstractFormDataModel model = (AbstractFormDataModel) getModel();
            model.beginInit();
            model.setValue("adminorg", customValue);
            model.endInit();

            getView().updateView("adminorg");
        }
    }

    /**
     * Follows up each operation with UI changes and cache cleanup. modelBillNo marks a
     * system-pushed bill. The save, submit and modify cases test opResult for null before reading
     * its success.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String key = args.getOperateKey();
        FormOperate formOperate = (FormOperate) args.getSource();
        String billNo = (String) this.getView().getModel().getValue("billno");
        this.getModel().getEntryEntity("entryentity");
        String modelBillNo = (String) getView().getFormShowParameter().getCustomParam("modelbillno");
        OperationResult opResult = args.getOperationResult();
        switch (key) {
            // 保存
            case "save":
                // is_self_save is set by programmatic saves such as the one in deleteEntryConfirm.
                // It keeps a pushed bill from being switched to view below.
                boolean isSelfSave = Boolean.parseBoolean(formOperate.getOption().getVariableValue("is_self_save", String.valueOf(false)));

                afterSaveDo(args, formOperate);
                getView().getPageCache().remove("newentryoperation");

                // 单据状态
                String billStatus = this.getModel().getDataEntity().getString("billstatus");
                boolean saveSuccess = opResult != null && opResult.isSuccess();

                // On success the view is refreshed, and a page opened with the "hstc" show way is
                // redrawn as well.
                if (saveSuccess) {
                    getView().invokeOperation("refresh");
                    if ("hstc".equals(getView().getFormShowParameter().getCustomParam("showway"))){
                        getView().updateView();
                    }
                    /* 保存成功、不是自身调用保存且单据状态为 D 的系统推送单据，切换为查看状态 */
                    if (!isSelfSave && !SWCStringUtils.isEmpty(modelBillNo) && SWCStringUtils.equals(billStatus, "D")) {
                        // Caching "VIEW" records that the pushed bill is already in view mode, so
                        // setMainBar's first-time switch to view does not repeat.
                        changeViewStatus(args);

                        this.getPageCache().put("bizdatabill_operationstatus", "VIEW");
                    }
                    // 清空缓存值
                    BizDataBillEntryHelper.removeEntryDataCache(true, this.getModel().getDataEntity().getLong("id"), null);
                }
                // 刷新界面
                getView().invokeOperation("refresh");
                // This refresh and the hstc redraw also run after a failed save.
                if ("hstc".equals(getView().getFormShowParameter().getCustomParam("showway"))){
                    getView().updateView();
                }
                // 系统推送时，如果保存失败，需要修改单据状态
                if (!SWCStringUtils.isEmpty(modelBillNo) && !saveSuccess) {
                    this.getView().invokeOperation("modify");
                }
                break;
            // 提交
            case "submit":
                afterSubmitDo(args);
                // The entry cache is cleared only after a successful submit; the view refreshes in
                // every case.
                if (opResult != null && opResult.isSuccess()) {
                    BizDataBillEntryHelper.removeEntryDataCache(true, this.getModel().getDataEntity().getLong("id"), null);
                }
                // 刷新界面，避免中途修改数据后，界面不同步
                getView().invokeOperation("refresh");
                break;
            case "modify":
                changeEditBar(args);
                // A successful modify clears the stored page size and page index.
                if (opResult != null && opResult.isSuccess()) {
                    IPageCache pageCache = this.getPageCache();
                    pageCache.put("pagerows", null);
                    pageCache.put("pageindex", null);
                }
                break;
            // 提交并生效
            case "submitandeffect":
                afterSubmitAndEffect(args);
                // After a successful submit-and-effect the entry cache is cleared and the bill's
                // "modify" mutex is released.
                if (opResult != null && opResult.isSuccess()) {
                    BizDataBillEntryHelper.removeEntryDataCache(true, this.getModel().getDataEntity().getLong("id"), null);
                    // 解除占用标识
                    BizDataBillMutexHelper.releaseBillMutex(this.getModel().getDataEntity().getLong("id"), "modify");
                }
                // 刷新界面，避免中途修改数据后，界面不同步
                getView().invokeOperation("refresh");
                break;
            // 显示编辑界面
            case "showeditview":
                showEditView(args);
                break;
            // 系统推送时自动提交流程
            case "dosubmit":
                // A system-pushed auto submit refreshes first, and on failure goes back to edit
                // through modify.
                getView().invokeOperation("refresh");
                if (opResult != null && opResult.isSuccess()) {
                    break;
                }
                this.getView().invokeOperation("modify");
                break;
            // 撤销
            case "unsubmit":
                // 撤销成功后操作
                afterUnSubmit(args);
                break;
            // 废弃
            case "doabandon":
                BizDataHelper.afterDoAbandon(this.getView(), args);
                getView().invokeOperation("refresh");
                break;
            case "refreshcountdown":
                // refreshcountdown recomputes the countdown; refresh reapplies which entry fields
                // are enabled.
                setCountDownVal();
                break;
            case "refresh":
                BizDataBillEntryHelper.setEntryFieldEnable(this.getView());
                break;

            case "donothing_calsummary":
                // The totals operation only starts the two-step computation; the work itself runs
                // in clientCallBack.
                doCalSummary();
                break;
            // 业务数据撤回后刷新界面
            case "donothing_rollbackbizdata":
                afterBizDataBillRollback(args);
                break;
            // 推送算薪后刷新界面
            case "calsalary":
                afterBizDataBillCalSalary(args);
                break;
            // 废弃业务数据后刷新界面
            case "donothing_abandonbizdata":
                afterBizDataBillAbandonBizData(args);
                break;

            default:
                break;
        }
    }

    /**
     * First step of the totals computation: the button gets the "calculating" caption and is
     * disabled, and a calSummary client callback is queued. clientCallBack does the work and
     * undoes both changes.
     */
    private void doCalSummary() {
        //设置活动按钮状态为计算中
        Map<String, Object> map = new HashMap<>(2);
        map.put("text",  new LocaleString(ResManager.loadKDString("计算中", "BizDataBillEdit_34", "swc-hpdi-formplugin", new Object[0])));
        getView().updateControlMetadata(BTN_CALSUMMARY, map);
        getView().setEnable(Boolean.FALSE, new String[]{BTN_CALSUMMARY});
        getView().addClientCallBack("calSummary");
    }

    /**
     * Receives the modal forms opened by beforeDoCancel and beforeDoFail, keyed by their action
     * ids, and applies the returned data to the selected rows.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent event) {
        super.closedCallBack(event);
        String actionId = event.getActionId();
        switch (actionId) {
            // 退回
            case "hpdi_bizdatacancelflag":
                cancelFlag(event);
                break;
            // 打回
            case "hpdi_bizdatafailflag":
                failFlag(event);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent evt) {
        super.beforeClosed(evt);
    }

    /**
     * When the page is released, clears the entry cache for its bill. The pk may be a Long or a
     * String. A String must be a decimal number for Long.parseLong, so "123" gives 123. Any other
     * type, including null, clears nothing.
     */
    @Override
    public void pageRelease(EventObject evt) {
        super.pageRelease(evt);

        // 清理单据体缓存
        final BillView view = (BillView) evt.getSource();
        final BillShowParameter pageShowParam = (BillShowParameter) view.getFormShowParameter();
        final Object pkId = pageShowParam.getPkId();
        logger.info("...BizDataBillEdit.pageRelease pkId is: {}", pkId);

        // 支持 Long 和 String 类型的主键
        Long bizDataBillId;
        if (pkId instanceof Long) {
            bizDataBillId = (Long) pkId;
        } else if (pkId instanceof String) {
            bizDataBillId = Long.parseLong(pkId.toString());
        } else {
            return;
        }

        BizDataBillEntryHelper.removeEntryDataCache(true, bizDataBillId, null);
    }

    /**
     * 根据页面参数初始化业务项目组、薪资期间和组织
     */
    private void initBizItemGroup() {
        // Custom params "bizitemgroup" and "calperiod" override the loaded values only when
        // present and not empty.
        Long groupId = (Long) this.getView().getFormShowParameter().getCustomParam("bizitemgroup");
        if (!SWCObjectUtils.isEmpty(groupId)) {
            this.getModel().setValue("bizitemgroup", groupId);
        }

        Long calperiodId = (Long) this.getView().getFormShowParameter().getCustomParam("calperiod");
        if (!SWCObjectUtils.isEmpty(calperiodId)) {
            this.getModel().setValue("calperiod", calperiodId);
        }

        // The org default applies only when the opener passed no orgId and the bill has no org.
        // The current org is used, unless the user lacks all-org rights and the current org is not
        // among the permitted ones; then the first permitted org is used. Example: current org 10
        // with permitted [20, 30] gives 20, and an empty permitted list keeps 10.
        if (!this.getView().getFormShowParameter().getCustomParams().containsKey("orgId")
                && SWCObjectUtils.isEmpty(this.getModel().getDataEntity().getDynamicObject("org"))) {
            Long orgId = RequestContext.get().getOrgId();
            HasPermOrgResult permOrgResult = SWCPermissionServiceHelper.getPermOrgs(
                    getCheckRightAppId("0NXW1VOPH+QV"), "hpdi_bizdatabill", "47150e89000000ac");
            List<Long> hasPermOrgs = permOrgResult.getHasPermOrgs();
            if (!permOrgResult.hasAllOrgPerm() && !CollectionUtils.isEmpty(hasPermOrgs)
                    && !hasPermOrgs.contains(orgId)) {
                orgId = permOrgResult.getHasPermOrgs().get(0);
            }
            this.getModel().setValue("org", orgId);
        }
    }

    /**
     * 动态表头冻结
     */
    private void initGridConfig() {
        // Freezes the person number and name columns of the entry grid. Stored grid settings under
        // "entryentity" are read first, and when none exist the field layout of the entry is used. Settings are
        // written back under "entryentity" only when a column actually changed, so an open with
        // both already frozen writes nothing.
        String entityId = this.getView().getEntityId();
        String formId = this.getView().getFormShowParameter().getFormId();
        GridConfigDAO gridConfigDAO = new GridConfigDAO();

        List<GridConfigurationRow> gridConfigByDB = gridConfigDAO.getGridConfig(formId, "entryentity");
        if (gridConfigByDB.isEmpty()) {
            gridConfigByDB = GridConfigRenderUtils.getFieldApInfo(this.getView(), entityId, "entryentity");
        }
        boolean isSave = false;
        for (GridConfigurationRow configurationRow : gridConfigByDB) {
            // 冻结员工列
            if (("personnumber".equals(configurationRow.getFieldKey()) || "personname".equals(configurationRow.getFieldKey()))
                    && !configurationRow.isFreeze()) {
                configurationRow.setFreeze(true);
                isSave = true;
            }
        }
        if (isSave) {
            gridConfigDAO.saveGridConfig(formId, "entryentity", gridConfigByDB);
        }
    }

    /**
     * 更新摘要
     */
    private void updateSummary() {
        // 摘要
        IDataModel model = this.getModel();
        // Copies the bill number, creator name and creation time into the header summary. The
        // writes happen inside beginInit/endInit so no change events fire. The final
        // setDataChanged(false) keeps these display-only values from marking the bill as modified.
        Object summaryBillNo = model.getValue("billno");
        DynamicObject summaryCreator = (DynamicObject) model.getValue("creator");
        Object summaryCreatetime = model.getValue("createtime");

        model.beginInit();
        Label label = this.getControl(BILL_NO_LABEL);
        label.setText((String) summaryBillNo);
        // A missing creator leaves the creator summary field unchanged.
        if (summaryCreator != null) {
            model.setValue(SUMMARY_CREATOR, summaryCreator.getString("name"));
        }
        model.setValue(SUMMARY_CREATE_TIME, summaryCreatetime);
        model.endInit();

        getView().updateView(HEAD_PANEL_VIEW);
        getView().updateView(OVER_ALL_VIEW);

        // 避免自动弹框提示
        model.setDataChanged(false);
    }

    /**
     * 设置倒计时
     */
    private void setCountDownVal() {
        // The countdown is reset to "-" first. It stays "-" when the item group or period is
        // missing, the group id is 0, or the period number is empty.
        this.getModel().setValue("countdown", "-");
        DynamicObject bizItemGroup = this.getModel().getDataEntity().getDynamicObject("bizitemgroup");
        DynamicObject calPeriod = this.getModel().getDataEntity().getDynamicObject("calperiod");
        // 业务项目组或薪资期间为空时不计算倒计时
        if (SWCObjectUtils.isEmpty(bizItemGroup) || SWCObjectUtils.isEmpty(calPeriod)) {
            return;
        }

        Long bizItemGroupId = bizItemGroup.getLong("id");
        String calperiodNumber = calPeriod.getString("number");
        if (null == bizItemGroupId || 0 == bizItemGroupId || SWCObjectUtils.isEmpty(calperiodNumber)) {
            return;
        }
        this.getModel().setValue("countdown", getCountDownByPeriod(bizItemGroupId, calperiodNumber));
    }

    /**
     * 根据期间获取倒计时
     */
    private String getCountDownByPeriod(Long bizItemGroupId, String calperiodNumber) {
        // The countdown runs from the current time to the end time of the submission node returned
        // for this group, period and org.
        Map<String, Object> codResult = getCodResult(bizItemGroupId, calperiodNumber);

        logger.info(MessageFormat.format("result date is {0},{1}", codResult.get(KEY_START_TIME), codResult.get(KEY_END_TIME)));
        Date endTime = (Date) codResult.get(KEY_END_TIME);
        return BizDataHelper.getCountDownByTime(endTime, new Date());
    }

    /**
     * 是否过了审批时间
     */
    private boolean isOutTime(Long bizItemGroupId, String calperiodNumber) {
        // True only when an end time exists and the current time is after it; a missing end time
        // counts as not overdue.
        boolean result = false;
        Map<String, Object> codResult = getCodResult(bizItemGroupId, calperiodNumber);
        logger.info(MessageFormat.format("result date is {0},{1}", codResult.get(KEY_START_TIME), codResult.get(KEY_END_TIME)));
        Date endTime = (Date) codResult.get(KEY_END_TIME);
        Date nowDate = new Date();
        if (!SWCObjectUtils.isEmpty(endTime) && nowDate.after(endTime)) {
            result = true;
        }
        return result;
    }

    /**
     * 根据业务项目组、期间和组织查询提报节点时间
     */
    private Map<String, Object> getCodResult(Long bizItemGroupId, String calperiodNumber) {
        // The org sent to the node-time query is the item group's creating org, not the bill's own
        // org.
        Long orgId = this.getModel().getDataEntity().getLong("bizitemgroup.createorg.id");

        Map<String, Object> parameterMap = new HashMap<>(16);
        parameterMap.put("bizitemgroupid", bizItemGroupId);
        parameterMap.put("periodnumber", calperiodNumber);
        parameterMap.put("org", orgId);

        logger.info(MessageFormat.format("bizitemgroupid is {0} periodnumber is {1} org is {2}", bizItemGroupId, calperiodNumber, orgId));

        Map<String, Object> result = HPDIServiceUtils.queryPayNodeTime(parameterMap);
        logger.info(MessageFormat.format("result date is {0},{1}", result.get(KEY_START_TIME), result.get(KEY_END_TIME)));

        return result;
    }

    /**
     * 页面初始化
     */
    private void init() {
        // The save button is shown only in new or edit status.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.ADDNEW.equals(status) || OperationStatus.EDIT.equals(status)) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_save"});
        } else {
            this.getView().setVisible(Boolean.FALSE, new String[]{"bar_save"});
        }
        boolean isPersonNode = false;
        String modelBillNo = (String) getView().getFormShowParameter().getCustomParam("modelbillno");
        // A non-empty modelbillno marks a system-pushed bill. The dosubmit button shows only for
        // it, and isPersonNode is passed on to setMainBar.
        if (StringUtils.isEmpty(modelBillNo)) {
            this.getView().setVisible(Boolean.FALSE, new String[]{"dosubmit"});
        } else {
            isPersonNode = true;
            this.getView().setVisible(Boolean.TRUE, new String[]{"dosubmit"});
        }

        // 非系统推送单据处于编辑状态时，显示保存、隐藏修改
        if (!isPersonNode && OperationStatus.EDIT.equals(this.getView().getFormShowParameter().getStatus())) {
            this.getView().setVisible(Boolean.TRUE, new String[]{"bar_save"});
            this.getView().setVisible(Boolean.FALSE, new String[]{"modify"});
        }
        setMainBar(isPersonNode);

        // 分录列显示
        BizDataBillEntryHelper.showEntryCol(this.getView());
        // 判断是否审批节点
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        // A missing CURNODE becomes the text "null", which does not start with "AuditTask". Such a
        // page counts as an approval node only through sscId.
        String curNode = String.valueOf(customParams.get("CURNODE"));
        boolean isApproveNode = StringUtils.isNotEmpty(curNode) && curNode.startsWith("AuditTask") || customParams.containsKey("sscId");
        if (isApproveNode) {
            // On approval nodes the flag panel is shown except for the "hstc" show way; the
            // toolbar and entry toolbar are shown in both cases.
            if ("hstc".equals(getView().getFormShowParameter().getCustomParam("showway")))
                this.getView().setVisible(Boolean.FALSE, "flagpanel");
            else {
                this.getView().setVisible(Boolean.TRUE, "flagpanel");
            }
            this.getView().setVisible(Boolean.TRUE, "toolbarap");
            this.getView().setVisible(Boolean.TRUE, ENTRY_PANEL);
        } else {
            this.getView().setVisible(Boolean.FALSE, "flagpanel");
        }
        BizDataBillEntryHelper.setEntryFieldDisplay(this.getView(), isApproveNode);

        // The remaining setup depends on the loaded bill: row colors, status label, prompt icon,
        // countdown, disabled entry fields, the view-detail button and the batch operation
        // buttons.
        setUserDefinedColor();
        setBillStatusColor();
        setPromptView(Boolean.FALSE);
        setCycleItemViewByGroupId();
        setCalPeriodStatus();
        setCountDownVal();
        setEntryDisable();
        setViewBizDataDetailBtnVisible();
        // 设置业务数据操作按钮可见性
        setBillOpButtonsVisible();
    }

    private void setCalPeriodStatus() {
    }

    /**
     * 设置边肩图标显示
     *
     * @param flag 是否显示
     */
    private void setPromptView(Boolean flag) {
        this.getView().setVisible(flag, "iconandhintapflex");
    }

    /**
     * 设置数据是否轮换项
     *
     * @param flag 是否显示
     */
    private void setCycleItemView(Boolean flag) {
    }

    private void setCycleItemViewByGroupId() {
        // The prompt icon is shown only when the item group id is non-zero, the group contains a
        // loop item, and billtype is not "2".
        setCycleItemView(Boolean.FALSE);
        Long bizItemGroupId = this.getModel().getDataEntity().getLong("bizitemgroup.id");
        String billType = this.getModel().getDataEntity().getString("billtype");
        if (null != bizItemGroupId && 0 != bizItemGroupId && BizDataHelper.isContainLoopItem(bizItemGroupId)
                && !SWCStringUtils.equals(billType, "2")) {
            setCycleItemView(Boolean.TRUE);
            setPromptView(Boolean.TRUE);
        }
    }

    /**
     * 设置主页面按钮
     *
     * @param isPersonNode 是否为系统引入页面
     */
    private void setMainBar(boolean isPersonNode) {
        // An in-process "hstc" task caches "edit" and invokes modify so the bill opens for
        // editing. Because the cache is filled first, the pushed D branch below does not force
        // view mode.
        if ("hstc".equals(getView().getFormShowParameter().getCustomParam("showway")) && (boolean)this.getView().getFormShowParameter().getCustomParam("ifProcessing") && this.getView().getFormShowParameter().getCustomParam("pooltype-mytask") != null){
            this.getPageCache().put("bizdatabill_operationstatus","edit");
            this.getView().invokeOperation("modify");
        }
        // Buttons by bill status: A shows modify and abandon and hides unsubmit and the flow view;
        // G hides unsubmit; B hides all edit and submit buttons; a pushed D bill hides submit,
        // unsubmit and abandon. E, C and non-pushed D bills hide every edit button, and F also
        // hides the flow view.
        String billStatus = this.getModel().getDataEntity().getString("billstatus");
        if ("A".equals(billStatus)) {
            this.getView().setVisible(Boolean.FALSE, "unsubmit", "viewflow");
            this.getView().setVisible(Boolean.TRUE, "modify", "doabandon");
        } else if ("G".equals(billStatus)) {
            this.getView().setVisible(Boolean.FALSE, "unsubmit");
        } else if ("B".equals(billStatus)) {
            this.getView().setVisible(Boolean.FALSE, "bar_save", "modify", "bar_submit"
                    , "submitandeffect", "doabandon");
        } else if (isPersonNode && "D".equals(billStatus)) {//系统推送进入
            this.getView().setVisible(Boolean.FALSE, "bar_submit",
                    "submitandeffect", "unsubmit",
                    "doabandon");
            // Only the first time, with nothing cached, is an editing pushed bill forced into view
            // mode. A cached "edit" from modify or the hstc path keeps it editable. "VIEW" is then
            // cached so later passes keep the current mode.
            String status = this.getPageCache().get("bizdatabill_operationstatus");
            if (status == null && OperationStatus.EDIT.equals(this.getView().getFormShowParameter().getStatus())) {
                this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
                ((IBillView) this.getView()).setBillStatus(BillOperationStatus.VIEW);
                this.getView().setStatus(OperationStatus.VIEW);
            }
            if (status == null)
                this.getPageCache().put("bizdatabill_operationstatus", "VIEW");
        } else if ("E".equals(billStatus)
                || "C".equals(billStatus)
                || "D".equals(billStatus)) {
            this.getView().setVisible(Boolean.FALSE, "bar_save", "modify", "bar_submit",
                    "submitandeffect", "unsubmit"
                    , "doabandon");
        } else if ("F".equals(billStatus)) {
            this.getView().setVisible(Boolean.FALSE, "bar_save", "modify", "bar_submit",
                    "submitandeffect", "unsubmit"
                    , "viewflow", "doabandon");
        }
    }

    /**
     * 点击打回按钮
     */
    private void beforeDoFail() {
        // 获取选中行
        int[] selectRows = BizDataHelper.getEntryIndexArrByEntryName(this.getView(), "entryentity");
        // Stops with an error when no rows are selected. Otherwise opens hpdi_bizdatafailflag as a
        // modal whose close is handled by failFlag.
        if (selectRows.length < 1) {
            this.getView().showErrorNotification(ResManager.loadKDString("请选择“业务数据”。", "BizDataBillEdit_4", "swc-hpdi-formplugin", new Object[0]));
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hpdi_bizdatafailflag");
        // 设置前端安全校验标识
        SWCSecurityServiceHelper.setSwcSecurityFlag(parameter);
        parameter.setCloseCallBack(new CloseCallBack(this, "hpdi_bizdatafailflag"));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }

    /**
     * 点击退回按钮
     */
    private void beforeDoCancel() {
        // 获取选中行
        int[] selectRows = BizDataHelper.getEntryIndexArrByEntryName(this.getView(), "entryentity");
        // Same as the fail path, but opens hpdi_bizdatacancelflag, whose close is handled by
        // cancelFlag.
        if (selectRows.length < 1) {
            this.getView().showErrorNotification(ResManager.loadKDString("请选择“业务数据”。", "BizDataBillEdit_4", "swc-hpdi-formplugin", new Object[0]));
            return;
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hpdi_bizdatacancelflag");
        // 设置前端安全校验标识
        SWCSecurityServiceHelper.setSwcSecurityFlag(parameter);
        parameter.setCloseCallBack(new CloseCallBack(this, "hpdi_bizdatacancelflag"));
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        this.getView().showForm(parameter);
    }

    /**
     * 校验单据体是否为空
     */
    private void checkEntryData(BeforeDoOperationEventArgs args) {
        // Cancels the operation with an error notification when the entry has no rows.
        DynamicObjectCollection entryEntities = this.getModel().getEntryEntity("entryentity");
        if (CollectionUtils.isEmpty(entryEntities)) {
            this.getView().showErrorNotification(ResManager.loadKDString("请先添加业务数据再提交。", "BizDataBillEdit_1", "swc-hpdi-formplugin", new Object[0]));
            args.setCancel(true);
        }
    }

    /**
     * 保存后，设置页面按钮状态，带提交标识时提示提交成功
     *
     * @param args 操作参数
     */
    private void afterSaveDo(AfterDoOperationEventArgs args, FormOperate formOperate) {
        // Does nothing after a failed save. A programmatic save with is_self_save "true" hides the
        // result message and leaves the buttons alone. A save carrying a non-empty "dosubmit"
        // option reports submit success, and the buttons then switch to view mode.
        if (!args.getOperationResult().isSuccess()) {
            return;
        }
        boolean isSelfSave = Boolean.parseBoolean(formOperate.getOption().getVariableValue("is_self_save", String.valueOf(false)));
        OperationResult operationResult = args.getOperationResult();
        if (isSelfSave) {
            operationResult.setShowMessage(false);
            return;
        }
        String doSubmit = formOperate.getOption().getVariableValue("dosubmit", "");
        if (StringUtils.isNotEmpty(doSubmit)) {
            this.getView().showSuccessNotification(ResManager.loadKDString("提交成功。", "BizDataBillEdit_3", "swc-hpdi-formplugin", new Object[0]));
        }
        changeViewStatus(args);
    }

    /**
     * 提交后，设置页面按钮状态
     */
    private void afterSubmitDo(AfterDoOperationEventArgs args) {
        // On success the edit and submit buttons are hidden, unsubmit and the flow view are shown,
        // and the view refreshes; afterDoOperation refreshes again for every outcome.
        if (!args.getOperationResult().isSuccess()) {
            return;
        }

        this.getView().setVisible(Boolean.FALSE, "bar_save", "modify"
                , "bar_submit", "submitandeffect", "doabandon");
        this.getView().setVisible(Boolean.TRUE, "unsubmit", "viewflow");
        this.getView().invokeOperation("refresh");
    }

    /**
     * 单据体可编辑
     *
     * @param args 操作参数
     */
    private void changeEditBar(AfterDoOperationEventArgs args) {
        // After a successful modify the page goes to edit status with save visible, and G bills
        // also show the flow view. A pushed bill also gets its bill view status set to edit, with
        // "edit" cached so setMainBar does not switch it back to view.
        if (!args.getOperationResult().isSuccess()) {
            return;
        }

        // 单据界面为可编辑
        this.getView().setVisible(Boolean.FALSE, "modify", "doabandon", "unsubmit", "viewflow");
        this.getView().setStatus(OperationStatus.EDIT);

        this.getView().setVisible(Boolean.TRUE, "bar_save");
        // 获取单据状态
        String billStatus = this.getModel().getDataEntity().getString("billstatus");
        if ("G".equals(billStatus)) {
            this.getView().setVisible(Boolean.TRUE, "viewflow");
            this.getView().setVisible(Boolean.FALSE, "doabandon");
        }
        String modelBillNo = (String) getView().getFormShowParameter().getCustomParam("modelbillno");
        if (!StringUtils.isEmpty(modelBillNo)) {
            this.getView().setVisible(Boolean.TRUE, "viewflow");
            ((BillView) this.getView()).setBillStatus(BillOperationStatus.EDIT);

            this.getPageCache().put("bizdatabill_operationstatus", "edit");
        }
        BizDataBillEntryHelper.setEntryFieldEnable(this.getView());
    }

    /**
     * 保存后切换为查看界面的按钮
     */
    private void changeViewStatus(AfterDoOperationEventArgs args) {
        // 保存成功后，切换按钮为查看界面
        if (args.getOperationResult().isSuccess()) {
            // Only a successful result sets the show parameter to view status. The save and modify
            // buttons swap either way, and abandon reappears only for a draft bill (A).
            this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
        }
        this.getView().setVisible(Boolean.FALSE, "bar_save");
        this.getView().setVisible(Boolean.TRUE, "modify");

        // 获取单据状态
        String billStatus = this.getModel().getDataEntity().getString("billstatus");

        if ("A".equals(billStatus)) {
            this.getView().setVisible(Boolean.TRUE, "doabandon");
        }
    }

    /**
     * 提交并生效操作
     */
    private void afterSubmitAndEffect(AfterDoOperationEventArgs args) {
        // 保存成功后，切换按钮为查看界面
        if (args.getOperationResult().isSuccess()) {
            // Sets billstatus C on the model and switches to view. It clears the dirty flag so no
            // unsaved-changes prompt appears and hides the edit and submit buttons. It shows its
            // own success message in place of the default one.
            OperationResult operationResult = args.getOperationResult();
            operationResult.setShowMessage(false);
            // 单据状态为审批通过
            this.getModel().setValue("billstatus", "C");
            this.getView().getFormShowParameter().setStatus(OperationStatus.VIEW);
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("is_self_save", "true");
            this.getView().getModel().setDataChanged(false);
            // 保存成功后，切换按钮为查看界面
            this.getView().setVisible(Boolean.FALSE, "bar_save", "modify", "bar_submit"
                    , "submitandeffect", "doabandon");
            this.getView().showSuccessNotification(ResManager.loadKDString("操作成功。", "BizDataBillEdit_0", "swc-hpdi-formplugin", new Object[0]));
        }
    }

    /**
     * 操作成功后，非系统推送的单据切换为编辑界面
     */
    private void showEditView(AfterDoOperationEventArgs args) {
        // Skips failed results and system-pushed bills. Otherwise it reuses changeEditBar and also
        // shows save and abandon.
        if (!args.getOperationResult().isSuccess()) {
            return;
        }
        String modelBillNo = (String) getView().getFormShowParameter().getCustomParam("modelbillno");
        if (!StringUtils.isEmpty(modelBillNo)) {
            return;
        }
        changeEditBar(args);
        this.getView().setVisible(Boolean.TRUE, "bar_save", "doabandon");
        // 单据界面为编辑
        this.getView().getFormShowParameter().setStatus(OperationStatus.EDIT);
    }

    /**
     * 撤销成功后按钮显示设置
     */
    private void afterUnSubmit(AfterDoOperationEventArgs args) {
        // On success, unsubmit and the flow view are hidden, modify, submit and abandon are shown,
        // and the page goes to view status.
        if (!args.getOperationResult().isSuccess()) {
            return;
        }

        this.getView().setVisible(Boolean.FALSE, "unsubmit", "viewflow");

        this.getView().setVisible(Boolean.TRUE, "modify", "bar_submit", "submitandeffect", "doabandon");

        this.getView().setStatus(OperationStatus.VIEW);
    }

    /**
     * 退回操作
     *
     * @param event 弹框回调接口
     */
    private void cancelFlag(ClosedCallBackEvent event) {
        // A null return means the modal was closed without a result. For each selected row whose
        // bizdatastatus is not "1", the approval description and errors are cleared and
        // dataapprovestatus is set to "2" in the model. The row's id is collected for the stored
        // update.
        String returnData = (String) event.getReturnData();
        if (null == returnData) {
            return;
        }

        DynamicObjectCollection bizDataBillEntry = this.getModel().getEntryEntity("entryentity");
        int[] selectRows = BizDataHelper.getEntryIndexArrByEntryName(this.getView(), "entryentity");
        List<Long> entryIds = new ArrayList<>(selectRows.length);
        // 只选中的行
        for (int row : selectRows) {
            DynamicObject bizDataDy = bizDataBillEntry.get(row);
            String bizDataStatus = bizDataDy.getString("bizdatastatus");
            // 需要排除重复数据，重复数据不能修改状态
            int rowIndex = bizDataDy.getInt("seq") - 1;
            // Model writes use seq minus one as the row index, so seq 5 writes row 4, while the
            // selected index picks the row object itself.
            if (!"1".equals(bizDataStatus)) {
                this.getModel().setValue("approvedesc", "", rowIndex);
                this.getModel().setValue("errormsg", "", rowIndex);
                this.getModel().setValue("dataapprovestatus", "2", rowIndex);
                this.getModel().setValue("submiterror", null, rowIndex);
                entryIds.add(bizDataDy.getLong("id"));
            }
        }
        // 修改分录颜色
        setUserDefinedColor();
        // 更新单据体数据
        cancelFlagUpdateEntry(entryIds);
    }

    /**
     * 打回操作
     *
     * @param event 弹框回调接口
     */
    @SuppressWarnings("unchecked")
    private void failFlag(ClosedCallBackEvent event) {
        // Returns without changes when the modal returned nothing. Selected rows not in
        // bizdatastatus "1" get the returned approvedesc and dataapprovestatus "1" in the model.
        // The same values are then saved to the stored entry rows by id.
        Map<String, Object> returnData = (Map<String, Object>) event.getReturnData();
        if (returnData == null || returnData.isEmpty()) {
            return;
        }

        DynamicObjectCollection bizDataBillEntry = this.getModel().getEntryEntity("entryentity");
        int[] selectRows = BizDataHelper.getEntryIndexArrByEntryName(this.getView(), "entryentity");
        List<Long> entryIds = new ArrayList<>(selectRows.length);
        // 只选中的行
        for (int row : selectRows) {
            DynamicObject bizDataDy = bizDataBillEntry.get(row);
            String bizDataStatus = bizDataDy.getString("bizdatastatus");
            int rowIndex = bizDataDy.getInt("seq") - 1;
            // 需要排除重复数据，重复数据不能修改状态
            if (!"1".equals(bizDataStatus)) {
                this.getModel().setValue("approvedesc", returnData.get("approvedesc"), rowIndex);
                this.getModel().setValue("dataapprovestatus", "1", rowIndex);
                entryIds.add(bizDataDy.getLong("id"));
            }
        }
        // 修改分录颜色
        setUserDefinedColor();
        // 更新单据体数据
        failFlagUpdateEntry(entryIds, String.valueOf(returnData.get("approvedesc")));
    }

    /**
     * 设置单据体状态、错误信息等字段的颜色
     */
    private void setUserDefinedColor() {
        // Colors the approval status, error and submit error cells of every row, and the status
        // cell only for rows whose bizdatastatus is "2". count is the row's position in the
        // collection and serves as the grid row index.
        IClientViewProxy clientService;
        DynamicObjectCollection bizDataBillEntry = this.getModel().getEntryEntity("entryentity");
        int count = 0;
        clientService = this.getView().getService(IClientViewProxy.class);
        for (DynamicObject bizDataDy : bizDataBillEntry) {
            SWCGridUtils.setGridStyle(clientService, "entryentity", count, "dataapprovestatus", "#FD6C6A");
            SWCGridUtils.setGridStyle(clientService, "entryentity", count, "errormsg", "#FD6C6A");
            SWCGridUtils.setGridStyle(clientService, "entryentity", count, "submiterror", "#FD6C6A");
            String bizDataStatus = bizDataDy.getString("bizdatastatus");
            if ("2".equals(bizDataStatus)) {
                SWCGridUtils.setGridStyle(clientService, "entryentity", count, "bizdatastatus", "#FD6C6A");
            }
            count++;
        }
    }

    /**
     * 显示与提报单状态对应的状态标签
     */
    private void setBillStatusColor() {
        // All status labels are hidden first, so at most one stays visible. A new bill shows none;
        // otherwise the label mapped to billstatus is shown.
        Iterator<String> iterator = BILL_STATUS_COLOR_MAP.keySet().iterator();
        while (iterator.hasNext()) {
            this.getView().setVisible(Boolean.FALSE, BILL_STATUS_COLOR_MAP.get(iterator.next()));
        }
        if (this.getView().getFormShowParameter().getStatus() != OperationStatus.ADDNEW) {
            String billStatus = this.getModel().getDataEntity().getString("billstatus");
            if (!SWCStringUtils.isEmpty(billStatus)) {
                this.getView().setVisible(Boolean.TRUE, BILL_STATUS_COLOR_MAP.get(billStatus));
            }
        }
    }

    /**
     * 单据体数据清空
     *
     * @param messageBoxClosedEvent 弹框点击事件
     */
    private void deleteEntryConfirm(MessageBoxClosedEvent messageBoxClosedEvent) {
        // Yes clears the entry, resets the person, item and data counts, and refreshes the rule
        // version. If an item group is still set, the bill is saved with is_self_save, which
        // afterSaveDo treats as silent. With no group, updateBillObjCaseNullBizItemGroup writes
        // the bill directly and delGroup is flagged. The view refreshes either way.
        if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
            AbstractFormDataModel model = (AbstractFormDataModel) this.getModel();
            model.deleteEntryData("entryentity");
            this.getView().updateView("entryentity");
            this.getModel().setValue("personcount", null);
            this.getModel().setValue("bizitemcount", null);
            this.getModel().setValue("bizdatacount", null);
            OperateOption operateOption = OperateOption.create();
            operateOption.setVariableValue("is_self_save", "true");

            BizDataHelper.setRuleVersionCaseSaveBizItemGroup(this.getView());
            if (this.getModel().getDataEntity().getDynamicObject("bizitemgroup") == null) {
                // 业务项目组为空时，改用后台更新提报单
                IPageCache pageCache = this.getView().getService(IPageCache.class);
                pageCache.put("delGroup", "1");

                updateBillObjCaseNullBizItemGroup();
            } else {
                this.getView().invokeOperation("save", operateOption);
            }
            this.getView().invokeOperation("refresh");
        } else {
            // Any other result reads the previous group id from the "old_bizitemgroup" page-cache
            // entry and restores it inside beginInit/endInit.
            Long oldBizItemGroupId = Long.parseLong(getView().getPageCache().get("old_bizitemgroup"));
            IDataModel dataModel = this.getModel();
            dataModel.beginInit();
            // 还原业务项目组
            this.getModel().setValue("bizitemgroup", oldBizItemGroupId);
            this.getView().updateView("bizitemgroup");
            dataModel.endInit();
        }
    }

    /**
     * 提报单业务项目组为空时，更新数据对象
     */
    private void updateBillObjCaseNullBizItemGroup() {
        // Loads the stored bill by bill number and nulls its item group, entry, counts, rule
        // version and pay period through updateOne; when no bill matches, nothing is written.
        String billNo = (String) this.getModel().getValue("billno");
        DynamicObject billObj = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.queryOne("bizitemgroup,entryentity," +
                        "personcount,bizitemcount,bizdatacount,bizdataruleversion,calperiod",
                new QFilter[]{new QFilter("billno", "=", billNo)});

        if (billObj != null) {
            billObj.set("bizitemgroup", null);
            billObj.set("entryentity", null);
            billObj.set("personcount", null);
            billObj.set("bizitemcount", null);
            billObj.set("bizdatacount", null);
            billObj.set("bizdataruleversion", null);
            billObj.set("calperiod", null);
            HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.updateOne(billObj);

            // 记录已经删值
            IPageCache pageCache = this.getView().getService(IPageCache.class);
            pageCache.put("delGroup", "1");
        }
    }

    /**
     * 设置单据体字段不可编辑
     */
    protected void setEntryDisable() {
        // Disables the entry fields listed in DEFAULT_DISABLE_BIZDATABILL_ENTRY_FIELDS.
        this.getView().setEnable(Boolean.FALSE,
                BizDataConstants.DEFAULT_DISABLE_BIZDATABILL_ENTRY_FIELDS);
    }

    /**
     * 重新选择业务项目弹框处理
     *
     * @param customValue 自定义参数
     */
    private void changeBizItemConfirm(String customValue) {
        // Shows the OK/Cancel confirm for a business item switch. customValue is the JSON built in
        // propertyChanged and comes back through getCustomVaule in confirmCallBack.
        String message = ResManager.loadKDString("重新选择业务项目将清空该行已录入数据，是否继续？",
                "BizDataBillEdit_19", "swc-hpdi-formplugin", new Object[0]);
        this.getView().showConfirm(null, message, MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                new ConfirmCallBackListener(CHANGE_BIZITEM_CONFIRM, this), new HashMap<>(0), customValue);
    }

    /**
     * 修改单据体打回的标识
     *
     * @param entryIds    分录主键id集合
     * @param approveDesc 打回理由
     */
    private void failFlagUpdateEntry(List<Long> entryIds, String approveDesc) {
        // Loads the stored entry rows by id, sets the fail description and status "1", and saves
        // them through executeOp, persisting what failFlag already set on the model.
        DynamicObject[] objects = HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.query(entryIds.toArray());
        for (DynamicObject object : objects) {
            object.set("approvedesc", approveDesc);
            object.set("dataapprovestatus", "1");
        }
        executeOp("save", objects);
    }

    /**
     * 更新单据体退回标识
     *
     * @param entryIds 分录主键id集合
     */
    private void cancelFlagUpdateEntry(List<Long> entryIds) {
        // Loads the stored entry rows by id, clears their description and errors, sets status "2",
        // and saves them through executeOp, persisting what cancelFlag already set on the model.
        DynamicObject[] objects = HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.query(entryIds.toArray());
        for (DynamicObject object : objects) {
            object.set("approvedesc", "");
            object.set("errormsg", "");
            object.set("dataapprovestatus", "2");
            object.set("submiterror", null);
        }
        executeOp("save", objects);
    }

    /**
     * 编程式调用单据操作实现
     *
     * @param opName 操作名称
     * @param dys 单据实体
     */
    private void executeOp(String opName, DynamicObject[] dys) {
        // A null or empty array does nothing. Otherwise the operation runs in-process with
        // ishasright, skipCheckDataPermission and skipCheckSpecialDataPermission set to "true",
        // and the page refreshes to show the stored result.
        if (null == dys || 0 == dys.length) {
            return;
        }
        OperateOption operateOption = OperateOption.create();
        OperationServiceImpl opImpl = new OperationServiceImpl();
        operateOption.setVariableValue("ishasright", "true");
        operateOption.setVariableValue("skipCheckDataPermission", "true");
        operateOption.setVariableValue("skipCheckSpecialDataPermission", "true");
        opImpl.localInvokeOperation(opName, dys, operateOption);
        getView().invokeOperation("refresh");
    }

    /**
     * 存储改变的单据体行
     *
     * @param changedDy 单据体实体
     */
    private void saveChangedRowCache(DynamicObject changedDy) {
        // The cache region is named after the bill's pk, so each bill keeps its own set of changed
        // rows.
        ISWCAppCache appCache = SWCAppCache.get(String.format(Locale.ROOT, "hpdi_bizdatabill_entry_changed_%s"
                , this.getModel().getDataEntity().getPkValue()));

        Set<Long> changedEntryIds = (Set<Long>) appCache.get("changed_entry_id_collection", HashSet.class);
        Map<String, Integer> changedEntryMap = (Map<String, Integer>) appCache.get("changed_entry_map", HashMap.class);

        Long entryId = changedDy.getLong("id");
        // Rows not yet saved have id 0 and are not cached.
        if (entryId == 0) {
            return;
        }
        if (null == changedEntryIds) {
            changedEntryIds = new HashSet<>(16);
        }
        if (null == changedEntryMap) {
            changedEntryMap = new HashMap<>(16);
        }

        // Example: saving row 9001 at seq 3 adds 9001 to the id set, maps "9001" to 3, and stores
        // the compressed row under "9001". The set is written back only when the id is new. The
        // seq map and row content are rewritten on every call, so later edits replace earlier
        // ones.
        if (changedEntryIds.add(entryId)) {
            appCache.put("changed_entry_id_collection", changedEntryIds);
        }
        changedEntryMap.put(String.valueOf(entryId), changedDy.getInt("seq"));
        appCache.put("changed_entry_map", changedEntryMap);
        appCache.put(String.valueOf(entryId), DynamicObjectCompressUtil.compressToBase64(changedDy));
    }

    /**
     * 设置默认多业务项目值
     */
    private void initMulBizItem() {
        // An existing mulbizitem value is kept. Otherwise the ids in the mulBizItemIds param fill
        // it. An empty or missing list throws KDBizException, which stops the page from opening.
        MulBasedataDynamicObjectCollection bizItems =
                (MulBasedataDynamicObjectCollection) this.getModel().getDataEntity().get("mulbizitem");
        if (!CollectionUtils.isEmpty(bizItems)) {
            return;
        }
        Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        List<Long> mulBizItemIds = (List<Long>) customParams.get("mulBizItemIds");
        if (CollectionUtils.isEmpty(mulBizItemIds)) {
            throw new KDBizException(ResManager.loadKDString("当前业务数据模板无可用的业务项目，请重新选择模板并创建提报单。", "BizDataBillEdit_31", "swc-hpdi-formplugin", new Object[0]));
        }
        this.getModel().setValue("mulbizitem", mulBizItemIds.toArray());
    }

    /**
     * 点击业务数据撤回按钮前的校验和确认
     *
     * @param args 操作参数
     */
    private void beforeBizDataBillRollback(BeforeDoOperationEventArgs args) {
        // Checks run in order: a saved bill, then mutex conflicts, then status validation. Each
        // failure shows its message and cancels. A pass also cancels, because the real run comes
        // after the rollback_bizdata_confirm dialog.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Long billId = dataEntity.getLong("id");

        if (billId == null || billId == 0) {
            getView().showErrorNotification(ResManager.loadKDString("请先保存当前单据后再执行撤回操作。", "BizDataBillEdit_36", "swc-hpdi-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }

        // 占用标识检查
        List<String> conflictMsgs = BizDataBillMutexHelper.checkBillMutex(Collections.singletonList(billId));
        if (!conflictMsgs.isEmpty()) {
            getView().showErrorNotification(String.join("\n", conflictMsgs));
            args.setCancel(true);
            return;
        }

        String errorMsg = validateBeforeRollback(Collections.singletonList(billId));
        if (errorMsg != null) {
            getView().showErrorNotification(errorMsg);
            args.setCancel(true);
            return;
        }

        args.setCancel(true);
        ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener("rollback_bizdata_confirm", this);
        getView().showConfirm(ResManager.loadKDString("将会对所选单据中所有符合条件的数据进行处理（业务数据推送状态为“已推送算薪”的数据），若已经被薪资核算使用的数据将不会被撤回，是否继续？", "BizDataBillList_7", "swc-hpdi-formplugin", new Object[0]),
                MessageBoxOptions.OKCancel, confirmCallBack);
    }

    /**
     * 业务数据撤回操作后刷新界面
     *
     * @param args 操作参数
     */
    private void afterBizDataBillRollback(AfterDoOperationEventArgs args) {

        // For a saved bill the push status is refreshed and the view reloaded whatever the result.
        // The success message only says processing has started and points to the refresh-status
        // button.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Long billId = dataEntity.getLong("id");
        if (billId != null && billId != 0) {
            List<Long> billIds = new ArrayList<>(1);
            billIds.add(billId);
            BizDataTransSalaryStatusHelper.refreshBizDataBillTransStatus(billIds);
            getView().invokeOperation("refresh");
        }

        OperationResult opResult = args.getOperationResult();
        if (opResult.isSuccess()) {
            getView().showSuccessNotification(ResManager.loadKDString("业务数据撤回处理中，请稍后点击“刷新推送状态”查看业务数据处理状态。", "BizDataBillEdit_46", "swc-hpdi-formplugin", new Object[0]));
        }
    }

    /**
     * 根据业务项目组的模板类型及查看权限设置“查看业务数据”按钮的可见性，新增和编辑状态下隐藏
     */
    private void setViewBizDataDetailBtnVisible() {

        // Hidden in new and edit status and when no item group is set. Otherwise visibility
        // follows view permission on the list that doViewBizDataDetail would open: the record list
        // for modeltype "2", else the loop or non-loop list depending on whether the group
        // contains a loop item.
        OperationStatus status = this.getView().getFormShowParameter().getStatus();
        if (OperationStatus.ADDNEW.equals(status) || OperationStatus.EDIT.equals(status)) {
            this.getView().setVisible(Boolean.FALSE, "donothing_viewbizdata");
            return;
        }

        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject bizItemGroup = dataEntity.getDynamicObject("bizitemgroup");
        if (SWCObjectUtils.isEmpty(bizItemGroup) || bizItemGroup.getLong("id") == 0) {
            this.getView().setVisible(Boolean.FALSE, "donothing_viewbizdata");
            return;
        }

        String modelType = bizItemGroup.getString("modeltype");
        String checkAppId = getCheckRightAppId("0NXW1VOPH+QV");

        boolean hasPerm;
        if ("2".equals(modelType)) {
            // 横表业务数据列表
            hasPerm = SWCPermissionServiceHelper.hasViewPermission(checkAppId, "hpdi_bizdatarecord");
        } else {
            long bizItemGroupId = bizItemGroup.getLong("id");
            boolean isCircle = BizDataHelper.isContainLoopItem(bizItemGroupId);
            if (isCircle) {
                // 轮换业务数据列表
                hasPerm = SWCPermissionServiceHelper.hasViewPermission(checkAppId, "hpdi_circlebizdata");
            } else {
                // 非轮换业务数据列表
                hasPerm = SWCPermissionServiceHelper.hasViewPermission(checkAppId, "hpdi_notcirclebizdata");
            }
        }

        this.getView().setVisible(hasPerm, "donothing_viewbizdata");
    }

    /**
     * 点击“查看业务数据”后，根据横表/竖表模式及是否含轮换项打开对应的业务数据列表
     */
    private void doViewBizDataDetail() {

        // Opens the business data list in a new main tab, filtered by applyno equal to this bill
        // number. modeltype "2" opens hpdi_bizdataherizonlist with the group id; otherwise
        // hpdi_bizdatalist opens on circlepage or notcirclepage depending on loop items. Nothing
        // opens without an item group.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        DynamicObject bizItemGroup = dataEntity.getDynamicObject("bizitemgroup");
        if (SWCObjectUtils.isEmpty(bizItemGroup) || bizItemGroup.getLong("id") == 0) {
            return;
        }

        String billNo = dataEntity.getString("billno");
        long bizItemGroupId = bizItemGroup.getLong("id");
        String modelType = bizItemGroup.getString("modeltype");

        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);


        // 构建过滤条件 Map<String, Object>
        Map<String, Object> condition = new HashMap<>(16);
        condition.put("applyno", billNo);

        if ("2".equals(modelType)) {
            // 横表 → 业务数据记录列表
            formShowParameter.setFormId("hpdi_bizdataherizonlist");
            formShowParameter.setCustomParam("bizitemgroup", bizItemGroupId);
            formShowParameter.setCustomParam("condition", condition);
        } else {
            // 竖表 → 业务数据列表，根据轮换项区分 tab
            boolean isCircle = BizDataHelper.isContainLoopItem(bizItemGroupId);
            formShowParameter.setFormId("hpdi_bizdatalist");
            if (isCircle) {
                formShowParameter.setCustomParam("tab", "circlepage");
            } else {
                formShowParameter.setCustomParam("tab", "notcirclepage");
            }
            formShowParameter.setCustomParam("condition", condition);
        }

        CalStepHelper.setPageDrawer(this.getView(), formShowParameter);
        this.getView().showForm(formShowParameter);
    }

    /**
     * 设置批量处理按钮的可见性
     * 单据状态为审批通过时显示“推送算薪”和“废弃业务数据”；
     * 单据状态为审批通过且模板为非循环时显示“撤回业务数据”；
     * 其他状态均隐藏。
     */
    private void setBillOpButtonsVisible() {

        // Only an approved bill (C) with an item group shows push and abandon, and rollback also
        // needs cycletype "0". Any other state hides all three.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        String billStatus = dataEntity.getString("billstatus");
        DynamicObject bizItemGroup = dataEntity.getDynamicObject("bizitemgroup");

        boolean isAuditPass = "C".equals(billStatus);
        if (isAuditPass && bizItemGroup != null) {
            String cycleType = bizItemGroup.getString("cycletype");
            boolean isNonCycle = "0".equals(cycleType);

            this.getView().setVisible(Boolean.TRUE, "calsalary");
            this.getView().setVisible(Boolean.TRUE, "abandonbizdata");

            this.getView().setVisible(isNonCycle, "rollbackbizdata");
        } else {
            this.getView().setVisible(Boolean.FALSE, "calsalary");
            this.getView().setVisible(Boolean.FALSE, "rollbackbizdata");
            this.getView().setVisible(Boolean.FALSE, "abandonbizdata");
        }
    }

    //==================================================================================================================
    // 批量处理操作：推送算薪
    //==================================================================================================================

    /**
     * 点击“推送算薪”菜单项前的校验和确认
     *
     * @param args 操作参数
     */
    private void beforeBizDataBillCalSalary(BeforeDoOperationEventArgs args) {
        // Same check order as rollback: saved bill, mutex, then validateBeforeCalSalary. The
        // operation is always cancelled here and runs again from calsalary_confirm.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Long billId = dataEntity.getLong("id");

        if (billId == null || billId == 0) {
            getView().showErrorNotification(ResManager.loadKDString("请先保存当前单据后再执行推送算薪操作。", "BizDataBillEdit_35", "swc-hpdi-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }

        // 占用标识检查
        List<String> conflictMsgs = BizDataBillMutexHelper.checkBillMutex(Collections.singletonList(billId));
        if (!conflictMsgs.isEmpty()) {
            getView().showErrorNotification(String.join("\n", conflictMsgs));
            args.setCancel(true);
            return;
        }

        // 前置校验：阻止在途与非法状态
        String errorMsg = validateBeforeCalSalary(Collections.singletonList(billId));
        if (errorMsg != null) {
            getView().showErrorNotification(errorMsg);
            args.setCancel(true);
            return;
        }

        // 校验通过，阻止默认执行，改为确认弹窗
        args.setCancel(true);
        ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener("calsalary_confirm", this);
        getView().showConfirm(ResManager.loadKDString("将会对所选单据中所有符合条件的数据进行处理（业务数据推送状态在“待推送算薪、推送算薪失败、已撤回”中的数据），是否继续？", "BizDataBillList_4", "swc-hpdi-formplugin", new Object[0]),
                MessageBoxOptions.OKCancel, confirmCallBack);
    }

    /**
     * 推送算薪操作后刷新界面
     *
     * @param args 操作参数
     */
    private void afterBizDataBillCalSalary(AfterDoOperationEventArgs args) {

        // For a saved bill the push status and view are refreshed whatever the result; on success
        // the message says the push is processing.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Long billId = dataEntity.getLong("id");
        if (billId != null && billId != 0) {
            List<Long> billIds = new ArrayList<>(1);
            billIds.add(billId);
            BizDataTransSalaryStatusHelper.refreshBizDataBillTransStatus(billIds);
            getView().invokeOperation("refresh");
        }

        OperationResult opResult = args.getOperationResult();
        if (opResult.isSuccess()) {
            getView().showSuccessNotification(ResManager.loadKDString("业务数据推送算薪处理中，请稍后点击“刷新推送状态”查看业务数据处理状态。", "BizDataBillEdit_45", "swc-hpdi-formplugin", new Object[0]));
        }
    }

    //==================================================================================================================
    // 批量处理操作：废弃业务数据
    //==================================================================================================================

    /**
     * 点击“废弃业务数据”菜单项前的校验和确认
     *
     * @param args 操作参数
     */
    private void beforeBizDataBillAbandonBizData(BeforeDoOperationEventArgs args) {

        // Same check order as rollback: saved bill, mutex, then validateBeforeAbandonBizData. The
        // operation is always cancelled here and runs again from abandon_bizdata_confirm.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Long billId = dataEntity.getLong("id");

        if (billId == null || billId == 0) {
            getView().showErrorNotification(ResManager.loadKDString("请先保存当前单据后再执行废弃操作。", "BizDataBillEdit_37", "swc-hpdi-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }

        // 占用标识检查
        List<String> conflictMsgs = BizDataBillMutexHelper.checkBillMutex(Collections.singletonList(billId));
        if (!conflictMsgs.isEmpty()) {
            getView().showErrorNotification(String.join("\n", conflictMsgs));
            args.setCancel(true);
            return;
        }

        // 前置校验：阻止在途与非法状态
        String errorMsg = validateBeforeAbandonBizData(Collections.singletonList(billId));
        if (errorMsg != null) {
            getView().showErrorNotification(errorMsg);
            args.setCancel(true);
            return;
        }

        // 校验通过，阻止默认执行，改为确认弹窗
        args.setCancel(true);
        ConfirmCallBackListener confirmCallBack = new ConfirmCallBackListener("abandon_bizdata_confirm", this);
        getView().showConfirm(ResManager.loadKDString("将会对所选单据中所有符合条件的数据进行处理（业务数据推送状态在“待推送算薪、推送算薪失败、已撤回”中的数据），是否继续？", "BizDataBillList_10", "swc-hpdi-formplugin", new Object[0]),
                MessageBoxOptions.OKCancel, confirmCallBack);
    }

    /**
     * 废弃业务数据操作后刷新界面
     *
     * @param args 操作参数
     */
    private void afterBizDataBillAbandonBizData(AfterDoOperationEventArgs args) {

        // For a saved bill the push status and view are refreshed whatever the result; on success
        // the message says the abandon is processing.
        DynamicObject dataEntity = this.getModel().getDataEntity();
        Long billId = dataEntity.getLong("id");
        if (billId != null && billId != 0) {
            List<Long> billIds = new ArrayList<>(1);
            billIds.add(billId);
            BizDataTransSalaryStatusHelper.refreshBizDataBillTransStatus(billIds);
            getView().invokeOperation("refresh");
        }

        OperationResult opResult = args.getOperationResult();
        if (opResult.isSuccess()) {
            getView().showSuccessNotification(ResManager.loadKDString("业务数据废弃处理中，请稍后点击“刷新推送状态”查看业务数据处理状态。", "BizDataBillEdit_47", "swc-hpdi-formplugin", new Object[0]));
        }
    }

    //==================================================================================================================
    // 批量处理前置校验
    //==================================================================================================================

    /**
     * 校验：推送算薪前校验提报单的审批状态和业务数据推送状态
     *
     * @param billIds 单据ID列表
     * @return 错误提示信息，校验通过返回 null
     */
    private String validateBeforeCalSalary(List<Long> billIds) {

        // Returns the first failure message, or null when every bill passes; an empty id list or
        // no matching bills also gives null. An in-progress push status is checked first, so a
        // bill still processing is told to retry later even if its approval status would also
        // fail. Next the bill must be approved (C), and last its push status must be in
        // CALSALARY_ALLOWED_TRANS_STATUS.
        if (billIds == null || billIds.isEmpty()) {
            return null;
        }

        SWCDataServiceHelper billHelper = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER;
        DynamicObject[] bizDataBills = billHelper.query("id, billno, billstatus, transsalarystatus",
                new QFilter[]{new QFilter("id", "in", billIds)});

        if (bizDataBills == null || bizDataBills.length == 0) {
            return null;
        }

        // 遍历单据，逐一校验
        for (DynamicObject bill : bizDataBills) {
            String billStatus = bill.getString("billstatus");
            String transSalaryStatus = bill.getString("transsalarystatus");
            String billNo = bill.getString("billno");

            // 第一级：在线异步处理中（阻止）
            if (BizDataBillConstants.INTERMEDIATE_TRANS_STATUS.contains(transSalaryStatus)) {
                // The status code is turned into its description for the retry-later message.
                String statusDesc = BizDataTransSalaryStatusEnum.getDesc(transSalaryStatus);
                return ResManager.loadKDString("提报单（{0}）当前推送状态为“{1}”，请稍后再试。", "BizDataBillEdit_39",
                        "swc-hpdi-formplugin", new Object[]{billNo, statusDesc});
            }

            // 审批状态校验
            if (!"C".equals(billStatus)) {
                return ResManager.loadKDString("提报单（{0}）仅支持“审批状态”为“审批通过”的数据进行处理。", "BizDataBillEdit_40",
                        "swc-hpdi-formplugin", new Object[]{billNo});
            }

            // 第二级：业务推送状态范围校验（非上述状态均不允许推送）
            if (!BizDataBillConstants.CALSALARY_ALLOWED_TRANS_STATUS.contains(transSalaryStatus)) {
                return ResManager.loadKDString("提报单（{0}）业务数据推送状态不在允许推送的范围内（全部待推送算薪、全部推送算薪失败、全部撤回、部分待推送算薪、部分推送算薪失败、部分算薪驳回、部分撤回、部分已废弃、部分算薪废弃）。", "BizDataBillEdit_41",
                        "swc-hpdi-formplugin", new Object[]{billNo});
            }
        }
        return null;
    }

    /**
     * 校验：仅支持“审批状态”为“审批通过”、模板类型为非循环，且业务数据推送状态在允许撤回范围内的数据进行处理
     *
     * @param billIds 单据ID列表
     * @return 错误提示信息，校验通过返回 null
     */
    private String validateBeforeRollback(List<Long> billIds) {
        // Same structure with three levels: an in-progress status, then approved (C) with
        // cycletype "0" read through the item group, then ROLLBACK_ALLOWED_TRANS_STATUS. Example:
        // an approved bill whose group has another cycletype fails at the second level.
        if (billIds == null || billIds.isEmpty()) {
            return null;
        }

        SWCDataServiceHelper billHelper = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER;
        DynamicObject[] bizDataBills = billHelper.query("id, billno, billstatus, transsalarystatus, bizitemgroup.cycletype",
                new QFilter[]{new QFilter("id", "in", billIds)});

        if (bizDataBills == null || bizDataBills.length == 0) {
            return null;
        }

        for (DynamicObject bill : bizDataBills) {
            String billStatus = bill.getString("billstatus");
            String transSalaryStatus = bill.getString("transsalarystatus");
            String billNo = bill.getString("billno");

            // 第一级：在线异步处理中（阻止）
            if (BizDataBillConstants.INTERMEDIATE_TRANS_STATUS.contains(transSalaryStatus)) {
                String statusDesc = BizDataTransSalaryStatusEnum.getDesc(transSalaryStatus);
                return ResManager.loadKDString("提报单（{0}）当前推送状态为“{1}”，请稍后再试。", "BizDataBillEdit_39",
                        "swc-hpdi-formplugin", new Object[]{billNo, statusDesc});
            }

            // 第二级：审批状态与模板类型校验
            String cycleType = bill.getString("bizitemgroup.cycletype");
            if (!"C".equals(billStatus) || !"0".equals(cycleType)) {
                return ResManager.loadKDString("提报单（{0}）：仅支持“审批状态”为“审批通过”且“模板类型”为“非循环”的数据进行处理。", "BizDataBillEdit_42",
                        "swc-hpdi-formplugin", new Object[]{billNo});
            }

            // 第三级：业务推送状态范围校验
            if (!BizDataBillConstants.ROLLBACK_ALLOWED_TRANS_STATUS.contains(transSalaryStatus)) {
                return ResManager.loadKDString("仅支持“审批状态”为“审批通过”、模板类型为“非循环”，且业务数据推送状态在（全部已推送算薪、部分待推送算薪、部分推送算薪失败、部分算薪驳回、部分撤回、部分已废弃、部分算薪废弃）中的数据。", "BizDataBillEdit_43",
                        "swc-hpdi-formplugin", new Object[0]);
            }
        }
        return null;
    }

    /**
     * 校验：仅支持“审批状态”为“审批通过”，且“业务数据推送状态”在（全部待推送算薪、全部推送算薪失败、全部撤回、
     * 部分待推送算薪、部分推送算薪失败、部分算薪驳回、部分撤回、部分已废弃、部分算薪废弃）中的数据进行处理
     *
     * @param billIds 单据ID列表
     * @return 错误提示信息，校验通过返回 null
     */
    private String validateBeforeAbandonBizData(List<Long> billIds) {
        // Two levels: an in-progress status blocks first. Then the bill must be approved (C) with
        // its push status in ABANDON_ALLOWED_TRANS_STATUS; both conditions are checked together
        // and reported with one message.
        if (billIds == null || billIds.isEmpty()) {
            return null;
        }

        SWCDataServiceHelper billHelper = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER;
        DynamicObject[] bizDataBills = billHelper.query("id, billno, billstatus, transsalarystatus",
                new QFilter[]{new QFilter("id", "in", billIds)});

        if (bizDataBills == null || bizDataBills.length == 0) {
            return null;
        }

        for (DynamicObject bill : bizDataBills) {
            String billStatus = bill.getString("billstatus");
            String transSalaryStatus = bill.getString("transsalarystatus");
            String billNo = bill.getString("billno");

            // 第一级：在线异步处理中（阻止）
            if (BizDataBillConstants.INTERMEDIATE_TRANS_STATUS.contains(transSalaryStatus)) {
                String statusDesc = BizDataTransSalaryStatusEnum.getDesc(transSalaryStatus);
                return ResManager.loadKDString("提报单（{0}）当前推送状态为“{1}”，请稍后再试。", "BizDataBillEdit_39",
                        "swc-hpdi-formplugin", new Object[]{billNo, statusDesc});
            }

            // 第二级：审批状态与业务推送状态校验
            if (!"C".equals(billStatus)
                    || !BizDataBillConstants.ABANDON_ALLOWED_TRANS_STATUS.contains(transSalaryStatus)) {
                return ResManager.loadKDString("仅支持“审批状态”为“审批通过”，且“业务数据推送状态”在（全部待推送算薪、全部推送算薪失败、全部撤回、部分待推送算薪、部分推送算薪失败、部分算薪驳回、部分撤回、部分已废弃、部分算薪废弃）中的数据。", "BizDataBillEdit_44",
                        "swc-hpdi-formplugin", new Object[0]);
            }
        }
        return null;
    }
}

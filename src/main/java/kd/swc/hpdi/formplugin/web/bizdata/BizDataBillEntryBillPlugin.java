/*
 * Drives the entry grid of a business-data submission bill, whose columns are built at runtime
 * from the bill's business item group and its selected business items. The column parameters come
 * from BizDataBillEntryGridNewHelper and are used three times: to register matching properties on
 * a clone of the entity type, to send column metadata to the client, and to swap a
 * BizDataBillEntryGrid into the "flexpanelap6" panel. The plugin also filters the F7 lookups and
 * guards save, submit and delete. Import and export are served through the IDataPort hooks: it
 * opens the import form, checks the template header, builds the import config and fills the
 * download template. Page-cache keys pass state between events: "deleteentryids" runs from the
 * delete confirmation into the save option, and "pageindex"/"pagerows" run from grid binding to
 * later row lookups.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.operate.GridConfigurationRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.param.CustomParam;
import kd.bos.entity.validate.ErrorLevel;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.container.FormRoot;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.SubEntryGrid;
import kd.bos.form.control.events.EntryGridBindDataEvent;
import kd.bos.form.control.events.EntryGridBindDataListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.metadata.form.control.EntryAp;
import kd.bos.orm.datamanager.CachedLoadReferenceObjectManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hpdi.business.extpoint.bizdatabill.IBizDataBillAddEntryFieldExtPlugin;
import kd.sdk.swc.hpdi.common.events.AfterAddFieldContainerEventArgs;
import kd.sdk.swc.hpdi.common.events.BizDataBillEntryImportEventArgs;
import kd.sdk.swc.hpdi.formplugin.extpoint.bizdatabill.IBizDataBillEntryImportExtPlugin;
import kd.swc.hpdi.business.helper.BizDataBillAddEntryFieldExtPlugin;
import kd.swc.hpdi.business.helper.BizDataBillEntryHelper;
import kd.swc.hpdi.business.helper.BizDataBillEntryImportExtPlugin;
import kd.swc.hpdi.business.helper.BizDataBillHelper;
import kd.swc.hpdi.business.helper.BizDataHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hpdi.common.constants.BizDataBillConstants;
import kd.swc.hsbp.business.export.SWCExportEntryHelper;
import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.business.imports.ValidateResults;
import kd.swc.hsbp.business.report.AdminOrgHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCEntityServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.constants.ImportConstants;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainerBaseHelper;
import kd.swc.hsbp.common.util.DynamicObjectCompressUtil;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCGridUtils;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.imports.IDataPort;
import kd.swc.hsbp.formplugin.imports.event.BeforeWriteTemplateEvent;
import kd.swc.hsbp.formplugin.imports.event.DataImportEvent;
import kd.swc.hsbp.formplugin.imports.event.DownLoadTemplateEvent;
import kd.swc.hsbp.formplugin.imports.event.LoadCustomEntryMetasEvent;
import kd.swc.hsbp.formplugin.imports.event.OnGetImportConfigEvent;
import kd.swc.hsbp.formplugin.web.SWCCoreBaseBillPlugin;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;

/**
 * @Description 业务数据提报单 ：业务数据
 */
public final class BizDataBillEntryBillPlugin extends SWCCoreBaseBillPlugin implements BizDataBillConstants, IDataPort,
        BeforeF7SelectListener, EntryGridBindDataListener, RowClickEventListener {

    private static Log logger = LogFactory.getLog(BizDataBillEntryBillPlugin.class);

    /**
     * Characters that replaceFileNameIllegalCharacter swaps for REPLACE_CHARACTER in the business
     * item group name before that name goes into the import template file name.
     */
    private static char[] FILE_NAME_ILLEGAL_CHARACTER = {'\\','/',':','*','?','"','<','>','|'};

    private static char REPLACE_CHARACTER = '-';

    /**
     * Rebuilds the grid first, so that later calls to getControl("entryentity") in this plugin,
     * such as the one in registerListener, find a BizDataBillEntryGrid carrying the dynamic
     * columns.
     */
    @Override
    public void initialize() {
        // initialize方法 中 重建自定义分录控件
        rewriteEntryGrid();
    }

    /**
     * Registers the dynamic entry fields on a clone of the entity type, so the original type is
     * not changed. The fields come from the same column parameters used for the grid, which keeps
     * the data model in line with the columns the client shows. A clone failure is rethrown as a
     * KDBizException.
     */
    public void getEntityType(GetEntityTypeEventArgs args) {
        // 克隆实体类型并注册动态分录字段
        MainEntityType oldMainType = args.getOriginalEntityType();
        MainEntityType newMainType = null;
        try {
            newMainType = (MainEntityType) oldMainType.clone();
        } catch (CloneNotSupportedException e) {
            throw new KDBizException(e, new ErrorCode("", e.getMessage()));
        }
        // Besides returning the id, getBizItemGroupId writes it back into the view's show
        // parameter. For a bill that is already saved, it reads the id from the database using the
        // pk id.
        Long bizItemGroupId = getBizItemGroupId(getView().getFormShowParameter());
        List<Long> mulBizItemIds = getMulBizItemIds(getView().getFormShowParameter());
        List<EntryParamContainer> entryApBuildParam = BizDataBillEntryGridNewHelper.createEntryBuildParamForTabular(getView(), bizItemGroupId, mulBizItemIds, getView().getFormShowParameter().getCustomParams());
        EntryParamContainerBaseHelper.registProp(entryApBuildParam, (EntityType) newMainType.getAllEntities().get("entryentity"));
        args.setNewEntityType(newMainType);
    }

    /**
     * Supplies only the "columns" part of a freshly built EntryAp for "entryentity", so the client
     * renders the dynamic columns in place of the designed ones. The sequence column is switched
     * on, and orderAndFilter is copied from the designed form, so sorting and filtering match the
     * static grid.
     */
    @Override
    public void loadCustomControlMetas(LoadCustomControlMetasArgs args) {
        super.loadCustomControlMetas(args);
        Long bizItemGroupId = getBizItemGroupId(args.getSource());
        List<Long> mulBizItemIds = getMulBizItemIds(args.getSource());
        // Unlike getEntityType, this call uses the parameter map from
        // getBizItemsAndBizDataRuleFields. That map carries the bill page id, and the group id is
        // added to it here before the column build.
        Map<String, Object> params = getBizItemsAndBizDataRuleFields(args.getSource());
        params.put("bizItemGroupId", bizItemGroupId);
        List<EntryParamContainer> entryApBuildParam = BizDataBillEntryGridNewHelper.createEntryBuildParamForTabular(getView(), bizItemGroupId, mulBizItemIds, params);
        EntryAp entryAp = EntryParamContainerBaseHelper.createControlAp(entryApBuildParam);
        entryAp.setShowSeq(true);
        entryAp.setOrderAndFilter(getFormMetadataBillEntryOrderAndFilter());

        Map<String, Object> mapEntry = new HashMap<>();
        mapEntry.put("id", "entryentity");
        mapEntry.put("columns", entryAp.createControl().get("columns"));
        args.getItems().add(mapEntry);
    }

    /**
     * 读取界面FormMetadata，读取导入分录控件orderAndFilter的最新值
     */
    private static int getFormMetadataBillEntryOrderAndFilter() {
        // The form metadata of "hpdi_bizdatabill" is read at runtime on every call. Because of
        // that, a change to the designed entry grid's sort/filter setting reaches the dynamic grid
        // without a code change. The item keyed "entryentity" must be an EntryAp for the cast to
        // hold.
        FormMetadata formMetadata = (FormMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber("hpdi_bizdatabill", MetaCategory.Form), MetaCategory.Form);
        return ((EntryAp) formMetadata.getItemByKey("entryentity")).getOrderAndFilter();
    }

    @Override
    public void loadCustomEntryMetas(LoadCustomEntryMetasEvent evt) {
        // Reads the column information for import/export from the live "entryentity" grid, so the
        // dynamic columns are included, not just the designed ones.
        evt.setEntryColumnWrapper(SWCExportEntryHelper.readEntryColumnInfo(this.getView(), "entryentity"));
    }

    @Override
    public void registerListener(EventObject evt) {
        // Listeners are attached after the grid was rebuilt in initialize. The null checks let the
        // form open when one of these field controls is absent.
        super.registerListener(evt);
        // The bizitem F7 filter is registered only when BizDataBillEntryHelper reports that the
        // view is not a horizontal table.
        if (!BizDataBillEntryHelper.isHorizontalTable(getView())) {
            BasedataEdit bizItem = this.getControl("bizitem");
            if (bizItem != null)
                bizItem.addBeforeF7SelectListener(this);
        }
        // Not null-checked: this relies on initialize having put a grid under this key. The
        // data-bind listener routes paging events to entryGridBindData.
        EntryGrid entryGrid = this.getControl("entryentity");
        entryGrid.addDataBindListener(this);
        BasedataEdit currency = this.getControl("currency");
        if (currency != null)
            currency.addBeforeF7SelectListener(this);
        BasedataEdit calfrequency = this.getControl("calfrequency");
        if (calfrequency != null)
            calfrequency.addBeforeF7SelectListener(this);
        BasedataEdit payrollGrp = this.getControl("payrollgrp");
        if (payrollGrp != null)
            payrollGrp.addBeforeF7SelectListener(this);
    }

    /**
     * 在值插入到分录前触发该事件
     */
    @Override
    public void beforeBindData(EventObject eventObject) {
        // Copies the existing grid's page row setting and items into a new BizDataBillEntryGrid.
        // It then replaces the panel entry and rebuilds the control index, so that lookups during
        // and after binding return the custom grid.
        Control oldGrid = this.getView().getControl("entryentity");
        EntryGrid entryGrid = rewriteEntryGridControl(oldGrid);
        setEntryGridControlIndex(entryGrid, this.getView());
        // Writes "false" under the page-cache key "BOS.setRowDataByNumberAutoAddRow" before data
        // is bound.
        this.getView().getPageCache().put("BOS.setRowDataByNumberAutoAddRow", "false");
    }

    @Override
    public void afterBindData(EventObject evt) {
        super.afterBindData(evt);
        EntryGrid entryGrid = this.getView().getControl("entryentity");
        // The column keys currently in the grid decide which of the pinning calls below take
        // effect. After that, the helper calls turn off quick add-new on the fields and set text
        // alignment.
        List<String> fields = (List) entryGrid.getItems().stream().map(row -> row.getKey()).collect(Collectors.toList());
        if (fields.contains("employee_empnumber")) {
            entryGrid.setColumnProperty("employee_empnumber", "isFixed", Boolean.TRUE);
        }
        if (fields.contains("employee_name")) {
            entryGrid.setColumnProperty("employee_name", "isFixed", Boolean.TRUE);
        }
        BizDataBillEntryHelper.setFieldsNotQuickAddNew(this.getView());
        BizDataBillEntryHelper.setFieldsTextAlign(this.getView());
    }

    /**
     * Runs before an operation and may cancel it. For save and submit, it first trims the selected
     * business items, then hands over the pending deletions and the original item keys. Delete
     * only asks for confirmation, and the real removal happens in confirmCallBack. Import may
     * first save the bill.
     */
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String key = formOperate.getOperateKey();
        switch (key) {
            case "submit":
            case "submitandeffect":
            case "save":
                // resetMulbizitem returns false only for an unsaved bill whose group yields no
                // usable business item, so that is the only case that cancels the save here.
                boolean isOK = resetMulbizitem();
                if (!isOK) {
                    args.setCancel(true);
                    return;
                }
                // Passes the comma-separated entry ids that confirmCallBack collected for deletion
                // into the save operation. afterDoOperation clears the key once a save succeeds,
                // so the same ids are not sent twice.
                formOperate.getOption().setVariableValue("deleteentryids", this.getView().getPageCache().get("deleteentryids"));
                // 保存单据时，记录单据原始设置的业务项
                IPageCache pageCache = BizDataBillEntryHelper.getBizDataBillPageCache(getView());
                // The cache comes from BizDataBillEntryHelper and holds a Base64-serialized list
                // of item objects. Their numbers are lowercased, the same form validateDataHead
                // uses when it matches item numbers against template column keys, and are sent as
                // a JSON set.
                String bizItemsStr = pageCache.get("bizItems");
                if (SWCStringUtils.isNotEmpty(bizItemsStr)) {
                    List<DynamicObject> bizItems = new ArrayList<>(10);
                    bizItems.addAll((Collection<? extends DynamicObject>) SerializationUtils.deSerializeFromBase64(bizItemsStr));
                    Set<String> bizItemKeys = bizItems.stream().map(item -> item.getString("bizitem.number").toLowerCase()).collect(Collectors.toSet());
                    formOperate.getOption().setVariableValue("bizItemKeys", SerializationUtils.toJsonString(bizItemKeys));
                }
                break;
            case "donothing_deleteentry":
                // The confirmation appears only outside the "hpdi_bizdatabillnewentry" form. With
                // three rows selected, the message gets 3 in place of its {0} placeholder. If no
                // row is selected, the operation is cancelled with an error notice.
                if (!"hpdi_bizdatabillnewentry".equals(this.getView().getFormShowParameter().getFormId())) {
                    BizDataBillEntryGrid entryGrid = this.getControl("entryentity");
                    int[] selectRows = entryGrid.getSelectRows();
                    if (selectRows.length == 0) {
                        this.getView().showErrorNotification(ResManager.loadKDString("请选择要删除的数据。",
                                "BizDataBillEntryPlugin_51", "swc-hpdi-formplugin", new Object[0]));
                        args.setCancel(true);
                        return;
                    }
                    String showMsg = ResManager.loadKDString("选中的{0}条记录删除后将无法恢复，是否继续？",
                            "BizDataBillEntryPlugin_50", "swc-hpdi-formplugin", new Object[0]);
                    this.getView().showConfirm(MessageFormat.format(showMsg, selectRows.length),
                            MessageBoxOptions.OKCancel, new ConfirmCallBackListener("deleteentry_confirm"));
                }
                break;
            case "donothing_import":
                beforeImportData(args);
                break;
            default:
                break;
        }
    }

    /**
     * 把业务数据单再重新查询一遍，对比业务项，以保证业务项的都在可用范围之内
     */
    private boolean resetMulbizitem() {
        SWCDataServiceHelper bizDataBillHelper = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER;
        Object id = this.getModel().getDataEntity().getPkValue();
        // A null or zero pk means the bill has never been saved, so there is no stored item list
        // to compare with, and the group's usable items serve as the allowed set.
        if (id == null || (Long) id == 0L) {
            List<Long> bizItemIds = getBizItemIds();
            if (bizItemIds.size() == 0) {
                String showMsg = ResManager.loadKDString("业务数据模板不可用，或未查询到可用的业务项目，请检查。",
                        "BizDataBillEntryPlugin_60", "swc-hpdi-formplugin", new Object[0]);
                this.getView().showErrorNotification(showMsg);
                return false;
            }
            // The edits run between beginInit and endInit, and updateView then pushes the trimmed
            // collection and the group to the client.
            this.getModel().beginInit();
            MulBasedataDynamicObjectCollection billBizItemColl = (MulBasedataDynamicObjectCollection) this.getModel().getDataEntity().get("mulbizitem");
            Iterator<DynamicObject> it = billBizItemColl.iterator();
            while (it.hasNext()) {
                // "fbasedataid.id" is the id of the referenced business item inside each
                // multi-basedata row. Removal goes through the iterator, so the collection can be
                // changed while it is being walked.
                if (!bizItemIds.contains(it.next().get("fbasedataid.id"))) {
                    it.remove();
                }
            }
            this.getView().updateView("mulbizitem");
            this.getModel().endInit();
            return true;
        }
        QFilter idFilter = new QFilter("id", "=", id);
        DynamicObject bizDataBill = bizDataBillHelper.queryOne("bizitemgroup,mulbizitem", new QFilter[]{idFilter});
        if (bizDataBill != null) {
            this.getModel().beginInit();
            MulBasedataDynamicObjectCollection billBizItemColl = (MulBasedataDynamicObjectCollection) this.getModel().getDataEntity().get("mulbizitem");
            MulBasedataDynamicObjectCollection billBizItemCollDB = (MulBasedataDynamicObjectCollection) bizDataBill.get("mulbizitem");
            if (billBizItemColl == null || billBizItemCollDB == null) {
                this.getModel().endInit();
                return true;
            }
            // 处理之前选择的业务项
            List<Long> bizitemIds = billBizItemCollDB.stream().map(biz -> biz.getLong("fbasedataid.id")).collect(Collectors.toList());
            Iterator<DynamicObject> it = billBizItemColl.iterator();
            while (it.hasNext()) {
                if (!bizitemIds.contains(it.next().get("fbasedataid.id"))) {
                    it.remove();
                }
            }
            //更改指定属性值
            this.getModel().setValue("bizitemgroup", bizDataBill.get("bizitemgroup"));
            this.getView().updateView("mulbizitem");
            this.getView().updateView("bizitemgroup");
            this.getModel().endInit();
        }
        return true;
    }

    /**
     * Collects ids from every group entry in the "result" list of
     * BizDataHelper.getBizItemGroupMapById. An item is kept only when enable is "1", status is "C"
     * and usestatus is "1", and its id is not null or 0. For example,
     * {enable:"1",status:"C",usestatus:"1",bizitemid:101} yields 101, while the same item with
     * status "B" yields nothing. A missing result list gives an empty list.
     */
    private List<Long> getBizItemIds() {
        List<Long> bizItemIds = new ArrayList<>(10);
        Map<String, Object> bizItemGroupMap = BizDataHelper.getBizItemGroupMapById(this.getModel().getDataEntity().getDynamicObject("bizitemgroup"));
        List<Map<String, Object>> list = (List<Map<String, Object>>) bizItemGroupMap.get("result");
        if (list != null) {
            for (Map<String, Object> bizItemMap : list) {
                // 先根据业务项配置来过滤数据，避免查询太多数据
                List<Map<String, Object>> itemList = (List<Map<String, Object>>) bizItemMap.get("bizitem");
                for (Map<String, Object> item : itemList) {
                    // 启用状态
                    if ("1".equals(MapUtils.getString(item, "enable"))
                            // 是否可用
                            && "C".equals(MapUtils.getString(item, "status"))
                            // 是否可使用
                            && "1".equals(MapUtils.getString(item, "usestatus"))) {
                        Long bizItemId = MapUtils.getLong(item, "bizitemid");
                        if (null != bizItemId && 0L != bizItemId.longValue()) {
                            bizItemIds.add(bizItemId);
                        }
                    }
                }
            }
        }
        return bizItemIds;
    }

    /**
     * On Yes, stores the selected entry ids under "deleteentryids" and invokes save, which picks
     * them up in beforeDoOperation, then invokes modify. On Cancel, modify is invoked only when
     * the show parameter's "showway" is "hstc".
     */
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        String key = messageBoxClosedEvent.getCallBackId();
        switch (key) {
            case "deleteentry_confirm":
                if (MessageBoxResult.Yes.equals(messageBoxClosedEvent.getResult())) {
                    StringBuilder selectRowIdsb = getEntrySelectRowIds();
                    this.getView().getPageCache().put("deleteentryids", selectRowIdsb.toString());
                    getView().invokeOperation("save");
                    getView().invokeOperation("modify");
                } else if (MessageBoxResult.Cancel.equals(messageBoxClosedEvent.getResult())
                        && "hstc".equals(this.getView().getFormShowParameter().getCustomParam("showway"))) {
                    getView().invokeOperation("modify");
                }
                break;
            default:
                break;
        }
    }


    /**
     * Makes sure the bill exists in the database before the import form opens, because the import
     * parameters are keyed by bill id. If BizDataBillHelper says no save is needed, nothing
     * happens. Otherwise bill name, administrative organization and pay period are required, and
     * the save runs with "is_self_save". A failed save cancels the import.
     */
    private void beforeImportData(BeforeDoOperationEventArgs args) {
        boolean billIsNeedSave = BizDataBillHelper.checkBillIsNeedSave(this.getView(), null);
        if (!billIsNeedSave) {
            return;
        }
        DynamicObject dataEntity = this.getModel().getDataEntity();
        if (SWCStringUtils.isEmpty(dataEntity.getString("billname")) || SWCObjectUtils.isEmpty(dataEntity.getDynamicObject("adminorg"))
                || SWCObjectUtils.isEmpty(dataEntity.getDynamicObject("calperiod"))) {
            this.getView().showTipNotification(ResManager.loadKDString("请填写“单据名称”、“行政组织”、“薪资期间”。",
                    "BizDataImportEdit_6", "swc-hpdi-formplugin", new Object[0]));
            args.setCancel(true);
            return;
        }
        String billNo = dataEntity.getString("billno");
        // When the bill number is not yet stored, this is the bill's first save, and
        // BizDataHelper.setRuleVersionCaseSaveBizItemGroup runs first.
        boolean isExists = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.isExists(new QFilter[]{new QFilter("billno", "=", billNo)});
        if (!isExists) {
            BizDataHelper.setRuleVersionCaseSaveBizItemGroup(this.getView());
        }
        final OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("is_self_save", "true");
        OperationResult operationResult = this.getView().invokeOperation("save", operateOption);
        if (!operationResult.isSuccess()) {
            args.setCancel(true);
            return;
        }
        this.getView().showSuccessNotification(ResManager.loadKDString("单据已保存",
                "BizDataImportEdit_2", "swc-hpdi-formplugin", new Object[0]));
    }


    /**
     * Runs after an operation. A successful save or submit clears the pending deletion ids. Import
     * opens the import start form only when beforeImportData did not cancel. Template export
     * pushes the import parameters into the cached show parameter. Refresh drops the cached paging
     * values, which entryGridBindData writes again on the next bind.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = args.getOperateKey();
        switch (operateKey) {
            case "submit":
            case "submitandeffect":
            case "save":
                OperationResult opResult = args.getOperationResult();
                if (opResult != null && opResult.isSuccess()) {
                    this.getView().getPageCache().remove("deleteentryids");
                }
                break;
            case "donothing_import":
                openImportWindow(this.getView(), this, null);
                break;
            case "donothing_exportbytpl":
                addFormShowParameterForExportByTpl();
                break;
            case "refresh":
                IPageCache pageCache = getPageCache();
                pageCache.remove("pageindex");
                pageCache.remove("pagerows");
                break;
            default:
                break;
        }
    }

    /**
     * Narrows each lookup. For bizitem, the items come from addBizitemFilter. In the
     * "hpdi_bizdatabillnewentry" form, a permission filter on the bill's org is added as well, and
     * the lookup gets the custom parameter "filterLeftTree" set to "1". Currency and calculation
     * frequency only become single-select.
     */
    public void beforeF7Select(BeforeF7SelectEvent arg) {
        String fieldKey = arg.getProperty().getName();
        switch (fieldKey) {
            case "bizitem":
                addBizitemFilter(arg);
                ((ListShowParameter) arg.getFormShowParameter()).setMultiSelect(false);
                if ("hpdi_bizdatabillnewentry".equals(this.getView().getFormShowParameter().getFormId())) {
                    Long orgId = this.getModel().getDataEntity().getLong("org.id");
                    QFilter userOrgFilter = SWCPermissionServiceHelper.getBaseDataFilter("hsbs_bizitem", orgId);
                    arg.addCustomQFilter(userOrgFilter);
                }
                arg.getFormShowParameter().setCustomParam("filterLeftTree", "1");
                break;
            case "calfrequency":
            case "currency":
                ((ListShowParameter) arg.getFormShowParameter()).setMultiSelect(false);
                break;
            case "payrollgrp":
                beforeShowPayRollGrp( arg);
                break;
            default:
                break;
        }
    }

    public void entryRowClick(RowClickEvent evt) {
        if (!(evt.getSource() instanceof SubEntryGrid)) {
            return;
        }
        SubEntryGrid subEntryGrid = (SubEntryGrid) evt.getSource();
    }

    /**
     * Skipped in the "hpdi_bizdatabillnewentry" form. Elsewhere it caches the page the client
     * asked for and re-applies read-only states and colours to the rows of that page. For example,
     * page 3 with 50 rows per page gives a start row index of (3-1)*50 = 100.
     */
    @Override
    public void entryGridBindData(EntryGridBindDataEvent evt) {
        String formId = this.getView().getFormShowParameter().getFormId();
        if("hpdi_bizdatabillnewentry".equals(formId)) {
            return;
        }
        IPageCache pageCache = this.getPageCache();
        String pageIndex = String.valueOf(evt.getData().get("pageindex"));
        String pageRows = String.valueOf(evt.getData().get("pagerows"));
        pageCache.put("pagerows", pageRows);
        pageCache.put("pageindex", pageIndex);
        //设置只读
        BizDataBillEntryHelper.setEntryFieldEnable(getView());
        int startRowIndex = (Integer.parseInt(pageIndex) - 1) * Integer.parseInt(pageRows);
        //设置不同颜色
        setUserDefinedColor(startRowIndex);
        // 重算汇总行合计
        if (this.getModel().getDataEntity().getInt("bizdatacount") >= 2
                && BizDataBillEntryHelper.isHorizontalTable(this.getView())
                && BizDataBillHelper.isAutoCalcSummary()) {
            this.getView().addClientCallBack("calSummary");
        }
    }

    /**
     * Fills the rows written into the import template. Data type "1" takes employee position
     * relations; any other value takes the existing bill entries whose ids the download helper
     * holds.
     */
    @Override
    public void beforeWriteTemplate(BeforeWriteTemplateEvent evt) {
        BizDataBillEntryImpTplDownLoadHelper downLoadHelper = (BizDataBillEntryImpTplDownLoadHelper) evt.getSource();
        String dataType = downLoadHelper.getDataType();
        if ("1".equals(dataType)) {
            beforeWriteTemplateForPerson(evt, downLoadHelper);
        } else {
            beforeWriteTemplateForBizDataEnt(evt, downLoadHelper);
        }
    }

    private void beforeWriteTemplateForBizDataEnt(BeforeWriteTemplateEvent evt, BizDataBillEntryImpTplDownLoadHelper downLoadHelper) {
        QFilter custFilter = new QFilter("id", "in", downLoadHelper.getBatchDataIds());
        // Loads the bill entries for the download helper's batch ids through
        // BizDataBillEntryGridHelper, then wraps the returned list in a DynamicObjectCollection,
        // which is what the event takes.
        List<DynamicObject> dys = BizDataBillEntryGridHelper.getEntryDataEntitiesCoreFull(getView(), 0, 10000, custFilter);
        DynamicObjectCollection dysAll = new DynamicObjectCollection();
        dysAll.addAll(dys);
        evt.setDynamicObjectCollection(dysAll);
    }

    // 查询是否只查询最新员工信息
    public static boolean isQueryNewEmp(){
        boolean isQueryNewEmp = true;

        String systemParamKey = "SWC_HPDI_BIZDATABILL_IMPTPLISQUERYNEWEMP";
        CustomParam customParam = new CustomParam();
        customParam.getSearchKeySet().add(systemParamKey);
        Map<String, String> systemParam = SystemParamServiceHelper.loadCustomParameterFromCache(customParam);

        String paramStr = org.apache.commons.collections4.MapUtils.getString(systemParam, systemParamKey, "true");
        if (paramStr != null) {
            isQueryNewEmp = paramStr.equalsIgnoreCase("true");
        }

        return isQueryNewEmp;
    }

    /**
     * Builds template rows from employee position relations unless the import start form chose
     * "nodata", which gives an empty collection. Ids are processed in chunks of 100, so 250 ids
     * run as 100, 100 and 50. Each chunk is queried, converted, and passed to the
     * IBizDataBillEntryImportExtPlugin extension for default values before being added.
     */
    private void beforeWriteTemplateForPerson(BeforeWriteTemplateEvent evt, BizDataBillEntryImpTplDownLoadHelper downLoadHelper) {
        DynamicObject importStartDy = downLoadHelper.getImportStartView().getModel().getDataEntity();
        String dataType = importStartDy.getString("datatype");
        if("nodata".equals(dataType)) {
            evt.setDynamicObjectCollection(new DynamicObjectCollection());
            return;
        }
        List<Long> dataIds = downLoadHelper.getBatchDataIds();
        List<List<Long>> dataIdsSplit = Lists.partition(dataIds, 100);
        // A single event args object is reused: the bill is set once, and the employee collection
        // is replaced for each chunk before the extension call.
        BizDataBillEntryImportEventArgs args = new BizDataBillEntryImportEventArgs();
        args.setBizDataBill(downLoadHelper.getBizDataBillView().getModel().getDataEntity());
        HRPluginProxy<IBizDataBillEntryImportExtPlugin> hrPluginProxy =
                HRPlugInProxyFactory.create(new BizDataBillEntryImportExtPlugin(),
                        IBizDataBillEntryImportExtPlugin.class,
                        "kd.sdk.swc.hpdi.formplugin.extpoint.bizdatabill.IBizDataBillEntryImportExtPlugin", null);
        DynamicObjectCollection dysAll = new DynamicObjectCollection();
        for(List<Long> dataIdsTmp : dataIdsSplit) {
            QFilter custFilter = new QFilter("id", "in", dataIdsTmp);
            DynamicObject[] relDys = queryEmpposorgrel(custFilter);
            DynamicObjectCollection dys = transferToEntryDys(Arrays.asList(relDys), downLoadHelper);
            args.setEmpCol(dys);
            hrPluginProxy.callReplaceIfPresent(proxy -> {
                proxy.beforeDownTemplateSetFieldDefaultValue(args);
                return null;
            });
            dysAll.addAll(dys);
        }
        evt.setDynamicObjectCollection(dysAll);
    }

    /**
     * The ordering puts each employee's rows together: primary relation first, then latest end
     * date, latest start date and highest number. That makes the first row per employee the one
     * transferToEntryDys keeps when it removes duplicates. The reference basedata cache is
     * disabled around the query and switched on again afterwards.
     */
    private DynamicObject[] queryEmpposorgrel(QFilter custFilter) {
        logger.info("queryEmpposorgrel...begin...");
        String selectFields = "id,number,employee,company,position,job,postype,isprimary,startdate,enddate,adminorg";
        CachedLoadReferenceObjectManager.disableRefBasedataCache(true);
        SWCDataServiceHelper serviceHelper =  new SWCDataServiceHelper("hsbs_empposorgrel");
        QFilter[] qfilters = new QFilter[]{custFilter};
        String orderBy = "employee.empnumber, isprimary desc, enddate desc, startdate desc, number desc";
        DynamicObject[] dys = serviceHelper.query(selectFields, qfilters, orderBy);
        logger.info("queryEmpposorgrel...end...dys.length={}", dys.length);
        CachedLoadReferenceObjectManager.disableRefBasedataCache(false);
        return dys;
    }

    /**
     * Turns each position relation into an empty "entryentity" row filled from relation properties
     * of the same name. "entadminorg" reads "adminorg", "isprimary" becomes "1" or "0", and names
     * the relation lacks are set to null. The row also gets the employee number and the relation
     * itself.
     */
    private DynamicObjectCollection transferToEntryDys(List<DynamicObject> relDys, BizDataBillEntryImpTplDownLoadHelper downLoadHelper) {
        boolean isQueryNewEmp = isQueryNewEmp();
        Map<String, Object> customParams = downLoadHelper.getImportStartView().getFormShowParameter().getCustomParams();
        if (customParams != null &&
                customParams.containsKey("isQueryNewEmp")) {
            // A value under "isQueryNewEmp" in the import start form's custom parameters overrides
            // the system parameter and is expected to be a Boolean.
            isQueryNewEmp = (Boolean) customParams.get("isQueryNewEmp");
        }

        SWCDataServiceHelper orgHelper =  new SWCDataServiceHelper("hpdi_bizdatabill");
        DynamicObjectCollection dys = new DynamicObjectCollection();
        DynamicObject dy = this.getModel().getDataEntity();
        List<IDataEntityProperty> props = SWCEntityServiceHelper.getEntityPropeties((MainEntityType) dy.getDataEntityType(), "entryentity");
        // This set comes from the download helper and is shared across all chunks, so duplicates
        // are detected across chunk boundaries as well.
        Set<String> personNumbers = downLoadHelper.getPersonNumbers();
        for(DynamicObject relDy : relDys) {
            DynamicObject entry = orgHelper.generateEmptyEntryDynamicObject(dy, "entryentity");
            // When only the newest relation is wanted, an employee number the set already holds
            // makes add return false, and the row is skipped. Given the query order, the row kept
            // is the primary one with the latest dates.
            if(isQueryNewEmp && !personNumbers.add(relDy.getString("employee.empnumber"))) {
                continue;
            }
            for(IDataEntityProperty prop : props) {
                String propKey = prop.getName();
                String valueKey = prop.getName();
                if(propKey.equals("entadminorg")) {
                    valueKey = "adminorg";
                }
                entry.set(propKey, relDy.containsProperty(valueKey) ? relDy.get(valueKey) : null);
                if("isprimary".equals(propKey)) {
                    entry.set(propKey, relDy.getBoolean(valueKey) ? "1" : "0");
                }
            }
            entry.set("employee_empnumber", relDy.getString("employee.empnumber"));
            entry.set("empposorgrel", relDy);
            dys.add(entry);
        }
        return dys;
    }

    // 权限：任职经历的行政组织
    private QFilter getAdminOrgPremFilter() {
        // A null id set from the permission service gives a null filter rather than an empty "in"
        // filter.
        QFilter adminOrgPremFilter = null;
        String permEntity = "hpdi_bizdatabillent";
        String permItemId = "47150e89000000ac";
        Set<Long> adminOrgIds = SWCPermissionServiceHelper.getAdminOrgSetByPermItem(getCheckRightAppId("0NXW1VOPH+QV"), permEntity, permItemId, "empposorgrel.adminorg");
        if(adminOrgIds != null) {
            adminOrgPremFilter = new QFilter("adminorg", "in", adminOrgIds);
        }
        return adminOrgPremFilter;
    }

    /**
     * Together with getQJEndFilter, this selects relations that overlap the bill's pay period: the
     * relation must end on or after the day the period starts. A missing period start gives a null
     * filter.
     */
    private QFilter getQJStartFilter(DynamicObject billDy) {
        QFilter qjStartFilter = null;
        Date qjStartdate = billDy.getDate("calperiod.startdate");
        if(qjStartdate != null) {
            qjStartdate = SWCDateTimeUtils.getDayDate(qjStartdate);
            qjStartFilter = new QFilter("enddate", ">=", qjStartdate);
        }
        return qjStartFilter;
    }

    /**
     * The period end is cut to the day and moved forward one day, and "<" is applied to that, so a
     * relation starting at any time on the last day of the period still matches.
     */
    private QFilter getQJEndFilter(DynamicObject billDy) {
        QFilter qjEndFilter = null;
        Date qjEnddate = billDy.getDate("calperiod.enddate");
        if(qjEnddate != null) {
            qjEnddate = SWCDateTimeUtils.getDayDate(qjEnddate);
            qjEnddate = SWCDateTimeUtils.addDay(qjEnddate, 1L);
            qjEndFilter = new QFilter("startdate", "<", qjEnddate);
        }
        return qjEndFilter;
    }

    /**
     * Turns every "orgId" that AdminOrgHelper returns for the bill's administrative organization
     * into a Long through its string form, and builds an "in" filter. A missing organization id or
     * a null result gives a null filter.
     */
    private QFilter getSubAdminOrgFilter(DynamicObject billDy) {
        QFilter subAdminOrgFilter = null;
        Long adminOrgId = billDy.getLong("adminorg.id");
        if(adminOrgId == null) {
            return subAdminOrgFilter;
        }
        List<Map<String, Object>> batchGetAllSubOrgList = AdminOrgHelper.getAllSubAdminOrg(adminOrgId);
        if(batchGetAllSubOrgList != null) {
            List<Long> orgFinalIds = batchGetAllSubOrgList.stream().map(
                    batchGetAllSubOrgMap -> {
                        return Long.valueOf(String.valueOf(batchGetAllSubOrgMap.get("orgId")));
                    }
            ).collect(Collectors.toList());
            subAdminOrgFilter = new QFilter("adminorg", "in", orgFinalIds);
        }
        return subAdminOrgFilter;
    }

    /**
     * Same lookup as getSubAdminOrgFilter, but returns the id list itself. It gives null when the
     * organization id is null or the helper returns null.
     */
    private List<Long> getSubAdminOrgs(Long adminOrgId){
        List<Long> adminOrgIds = null;
        if(adminOrgId == null) {
            return adminOrgIds;
        }
        List<Map<String, Object>> batchGetAllSubOrgList = AdminOrgHelper.getAllSubAdminOrg(adminOrgId);
        if(batchGetAllSubOrgList != null) {
             adminOrgIds = batchGetAllSubOrgList.stream().map(
                    batchGetAllSubOrgMap -> {
                        return Long.valueOf(String.valueOf(batchGetAllSubOrgMap.get("orgId")));
                    }
            ).collect(Collectors.toList());
        }
        return adminOrgIds;
    }

    /**
     * Reports the header check to the import framework. A failed check marks the results failed
     * and shows the standard template error. Otherwise the results are set without being marked
     * failed.
     */
    @Override
    public void onValidateTemplate(DataImportEvent evt) {
        logger.info("onValidateTemplate...begin...");
        List<Map<Integer, String>> dataHead = evt.getDataHead();
        ValidateResults validateResults = new ValidateResults(ErrorLevel.Error);
        AbstractFormPlugin source = (AbstractFormPlugin) evt.getSource();
        if(!validateDataHead(dataHead)) {
            validateResults.failed();
            source.getView().showErrorNotification(ImportConstants.IMPORT_TEMPLATE_ERROR());
            evt.setValidateResults(validateResults);
            return;
        }
        evt.setValidateResults(validateResults);
    }

    /**
     * Checks the column keys in the first header row against the business item group's model type,
     * and only does so for bill type "1". For model type "2", the header needs
     * "employee_empnumber", "effectivedate" and at least one item-number column. For example, an
     * item numbered "ABC001" is matched by the column "abc001". Other model types need employee
     * number, "bizitem_name", "value" and "effectivedate".
     */
    private boolean validateDataHead(List<Map<Integer, String>> dataHead) {
        if(dataHead == null) {
            return false;
        }
        Map<Integer, String> colIdMap = dataHead.get(0);
        List<String> colSet = new ArrayList<>(colIdMap.values());
        DynamicObject dy = this.getModel().getDataEntity();
        Long bizItemGroupId = dy.getLong("bizitemgroup.id");
        // 查询业务项组
        SWCDataServiceHelper bizItemGroupHelper =  HPDIDataServiceHelper.HSBS_BIZITEMGROUP_HELPER;
        DynamicObject bizItemGroup = bizItemGroupHelper.queryOne(bizItemGroupId);
        DynamicObjectCollection bizItems = bizItemGroup.getDynamicObjectCollection("entryentity");
        // Item numbers are lowercased because the template column keys are compared in lowercase,
        // which is the same form beforeDoOperation uses for "bizItemKeys".
        List<String> bizItemNumberSet = bizItems.stream().
                map(bizItem -> bizItem.getString("bizitem.number").toLowerCase()).
                collect(Collectors.toList());
        String showType = bizItemGroup.getString("modeltype");
        String billType = dy.getString("billtype");
        // 模板类型为2：须包含工号、生效日期列及至少一个业务项目列
        if("2".equals(showType)) {
            if("1".equals(billType)) {
                List<String> mustHasColumn = new ArrayList<>(10);
                mustHasColumn.add("employee_empnumber");
                mustHasColumn.add("effectivedate");
                logger.info("BizDataBillEntryPlugin.validateDataHead...colSet={}", colSet.toString());
                logger.info("BizDataBillEntryPlugin.validateDataHead...mustHasColumn={}", mustHasColumn.toString());
                logger.info("BizDataBillEntryPlugin.validateDataHead...bizItemNumberSet={}", bizItemNumberSet.toString());
                for(String column : mustHasColumn) {
                    if(!colSet.contains(column)) {
                        return false;
                    }
                }
                for(String bizItemNumber : bizItemNumberSet) {
                    if(colSet.contains(bizItemNumber)) {
                        return true;
                    }
                }
                return false;
            }
        } else {
            // 其他模板类型：须包含工号、业务项目、值、生效日期列
            if("1".equals(billType)) {
                List<String> mustHasColumn = new ArrayList<>(10);
                mustHasColumn.add("employee_empnumber");
                mustHasColumn.add("bizitem_name");
                mustHasColumn.add("value");
                mustHasColumn.add("effectivedate");
                for(String column : mustHasColumn) {
                    if(!colSet.contains(column)) {
                        return false;
                    }
                }
            }
        }


        // Bill types other than "1" reach this line and accept any header. For model type "2", the
        // same happens for any bill type other than "1".
        return true;
    }

    /**
     * Builds the import config as a complete import with at most 1,000,000 rows. Caption and file
     * name depend on the bill type, where "2" is an expiry-date update. Annotations and a warning
     * note are added, and the fields that need not be filled are read from the page-cache key
     * "tplNotMustInput". A config the event did not provide is created here.
     */
    @Override
    public void onGetImportConfig(OnGetImportConfigEvent evt) {
        ImportConfig config = evt.getImportConfig();
        if (null == config) {
            config = new ImportConfig();
        }
        // 导入类型
        config.setImportType(ImportConfig.ImportType.Complete);
        // 限制100w
        config.setMaxRowCount(1000000);

        String billTypeDesc = "";
        // 单据类型billType默认为新增业务数据单
        String templateNameFormat = ResManager.loadKDString("新增业务数据_{0}_{1}", "BizDataBillEntryPlugin_52", "swc-hpdi-formplugin", new Object[0]);

        DynamicObject billDy = this.getModel().getDataEntity();
        String billType = billDy.getString("billtype");
        // 更新业务数据失效日期
        if ("2".equals(billType)){
            billTypeDesc = ResManager.loadKDString("_更新失效日期", "BizDataBillEntryPlugin_45", "swc-hpdi-formplugin", new Object[0]);
            templateNameFormat = ResManager.loadKDString("更新业务数据失效日期_{0}_{1}", "BizDataBillEntryPlugin_53", "swc-hpdi-formplugin", new Object[0]);
        }
        String templateFirstName = ResManager.loadKDString("业务数据提报-导入模板", "BizDataBillEntryPlugin_58", "swc-hpdi-formplugin", new Object[0]);
        config.setTemplateCaption(templateFirstName.concat(billTypeDesc));

        String modelName = ResManager.loadKDString("业务数据提报", "BizDataBillEntryPlugin_43", "swc-hpdi-formplugin", new Object[0]);
        config.setModelName(modelName);

        String bizDataGroupName = this.getModel().getDataEntity().getString("bizitemgroup.name");
        bizDataGroupName = replaceFileNameIllegalCharacter(bizDataGroupName);
        LocalDate now = LocalDate.now();
        // The date part is the two-digit month followed by the two-digit day, formatted with
        // Locale.ROOT. For example, month 3 and day 7 give "0307", and with a group named "A/B"
        // the file name becomes the format with "A-B" and "0307".
        String dateStr =  (String.format(Locale.ROOT, "%02d", now.getMonthValue())).concat(String.format(Locale.ROOT, "%02d", now.getDayOfMonth()));
        // 模板名
        templateNameFormat = MessageFormat.format(templateNameFormat, bizDataGroupName, dateStr);
        config.setTemplateFileName(templateNameFormat);

        String templateWarningInfo = ResManager.loadKDString("（编码和名称组合字段，若填写了编码将根据编码匹配数据，若仅填写名称，则根据名称匹配数据。）", "BizDataBillEntryPlugin_46", "swc-hpdi-formplugin", new Object[0]);
        // The note is appended to whatever warning text the config already had, not written over
        // it.
        config.setTemplateWarningInfo(config.getTemplateWarningInfo() + templateWarningInfo);
        config.setFieldAnnotation(getFieldAnnotation());

        // 调用后置插件，添加额外字段
        AfterAddFieldContainerEventArgs event = new AfterAddFieldContainerEventArgs();
        Map<String, Object> customParams = new HashMap<>(16);
        customParams.put("bizDataBillId", this.getModel().getDataEntity().getLong("id"));
        customParams.put("bizItemGroupId", this.getModel().getDataEntity().getLong("bizitemgroup.id"));
        event.setCustomParams(customParams);
        event.setTemplateWarningInfo(config.getTemplateWarningInfo());
        event.setFieldAnnotation(config.getFieldAnnotation());
        // Extension plugins receive the bill and group ids along with the current warning info and
        // annotations, and may rewrite both. The values are then copied back from the event, so
        // their changes take effect.
        invokeAfterAddFieldContainer(event);
        // 回写扩展插件修改后的值
        config.setTemplateWarningInfo(event.getTemplateWarningInfo());
        config.setFieldAnnotation(event.getFieldAnnotation());
        String notMustInputFieldsStr = this.getPageCache().get("tplNotMustInput");
        config.setNotMustInputFields(SerializationUtils.fromJsonString(notMustInputFieldsStr, Set.class));

        evt.setImportConfig(config);
    }

    /**
     * 字段批注
     * @return 字段->批注内容，无批注的字段无需添加
     */
    public Map<String, String> getFieldAnnotation() {
        // Keys are template column keys. The same date-format note is shared by "bizdate",
        // "effectivedate" and "expirydate", and columns without a note are left out of the map.
        Map<String, String> map = Maps.newHashMap();
        String currencyMustInputMsg = ResManager.loadKDString("金额类的业务数据，币种编码和名称必填一项。",
                "BizDataBillEntryPlugin_57", "swc-hpdi-formplugin", new Object[0]);
        map.put("currency", currencyMustInputMsg);
        String dateFormatMsg = ResManager.loadKDString("日期格式：“2023/12/31” 或 “2023-12-31”。",
                "BizDataBillEntryPlugin_49", "swc-hpdi-formplugin", new Object[0]);
        map.put("bizdate", dateFormatMsg);
        map.put("effectivedate", dateFormatMsg);
        map.put("expirydate", dateFormatMsg);

        return map;
    }

    public void dataImport(DataImportEvent evt) {

    }

    public void afterImport(DataImportEvent dataImportEvent) {
        // Reloading after import also goes through afterDoOperation's refresh case, which clears
        // the cached page index and row count.
        this.getView().invokeOperation("refresh");
    }

    /**
     * Hides the template columns that extension plugins list in the event's hide fields. The sheet
     * is found by the localized display name of the entry entity. Each cell in the header-key row
     * holds a field key, and a cell whose key is listed gets its column hidden. If either the
     * sheet or the row is missing, the method logs and returns.
     */
    @Override
    public void beforeDownLoadTemplate(DownLoadTemplateEvent evt) {
        BizDataBillEntryImpTplDownLoadHelper downLoadHelper = (BizDataBillEntryImpTplDownLoadHelper) evt.getSource();
        // 调用后置插件，添加额外字段
        AfterAddFieldContainerEventArgs event = new AfterAddFieldContainerEventArgs();
        Map<String, Object> customParams = new HashMap<>(16);
        customParams.put("bizDataBillId", this.getModel().getDataEntity().getLong("id"));
        customParams.put("bizItemGroupId", this.getModel().getDataEntity().getLong("bizitemgroup.id"));

        event.setCustomParams(customParams);
        invokeAfterAddFieldContainer(event);
        EntityType entityType = (EntityType) this.getModel().getDataEntityType().getAllEntities().get("entryentity");
        String entryName = entityType.getDisplayName().getLocaleValue();
        SXSSFSheet sheet = (SXSSFSheet) evt.getWb().getSheet(entryName);
        if (sheet == null) {
            logger.info("beforeDownLoadTemplate...sheet is null,entryName={}",entryName);
            return;
        }
        SXSSFRow row = downLoadHelper.getHeadKeyRow();
        if (row == null) {
            logger.info("beforeDownLoadTemplate.....row is null");
            return;
        }
        Iterator<Cell> cellIterator = row.cellIterator();
        while (cellIterator.hasNext()){
            Cell cell = cellIterator.next();
            String cellVal = cell.getStringCellValue();
            if (event.getHideFields().contains(cellVal)){
                sheet.setColumnHidden(cell.getColumnIndex(), true);
            }
        }
    }

    /**
     * Creates the plugin proxy with BizDataBillAddEntryFieldExtPlugin as its default
     * implementation, then calls afterAddFieldContainer through callReplaceIfPresent. Results come
     * back by changing the same args object, which is why callers read values off the event after
     * this call.
     */
    private List<Map<String, Object>> invokeAfterAddFieldContainer(AfterAddFieldContainerEventArgs args) {
        HRPluginProxy<IBizDataBillAddEntryFieldExtPlugin> hrPluginProxy = HRPlugInProxyFactory.create(new BizDataBillAddEntryFieldExtPlugin(),
                IBizDataBillAddEntryFieldExtPlugin.class, "kd.sdk.swc.hpdi.business.extpoint.bizdatabill.IBizDataBillAddEntryFieldExtPlugin",
                null);
        hrPluginProxy.callReplaceIfPresent(proxy -> {
            proxy.afterAddFieldContainer(args);
            return null;
        });
        return args.getFieldParamMaps();
    }

    /**
     * 在编辑界面初始化时，重建自定义分录控件
     */
    private void rewriteEntryGrid() {
        Long bizItemGroupId = getBizItemGroupId(this.getView().getFormShowParameter());
        rewriteEntryGridControl(bizItemGroupId);
        createDynamicEntryColumn(bizItemGroupId);
    }

    /**
     * 更改 自定义控件BizDataBillEntryGrid 的 columns属性
     */
    private void createDynamicEntryColumn(Long bizItemGroupId) {
        Control rootControl = this.getView().getRootControl();
        EntryGrid oldGrid = (EntryGrid) kd.swc.hpdi.business.helper.BizDataBillEntryGridHelper.findControl(Collections.singletonList(rootControl), "entryentity");
        List<Long> mulBizItemIds = getMulBizItemIds(this.getView().getFormShowParameter());
        List<EntryParamContainer> entryApBuildParam =
                BizDataBillEntryGridNewHelper.createEntryBuildParamForTabular(getView(), bizItemGroupId, mulBizItemIds,
                        this.getView().getFormShowParameter().getCustomParams());
        EntryAp rebuiltEntryAp = EntryParamContainerBaseHelper.createControlAp(entryApBuildParam);
        oldGrid.getItems().clear();
        oldGrid.getItems().addAll(((Container) rebuiltEntryAp.buildRuntimeControl()).getItems());
        kd.swc.hpdi.business.helper.BizDataBillEntryGridHelper.setControlView(oldGrid.getItems(), this.getView());
        oldGrid.endInit();
    }

    /**
     * Builds a BizDataBillEntryGrid from the same column parameters and copies the current grid's
     * page row setting. Split paging is turned off only in the "hpdi_bizdatabillnewentry" form.
     * The grid is inserted into "flexpanelap6" at the index of the existing "entryentity" item,
     * but only when one is found. The control index is then rebuilt and the grid config set up
     * with an empty map.
     */
    private void rewriteEntryGridControl(Long bizItemGroupId) {
        Container container = this.getControl("flexpanelap6");
        EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(MetadataDao.getIdByNumber("hpdi_bizdatabillent", MetaCategory.Entity), MetaCategory.Entity);
        List<Long> mulBizItemIds = getMulBizItemIds(this.getView().getFormShowParameter());
        List<EntryParamContainer> createEntryBuildParam = BizDataBillEntryGridNewHelper.createEntryBuildParamForTabular(getView(), bizItemGroupId, mulBizItemIds, this.getView().getFormShowParameter().getCustomParams());
        EntryAp entryAp = EntryParamContainerBaseHelper.createControlAp(createEntryBuildParam);
        entryAp.setShowSeq(true);
        entryAp.setOrderAndFilter(getFormMetadataBillEntryOrderAndFilter());
        BizDataBillEntryGrid grid = new BizDataBillEntryGrid();
        grid.setEntryKey("entryentity");
        grid.setKey("entryentity");
        if (getView() != null && getView().getControl("entryentity") != null) {
            grid.setPageRow(((EntryGrid) this.getView().getControl("entryentity")).getPageRow());
        }
        // 判断是否数据提报单分录弹窗：是，不分页；否，分页
        if ("hpdi_bizdatabillnewentry".equals(this.getView().getFormShowParameter().getFormId())) {
            grid.setSplitPage(false);
        } else {
            grid.setSplitPage(true);
        }
        grid.getItems().clear();
        grid.getItems().addAll(((Container) entryAp.buildRuntimeControl()).getItems());
        kd.swc.hpdi.business.helper.BizDataBillEntryGridHelper.setControlView(grid.getItems(), this.getView());
        grid.setView(this.getView());
        grid.endInit();

        grid.endInit();
        // 找到flexpanelap6容器中的自定义控件的index
        int index = kd.swc.hpdi.business.helper.BizDataBillEntryGridHelper.findControlIndex(container.getItems(), "entryentity");
        if (index >= 0) {
            container.getItems().add(index, grid);
        }
        this.getView().createControlIndex(Collections.singletonList(grid));
        HashMap<String, GridConfigurationRow> map = Maps.newHashMapWithExpectedSize(16);
        grid.initGridConfig(map);

    }

    /**
     * 把页面中的控件分录更改成自定义控件EntryGrid
     */
    private EntryGrid rewriteEntryGridControl(Control oldGrid) {
        BizDataBillEntryGrid entryGrid = new BizDataBillEntryGrid();
        entryGrid.setView(this.getView());
        entryGrid.setKey("entryentity");
        entryGrid.setEntryKey("entryentity");
        // 判断是否数据提报单分录弹窗：是，不分页；否，分页
        if ("hpdi_bizdatabillnewentry".equals(this.getView().getFormShowParameter().getFormId())) {
            entryGrid.setSplitPage(false);
        } else {
            entryGrid.setSplitPage(true);
        }
        if (oldGrid == null) {
            oldGrid = this.findControl("entryentity");
        }
        if (oldGrid instanceof EntryGrid) {
            entryGrid.setPageRow(((EntryGrid) oldGrid).getPageRow());
            entryGrid.getItems().addAll(((EntryGrid) oldGrid).getItems());
        }
        return entryGrid;
    }

    /**
     * 找到目标控件
     */
    private Control findControl(String key) {
        // Searches the root form's items through BizDataBillEntryGridHelper and is used for both
        // the panel and the grid.
        FormRoot root = (FormRoot) this.getView().getRootControl();
        return kd.swc.hpdi.business.helper.BizDataBillEntryGridHelper.findControl(root.getItems(), key);
    }

    /**
     * 替换自定义控件
     *
     * @param entryGrid 新分录控件
     */
    private void setEntryGridControlIndex(EntryGrid entryGrid, IFormView formView) {
        // Does nothing when the panel cannot be found. Otherwise, every panel item keyed
        // "entryentity" is replaced in place, not just the first, and the index rebuild makes the
        // view resolve that key to the new grid.
        Container flexPanel = (Container) this.findControl("flexpanelap6");
        if (flexPanel == null) {
            return;
        }
        List<Control> items = flexPanel.getItems();
        for (int i = 0; i < items.size(); i++) {
            Control item = items.get(i);
            if ("entryentity".equals(item.getKey())) {
                flexPanel.getItems().set(i, entryGrid);
            }
        }
        formView.createControlIndex(flexPanel.getItems());
    }

    /**
     * Joins the ids of the selected rows, taken from the grid's entry data, with commas. For
     * example, selected saved rows with ids 12 and 15 give "12,15". No selection gives an empty
     * builder, and getBillBizDataCycle later splits the string again on commas.
     */
    private StringBuilder getEntrySelectRowIds() {
        BizDataBillEntryGrid entryGrid = this.getControl("entryentity");
        DynamicObject[] dataEntitys = entryGrid.getEntryData().getDataEntitys();
        int[] selectRows = entryGrid.getSelectRows();
        StringBuilder selectRowIdsb = new StringBuilder();
        if (selectRows == null || selectRows.length == 0) {
            return selectRowIdsb;
        }
        for (int index : selectRows) {
            Long id = dataEntitys[index].getLong("id");
            if (id.longValue() != 0L) {
                if (selectRowIdsb.length() != 0) {
                    selectRowIdsb.append(',');
                }
                selectRowIdsb.append(id);
            }
        }
        return selectRowIdsb;
    }

    /**
     * The action id matches the one openImportWindow registers, so only the import start form
     * triggers the reload and the re-applied field enable states.
     */
    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        if (StringUtils.equals(closedCallBackEvent.getActionId(), "ImportStartCloseCallBack")) {
            this.getView().invokeOperation("refresh");
            BizDataBillEntryHelper.setEntryFieldEnable(getView());
        }
    }

    /**
     * Opens "hpdi_bizbillimportstart" as a modal. It passes this page's id, the entity id and the
     * entry key, and adds the import parameters. The close callback id must stay the same as the
     * one checked in closedCallBack. A null or empty caption leaves the default title.
     */
    private void openImportWindow(IFormView formView, IFormPlugin source, String caption) {
        FormShowParameter importShowParameter = new FormShowParameter();
        importShowParameter.setFormId("hpdi_bizbillimportstart");
        importShowParameter.setCloseCallBack(new CloseCallBack(source, "ImportStartCloseCallBack"));
        importShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        if (org.apache.commons.lang3.StringUtils.isNotEmpty(caption)) {
            importShowParameter.setCaption(caption);
        }
        importShowParameter.setCustomParam("entryview", formView.getPageId());
        importShowParameter.setCustomParam("entityid", formView.getEntityId());
        importShowParameter.setCustomParam("entrykey", "entryentity");
        addFormShowParameterForImport(importShowParameter);
        formView.showForm(importShowParameter);
    }

    /**
     * Puts the same parameters on both the import form and the bill's own show parameter.
     * cacheFormShowParameter stores the latter, so later requests on this page see the values too.
     */
    private void addFormShowParameterForImport(FormShowParameter importShowParameter) {
        Map<String, Object> paramMap = getFormShowParameterMapForImport();
        importShowParameter.getCustomParams().putAll(paramMap);
        IFormView billView = this.getView();
        FormShowParameter formShowParameter = billView.getFormShowParameter();
        formShowParameter.getCustomParams().putAll(paramMap);
        billView.cacheFormShowParameter();
    }

    private void addFormShowParameterForExportByTpl() {
        Map<String, Object> paramMap = getFormShowParameterMapForImport();
        IFormView billView = this.getView();
        FormShowParameter formShowParameter = billView.getFormShowParameter();
        formShowParameter.getCustomParams().putAll(paramMap);
        billView.cacheFormShowParameter();
    }

    /**
     * Gathers everything the import side needs about the bill: ids, bill number, model and bill
     * types, administrative organization, submit range, currency fill type and org. The entry
     * property map and the not-fill-in field set are Base64-serialized. A group map that is
     * missing, unsuccessful or has no result throws a KDBizException, and this also stops the
     * import or export that asked for it.
     */
    private Map<String, Object> getFormShowParameterMapForImport() {
        Map<String, Object> paramMap = new HashMap<>(16);
        IFormView billView = this.getView();
        // 业务数据提报单
        DynamicObject billDy = billView.getModel().getDataEntity();
        Long bizDataBillId = billDy.getLong("id");
        Long bizItemGroupId = billDy.getLong("bizitemgroup.id");
        String modelType = billDy.getString("bizitemgroup.modeltype");
        paramMap.put("bizDataBillId", bizDataBillId);
        paramMap.put("bizDataBillNo", billDy.getString("billno"));
        paramMap.put("bizItemGroupId", bizItemGroupId);
        paramMap.put("modelType", modelType);
        // 提报单业务类型
        paramMap.put("billType", billDy.getString("billtype"));
        // 行政组织
        paramMap.put("adminOrgId", billDy.getLong("adminorg.id"));
        // 提报范围
        paramMap.put("submitRangeCtl", billDy.getString("bizitemgroup.submitrangectl"));
        // 分录字段信息
        Map<String, Map<String, Object>> entryEntityPropMap = BizDataBillEntryImportHelper.getEntryEntityProp(billView.getModel());
        paramMap.put("entryEntityPropMap", SerializationUtils.serializeToBase64(entryEntityPropMap));
        Set<String> notFillInFields = getObjRuleNotFillInFields(billDy.getLong("bizitemgroup.bizdataobjrule.id"));
        paramMap.put("notFillInFieldSet", SerializationUtils.serializeToBase64(notFillInFields));
        // 币种类型
        paramMap.put("currencyFillType", billDy.getString("bizitemgroup.currencyfilltype"));
        paramMap.put("orgId", billView.getModel().getDataEntity().getLong("org.id"));
        Map<String, Object> bizItemGroupMap = BizDataHelper.getBizItemGroupMapById(
                billDy.getDynamicObject("bizitemgroup"));
        // 返回业务数据模板不可用或无可用的业务项目
        if (bizItemGroupMap == null || !MapUtils.getBoolean(bizItemGroupMap, "success")) {
            throw new KDBizException(ResManager.loadKDString("业务数据模板不可用或无可用的业务项目，请检查。",
                    "BizDataBillEntryPlugin_61", "swc-hpdi-formplugin", new Object[]{}));
        }
        List<Map<String, Object>> resultList = (List<Map<String, Object>>) bizItemGroupMap.get("result");
        if (CollectionUtils.isEmpty(resultList)) {
            throw new KDBizException(ResManager.loadKDString("业务数据模板不可用或无可用的业务项目，请检查。",
                    "BizDataBillEntryPlugin_61", "swc-hpdi-formplugin", new Object[]{}));
        }
        // "isCycle" is taken only from the first item of the first result group, and it is left
        // out when that group has no items.
        List<Map<String, Object>> itemList = (List<Map<String, Object>>) resultList.get(0).get("bizitem");
        if (CollectionUtils.isNotEmpty(itemList)) {
            // 是否周期性业务项目
            paramMap.put("isCycle", MapUtils.getBoolean(itemList.get(0), "cycle"));
        }
        return paramMap;
    }

    /**
     * 返回业务数据对象规则中不需填写的字段
     */
    private Set<String> getObjRuleNotFillInFields(Long bizDataObjRuleId) {
        Set<String> notFillInFields = new HashSet<>(16);
        DynamicObject bizDataRuleObj;
        SWCDataServiceHelper bizDataObjRuleHelper = HPDIDataServiceHelper.HSBS_BIZDATAOBJRULE_HELPER;
        if (null != bizDataObjRuleId && 0L != bizDataObjRuleId.longValue()) {
            bizDataRuleObj = bizDataObjRuleHelper.queryOne(bizDataObjRuleId);
        } else {
            bizDataRuleObj = BizDataHelper.queryDefaultBizDataObjRule();
        }
        DynamicObjectCollection bizDataRuleFields = bizDataRuleObj.getDynamicObjectCollection("entryentity");
        for (DynamicObject field : bizDataRuleFields) {
            // 只保留填写方式为2的字段
            if (!"2".equals(field.getString("fillmode"))) {
                continue;
            }
            String fieldKey = field.getString("bizobjruleconf.dbname");
            if ("adminorg".equals(fieldKey)) {
                fieldKey = "entadminorg";
            }
            if ("number".equals(fieldKey)) {
                fieldKey = "empposorgrelnumber";
            }
            if (fieldKey.contains(".")) {
                fieldKey = BizDataBillEntryHelper.getNewKey(fieldKey);
            }
            notFillInFields.add(fieldKey);
        }
        return notFillInFields;
    }


    /**
     * 业务项目F7的过滤条件
     */
    private void addBizitemFilter(BeforeF7SelectEvent beforeF7SelectEvent) {
        // 先获取当前面弹框的行记录，再取数据库的业务项，取交集
        DynamicObjectCollection entryEntities =  getModel().getEntryEntity("entryentity");
        DynamicObject bizItemGroup = (DynamicObject) this.getModel().getValue("bizitemgroup");
        DynamicObjectCollection bizItemColl = bizItemGroup.getDynamicObjectCollection("entryentity");
        // 获取多选的业务项目，提报单上原始选择的业务项
        MulBasedataDynamicObjectCollection billBizItemColl = (MulBasedataDynamicObjectCollection) this.getModel().getDataEntity().get("mulbizitem");
        // A bill without a "mulbizitem" collection cannot offer any item, so the user is told to
        // pick the template again and create a new bill.
        if (billBizItemColl == null) {
            throw new KDBizException(ResManager.loadKDString("当前业务数据模板无可用的业务项目，请重新选择模板并创建提报单。",
                    "BizDataBillEdit_31", "swc-hpdi-formplugin", new Object[0]));
        }
        List<Long> bizItemIds = billBizItemColl.stream().map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toList());
        //只放入多选业务项的业务项
        List<DynamicObject> bizItemCollNew = bizItemColl.stream().filter(bizItem -> bizItemIds.contains(bizItem.get("bizitem.id"))).collect(Collectors.toList());
        List<Long> filterItemList = new ArrayList<>(10);
        bizItemCollNew.forEach(bizItem -> filterItemList.add(bizItem.getLong("bizitem.id")));

        Map<String, Object> bizItemGroupMap = BizDataHelper.getBizItemGroupMapById(bizItemGroup);
        Map<Long, Integer> bizDataMaxInputTimeMap = new HashMap<>();
        List<Long> cycleBizItemIds = new ArrayList<>(10);
        // 收集业务项目的最大录入次数及周期性业务项目
        if (null != bizItemGroupMap && MapUtils.getBoolean(bizItemGroupMap, "success")) {
            List<Map<String, Object>> resultList = (List<Map<String, Object>>) bizItemGroupMap.get("result");
            if (resultList != null) {
                for (Map<String, Object> bizItemMap : resultList) {
                    List<Map<String, Object>> itemList = (List<Map<String, Object>>) bizItemMap.get("bizitem");
                    itemList.forEach(item -> {
                        Long bizItemId = MapUtils.getLong(item, "bizitemid");
                        bizDataMaxInputTimeMap.put(bizItemId, MapUtils.getInteger(item, "maxinputtime"));
                        if (MapUtils.getBoolean(item, "cycle")) {
                            cycleBizItemIds.add(bizItemId);
                        }
                    });
                }
            }
        }
        QFilter qFilter;
        if (bizDataMaxInputTimeMap.isEmpty()) {
            qFilter = new QFilter("id", "=", null);
        } else {
            // The event row is an absolute grid index, while the model collection holds only the
            // current page, so the page start is subtracted. For example, row 105 on a page
            // starting at 100 reads element 5.
            int rowIndex = beforeF7SelectEvent.getRow();
            int startRowIndex = BizDataBillEntryHelper.getCurrentPageStartRowIndex(getView());
            int dataIndex = rowIndex - startRowIndex;
            DynamicObject entry = entryEntities.get(dataIndex);
            DynamicObject calPeriod = (DynamicObject) this.getModel().getValue("calperiod");
            Long empPosOrgRelId = entry.getLong("empposorgrel.id");
            Map<Long, List<DynamicObject>> itemAndBizDataMap = BizDataHelper.getSubmittedDataMap(filterItemList, calPeriod, empPosOrgRelId);

            Long currentDataEntityId = this.getModel().getDataEntity().getLong("id");
            BizDataHelper.getUnSubmittedDataMap(filterItemList, calPeriod, empPosOrgRelId, itemAndBizDataMap, currentDataEntityId, this.getView());

            Table<Long, Long,  List<DynamicObject>> bizDataItemTable = HashBasedTable.create();
            boolean isAddEntryShowForm = "hpdi_bizdatabillnewentry".equals(this.getView().getFormShowParameter().getFormId());
            // In the new-entry form, unsaved rows exist only in the model. The table of
            // already-entered items per relation and item is therefore built from those rows, not
            // left empty.
            if(isAddEntryShowForm) {
                bizDataItemTable = BizDataHelper.getCurrentDataEntityItemMap(entryEntities);
            }
            if (CollectionUtils.isNotEmpty(cycleBizItemIds)) {
                getBillBizDataCycle(bizDataItemTable, currentDataEntityId, empPosOrgRelId, cycleBizItemIds, isAddEntryShowForm);
            }
            List<Long> needRemoveItemIdList = BizDataHelper.getNeedRemoveItemIdList(bizItemColl, bizDataMaxInputTimeMap, itemAndBizDataMap, bizDataItemTable, empPosOrgRelId);
            filterItemList.removeAll(needRemoveItemIdList);

            qFilter = new QFilter("id", "in", filterItemList);
        }
        beforeF7SelectEvent.addCustomQFilter(qFilter);
        QFilter bizitemFilter = SWCPermissionServiceHelper.getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
                getCheckRightAppId("0NXW1VOPH+QV"), "hpdi_bizdatabillent", "bizitem", "47150e89000000ac");
        logger.info("getDataRuleForBdProp.hpdi_bizdatabillent.bizitem addBizitemFilter...{}", bizitemFilter);
        beforeF7SelectEvent.addCustomQFilter(bizitemFilter);
    }

    /**
     * Reads only the group id of the stored bill, and throws a "data no longer exists" error when
     * the bill has been deleted.
     */
    private Long getBizItemGroupIdByBillId(Long bizDataBillId) {
        SWCDataServiceHelper helper = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER;
        DynamicObject dynamicObject = helper.queryOriginalOne("bizitemgroup.id", bizDataBillId);
        if (dynamicObject == null) {
            throw new KDBizException(ResManager.loadKDString("数据不存在，可能已删除，请刷新列表重试。",
                    "BizDataBillEntryPlugin_59", "swc-hpdi-formplugin", new Object[0]));
        }
        return dynamicObject.getLong("bizitemgroup.id");
    }

    /**
     * The lookup order is: a bill with a pk id reads the group from the database; otherwise the
     * custom parameter "bizItemGroupId" is used, then "bizitemgroup"; a plain FormShowParameter
     * only checks "bizItemGroupId". The result, even null, is written back under "bizItemGroupId"
     * so later reads from the view's parameters agree.
     */
    private Long getBizItemGroupId(Object param) {
        Long bizItemGroupId = null;
        if (param instanceof BillShowParameter) {
            BillShowParameter billShowParameter = (BillShowParameter) param;
            Object pkIdObj = billShowParameter.getPkId();
            if (pkIdObj != null) {
                Long bizDataBillId = Long.parseLong(String.valueOf(pkIdObj));
                bizItemGroupId = getBizItemGroupIdByBillId(bizDataBillId);
            } else {
                bizItemGroupId =(Long)  billShowParameter.getCustomParam("bizItemGroupId");
                if (bizItemGroupId == null) {
                    bizItemGroupId =(Long)  billShowParameter.getCustomParam("bizitemgroup");
                }
            }
        } else if (param instanceof FormShowParameter) {
            FormShowParameter formShowParameter = (FormShowParameter) param;
            bizItemGroupId = (Long) formShowParameter.getCustomParam("bizItemGroupId");
        }

        if (getView() != null) {
            getView().getFormShowParameter().setCustomParam("bizItemGroupId", bizItemGroupId);
        }
        return bizItemGroupId;
    }

    /**
     * Adds this bill's saved entries for the same position relation and cyclic items into the
     * table cell for relation and item. Outside the new-entry form, ids waiting in
     * "deleteentryids" are excluded. The table therefore reflects what the bill will hold after
     * the pending save.
     */
    private void getBillBizDataCycle(Table<Long, Long,  List<DynamicObject>> dataEntityItemTable, Long bizDataBillId, Long empPosOrgRelId,
                                     List<Long> cycleBizItemIds, boolean isAddEntryShowForm) {
        QFilter qFilter = new QFilter("bizdatabillid", "=", bizDataBillId);
        qFilter.and("empposorgrel", "=", empPosOrgRelId);
        qFilter.and("entryentity.bizitem", "in", cycleBizItemIds);

        // 非新增分录弹窗时，过滤页面上已删除的数据行
        if(!isAddEntryShowForm) {
            String deleteEntryIdsStr = this.getView().getPageCache().get("deleteentryids");
            if(null != deleteEntryIdsStr) {
                String[] deleteEntryIdStrArray = deleteEntryIdsStr.split(",");
                List<Long> deleteEntryIds = new ArrayList<>(deleteEntryIdStrArray.length);
                for(String entryId : deleteEntryIdStrArray) {
                    deleteEntryIds.add(Long.valueOf(entryId));
                }
                qFilter.and("id", "not in", deleteEntryIds);
            }
        }

        DynamicObjectCollection dys = HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.queryOriginalCollection("id, bizdatabillid, bizdatacode, empposorgrel, entryentity.bizitem.id",
                qFilter.toArray());
        if (CollectionUtils.isEmpty(dys)) {
            return;
        }
        // 获取缓存中已变更的分录id
        ISWCAppCache appCache = SWCAppCache.get(String.format(Locale.ROOT, "hpdi_bizdatabill_entry_changed_%s", bizDataBillId));
        // The app cache is keyed by bill id. Its id set names entries edited but not yet saved,
        // and each edited entry is stored under its own id as Base64-compressed data.
        Set<Long> changedEntryIds = (Set<Long>) appCache.get("changed_entry_id_collection", HashSet.class);
        List<DynamicObject> bizItemList = null;
        for (DynamicObject dy : dys) {
            Long bizItemId = dy.getLong("entryentity.bizitem.id");
            DynamicObject obj =  dy;
            // 数据提报单分录弹窗新增分录行，不需要从缓存里解压缩数据
            if (!isAddEntryShowForm) {
                // 判断数据提报分录行是否有改变，有则从缓存中获取压缩的单据数据，将其解压缩并转换成dy获取
                boolean isChangedRow = CollectionUtils.isNotEmpty(changedEntryIds) && changedEntryIds.contains(dy.getLong("id"));
                // For an edited row, the decompressed cached version replaces the database row,
                // and its bizitem id is read again, because the edit may have changed the item.
                if (isChangedRow) {
                    obj = DynamicObjectCompressUtil.decompressFromBase64(appCache.get(String.valueOf(dy.getLong("id")), String.class));
                    bizItemId = obj.getLong("bizitem.id");
                }
            }
            if (null != bizItemId && 0L != bizItemId.longValue()) {
                bizItemList = dataEntityItemTable.get(empPosOrgRelId, bizItemId);
                if (bizItemList == null) {
                    bizItemList = new ArrayList<>();
                }
                bizItemList.add(obj);
                dataEntityItemTable.put(empPosOrgRelId, bizItemId, bizItemList);
            }
        }
    }

    /**
     * Starts at the absolute index of the page's first row and moves one step per model entry, so
     * styles land on the right grid rows. For example, a start of 100 colours rows 100, 101 and so
     * on. The approval status, error message and submit error cells are coloured every time, and
     * "bizdatastatus" only when its value is "2".
     */
    private void setUserDefinedColor(int rowIndex) {
        DynamicObjectCollection bizDataBillEntry = getModel().getEntryEntity("entryentity");
        IClientViewProxy clientService = this.getView().getService(IClientViewProxy.class);
        for (DynamicObject bizDataDy : bizDataBillEntry) {
            // 审核状态、错误信息列标红
            SWCGridUtils.setGridStyle(clientService, "entryentity", rowIndex, "dataapprovestatus",
                    "#FD6C6A");
            SWCGridUtils.setGridStyle(clientService, "entryentity", rowIndex, "errormsg",
                    "#FD6C6A");
            SWCGridUtils.setGridStyle(clientService, "entryentity", rowIndex, "submiterror",
                    "#FD6C6A");
            String bizDataStatus = bizDataDy.getString("bizdatastatus");
            if ("2".equals(bizDataStatus)) {
                //状态
                SWCGridUtils.setGridStyle(clientService, "entryentity", rowIndex, "bizdatastatus",
                        "#FD6C6A");
            }
            rowIndex++;
        }

    }

    /**
     * Follows the same order as getBizItemGroupId, but without a fallback key and without writing
     * back. A plain FormShowParameter can give null when "mulBizItemIds" is absent, and any other
     * source gives an empty list.
     */
    private List<Long> getMulBizItemIds(Object param) {
        List<Long> mulBizItemIds = new ArrayList<>(10);
        if (param instanceof BillShowParameter) {
            BillShowParameter billShowParameter = (BillShowParameter) param;
            Object pkIdObj = billShowParameter.getPkId();
            if (pkIdObj != null) {
                Long bizDataBillId = Long.parseLong(String.valueOf(pkIdObj));
                mulBizItemIds = getMulBizItemByBillId(bizDataBillId);
            } else if (billShowParameter.getCustomParams().containsKey("mulBizItemIds")) {
                mulBizItemIds = (List<Long>)billShowParameter.getCustomParam("mulBizItemIds");
            }
        } else if (param instanceof FormShowParameter) {
            FormShowParameter formShowParameter = (FormShowParameter) param;
            mulBizItemIds = (List<Long>) formShowParameter.getCustomParam("mulBizItemIds");
        }
        return mulBizItemIds;
    }

    /**
     * Loads only "mulbizitem" of the stored bill and maps each row to its referenced item id,
     * giving an empty list when the bill has none selected.
     */
    private List<Long> getMulBizItemByBillId(Long bizDataBillId) {

        List<Long> mulBizItemIds = new ArrayList<>(10);
        QFilter filter = new QFilter("id", "=", bizDataBillId);
        SWCDataServiceHelper helper = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER;
        DynamicObject bizDataBill = helper.queryOne("mulbizitem", new QFilter[]{filter});
        MulBasedataDynamicObjectCollection bizItemColl = (MulBasedataDynamicObjectCollection) bizDataBill.get("mulbizitem");
        if (CollectionUtils.isNotEmpty(bizItemColl)) {
            mulBizItemIds = bizItemColl.stream().map(item -> item.getLong("fbasedataid.id")).collect(Collectors.toList());
        }
        return mulBizItemIds;
    }

    /**
     * Replaces each listed character with '-', so "a/b:c" becomes "a-b-c". Characters not in the
     * list pass through unchanged.
     */
    private String replaceFileNameIllegalCharacter(String fileName) {
        for (char ch: FILE_NAME_ILLEGAL_CHARACTER) {
            if (fileName.contains(String.valueOf(ch))) {
                fileName = fileName.replace(ch, REPLACE_CHARACTER);
            }
        }
        return fileName;
    }

    /**
     * Returns the show parameter's custom parameters with "bizDataBillPageId" added. When the form
     * is the bill itself, its own page id is used; when the bill is the parent, the parent page id
     * is used. Any other source gives an empty map.
     */
    private Map<String, Object> getBizItemsAndBizDataRuleFields(Object param) {
        Map<String, Object> params = new HashMap<>(16);
        if (param instanceof FormShowParameter) {
            FormShowParameter formShowParameter = (FormShowParameter) param;
            params = formShowParameter.getCustomParams();
            if ("hpdi_bizdatabill".equals(formShowParameter.getFormId())) {
                params.put("bizDataBillPageId", formShowParameter.getPageId());
            }
            if ("hpdi_bizdatabill".equals(formShowParameter.getParentFormId())) {
                params.put("bizDataBillPageId", formShowParameter.getParentPageId());
            }
        }
        return params;
    }
    /**
     * Restricts payroll groups to the bill's org and to the ids the permission service derives
     * from the permission item. A null id set adds no extra filter, and only one group may be
     * picked.
     */
    private void beforeShowPayRollGrp(BeforeF7SelectEvent arg){
        Long orgId = this.getModel().getDataEntity().getLong("org.id");
        arg.addCustomQFilter(new QFilter("org.id","=",orgId));
        // 按权限项推导薪资核算组的权限过滤条件
        Set<Long> payRolGrpIds = SWCPermissionServiceHelper.getPayrollGrpSetByPermItem(getCheckRightAppId("0NXW1VOPH+QV"), "hpdi_bizdatabillent", "47150e89000000ac");
        if (null != payRolGrpIds) {
            QFilter payRollGrpFilter = new QFilter("id", "in", payRolGrpIds);
            arg.addCustomQFilter(payRollGrpFilter);
        }
        ListShowParameter listShowParameter = (ListShowParameter) arg.getFormShowParameter();
        listShowParameter.setMultiSelect(false);
    }



}

/*
 * Runs a batch-edit form for business data records selected on a parent page. preOpenForm reads
 * the BIZ_DATA_INFO custom parameter, builds the entry column schema and row data through the
 * type's update service, and lets extension plugins add columns. It stores both results as JSON in
 * the show parameter's custom params, where later handlers read them back: saving uses the schema
 * and item ids, date checks use the item ids, and page release uses the stored rows to free locks.
 * Field edits trigger per-field checks. Closing with unsaved changes is stopped until the user
 * confirms.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Toolbar;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hpdi.business.extpoint.bizdatabill.IBizDataBillAddEntryFieldExtPlugin;
import kd.sdk.swc.hpdi.common.events.AfterAddFieldContainerEventArgs;
import kd.swc.hpdi.business.helper.BizDataBillAddEntryFieldExtPlugin;
import kd.swc.hpdi.business.helper.BizDataBillEntryCheckingHelper;
import kd.swc.hpdi.business.helper.BizDataBillEntryHelper;
import kd.swc.hpdi.business.helper.BizDataHelper;
import kd.swc.hpdi.business.helper.BizDataUpdateHelper;
import kd.swc.hpdi.business.service.AbstractBizDataUpdateService;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCEntityServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;

/**
 * 业务数据批量修改表单插件
 */
public final class BizDataUpdateEdit extends AbstractFormPlugin implements ItemClickListener, BeforeF7SelectListener {

    /**
     * Keys into the custom params and the nested BIZ_DATA_INFO map that the opening page supplies;
     * KEY_BIZ_DATA_TYPE_HOR is the type value that switches on horizontal handling.
     */
    private static final String KEY_BIZ_DATA_INFO = "BIZ_DATA_INFO";
    private static final String KEY_BIZ_DATA_TYPE = "BIZ_DATA_TYPE";
    private static final String KEY_SELECT_DATA_IDS = "SELECT_DATA_IDS";
    private static final String KEY_ITEM_ID_LIST = "itemIdList";
    private static final String KEY_BIZ_ITEM_GROUP_ID = "bizItemGroupId";
    private static final String KEY_BIZ_DATA_TYPE_HOR = "HORIZONTAL";
    private static final String KEY_BIZ_ITEM = "hsbs_bizitem";
    private static final String KEY_DATA_ID = "dataid";
    private static final String BTN_CANCEL = "cancel";
    private static final String BTN_SAVE = "ok";
    private static final String SWC_HPDI_FORM = "swc-hpdi-formplugin";

    /**
     * Runs before the form is built, so the schema and data it puts into the custom params are in
     * place for the form to render. It quietly does nothing when BIZ_DATA_INFO, the data type or
     * the selected ids are missing.
     */
    @Override
    public void preOpenForm(final PreOpenFormEventArgs event) {
        super.preOpenForm(event);
        final FormShowParameter showParameter = event.getFormShowParameter();
        final Map<String, Object> customParams = showParameter.getCustomParams();
        final Map<String, Object> bizDataInfoMap = MapUtils.getMap(customParams, KEY_BIZ_DATA_INFO);
        if (CollectionUtils.isEmpty(bizDataInfoMap)) {
            return;
        }

        final Map<String, Object> bizDataInfo = (Map<String, Object>) showParameter.getCustomParam(KEY_BIZ_DATA_INFO);

        final String bizDataType = MapUtils.getString(bizDataInfoMap, KEY_BIZ_DATA_TYPE);
        final List<Long> selectIds = (List<Long>) MapUtils.getObject(bizDataInfoMap, KEY_SELECT_DATA_IDS,
                Collections.emptyList());

        if (SWCStringUtils.isEmpty(bizDataType) || CollectionUtils.isEmpty(selectIds)) {
            return;
        }

        final List<Long> itemIdList = (List<Long>) MapUtils.getObject(bizDataInfoMap, KEY_ITEM_ID_LIST,
                Collections.emptyList());

        // 组装 schema
        final AbstractBizDataUpdateService updateService = BizDataHelper.getBizDataUpdateService(bizDataType);
        // The second argument is true only when the parent bill form id equals
        // "hpdi_circlebizdata", ignoring case.
        final List<Map<String, Object>> entrySchema = updateService.assembleSchema(itemIdList,
                "hpdi_circlebizdata".equalsIgnoreCase(MapUtils.getString(bizDataInfo, "BILL_FORM_ID")));

        // Extension plugins receive a converted copy of the schema; whatever fields they return
        // are appended to the standard ones before the schema is serialized.
        entrySchema.addAll(invokeAfterAddFieldContainer(entrySchema, customParams));

        // Saving later reads this JSON back through getAllFieldSchema to decide which row fields
        // to send, so it must hold every column, including the plugin-added ones.
        showParameter.getCustomParams().put("fieldParamMaps", JSON.toJSONString(entrySchema));

        // 组装 data
        final List<Map<String, Object>> entryData = updateService.assembleData(selectIds, entrySchema, itemIdList);
        // pageRelease parses this JSON again to collect the data ids whose locks it frees.
        showParameter.getCustomParams().put("entryData", JSON.toJSONString(entryData));
    }

    /**
     * Returns only the plugin-supplied field maps, converted back to the columnType form; an empty
     * schema or no plugin output yields an empty list.
     */
    private List<Map<String, Object>> invokeAfterAddFieldContainer(List<Map<String, Object>> entrySchema,
                                                                   Map<String, Object> customParams) {

        if (CollectionUtils.isEmpty(entrySchema)) {
            return Collections.emptyList();
        }

        // convertSchema writes "datatype" into the original maps rather than copies, so the
        // standard schema entries also gain that key.
        final List<Map<String, Object>> tempSchema = entrySchema.stream().map(this::convertSchema).collect(
                Collectors.toList());

        final AfterAddFieldContainerEventArgs event = new AfterAddFieldContainerEventArgs();
        // Tells the extension that the call comes from the update page, not from another entry
        // point.
        event.getCustomParams().put("OPERATE_SRC", "page_update");
        final Long bizItemGroupId = MapUtils.getLong(customParams, KEY_BIZ_ITEM_GROUP_ID);
        final Map<String, Object> bizDataInfo = (Map<String, Object>) customParams.getOrDefault(KEY_BIZ_DATA_INFO,
                Collections.emptyMap());
        event.getStdFieldParamMaps().addAll(tempSchema);

        // The group id reaches the plugin only for horizontal data and only when the caller passed
        // bizItemGroupId at the top level of the custom params.
        if ("HORIZONTAL".equalsIgnoreCase(MapUtils.getString(bizDataInfo, KEY_BIZ_DATA_TYPE))
                && bizItemGroupId != null) {
            event.getCustomParams().put("bizItemGroupId", bizItemGroupId);
        }

        final HRPluginProxy<IBizDataBillAddEntryFieldExtPlugin> hrPluginProxy = HRPlugInProxyFactory.create(
                new BizDataBillAddEntryFieldExtPlugin(), IBizDataBillAddEntryFieldExtPlugin.class,
                "kd.sdk.swc.hpdi.business.extpoint.bizdatabill.IBizDataBillAddEntryFieldExtPlugin", null);

        // A plugin found for the interface replaces the default BizDataBillAddEntryFieldExtPlugin;
        // its afterAddFieldContainer fills the event's field list.
        hrPluginProxy.callReplaceIfPresent(plugin-> {
            plugin.afterAddFieldContainer(event);
            return null;
        });

        final List<Map<String, Object>> fieldParamMaps = event.getFieldParamMaps();

        if (CollectionUtils.isEmpty(fieldParamMaps)) {
            return Collections.emptyList();
        }

        return fieldParamMaps.stream().map(this::parseSchema).collect(Collectors.toList());
    }

    /**
     * Maps columnType to the datatype code through DATA_TYPE_MAP; an unknown or missing columnType
     * falls back to "1030_S".
     */
    private Map<String, Object> convertSchema(final Map<String, Object> item) {
        final Map<String, String> dataTypeMap = BizDataUpdateHelper.DATA_TYPE_MAP;
        item.put("datatype", MapUtils.getString(dataTypeMap, MapUtils.getString(item, "columnType"), "1030_S"));
        return item;
    }

    /**
     * Inverts DATA_TYPE_MAP so a datatype code maps back to its columnType. When two column types
     * share a code, the first one in iteration order is kept. A code with no match becomes "TEXT".
     */
    private Map<String, Object> parseSchema(final Map<String, Object> item) {
        Set<Map.Entry<String, String>> entries = BizDataUpdateHelper.DATA_TYPE_MAP.entrySet();
        final Map<String, String> dataTypeMap = entries.stream().collect(
                Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey, (a, b) -> a));
        item.put("columnType", MapUtils.getString(dataTypeMap, MapUtils.getString(item, "datatype"), "TEXT"));
        return item;
    }

    @Override
    public void loadData(LoadDataEventArgs e) {
        super.loadData(e);
    }

    /**
     * Adds this plugin as the toolbar click handler and as the F7 listener for the three base data
     * fields; a field missing from the layout is skipped.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        Toolbar toolbar = this.getControl("toolbarap");
        toolbar.addItemClickListener(this);
        // 货币 计薪频率 薪资组加监听
        BasedataEdit currency = this.getView().getControl("currency");
        if (currency != null) {
            currency.addBeforeF7SelectListener(this);
        }
        BasedataEdit frequency = this.getView().getControl("calfrequency");
        if (frequency != null) {
            frequency.addBeforeF7SelectListener(this);
        }
        BasedataEdit payRollGrp = this.getView().getControl("payrollgrp");
        if (payRollGrp != null) {
            payRollGrp.addBeforeF7SelectListener(this);
        }
    }

    /**
     * Copies the first row's item group id to the header field bizitemgroup, which propertyChanged
     * later reads to look up horizontal item fields.
     */
    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);

        final DynamicObject dataEntity = this.getModel().getDataEntity(true);
        final DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("entryentity");

        if (CollectionUtils.isEmpty(entryEntity)) {
            return;
        }

        this.getModel().setValue("bizitemgroup", entryEntity.get(0).getLong("bizitemgroup.id"));
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

    }

    /**
     * Cancel returns "cancel" to the parent and closes. OK saves through the update service chosen
     * by data type, and does nothing when no type is known.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);

        final String itemKey = evt.getItemKey();

        if (BTN_CANCEL.equalsIgnoreCase(itemKey)) {

            this.getView().returnDataToParent("cancel");
            this.getView().close();
        }

        if (BTN_SAVE.equalsIgnoreCase(itemKey)) {

            if (SWCStringUtils.isEmpty(bizDataType())) {
                return;
            }

            final AbstractBizDataUpdateService updateService = BizDataHelper.getBizDataUpdateService(bizDataType());
            final Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
            final List<Long> itemIdList = getItemIdList(customParams);
            // Rows are built from the current model using the stored schema, so only visible,
            // unlocked fields plus the identity keys are sent.
            Map<String, Object> saveResult = updateService.batchSave(this.getResultData(), itemIdList);

            // A missing "success" flag counts as failure.
            final Boolean isSuccess = MapUtils.getBoolean(saveResult, "success", Boolean.FALSE);

            if (!isSuccess) {
                final Object errorMsg = MapUtils.getObject(saveResult, "errorMsg");
                // A map error is taken as per-record message lists; all messages are flattened
                // into one error notice, one per line. Any other error value is shown as a tip.
                if (errorMsg instanceof Map) {
                    this.getView().showErrorNotification(((Map<Long, List<String>>)errorMsg).values().stream().flatMap(Collection::stream)
                            .collect(Collectors.joining(System.lineSeparator())));
                    return;
                }

                this.getView().showTipNotification(String.valueOf(errorMsg));
                return;
            }
            // On success the parent receives "ok". The changed flag is cleared so that
            // beforeClosed does not ask for confirmation afterwards.
            this.getView().returnDataToParent("ok");

            this.getModel().setDataChanged(false);
            this.getView().showSuccessNotification(ResManager.loadKDString("保存成功。", "BizDataUpdateEdit_3",
                    SWC_HPDI_FORM, new Object[0]));
        }
    }

    /**
     * Reads itemIdList from BIZ_DATA_INFO, returning an empty list when either is missing or
     * empty.
     */
    private List<Long> getItemIdList(Map<String, Object> customParams) {
        final Map<String, Object> bizDataInfoMap = MapUtils.getMap(customParams, KEY_BIZ_DATA_INFO);
        if (CollectionUtils.isEmpty(bizDataInfoMap)) {
            return Collections.emptyList();
        }
        final List<Long> itemIdList = (List<Long>) MapUtils.getObject(bizDataInfoMap, KEY_ITEM_ID_LIST,
                Collections.emptyList());

        if (CollectionUtils.isEmpty(itemIdList)) {
            return Collections.emptyList();
        }

        return itemIdList;
    }

    /**
     * Turns each entry row into a map of field key to value, guided by the schema that preOpenForm
     * stored.
     */
    private List<Map<String, Object>> getResultData() {

        final DynamicObject dataEntity = this.getModel().getDataEntity(true);
        final DynamicObjectCollection entryEntity = dataEntity.getDynamicObjectCollection("entryentity");

        if (CollectionUtils.isEmpty(entryEntity)) {
            return Collections.emptyList();
        }

        entryEntity.get(0).getDynamicObjectType();

        final List<Map<String, Object>> result = new ArrayList<>(10);

        final List<Map<String, Object>> allFieldSchema = getAllFieldSchema();

        for (final DynamicObject entry : entryEntity) {
            final Map<String, Object> temMap = new HashMap<>(16);
            for (Map<String, Object> schema : allFieldSchema) {
                final String key = MapUtils.getString(schema, "key");
                final String hidden = MapUtils.getString(schema, "hidden", "0");
                final String lock = MapUtils.getString(schema, "lock", "");
                final String dataType = MapUtils.getString(schema, "columnType", "");

                // dataid, dataindex and bizitemgroup are always copied, even when hidden, because
                // they identify the row and its group for batchSave.
                if ("dataid".equalsIgnoreCase(key) || "dataindex".equalsIgnoreCase(key) || "bizitemgroup".equalsIgnoreCase(key)) {
                    temMap.put(key, entry.get(key));
                    continue;
                }

                // Hidden fields (hidden "1") and fields whose lock text contains "new" are left
                // out; for example, a schema entry with lock "new,edit" is skipped.
                if ("1".equalsIgnoreCase(hidden) || lock.contains("new")) {
                    continue;
                }

                if ("BASEDATA".equalsIgnoreCase(dataType)) {
                    temMap.put(key, entry.getString(key + ".id"));
                    continue;
                }

                if ("DATETIME".equalsIgnoreCase(dataType)) {
                    temMap.put(key, Optional.ofNullable(entry.getDate(key))
                                    .map(item -> SWCDateTimeUtils.format(entry.getDate(key))).orElse(null));
                    continue;
                }

                temMap.put(key, entry.get(key));
            }

            result.add(temMap);
        }
        return result;
    }



    /**
     * Parses the fieldParamMaps JSON written in preOpenForm back into a list of schema maps.
     */
    private List<Map<String, Object>> getAllFieldSchema() {

        final Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        final String fieldSchema = MapUtils.getString(customParams, "fieldParamMaps");
        return SerializationUtils.fromJsonStringToList(fieldSchema, Map.class);

    }

    /**
     * Parent bill form id from BIZ_DATA_INFO, used as the lock scope when releasing mutexes.
     */
    private String parentFormId() {
        final Map<String, Object> bizDataInfo = (Map<String, Object>)this.getView().getFormShowParameter()
                .getCustomParam(KEY_BIZ_DATA_INFO);
        return MapUtils.getString(bizDataInfo, "BILL_FORM_ID");
    }

    /**
     * Business data type from BIZ_DATA_INFO; null when the parameter is absent, which makes save a
     * no-op.
     */
    private String bizDataType() {
        final Map<String, Object> bizDataInfo = (Map<String, Object>)this.getView().getFormShowParameter()
                .getCustomParam(KEY_BIZ_DATA_INFO);
        return MapUtils.getString(bizDataInfo, KEY_BIZ_DATA_TYPE);
    }

    /**
     * Routes the first change in the change set to the matching check: the effective date, the
     * expiry date or the "value" field. For horizontal data it also checks any changed field that
     * is an item column of the header's item group.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String fieldKey = args.getProperty().getName();
        args.getChangeSet()[0].getDataEntity();
        switch (fieldKey) {
            case "effectivedate":
                validateEffectDate(args);
                break;
            case "expirydate":
                validateExpiryDate(args);
                break;
            case "bizitem": break;
            case "value":
                validateValue(args,fieldKey);
                break;
            default:
                break;
        }
        // 横向业务数据校验
        if (KEY_BIZ_DATA_TYPE_HOR.equalsIgnoreCase(bizDataType())) {
            // Keys of this map are the field keys of the group's item columns, so a match means an
            // item value column was edited.
            Map<String, DynamicObject> bizItemMap = BizDataBillEntryHelper.getHorizontalBizItemMap(getModel().getDataEntity().getDynamicObject(
                "bizitemgroup"));
            if (bizItemMap.containsKey(fieldKey)) {
                ChangeData itemData = args.getChangeSet()[0];
                // Date values are left unchecked here; other values are cast to String and checked
                // only when not empty.
                if (itemData.getNewValue() instanceof Date){
                    return;
                }
                final String newValue = (String)itemData.getNewValue();
                if (!SWCStringUtils.isEmpty(newValue)) {
                    BizDataBillEntryCheckingHelper.checkValue(this.getView(), itemData, newValue, fieldKey);
                }
            }
        }
    }


    /**
     * Empty or null text skips the check; any other new value is passed to BizDataUpdateHelper for
     * checking.
     */
    private void validateValue(PropertyChangedArgs args,String fieldKey ) {
        ChangeData valueData = args.getChangeSet()[0];
        final String newValue = (String)valueData.getNewValue();
        if (!SWCStringUtils.isEmpty(newValue)) {
            new BizDataUpdateHelper().checkValue(this.getView(), valueData, newValue, fieldKey);
        }
    }

    /**
     * A cleared expiry date (null) is not checked.
     */
    private void validateExpiryDate(PropertyChangedArgs args){
        ChangeData expiryDateChangeData = args.getChangeSet()[0];
        Date expiryDate = (Date)expiryDateChangeData.getNewValue();
        if (expiryDate != null) {
            new BizDataUpdateHelper().checkExpiryDate(this.getView(), expiryDateChangeData);
        }
    }


    /**
     * Checks a new effective date against each related business item. For horizontal data, that
     * means every item in itemIdList; otherwise it is the row's own bizitem.
     */
    private void validateEffectDate(PropertyChangedArgs args){
        ChangeData changeData = args.getChangeSet()[0];
        Date effectiveDate = (Date)changeData.getNewValue();
        if (effectiveDate != null) {
            List<DynamicObject> bizItemList = new ArrayList<>(10);
            if (isHor()) {
                final Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
                final List<Long> itemIdList = getItemIdList(customParams);
                SWCDataServiceHelper helper = new SWCDataServiceHelper(KEY_BIZ_ITEM);
                DynamicObject[] query = helper.query(SWCEntityServiceHelper.getSelectProperties(KEY_BIZ_ITEM),
                    new QFilter[]{new QFilter("id", "in", itemIdList)});
                // When none of the ids match an item, no check runs.
                if (query == null || query.length == 0L) {
                    return;
                }
                Collections.addAll(bizItemList, query);
            }else {
                // A row without a bizitem leaves the list empty, so no check runs.
                DynamicObject bizItem = changeData.getDataEntity().getDynamicObject("bizitem");
                if (bizItem != null) {
                    bizItemList.add(bizItem);
                }
            }
            for (DynamicObject bizItem : bizItemList) {
                new BizDataUpdateHelper().checkEffectiveDate(this.getView(), changeData, bizItem,bizDataType());
            }
        }
    }

	/** 是否横向业务数据 */
    private Boolean isHor() {
        // True when the data type equals "HORIZONTAL", ignoring case.
        return KEY_BIZ_DATA_TYPE_HOR.equalsIgnoreCase(bizDataType());
    }

    /**
     * Currency and pay frequency pickers are made single-select; the payroll group picker also
     * gets organization and permission filters.
     */
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = beforeF7SelectEvent.getProperty().getName();
        switch (fieldKey) {
        case "currency":
        case "calfrequency":
            ListShowParameter showParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            // 单选
            showParameter.setMultiSelect(false);
            break;
            // 按组织及权限过滤薪资组
        case "payrollgrp":
            beforeShowPayRollGrp(beforeF7SelectEvent);
            break;
        default:
        }
    }



    /**
     * With changed data and a non-empty change description, the close is cancelled and a Yes/No
     * confirm is shown; confirmCallBack finishes the close if the user picks Yes.
     */
    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);

        final boolean dataChanged = this.getModel().getDataChanged();

        if (!dataChanged) {
            return;
        }

        final String changeDesc = this.getModel().getChangeDesc();

        if (SWCStringUtils.isEmpty(changeDesc)) {
            return;
        }
        // 6：是按钮，7：否按钮
        final Map<Integer, String> confirmButtons = new HashMap<>();
        // Button 6 (Yes) is labelled as exit without saving and 7 (No) as return to editing,
        // matching the Yes/No option set.
        confirmButtons.put(6,
                ResManager.loadKDString("直接退出", "BizDataUpdateEdit_0", SWC_HPDI_FORM, new Object[0]));
        confirmButtons.put(7,
                ResManager.loadKDString("返回编辑", "BizDataUpdateEdit_1", SWC_HPDI_FORM, new Object[0]));
        this.getView().showConfirm(ResManager.loadKDString(
                "检测到有更改内容，是否不保存直接退出？\r\n若不保存，将丢失这些更改内容。", "BizDataUpdateEdit_2",
                SWC_HPDI_FORM, new Object[0]), changeDesc, MessageBoxOptions.YesNo, ConfirmTypes.Save,
                new ConfirmCallBackListener("CALLBACK_BEFORE_CLOSED"), confirmButtons);
        e.setCancel(true);
    }

    /**
     * Yes clears the changed flag before closing again, so beforeClosed returns early instead of
     * prompting a second time.
     */
    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);

        MessageBoxResult result = event.getResult();

        if (MessageBoxResult.Yes.equals(result)) {
            this.getModel().setDataChanged(false);
            this.getView().close();
        }
    }

    @Override
    public void destory() {
        super.destory();
    }

    /**
     * Ids come from each stored row's nested "data.dataid"; a row without one adds null to the
     * list.
     */
    @Override
    public void pageRelease(EventObject e) {
        super.pageRelease(e);
        // 释放分布式锁
        final Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
        final String entryData = MapUtils.getString(customParams, "entryData");
        if (SWCStringUtils.isEmpty(entryData)) {
            return;
        }
        final List<Map> maps = JSON.parseArray(entryData, Map.class);
        if(CollectionUtils.isEmpty(maps)){
            return;
        }
        final List<Long> ids = new ArrayList<>(10);
        for (Map<String,Object> map:maps){
            final Map<String, Object> data = MapUtils.getMap(map, "data", Collections.emptyMap());
            ids.add(MapUtils.getLong(data, "dataid"));
        }

        new BizDataUpdateHelper().releaseMutex(parentFormId(), ids, "donothing_update");
    }

    /**
     * Limits the payroll group picker to the organization of the bill that produced the current
     * row's record. The picker is cancelled when the row or any lookup is missing.
     */
    private void beforeShowPayRollGrp(BeforeF7SelectEvent arg) {
        int rowIndex = this.getModel().getEntryCurrentRowIndex("entryentity");
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entryentity");
        // Proceeds only for a valid row: for example, with 3 rows and rowIndex 3, 3 - 1 < 3 holds
        // and the picker is cancelled.
        if (!(CollectionUtils.isEmpty(entryEntity) || entryEntity.size() - 1 < rowIndex)) {
            long pkId = entryEntity.get(rowIndex).getLong(KEY_DATA_ID);
            // The modify view "hpdi_verbizdatamodify" reads from hpdi_bizdata; every other view
            // reads from hpdi_bizdatarecord.
            String entityName = "hpdi_verbizdatamodify".equals(this.getView().getEntityId()) ? "hpdi_bizdata" : "hpdi_bizdatarecord";
            DynamicObject bizData = new SWCDataServiceHelper(entityName)
                .queryOne(pkId);
            if (bizData == null) {
                arg.setCancel(true);
                return;
            }
            // 查出申请单组织
            DynamicObject bizDataBill = new SWCDataServiceHelper("hpdi_bizdatabill")
                .queryOriginalOne("org.id,billno",
                    new QFilter[] {new QFilter("billno", "=", bizData.getString("applyno"))});
            // The bill is found by matching its billno to the record's applyno; no match cancels
            // the picker.
            if (bizDataBill == null) {
                arg.setCancel(true);
                return;
            }
            Long orgId = bizDataBill.getLong("org.id");
            QFilter filter = new QFilter("org.id", "=", orgId);

            // 按申请单组织过滤
            arg.addCustomQFilter(filter);
            // Resolves the app used for permission checks, then the payroll groups the user may
            // see for the bill entry permission item.
            String checkRightAppId = SWCPermissionServiceHelper.getCheckRightAppId(this.getView(), "0NXW1VOPH+QV");
            Set<Long> payRolGrpIds = SWCPermissionServiceHelper.getPayrollGrpSetByPermItem(checkRightAppId, "hpdi_bizdatabillent", "47150e89000000ac");
            // A null id set adds no permission filter, so only the organization filter applies.
            if (null != payRolGrpIds) {
                QFilter payRollGrpFilter = new QFilter("id", "in", payRolGrpIds);
                // 过滤无权限的薪资组
                arg.addCustomQFilter(payRollGrpFilter);
            }

            // 设置弹出薪资组列表为单选模式
            ListShowParameter listShowParameter = (ListShowParameter)arg.getFormShowParameter();
            listShowParameter.setMultiSelect(false);
            return;
        }
        // Reached when there are no rows or rowIndex is past the last row.
        arg.setCancel(true);
    }
}

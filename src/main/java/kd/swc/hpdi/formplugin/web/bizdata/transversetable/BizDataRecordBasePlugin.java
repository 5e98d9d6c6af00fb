/*
 * Turns the business-data record list into a horizontal table: each business item of the selected
 * item group becomes an extra property on a cloned entity type and an extra list column, and item
 * values are filled into each loaded page of rows. The item-group id, the chosen item ids and a
 * roll-back flag are read from an application cache keyed by this page's id, so the opening page
 * must write them before this list loads. setFilter limits rows and stores the merged filters in
 * the page cache. getEntityType, onGetControl and beforeCreateListColumns build the widened type,
 * the list control and the columns, and the nested data provider fills the values. Item-group
 * details and data-type codes are kept in instance fields and shared across these events.
 */
package kd.swc.hpdi.formplugin.web.bizdata.transversetable;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.ListVisible;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.BillList;
import kd.bos.list.DecimalListColumn;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.datamanager.CachedLoadReferenceObjectManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashMap;
import kd.swc.hpdi.business.bizdata.herizonlist.BizDataHorizonRecordHelper;
import kd.swc.hpdi.business.bizdata.herizonlist.BizDataHorizonRecordService;
import kd.swc.hpdi.business.helper.BizDataHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hpdi.formplugin.web.bizdata.HPDICalBizDataRelEntityTypeBillList;
import kd.swc.hsbp.business.calstep.CalStepHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.cache.SWCPageCache;
import kd.swc.hsbp.common.enums.SWCShowType;
import kd.swc.hsbp.common.util.SWCObjectUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

import org.apache.commons.collections.CollectionUtils;

public final class BizDataRecordBasePlugin extends SWCDataBaseList {

    public final Log log = LogFactory.getLog(BizDataRecordBasePlugin.class);
    private static final String CLOSE_LABEL = "donothing_close";
    private static final String BIZITEMGROUP = "bizitemgroup";
    /**
     * Maps an item-group id to its detail object so addMainEntityType and buildBizDataColumns load
     * a group once per plugin instance. A lookup result is stored even when it is empty, but an
     * empty object still makes both callers give up on dynamic items.
     */
    private Map<Long, DynamicObject> cacheBizItemMap = new NullableConcurrentHashMap<>(16, true);
    /**
     * Maps a data-type id to its storage type code, which is compared with SWCShowType codes. It
     * is filled lazily by getCacheDataTypeMap.
     */
    private Map<Long, String> cacheDataTypeMap;
    /**
     * Maximum text length used when a text item's datalength is 0.
     */
    private static final int TEXT_DEFAULT_LENGTH = 1000;
    /**
     * The decimal scale of a numeric item that has no scalelimit.
     */
    private static final int NUM_DEFAULT_SCALE = 10;
    private static final String KEY_BILL_LIST_AP = "billlistap";
    /**
     * Built once by createBillList and returned on every later request for the list control.
     */
    private HPDICalBizDataRelEntityTypeBillList billList;
    public static final Integer PAGE_SIZE = 100;
    public static final int ROW_ACCESS_WINDOWS_SIZE = PAGE_SIZE;
    public static final String CACHE_CALTABLE_EXPORT_KEY ="SWC_CALTABLE_%s";
    public static final int MAX_EXPORT_AWAIT_MINUTES = 30;
    /**
     * The roll-back property and its list column share this name, so the column binds to the
     * property added in addMainEntityType.
     */
    public static final String KEY_USAGESTATUS = "usagestatus";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {

        FormOperate source = (FormOperate) args.getSource();
        String operateKey = source.getOperateKey();
        // The close operation closes both this list and its parent page before the operation runs.
        if (SWCStringUtils.equals(operateKey, CLOSE_LABEL)) {
            pageCloseEvent();
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        String operateKey = args.getOperateKey();
        OperationResult operationResult = args.getOperationResult();
        if (operationResult == null) {
            return;
        }
    }

    @Override
    public void setFilter( SetFilterEvent event) {
        //columnFilter
        cacheColumnFilter(event);

        // Without a parent page there is no item group to show, so the always-false condition 1 !=
        // 1 makes the list return no rows.
        IFormView parentView = this.getView().getParentView();
        if (parentView == null) {
            event.getQFilters().add(new QFilter("1", "!=", 1));
            return;
        }

        // In roll-back mode rows are limited to the record ids the parent passed. If that id list
        // is empty or missing, no id filter is added, and the group filter and the second filter
        // caching are skipped as well.
        if(parentViewIsRollBack()){//回算列表
            List<Long> bizDataRecordIds = getBizDataRecordIds();
            if(CollectionUtils.isNotEmpty(bizDataRecordIds)){
                event.getQFilters().add(new QFilter("id", "in", bizDataRecordIds));
            }
            return;
        }

        DynamicObject bizItemGroupObj = null;
        // The group is looked up first in this page's custom parameter, as a Base64-serialized
        // object, and otherwise in the parent model's bizitemgroup field if that property exists.
        String bizItemGroupObjStr = (String)this.getView().getFormShowParameter().getCustomParam(BIZITEMGROUP);
        if (SWCStringUtils.isNotEmpty(bizItemGroupObjStr)) {
            bizItemGroupObj = (DynamicObject) SerializationUtils.deSerializeFromBase64(bizItemGroupObjStr);
        }
        if (bizItemGroupObj == null && parentView.getModel().getProperty(BIZITEMGROUP) != null) {
            bizItemGroupObj = (DynamicObject) parentView.getModel().getValue(BIZITEMGROUP);
        }
        // With no group resolved, the list shows nothing.
        if (SWCObjectUtils.isEmpty(bizItemGroupObj)) {
            event.getQFilters().add(new QFilter("1", "!=", 1));
        } else {
            // 从应用缓存取业务项目组ID
            ISWCAppCache appCache = SWCAppCache.get("bizdatagroupcacheid");
            // The filter uses the group id from the application cache, not the object resolved
            // above. That object only decides whether any rows are shown, and a null cached id
            // gives an equality filter on null.
            Long bizItemGroupId = appCache.get(getView().getPageId() + "_cachegroupid", Long.class);
            event.getQFilters().add(new QFilter("bizitemgroup", "=",bizItemGroupId));
        }

        //columnFilter 再次缓存
        cacheColumnFilter(event);
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        List<IListColumn> columns = args.getListColumns();
        // The replacement list keeps the platform columns and adds item columns. The expirydate
        // lookup below therefore relies on that column being among the kept columns.
        args.setListColumns(buildBizDataColumns(columns));
        args.getListColumn("expirydate").setVisible(ListVisible.NOT.getVisible()); //隐藏失效日期
    }



    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        // Swaps in the provider below so every page of rows gets its item values filled after the
        // normal query.
        args.setListDataProvider(new BizDataRecordLoadDataImpl());
    }


    public class BizDataRecordLoadDataImpl extends ListDataProvider {
        /**
         * Set once the platform asks for primary keys of all rows. From then on this provider
         * returns raw rows without item values.
         */
        boolean isSelectAllRows = false;
        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            DynamicObjectCollection bizDataRecordDatas = super.getData(start, limit);
            // Empty pages and select-all loads skip the item-value fill.
            if (bizDataRecordDatas == null || bizDataRecordDatas.size() == 0 || isSelectAllRows) {
                return bizDataRecordDatas;
            }

            // A one-row request from offset 0 is returned without item values.
            if(start == 0 && limit ==1){
                return bizDataRecordDatas;
            }

            // Reference base-data caching is turned off while item values are filled and turned
            // back on at the end, also when filling throws.
            CachedLoadReferenceObjectManager.disableRefBasedataCache(true);
            try {
                // Adds the item properties to the loaded rows' own type so the service can set values
                // under the lowercase item numbers. The result is ignored, and when no group or items
                // are found the type is left unchanged.
                addMainEntityType((MainEntityType) bizDataRecordDatas.getDynamicObjectType());

                BizDataHorizonRecordService service = new BizDataHorizonRecordService();
                service.getBizDataRecordDatas(bizDataRecordDatas, getCacheDataTypeMap());
                // In roll-back mode each row also gets a usage status taken from the "usageStatus"
                // custom parameter.
                if(parentViewIsRollBack()){//回算状态赋值
                    service.setBizDataRecordUsageStatus(bizDataRecordDatas,getUsageStatus());
                }
            } finally {
                CachedLoadReferenceObjectManager.disableRefBasedataCache(false);
            }
            return bizDataRecordDatas;
        }

        @Override
        protected boolean isOnlyPK4SelectedAllRows() {
            isSelectAllRows = true;
            return true;
        }
    }

    /**
     * 使用按业务项目动态扩展属性后的实体类型。
     * @param args
     */
    @Override
    public void getEntityType(GetEntityTypeEventArgs args) {
        super.getEntityType(args);
        // The model uses the widened clone so that item properties exist when rows and columns
        // bind to them.
        args.setNewEntityType(getEntityType());
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);
        String key = args.getKey();
        Control customControl = null;
        // Only the bill list control key gets the custom control. Other keys keep whatever the
        // base class set.
        if (KEY_BILL_LIST_AP.equals(key)) {
            customControl = createBillList(key);
        }
        if (customControl != null) {
            args.setControl(customControl);
        }
    }

    /**
     * Builds the list control on the widened entity type so item columns have properties to bind
     * to. It then swaps the control into the view's control tree under the same key, which means
     * the view must be a ListView with a Container root.
     */
    protected BillList createBillList(String key) {
        if (billList != null) {
            return billList;
        }
        this.billList = new HPDICalBizDataRelEntityTypeBillList(getEntityType());
        billList.setKey(key);

        billList.setEntityId("hpdi_bizdatarecord");

        ListView listView = (ListView) getView();
        billList.setBillFormId(listView.getBillFormId());
        billList.setView(listView);

        Container rootControl = (Container) getView().getRootControl();
        replaceBillList(rootControl.getItems(), billList);

        return billList;
    }

    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        if (SWCStringUtils.equals("applyno",
                args.getHyperLinkClickEvent().getFieldName())) {
            args.setCancel(true);
            IListView listView = (IListView) this.getView();
            // The apply number is reloaded from storage by the focused row's primary key. If the
            // record or its bill is missing, an error notification is shown.
            Long id = (Long) listView.getFocusRowPkId();

            DynamicObject bizData = HPDIDataServiceHelper.HPDI_BIZDATARECORD_HELPER.queryOne("applyno", id);
            if(SWCObjectUtils.isEmpty(bizData)){
                this.getView().showErrorNotification(ResManager.loadKDString("关联单据不存在", "BizDataRecordBasePlugin_0", "swc-hpdi-formplugin", new Object[0]));
                return;
            }
            // 按单据编号查询关联单据
            DynamicObject bizDataBill = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.queryOne("id, org.id",
                    new QFilter[]{new QFilter("billno", "=", bizData.getString("applyno"))});
            if (bizDataBill == null) {
                this.getView().showErrorNotification(ResManager.loadKDString("关联单据不存在", "BizDataRecordBasePlugin_0", "swc-hpdi-formplugin", new Object[0]));
                return;
            }

            // The user needs organization permission on the bill's organization. Without it the
            // bill is not opened and a permission message is shown.
            if (!BizDataHelper.hasOrgPermission(bizDataBill.getLong("org.id"),
                    getCheckRightAppId("0NXW1VOPH+QV"))) {
                this.getView().showErrorNotification(
                        ResManager.loadKDString("您没有“查询”“业务数据提报”的数据权限规则，请联系管理员。",
                                "BizDataList_10", "swc-hpdi-formplugin", new Object[0]));
                return;
            }
            // 打开单据
            BaseShowParameter parameter = new BaseShowParameter();
            // The bill opens read-only in a new main tab.
            parameter.setFormId("hpdi_bizdatabill");
            parameter.setPkId(bizDataBill.getLong("id"));
            parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            parameter.setStatus(OperationStatus.VIEW);
            CalStepHelper.setPageDrawer(getView(), parameter);
            this.getView().showForm(parameter);
        }
    }

    /**
     * Searches depth-first and replaces the first control whose key matches within each list.
     * After a replacement inside a nested container, the outer loop still goes on with the
     * remaining siblings.
     */
    private void replaceBillList(List<Control> items, Control billList) {
        for (int i = 0; i < items.size(); i++) {
            Control control = items.get(i);
            if (control.getKey().equals(billList.getKey())) {
                items.set(i, billList);
                return;
            }
            if (control instanceof Container) {
                replaceBillList(((Container) control).getItems(), billList);
            }
        }
    }
    /**
     * Clones the cached metadata so that added item properties never alter the shared type. It
     * falls back to the shared, unwidened type when addMainEntityType adds nothing, and wraps a
     * clone failure in a KDBizException.
     */
    private MainEntityType getEntityType() {
        MainEntityType mainType = EntityMetadataCache.getDataEntityType("hpdi_bizdatarecord");
        MainEntityType mainEntityType = null;
        try {
            mainEntityType = (MainEntityType)mainType.clone();
        } catch (CloneNotSupportedException e1) {
            log.error("getNewEntityType: ", e1);
            throw new KDBizException(e1,
                    new ErrorCode("", e1.getMessage()), new Object[0]);
        }
        if (mainEntityType == null) {
            return mainType;
        }
        MainEntityType returnEntityType = addMainEntityType(mainEntityType);
        if (returnEntityType == null) {
            return mainType;
        }
        return returnEntityType;
    }

    /**
     * Returns null when nothing was added: no cached group id, an empty group detail, or a group
     * without item entries. Callers then keep the type they already had.
     */
    private MainEntityType addMainEntityType(MainEntityType mainEntityType) {
        ISWCAppCache appCache = SWCAppCache.get("bizdatagroupcacheid");
        Long bizItemGroupId = appCache.get(getView().getPageId() + "_cachegroupid", Long.class);
        if (bizItemGroupId == null) {
            return null;
        }
        BizDataHorizonRecordHelper bizDataHorizonRecordHelper = new BizDataHorizonRecordHelper();
        DynamicObject bizItemGroupDetailObj = this.cacheBizItemMap.get(bizItemGroupId);
        if (bizItemGroupDetailObj == null) {
            bizItemGroupDetailObj = bizDataHorizonRecordHelper.getBizItemInfoByBizItemGroupId(bizItemGroupId);
            this.cacheBizItemMap.put(bizItemGroupId, bizItemGroupDetailObj);
        }
        if (SWCObjectUtils.isEmpty(bizItemGroupDetailObj)) {
            return null;
        }
        DynamicObjectCollection bizItemColl = bizItemGroupDetailObj
                .getDynamicObjectCollection("entryentity");
        if (bizItemColl == null || bizItemColl.size() == 0) {
            return null;
        }

        Map<Long, String> dataTypeMap = getCacheDataTypeMap();
        for (DynamicObject bizItemEntryObj : bizItemColl) {
            DynamicObject bizItemObj = bizItemEntryObj.getDynamicObject("bizitem");
            DynamicObject dataTypeObj = bizItemObj.getDynamicObject("datatype");
            long dataTypeId = dataTypeObj.getLong("id");
            // An item whose data type id is not in the map gets a null type, so addBizItemProp
            // adds no property for it.
            String dataType = dataTypeMap.get(dataTypeId);

            addBizItemProp(bizItemObj, dataType, mainEntityType);
        }
        // In roll-back mode a text property for usage status is added so the extra column has a
        // field to bind to.
        if(parentViewIsRollBack()){//回算列表加
            LocaleString usageStatusName = new LocaleString(
                    ResManager.loadKDString("算薪使用状态", "BizDataRecordBasePlugin_5", "swc-hpdi-formplugin", new Object[0]));
            TextProp property = new TextProp();
            property.setName(KEY_USAGESTATUS);
            property.setDisplayName(usageStatusName);
            mainEntityType.addProperty(property);
        }
        return mainEntityType;
    }

    /**
     * Each property is named by the lowercase item number, matching the key addBizItemColumns
     * gives the column. Properties are marked dbIgnore, so they are filled in code rather than
     * read from a table column. Data types other than text, number, date and amount get no
     * property.
     */
    private void addBizItemProp(DynamicObject bizItemObj, String dataType, DynamicObjectType mainEntityType) {
        String bizItemNumber = bizItemObj.getString("number");
        String bizItemName = bizItemObj.getString("name");
        if (SWCShowType.TEXT.getCode().equals(dataType)) {
            TextProp property = new TextProp();
            property.setName(bizItemNumber.toLowerCase());
            property.setDisplayName(new LocaleString(bizItemName));
            property.setDbIgnore(true);
            // A datalength of 0 means no length was set, so the 1000 default is used.
            property.setMaxLenth(bizItemObj.getInt("datalength") == 0 ? TEXT_DEFAULT_LENGTH
                    : bizItemObj.getInt("datalength"));
            mainEntityType.addProperty(property);
        } else if (SWCShowType.NUM.getCode().equals(dataType)) {
            DecimalProp property = new DecimalProp();
            property.setName(bizItemNumber.toLowerCase());
            property.setDisplayName(new LocaleString(bizItemName));
            property.setDbIgnore(true);
            // Numbers are given 23 digits of precision. With a scalelimit of "2" that means 2
            // decimals, and an empty scalelimit gives 10 decimals. A scalelimit that is not an
            // integer makes parseInt throw NumberFormatException.
            property.setPrecision(23);
            String scalelimit = bizItemObj.getString("scalelimit");
            if(SWCStringUtils.isEmpty(scalelimit)){
                property.setScale(NUM_DEFAULT_SCALE);
            }else{
                property.setScale(Integer.parseInt(scalelimit));
            }
            // Zero is shown instead of blank, and an empty value is allowed to stay null.
            property.setZeroShow(true);
            property.setEnableNull(true);
            mainEntityType.addProperty(property);
        } else if (SWCShowType.DATE.getCode().equals(dataType)) {
            DateProp property = new DateProp();
            property.setName(bizItemNumber.toLowerCase());
            property.setDisplayName(new LocaleString(bizItemName));
            property.setDbIgnore(true);
            mainEntityType.addProperty(property);
        }else if (SWCShowType.AMOUNT.getCode().equals(dataType)) {
            TextProp property = new TextProp();
            property.setName(bizItemNumber.toLowerCase());
            property.setDisplayName(new LocaleString(bizItemName));
            property.setDbIgnore(true);
            // Amounts are held as text of at most 50 characters.
            property.setMaxLenth(50);
            mainEntityType.addProperty(property);
        }
    }

    /**
     * The result is the platform's first 21 columns (indexes 0 to 20), then one column per chosen
     * item in the cached id order, then the remaining platform columns. The list must hold at
     * least 21 columns or the first loop fails. When the group id, the chosen ids, the group
     * detail or its entries are missing, the original columns are returned unchanged.
     */
    private List<IListColumn> buildBizDataColumns(List<IListColumn> columns) {
        List<IListColumn> newColumns = new ArrayList<>(10);
        //固定列 同步
        int index = 0;
        // After this loop index is 21, and the second fixed-column loop resumes from there.
        for (; index <= 20; index++) {
            newColumns.add(columns.get(index));
        }
        //动态列
        BizDataHorizonRecordHelper bizDataHorizonRecordHelper = new BizDataHorizonRecordHelper();
        ISWCAppCache appCache = SWCAppCache.get("bizdatagroupcacheid");
        Long bizItemGroupId = appCache.get(getView().getPageId() + "_cachegroupid", Long.class);
        String mulBizItemIdStr= appCache.get(getView().getPageId() + "_mulbizitemid", String.class);
        if(bizItemGroupId == null || mulBizItemIdStr == null){
            return columns;
        }
        List<Long> mulBizItemIds = (List<Long>) SerializationUtils.deSerializeFromBase64(mulBizItemIdStr);
        log.info("loadBizDataRecordList get result: {}", mulBizItemIds.toString());

        DynamicObject bizItemGroupDetailObj = this.cacheBizItemMap.get(bizItemGroupId);
        if (bizItemGroupDetailObj == null) {
            bizItemGroupDetailObj = bizDataHorizonRecordHelper.getBizItemInfoByBizItemGroupId(bizItemGroupId);
            this.cacheBizItemMap.put(bizItemGroupId, bizItemGroupDetailObj);
        }
        if (SWCObjectUtils.isEmpty(bizItemGroupDetailObj)) {
            return columns;
        }
        DynamicObjectCollection bizItemColl = bizItemGroupDetailObj.getDynamicObjectCollection("entryentity");
        if (bizItemColl == null || bizItemColl.size() == 0) {
            return columns;
        }

        Map<Long, String> dataTypeMap = getCacheDataTypeMap();
        // Indexes group entries by item id. If an item appears twice, the first entry wins.
        Map<Long, DynamicObject> bizItemCollMap = bizItemColl.stream()
                .collect(Collectors.toMap(bizItem -> bizItem.getLong("bizitem.id"), bizItem -> bizItem, (v1, v2) -> v1));
        // Column order follows the chosen ids, and ids outside the group are skipped. For example,
        // chosen ids [7, 3] with a group holding items 3 and 5 yield one column, for item 3.
        for (Long bizItemId : mulBizItemIds) {
            DynamicObject bizItemObj =  bizItemCollMap.get(bizItemId);
            if(SWCObjectUtils.isEmpty(bizItemObj)){
                continue;
            }
            DynamicObject bizItemInfo = bizItemObj.getDynamicObject("bizitem");
            if(SWCObjectUtils.isEmpty(bizItemInfo)){
                continue;
            }
            String bizItemNumber = bizItemInfo.getString("number");
            String bizItemName = bizItemInfo.getString("name");

            DynamicObject dataTypeObj = bizItemInfo.getDynamicObject("datatype");
            long dataTypeId = dataTypeObj.getLong("id");
            String dataType = dataTypeMap.get(dataTypeId);
            addBizItemColumns(bizItemNumber, bizItemName, dataType, newColumns);
        }

        // 算薪使用状态 add
        boolean isRollBack = parentViewIsRollBack();
        LocaleString usageStatusName = new LocaleString(
                ResManager.loadKDString("算薪使用状态", "BizDataRecordBasePlugin_5", "swc-hpdi-formplugin", new Object[0]));

        //固定列 同步
        for (; index < columns.size(); index++) {
            // In roll-back mode the usage status column is inserted just before the calsalarydate
            // column. If that column is absent, no usage status column is added.
            if(isRollBack &&
                    "calsalarydate".equals(columns.get(index).getListFieldKey())){
                ListColumn column = new ListColumn();
                column.setCaption(usageStatusName);
                column.setKey(KEY_USAGESTATUS);
                column.setListFieldKey(KEY_USAGESTATUS);
                newColumns.add(column);
            }
            newColumns.add(columns.get(index));
        }
        // 记录最终列标题
        List<String> newCols = new ArrayList<>(10);
        // Logs the final captions in the current locale to show the resulting column layout.
        for (IListColumn newCol : newColumns) {
            newCols.add(newCol.getCaption().getLocaleValue());
        }
        log.info("loadBizDataRecordList newCols result: {}", newCols.toString());
        return newColumns;
    }

    private void addBizItemColumns(String number, String name, String dataType, List<IListColumn> columns) {
        // Numeric items get a decimal column that shows zeros. Every other type, including date,
        // amount, text and unknown types, gets a plain column keyed by the lowercase item number.
        if (SWCShowType.NUM.getCode().equals(dataType)) {
            DecimalListColumn decimalCol = new DecimalListColumn();
            decimalCol.setCaption(new LocaleString(name));
            decimalCol.setKey(number.toLowerCase());
            decimalCol.setListFieldKey(number.toLowerCase());
            decimalCol.setZeroShow(true);
            columns.add(decimalCol);
        } else {
            ListColumn column = new ListColumn();
            column.setCaption(new LocaleString(name));
            column.setKey(number.toLowerCase());
            column.setListFieldKey(number.toLowerCase());
            columns.add(column);
        }
    }

    private Map<Long, String> getCacheDataTypeMap() {
        // Only a non-empty map is reused. An empty lookup returns a new empty map each time, so
        // the next call queries again.
        if (cacheDataTypeMap != null && cacheDataTypeMap.size() > 0) {
            return cacheDataTypeMap;
        }
        BizDataHorizonRecordHelper bizDataHorizonRecordHelper = new BizDataHorizonRecordHelper();
        // 先获取数据类型
        DynamicObject[] dataTypeArray = bizDataHorizonRecordHelper.getDataType();
        if (dataTypeArray == null || dataTypeArray.length == 0) {
            return new HashMap<>(16);
        }
        Map<Long, String> dataTypeMap = new HashMap<>(16);
        for (DynamicObject dataTypeObj : dataTypeArray) {
            long dataTypeId = dataTypeObj.getLong("id");
            String dataType = dataTypeObj.getString("storagetype");
            dataTypeMap.put(dataTypeId, dataType);
        }
        cacheDataTypeMap = dataTypeMap;
        return cacheDataTypeMap;
    }

    private void pageCloseEvent() {
        IFormView parentView = this.getView().getParentView();
        // With no parent page nothing is closed. Otherwise both pages close and the pending
        // actions are sent to the parent view.
        if (parentView != null) {
            this.getView().close();
            parentView.close();
            this.getView().sendFormAction(parentView);
        }
    }
    private boolean parentViewIsRollBack(){ //父页面是否为回算列表
        boolean isRollBack = false;
        ISWCAppCache appCache = SWCAppCache.get("bizdatagroupcacheid");
        // The opening page marks roll-back mode by writing "1" under this page's id in the shared
        // application cache. Any other value, or none, means normal mode.
        String rollBackPage = appCache.get(getView().getPageId() + "_rollbackpage", String.class);
        if("1".equals(rollBackPage)){
            isRollBack = true;
        }
        return isRollBack;
    }
    private Map<String, String> getUsageStatus() {
        // Reads the usage status map passed to this page. It is null when the opener supplied
        // none.
        return (Map<String, String>) this.getView().getFormShowParameter()
                .getCustomParam("usageStatus");
    }

    private List<Long> getBizDataRecordIds() {
        List<Long> bizDataRecordIds = null;
        IFormView parentView = this.getView().getParentView();
        // Reads the JSON array of record ids from the parent's "condition" parameter. For example
        // "[101,102]" gives [101, 102], and an empty string gives null.
        Map<String, Object> customParam = (Map<String, Object>) parentView.getFormShowParameter().getCustomParam("condition");
        String bizDataRecordIdStr = (String)customParam.get("bizDataRecordIds");
        if (!SWCStringUtils.isEmpty(bizDataRecordIdStr)) {
            bizDataRecordIds = JSON.parseArray(bizDataRecordIdStr, Long.class);
        }
        return bizDataRecordIds;
    }

    private void cacheColumnFilter(SetFilterEvent event){
        // Adds the payroll-group filter to the merged filter list. For the "hstc" app opened from
        // the SSC menu with "true", it also adds a filter on the current user as creator. It then
        // stores every non-null filter as a serialized string in the page cache under
        // "columnFilterList". Each call overwrites that entry, and nothing is written when the
        // list is empty.
        List<QFilter> filterList= event.getMergeQFilters();
        QFilter payRollGrpFilter = getPayRollGrpFilter();
        if (payRollGrpFilter != null){
            filterList.add(payRollGrpFilter);
        }
        if ("hstc".equals(getView().getFormShowParameter().getCustomParam("appid"))){
            String sourceSSCMenu = (String) this.getView().getFormShowParameter().getCustomParam("sourceSSCMenu");
            if (HRStringUtils.equals(Boolean.toString(Boolean.TRUE), sourceSSCMenu)){
                filterList.add(new QFilter("creator", "=",  RequestContext.get().getCurrUserId()));
            }
        }
        //filter格式化存储
        if(filterList != null  && filterList.size() > 0){
            List<String> columnFilterList = new ArrayList<>(filterList.size());
            SWCPageCache pageCache = new SWCPageCache(getView());
            for(QFilter qFilter : filterList){
                if(qFilter == null){
                    continue;
                }
                columnFilterList.add(qFilter.toSerializedString());
            }
            pageCache.put("columnFilterList", columnFilterList);
        }
    }

    private QFilter getPayRollGrpFilter(){
        // 添加薪资组过滤条件
        QFilter payRollGrpFilter = null;
        // Asks the permission service for the payroll groups the user may use for this entity and
        // permission item.
        Set<Long> payRollGrpIds = SWCPermissionServiceHelper.getPayrollGrpSetByPermItem(
                getCheckRightAppId("0NXW1VOPH+QV"),
                "hpdi_bizdatarecord", "47150e89000000ac");
        log.info("*****************BizDataRecordBasePlugin.getPayrollGrpSetByPermItem payRollGrpIds is :{}",payRollGrpIds);
        // A null result adds no restriction. Otherwise the filter keeps rows whose payroll group is
        // in the returned set, and an empty set gives an in-filter with no values.
        if(null != payRollGrpIds){
            payRollGrpFilter = new QFilter("payrollgrp.id","in",payRollGrpIds);
        }
        return payRollGrpFilter;
    }

}

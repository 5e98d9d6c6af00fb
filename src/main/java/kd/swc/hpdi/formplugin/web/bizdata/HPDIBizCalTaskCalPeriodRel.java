/*
 * Shows the rows of a business data entity in a list with two computed text columns: the
 * post-calculation type of each row's payroll task and the names of the salary items linked to it.
 * getEntityType clones the entity's metadata and adds the two properties. It also records the
 * entity id, which the data provider later uses to query the same entity. A custom BillList that
 * reports the cloned type replaces the list control. For each page it loads, the data provider
 * fills the two columns by querying hsas_calpayrolltask, hsas_calperson and hsas_caltable. The
 * usual OK and cancel buttons are replaced by a single button that closes the view.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.form.container.Container;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.list.BillList;
import kd.bos.list.IListColumn;
import kd.bos.list.ListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.ButtonAp;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

public class HPDIBizCalTaskCalPeriodRel extends SWCDataBaseList {

    private static final Log logger = LogFactory.getLog(HPDIBizCalTaskCalPeriodRel.class);
    /**
     * Key of the list control in the form layout that is swapped for the custom BillList.
     */
    private static final String KEY_BILL_LIST_AP = "billlistap";
    /**
     * Built once on first request and reused, so repeated control lookups return the same
     * instance.
     */
    private HPDICalBizDataRelEntityTypeBillList billList;
    /**
     * Form id of the listed entity. It is set only inside getEntityType, so the data provider
     * depends on getEntityType having run before it.
     */
    private String entityId;

    @Override
    public void afterBindData(EventObject eventObject) {
        // The form's own confirm and cancel buttons are hidden; the button added below is the only
        // way out.
        getView().setVisible(Boolean.FALSE, new String[] { "btnok", "btcancel" });
        // A button is described in metadata and placed in panel flexpanelap2.
        // updateControlMetadata then sends the panel layout to the client, while the server-side
        // control is supplied by onGetControl.
        ButtonAp buttonAp = new ButtonAp();
        buttonAp.setParentId("flexpanelap2");
        buttonAp.setKey("btiknow");
        buttonAp.setName(
                new LocaleString(ResManager.loadKDString("我知道了", "BizCalTaskCalPeriodRel_1", "swc-hsas-formplugin")));
        FlexPanelAp flexPanelAp = new FlexPanelAp();
        flexPanelAp.setId("flexpanelap2");
        flexPanelAp.setKey("flexpanelap2");
        flexPanelAp.getItems().add(buttonAp);
        flexPanelAp.setAlignContent("center");
        getView().updateControlMetadata(flexPanelAp.getKey(), flexPanelAp.createControl());
    }

    @Override
    public void onGetControl(OnGetControlArgs args) {
        super.onGetControl(args);
        // The button added at bind time exists only as metadata, so it needs a Button instance
        // with this plugin as its click listener. Without it, click would never see "btiknow".
        if ("btiknow".equals(args.getKey())) {
            // 创建按钮控件，并设置相应控件的一些属性
            Button button = new Button();
            button.setKey(args.getKey());
            button.setView(this.getView());
            // 给按钮注册点击监听
            button.addClickListener(this);
            args.setControl(button);
        }
        String key = args.getKey();
        Control customControl = null;
        // Returning the custom list here makes the view use a BillList that reports the cloned
        // entity type with the extra columns.
        if (KEY_BILL_LIST_AP.equals(key)) {
            customControl = createBillList(key);
        }
        if (customControl != null) {
            args.setControl(customControl);
        }
    }

    private BillList createBillList(String key) {
        if (billList != null) {
            return billList;
        }
        // The cast assumes the plugin runs in a list view; entity and bill form ids both come from
        // that view's bill form.
        ListView listView = (ListView) this.getView();
        // 配置明细的信息
        this.billList = new HPDICalBizDataRelEntityTypeBillList(this.getEntityType());
        this.billList.setKey(key);
        this.billList.setEntityId(listView.getBillFormId());
        this.billList.setBillFormId(listView.getBillFormId());
        this.billList.setView(listView);
        Container rootControl = (Container) getView().getRootControl();
        // The view's control tree is also updated so that later lookups by key reach the same
        // custom list.
        replaceBillList(rootControl.getItems(), billList);
        return billList;
    }

    /**
     * Walks the control tree depth first. At the level where a key matches it replaces that entry
     * and stops, but recursion into nested containers at earlier positions has already run.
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

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // Only the button added in afterBindData closes the view; other clicks are left to the
        // parent class.
        if (key.equals("btiknow")) {
            this.getView().close();
        }
    }

    @Override
    public void getEntityType(GetEntityTypeEventArgs eventArgs) {
        super.getEntityType(eventArgs);
        eventArgs.setNewEntityType(getEntityType());
    }

    /**
     * Returns the bill form's metadata with two extra text properties. The shared cached type is
     * cloned first so that the added properties do not leak into every other use of that entity.
     */
    private MainEntityType getEntityType() {
        ListShowParameter parameter = (ListShowParameter) getView().getFormShowParameter();
        String entityKey = parameter.getBillFormId();
        this.entityId = entityKey;
        MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityKey);
        MainEntityType mainEntityType = null;
        try {
            mainEntityType = (MainEntityType) mainType.clone();
        } catch (CloneNotSupportedException e1) {
            logger.error("getNewEntityType: ", e1);
            // A clone failure is logged and raised as a business exception, so the list does not
            // open.
            throw new KDBizException(e1, new ErrorCode("", e1.getMessage()));
        }
        if (mainEntityType == null) {
            return mainType;
        }
        addBillColumnProp(mainEntityType);
        return mainEntityType;
    }

    /**
     * Adds text fields aftercaltype (max 120 chars) and salaryitem (max 200 chars). The same names
     * are used for the column keys and the values written in getData, and all three must match.
     */
    private void addBillColumnProp(DynamicObjectType mainEntityType) {
        TextProp property = new TextProp();
        property.setName("aftercaltype");
        property.setDisplayName(
                new LocaleString(ResManager.loadKDString("核算后处理类型", "BizCalTaskCalPeriodRel_0", "swc-hsas-formplugin")));
        property.setMaxLenth(120);
        mainEntityType.addProperty(property);
        TextProp itemProperty = new TextProp();
        itemProperty.setName("salaryitem");
        itemProperty.setDisplayName(new LocaleString(ResManager.loadKDString("薪酬项目", "BizCalTaskCalPeriodRel_2", "swc-hsas-formplugin")));
        itemProperty.setMaxLenth(200);
        mainEntityType.addProperty(itemProperty);
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        List<IListColumn> columns = args.getListColumns();
        ListColumn typeColumn = new ListColumn();
        typeColumn.setCaption(
                new LocaleString(ResManager.loadKDString("核算后处理类型", "BizCalTaskCalPeriodRel_0", "swc-hsas-formplugin")));
        typeColumn.setKey("aftercaltype");
        typeColumn.setListFieldKey("aftercaltype");
        // setSeq only sets the sequence value; the column's position is fixed by where it is
        // inserted in newColumns below.
        typeColumn.setSeq(6);
        typeColumn.setColumnFilter(Boolean.TRUE);

        ListColumn slItemColumn = new ListColumn();
        slItemColumn.setCaption(new LocaleString(ResManager.loadKDString("薪酬项目", "BizCalTaskCalPeriodRel_2", "swc-hsas-formplugin")));
        slItemColumn.setKey("salaryitem");
        slItemColumn.setListFieldKey("salaryitem");
        slItemColumn.setSeq(7);
        slItemColumn.setVisible(1);

        List<IListColumn> newColumns = new ArrayList<>(10);
        // The pageType custom parameter decides whether the second original column is kept.
        String pageType = (String) this.getView().getFormShowParameter().getCustomParam("pageType");

        // At least five incoming columns are required, and any beyond index 4 are dropped. With
        // columns c0..c4, "bizDataRecord" gives c0, c1, c2, c3, type, c4, salary item; any other
        // page type gives c0, c2, c3, type, c4, salary item.
        if (SWCStringUtils.equals("bizDataRecord", pageType)) {
            newColumns.add(columns.get(0));
            newColumns.add(columns.get(1));
            newColumns.add(columns.get(2));
            newColumns.add(columns.get(3));
            newColumns.add(typeColumn);
            newColumns.add(columns.get(4));
            newColumns.add(slItemColumn);
            args.setListColumns(newColumns);
            return;
        }
        newColumns.add(columns.get(0));
        newColumns.add(columns.get(2));
        newColumns.add(columns.get(3));
        newColumns.add(typeColumn);
        newColumns.add(columns.get(4));
        newColumns.add(slItemColumn);
        args.setListColumns(newColumns);

    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new ListDataProvider() {
            @Override
            public DynamicObjectCollection getData(int start, int limit) {
                // Values are filled only for the requested page, so each scroll or page change
                // runs the extra queries for just those rows.
                DynamicObjectCollection rows = super.getData(start, limit);
                if (rows.size() == 0) {
                    return rows;
                }
                // The rows come back typed without the computed fields, so the properties are
                // added to that type before set is called on them below.
                HPDIBizCalTaskCalPeriodRel.this.addBillColumnProp(rows.getDynamicObjectType());

                List<Long> idList = new ArrayList<>(rows.size());
                Set<Long> calTaskIdSet = new HashSet<>(16);
                for (DynamicObject obj : rows) {
                    idList.add(obj.getLong("id"));
                    calTaskIdSet.add(obj.getLong("caltask.id"));
                }
                // Task ids are gathered into a set so each payroll task is looked up once, even
                // when many rows share it.
                Map<Long, String> afterCalMap = getAfterCalType(calTaskIdSet);

                SWCDataServiceHelper helper = new SWCDataServiceHelper(HPDIBizCalTaskCalPeriodRel.this.entityId);
                String field = "id,calpersonid,bizitem.id,actualcomsume";
                QFilter filter = new QFilter("id", "in", idList);
                // The entity is queried again, restricted to the page's ids, for the fields the
                // salary item lookup needs.
                DynamicObjectCollection relList = helper.queryOriginalCollection(field, new QFilter[]{filter});

                Map<Long, String> itemRelMap = getBsItemRelSlItemMap(relList);

                String itemName = null;
                for (DynamicObject obj : rows) {
                    // Rows whose task was not found get a null type. The salary item column is set
                    // only when a name was found, leaving it blank otherwise.
                    obj.set("aftercaltype", afterCalMap.get(obj.getLong("caltask.id")));
                    itemName = itemRelMap.get(obj.getLong("id"));
                    if (itemName != null) {
                        obj.set("salaryitem", itemName);
                    }
                }
                return rows;
            }

            // Maps each business data id to the names of the salary items tied to its biz item in
            // its calc person's result table. The chain runs from the row's calc person to
            // calresultid in hsas_calperson, then to hsas_caltable entries whose bsitem is one of
            // the rows' biz items.
            private Map<Long, String> getBsItemRelSlItemMap(DynamicObjectCollection relList) {
                // actualcomsume为1才需要关联查询
                Set<Long> bizItemIdSet = new HashSet<>(16);
                List<Long> calPersonIdList = new ArrayList<>(10);
                // key:业务数据id value:calpersonid@bizitemid
                Map<Long, String> relMap = new HashMap<>(16);
                for (DynamicObject obj : relList) {
                    // Rows whose actualcomsume is not "1" are skipped, so their salary item column
                    // stays empty.
                    if (!"1".equals(obj.getString("actualcomsume"))) {
                        continue;
                    }
                    bizItemIdSet.add(obj.getLong("bizitem.id"));
                    calPersonIdList.add(obj.getLong("calpersonid"));
                    // Each row is keyed by calc person and biz item; for example, row 10 with calc
                    // person 5 and biz item 7 stores "5@7".
                    relMap.put(obj.getLong("id"), obj.getLong("calpersonid") + "@" + obj.getLong("bizitem.id"));
                }
                SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calperson");
                QFilter filter = new QFilter("id", "in", calPersonIdList);
                DynamicObjectCollection calPersonList = helper.queryOriginalCollection("id,calresultid", new QFilter[]{filter});
                Set<Long> calTableIdSet = calPersonList.stream().map(obj -> obj.getLong("calresultid")).collect(Collectors.toSet());

                helper.setEntityName("hsas_caltable");
                filter = new QFilter("id", "in", calTableIdSet);
                // This combined filter can return table entries pairing a person with another
                // row's biz item. The exact person and item match is made by the grouping key
                // below.
                filter.and("hsas_calslbsrelentry.bsitem.id", "in", bizItemIdSet);
                String fields = "id,calpersonid,hsas_calslbsrelentry.bsitem.id,hsas_calslbsrelentry.slitem.name";

                DynamicObjectCollection calTableList = helper.queryOriginalCollection(fields, new QFilter[]{filter});
                if (calTableList.size() == 0) {
                    return new HashMap<>(0);
                }

                // The grouping key is built the same way as the relMap values, so "5@7" collects
                // every table entry for calc person 5 and biz item 7.
                Map<String, List<DynamicObject>> groupMap = calTableList.stream().collect(
                        Collectors.groupingBy(obj -> obj.getLong("calpersonid") + "@" + obj.getLong("hsas_calslbsrelentry.bsitem.id")));

                Map<Long, String> itemRelMap = new HashMap<>(16);
                List<DynamicObject> tempList = null;
                Set<String> itemNameSet = null;
                for (Map.Entry<Long, String> entry : relMap.entrySet()) {
                    tempList = groupMap.get(entry.getValue());
                    if (tempList == null || tempList.size() == 0) {
                        continue;
                    }
                    // A set removes repeated names, so salary items A, A and B give "A、B"; since
                    // it is a HashSet, the order of the names is not fixed.
                    itemNameSet = tempList.stream().map(obj -> obj.getString("hsas_calslbsrelentry.slitem.name")).collect(
                            Collectors.toSet());

                    itemRelMap.put(entry.getKey(), String.join("、", itemNameSet));
                }
                return itemRelMap;

            }

            // Returns an empty map without querying when no row has a task. Otherwise it maps each
            // task id to a localized label chosen from its payroll scene's aftercaltype.
            private Map<Long, String> getAfterCalType(Set<Long> calTaskIdSet) {
                if (calTaskIdSet.size() == 0) {
                    return new HashMap<>(0);
                }
                SWCDataServiceHelper helper = new SWCDataServiceHelper("hsas_calpayrolltask");
                QFilter filter = new QFilter("id", "in", calTaskIdSet);
                String fields = "id,payrollscenev.aftercaltype";
                DynamicObjectCollection dataList = helper.queryOriginalCollection(fields, new QFilter[]{filter});

                String salaryMsg = ResManager.loadKDString("薪资发放", "BizCalTaskCalPeriodRel_3",
                        "swc-hsas-formplugin");
                String noSalaryMsg = ResManager.loadKDString("非薪资发放", "BizCalTaskCalPeriodRel_4",
                        "swc-hsas-formplugin");

                Map<Long, String> afterCalMap = new HashMap<>(dataList.size());
                for (DynamicObject obj : dataList) {
                    // Only the value "1" selects the first label. Any other value, including
                    // empty, selects the second one.
                    if ("1".equals(obj.getString("payrollscenev.aftercaltype"))) {
                        afterCalMap.put(obj.getLong("id"), salaryMsg);
                    } else {
                        afterCalMap.put(obj.getLong("id"), noSalaryMsg);
                    }
                }
                return afterCalMap;
            }
        });
    }

}

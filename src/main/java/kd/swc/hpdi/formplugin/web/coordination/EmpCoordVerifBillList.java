/*
 * List plugin for change verification bills, shared by several bill forms that are told apart by
 * the list's bill form id. setView and registerListener store the employee property names and a
 * serialized status filter in the page cache. Column creation freezes the employee number and name
 * columns and builds the default sort order, and setFilter appends id desc as a tiebreaker. On the
 * batchedit and batchsave operations the bill form id is mapped to a batch-edit form number or a
 * parameter key, which is left in the page cache and the show parameter before the operation
 * proceeds.
 */
package kd.swc.hpdi.formplugin.web.coordination;

import java.util.EventObject;
import java.util.List;
import java.util.StringJoiner;

import kd.bos.entity.filter.SortType;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.web.SWCDataBaseList;

/**
 * 变动核对单列表
 */
public final class EmpCoordVerifBillList extends SWCDataBaseList {

    private static final Log LOG = LogFactory.getLog(EmpCoordVerifBillList.class);

    // 批量保存
    private static final String HPDI_EMP_COORD_BATCH_SAVE = "hpdi_empcoordbatchsave";

    // 核对单与批量修改页面

    private static final String HPDI_EMPCOORDVERIFBILL1 = "hpdi_empcoordverifbill1";
    private static final String HPDI_EMPCOORDVERIFBILL2 = "hpdi_empcoordverifbill2";
    private static final String HPDI_EMPCOORDVERIFBILL3 = "hpdi_empcoordverifbill3";
    private static final String HPDI_EMPCOORDVERIFBILL4 = "hpdi_empcoordverifbill4";
    private static final String HPDI_EMPCOORDVERIFBILL9 = "hpdi_empcoordverifbill9";

    /**
     * Batch-edit forms, matched by numeric suffix to the bill forms above in beforeDoOperation:
     * verifbill2 maps to batchedit2, and so on.
     */
    private static final String HPDI_EMPCOORDBATCHEDIT1 = "hpdi_empcoordbatchedit1";
    private static final String HPDI_EMPCOORDBATCHEDIT2 = "hpdi_empcoordbatchedit2";
    private static final String HPDI_EMPCOORDBATCHEDIT3 = "hpdi_empcoordbatchedit3";
    private static final String HPDI_EMPCOORDBATCHEDIT4 = "hpdi_empcoordbatchedit4";
    private static final String HPDI_EMPCOORDBATCHEDIT9 = "hpdi_empcoordbatchedit9";

    // 列表默认排序
    private StringJoiner orderBySj = null;

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        ListView view = (ListView) this.getView();
        String billFormId = view.getBillFormId();
        // For hpdi_empcoordverifbill2 nothing is written here, so the fileQFilter put in setView
        // is kept for that form.
        if (HRStringUtils.equals(HPDI_EMPCOORDVERIFBILL2, billFormId)) {
            return;
        }
        // For the other forms the cached fileQFilter becomes status = C, replacing the status != E
        // filter stored under the same key in setView.
        QFilter fileQFilter = new QFilter("status", "=", "C");
        // 保存到pageCache中
        this.getPageCache().put("fileQFilter", fileQFilter.toSerializedString());
    }

    @Override
    public void setView(IFormView formView) {
        super.setView(formView);
        // Caches employee under filePersonProp, salemployeev under billPersonProp and a default
        // fileQFilter of status != E, the filter serialized because the page cache stores strings.
        this.getPageCache().put("filePersonProp", "employee");
        this.getPageCache().put("billPersonProp", "salemployeev");
        this.getPageCache().put("fileQFilter", new QFilter("status", "!=", "E").toSerializedString());
    }

    @Override
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
        ListShowParameter listShowParameter = (ListShowParameter) this.getView().getFormShowParameter();
        // Lookup lists keep their columns as configured, and orderBySj is not rebuilt for them.
        if (listShowParameter.isLookUp()) {
            return;
        }

        List<IListColumn> columns = args.getListColumns();
        // 设置员工编号、姓名列固定样式
        StringJoiner tmpOrderBySj = new StringJoiner(",");
        for (IListColumn iListColumn : columns) {
            String listFieldKey = iListColumn.getListFieldKey();
            if ("salemployeev.empnumber".equals(listFieldKey) || "salemployeev.name".equals(listFieldKey)) {
                iListColumn.setFixed(true);
            }
            // 获取默认显示的排序列
            if (iListColumn.isColumnOrder() && HRStringUtils.isNotEmpty(iListColumn.getOrder()) &&
                    (iListColumn.getSortType() == SortType.ASC || iListColumn.getSortType() == SortType.DESC)) {
                tmpOrderBySj.add(listFieldKey + " " + iListColumn.getOrder());
            }
        }
        // id desc always ends the joiner, so the example above yields "billno asc,id desc", and
        // with no sorted column just "id desc".
        tmpOrderBySj.add("id desc");
        orderBySj = tmpOrderBySj;
    }

    @Override
    public void setFilter(SetFilterEvent event) {
        super.setFilter(event);
        LOG.info("EmpCoordVerifBillList setFilter： {}", event.getOrderBy());
        // An empty order-by takes the default sort orderBySj once the columns are built; a value like
        // "billno asc" becomes "billno asc, id desc", so rows with equal keys keep a stable order.
        if (SWCStringUtils.isNotEmpty(event.getOrderBy())) {
            event.setOrderBy(event.getOrderBy() + ", id desc");
        } else if (orderBySj != null) {
            event.setOrderBy(orderBySj.toString());
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if (HRStringUtils.equals("batchedit", operateKey)) {
            ListView view = (ListView) this.getView();
            String billFormId = view.getBillFormId();
            // Stays empty for an unknown bill form, in which case no batch-edit page number is
            // cached.
            String pageNumber = "";

            switch (billFormId) {
                case HPDI_EMPCOORDVERIFBILL1:
                    pageNumber = HPDI_EMPCOORDBATCHEDIT1;
                    break;
                case HPDI_EMPCOORDVERIFBILL2:
                    pageNumber = HPDI_EMPCOORDBATCHEDIT2;
                    break;
                case HPDI_EMPCOORDVERIFBILL3:
                    pageNumber = HPDI_EMPCOORDBATCHEDIT3;
                    break;
                case HPDI_EMPCOORDVERIFBILL4:
                    pageNumber = HPDI_EMPCOORDBATCHEDIT4;
                    break;
                case HPDI_EMPCOORDVERIFBILL9:
                    pageNumber = HPDI_EMPCOORDBATCHEDIT9;
                    break;
                default:
                    break;
            }
            if (HRStringUtils.isNotEmpty(pageNumber)) {
                // 缓存页面格式 批量修改
                this.getView().getPageCache().put("batchEditPageNum", pageNumber);
            }
        }
        if (HRStringUtils.equals("batchsave", operateKey)) {
            ListView view = (ListView) this.getView();
            String billFormId = view.getBillFormId();
            // Forms 1, 2, 3 and 9 get a single key; form 4 gets the comma-separated pair r41,r42.
            String paramKey = "";

            switch (billFormId) {
                case HPDI_EMPCOORDVERIFBILL1:
                    paramKey = "r11";
                    break;
                case HPDI_EMPCOORDVERIFBILL2:
                    paramKey = "r21";
                    break;
                case HPDI_EMPCOORDVERIFBILL3:
                    paramKey = "r31";
                    break;
                case HPDI_EMPCOORDVERIFBILL4:
                    paramKey = "r41,r42";
                    break;
                case HPDI_EMPCOORDVERIFBILL9:
                    paramKey = "r91";
                    break;
                default:
                    break;
            }

            // Only known forms get both the batch-save form number in the cache and paramKey as a
            // custom parameter of the list's show parameter; an unknown form changes neither.
            if (HRStringUtils.isNotEmpty(paramKey)) {
                // 缓存页面格式 批量保存
                this.getView().getPageCache().put("batchSavePageNum", HPDI_EMP_COORD_BATCH_SAVE);
                this.getView().getFormShowParameter().setCustomParam("paramKey", paramKey);
            }
        }
    }

}

/*
 * Static helpers of the business-data bill's entry grid: its page cache, layout, object rule and row
 * states.
 */
package kd.swc.hpdi.business.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.BasedataEdit;
import kd.bos.mvc.cache.PageCache;

/**
 * @desc 业务数据提报单分录帮助类
 */
public final class BizDataBillEntryHelper {

    private static final String BILL_FORM = "hpdi_bizdatabill";

    private BizDataBillEntryHelper() {
    }

    /**
     * 提报单页面缓存：提报单自身的；分录弹窗取父页面或 bizDataBillPageId 指向的提报单页面；否则取本页面的
     */
    public static IPageCache getBizDataBillPageCache(IFormView view) {
        if (BILL_FORM.equals(view.getFormShowParameter().getFormId())) {
            return view.getPageCache();
        }
        IFormView parent = view.getParentView();
        if (parent != null && BILL_FORM.equals(parent.getFormShowParameter().getFormId())) {
            return parent.getPageCache();
        }
        Object billPageId = view.getFormShowParameter().getCustomParam("bizDataBillPageId");
        return billPageId == null ? view.getPageCache() : new PageCache(String.valueOf(billPageId));
    }

    /**
     * 业务数据模板的对象规则，模板未设置时取默认规则
     */
    public static DynamicObject getBizDataObjRuleByItemGroup(DynamicObject bizItemGroup) {
        long ruleId = bizItemGroup.getLong("bizdataobjrule.id");
        if (ruleId != 0L) {
            return HPDIDataServiceHelper.HSBS_BIZDATAOBJRULE_HELPER.queryOne(ruleId);
        }
        return BizDataHelper.queryDefaultBizDataObjRule();
    }

    /**
     * 规则字段的分录列标识：adminorg.number 转为 adminorg_number
     */
    public static String getNewKey(String key) {
        return key.replace('.', '_');
    }

    /**
     * 模板为横表（每个业务项目一列，modeltype=2）
     */
    public static boolean isHorizontalTable(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity();
        Object groupId = bill != null && bill.getDynamicObject("bizitemgroup") != null
                ? bill.getDynamicObject("bizitemgroup").getPkValue()
                : view.getFormShowParameter().getCustomParam("bizItemGroupId");
        if (groupId == null) {
            return false;
        }
        DynamicObject group = HPDIDataServiceHelper.HSBS_BIZITEMGROUP_HELPER.queryOriginalOne("modeltype", groupId);
        return group != null && "2".equals(group.getString("modeltype"));
    }

    /**
     * 分录基础资料列不允许快速新增
     */
    public static void setFieldsNotQuickAddNew(IFormView view) {
        EntryGrid grid = view.getControl("entryentity");
        for (Control column : grid.getItems()) {
            if (column instanceof BasedataEdit) {
                ((BasedataEdit) column).setQuickAddNew(false);
            }
        }
    }

    /**
     * 分录数值列右对齐
     */
    public static void setFieldsTextAlign(IFormView view) {
        EntryGrid grid = view.getControl("entryentity");
        for (Control column : grid.getItems()) {
            IDataEntityProperty p = entryProperty(view, column.getKey());
            if (p instanceof DecimalProp || p instanceof IntegerProp) {
                grid.setColumnProperty(column.getKey(), "textAlign", "right");
            }
        }
    }

    private static IDataEntityProperty entryProperty(IFormView view, String key) {
        EntryProp entry = (EntryProp) view.getModel().getDataEntityType().getProperty("entryentity");
        return entry.getDynamicCollectionItemPropertyType().getProperty(key);
    }

    /**
     * 当前页中提报成功（bizdatastatus=1）的行锁定
     */
    public static void setEntryFieldEnable(IFormView view) {
        EntryGrid grid = view.getControl("entryentity");
        DynamicObjectCollection rows = view.getModel().getEntryEntity("entryentity");
        String[] keys = grid.getItems().stream().map(Control::getKey).toArray(String[]::new);
        for (int i = 0; i < rows.size(); i++) {
            if ("1".equals(rows.get(i).getString("bizdatastatus"))) {
                view.setEnable(Boolean.FALSE, i, keys);
            }
        }
    }

    /**
     * 当前页首行的行号，未分页时为 0
     */
    public static int getCurrentPageStartRowIndex(IFormView view) {
        String pageIndex = view.getPageCache().get("pageindex");
        String pageRows = view.getPageCache().get("pagerows");
        if (pageIndex == null || pageRows == null) {
            return 0;
        }
        return (Integer.parseInt(pageIndex) - 1) * Integer.parseInt(pageRows);
    }

    /**
     * 系统参数：分录权限按行政组织版本（adminorgvid）控制
     */
    public static boolean checkEntryPermByAdminorgvid() {
        kd.bos.entity.param.CustomParam param = new kd.bos.entity.param.CustomParam();
        param.getSearchKeySet().add("SWC_HPDI_ENTRYPERM_BYADMINORGVID");
        return "true".equalsIgnoreCase(kd.bos.servicehelper.parameter.SystemParamServiceHelper
                .loadCustomParameterFromCache(param).get("SWC_HPDI_ENTRYPERM_BYADMINORGVID"));
    }
}

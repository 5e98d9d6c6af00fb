/*
 * Helpers of the entry of a business-data bill: its layout (vertical, or one column per item in a
 * horizontal table), the state of its fields, its currency, its stored rows and the cache of rows
 * changed on the page.
 */
package kd.swc.hpdi.business.helper;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.bos.mvc.cache.PageCache;

/**
 * @desc 提报单分录帮助类
 */
public final class BizDataBillEntryHelper {

    /**
     * Key of the bill's entry and also of the template's item entry; both are read as entryentity.
     */
    private static final String ENTRY = "entryentity";
    /**
     * The amount data type id; it decides whether a row may carry a currency.
     */
    private static final long DATATYPE_AMOUNT = 1020L;

    private BizDataBillEntryHelper() {
    }

    /**
     * 业务数据模板为横表（每个业务项目一列）；数据未加载时不是
     */
    public static boolean isHorizontalTable(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity();
        DynamicObject group = bill == null ? null : bill.getDynamicObject("bizitemgroup");
        // A bill with no template, or with no data entity yet, counts as vertical.
        return group != null && "2".equals(group.getString("modeltype"));
    }

    /**
     * 横表业务项目列：列标识（业务项目编码小写） -> 业务项目
     */
    public static Map<String, DynamicObject> getHorizontalBizItemMap(DynamicObject bizItemGroup) {
        Map<String, DynamicObject> map = new LinkedHashMap<>(16);
        if (bizItemGroup == null) {
            return map;
        }
        for (DynamicObject row : bizItemGroup.getDynamicObjectCollection(ENTRY)) {
            DynamicObject bizItem = row.getDynamicObject("bizitem");
            if (bizItem != null) {
                // Lowercasing with Locale.ROOT keeps the column key independent of the user's
                // locale. Two item numbers that differ only in case share one key, and the later
                // item wins. Rows without an item are skipped.
                map.put(bizItem.getString("number").toLowerCase(Locale.ROOT), bizItem);
            }
        }
        return map;
    }

    /**
     * 横表隐藏业务项目、值列；更新失效日期的提报单显示更新失效日期列
     */
    public static void setEntityFieldVisible(IFormView view) {
        // Both visibilities are set on every call, so calling again after the template or bill
        // type changes flips the columns back.
        view.setVisible(!isHorizontalTable(view), "bizitem", "value");
        view.setVisible("2".equals(view.getModel().getDataEntity().getString("billtype")), "updateexpirydate");
    }

    /**
     * 已选业务项目的行可录入值和日期，金额类项目且非系统带出币别时可选币别
     */
    public static void setEntryFieldEnable(IFormView view) {
        boolean horizontal = isHorizontalTable(view);
        // When the template fills in the currency itself, the currency cell stays locked on every
        // row.
        boolean sysFill = "2".equals(view.getModel().getDataEntity().getString("bizitemgroup.currencyfilltype"));
        DynamicObjectCollection rows = view.getModel().getEntryEntity(ENTRY);
        // Row indexes passed to setEnable are offset by the first row of the current page. For
        // example, page 3 with 50 rows per page adds 100.
        int start = getCurrentPageStartRowIndex(view);
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject bizItem = horizontal ? null : rows.get(i).getDynamicObject("bizitem");
            boolean hasItem = horizontal || bizItem != null;
            view.setEnable(hasItem, start + i, "value", "effectivedate", "expirydate", "remark");
            // In a horizontal bill every row can pick a currency; in a vertical one, only rows
            // whose item is an amount. bizItem is non-null here, because hasItem is false
            // otherwise and && stops before reaching it.
            view.setEnable(hasItem && !sysFill && (horizontal || bizItem.getLong("datatype.id") == DATATYPE_AMOUNT),
                    start + i, "currency");
        }
    }

    /**
     * 金额类业务项目按模板系统带出币别，其他类型清空币别
     */
    public static void setEntryCurrency(IFormView view, Long dataTypeId, int rowIndex) {
        DynamicObject bill = view.getModel().getDataEntity();
        // dataTypeId is a boxed Long, so the null check must come first; == then compares the
        // unboxed values.
        if (dataTypeId != null && dataTypeId == DATATYPE_AMOUNT) {
            if ("2".equals(bill.getString("bizitemgroup.currencyfilltype"))) {
                // For an amount item without system fill, the row's currency is left as it is.
                view.getModel().setValue("currency", bill.getDynamicObject("bizitemgroup.sysfillcurrency"), rowIndex);
            }
        } else if (view.getModel().getValue("currency", rowIndex) != null) {
            view.getModel().setValue("currency", null, rowIndex);
        }
    }

    /**
     * 更新失效日期的提报单（单据类型 2）必录更新失效日期
     */
    public static void setMustInputForUpdateExpiryDate(IFormView view) {
        FieldEdit edit = view.getControl("updateexpirydate");
        if (edit != null) {
            edit.setMustInput("2".equals(view.getModel().getDataEntity().getString("billtype")));
        }
    }

    /**
     * 分录必录：竖表的业务项目、值，及生效日期
     */
    public static void setEntryFieldMustInput(IFormView view) {
        boolean horizontal = isHorizontalTable(view);
        for (String key : new String[] {"bizitem", "value", "effectivedate"}) {
            FieldEdit edit = view.getControl(key);
            if (edit != null) {
                // In a horizontal bill only effectivedate stays mandatory; bizitem and value are
                // not required there.
                edit.setMustInput(!horizontal || "effectivedate".equals(key));
            }
        }
    }

    /**
     * 分录基础资料字段不允许快速新增
     */
    public static void setFieldsNotQuickAddNew(IFormView view) {
        for (String key : new String[] {"bizitem", "currency"}) {
            if (view.getControl(key) != null) {
                view.updateControlMetadata(key, Collections.singletonMap("qkadd", false));
            }
        }
    }

    /**
     * 值列（横表为各业务项目列）右对齐
     */
    public static void setFieldsTextAlign(IFormView view) {
        // A horizontal bill aligns every item column in template order; a vertical bill aligns
        // only its single value column.
        Set<String> keys = isHorizontalTable(view) ? getHorizontalBizItemMap(
                view.getModel().getDataEntity().getDynamicObject("bizitemgroup")).keySet()
                : Collections.singleton("value");
        for (String key : keys) {
            view.updateControlMetadata(key, Collections.singletonMap("textAlign", "right"));
        }
    }

    /**
     * 已保存的提报单显示提交错误列
     */
    public static void showEntryCol(IFormView view) {
        // An id of 0 means the bill was never saved, so the error columns stay hidden on a new
        // bill.
        boolean stored = view.getModel().getDataEntity().getLong("id") != 0L;
        view.setVisible(stored, "errormsg", "submiterror");
    }

    /**
     * 审批节点显示审批状态、审批说明列
     */
    public static void setEntryFieldDisplay(IFormView view, boolean isApproveNode) {
        view.setVisible(isApproveNode, "dataapprovestatus", "approvedesc");
    }

    /**
     * 币别过滤：系统带出币别时仅该币别，否则可用的币别
     */
    public static QFilter getCurrencyFilter(IFormView view, BeforeF7SelectEvent evt) {
        DynamicObject bill = view.getModel().getDataEntity();
        // With system fill, only the template's own currency can be picked.
        if ("2".equals(bill.getString("bizitemgroup.currencyfilltype"))) {
            return new QFilter("id", "=", bill.getLong("bizitemgroup.sysfillcurrency.id"));
        }
        // Otherwise any currency whose enable is "1" can be picked.
        return new QFilter("enable", "=", "1");
    }

    /**
     * 分页时当前页第一行的行号，未分页为 0
     */
    public static int getCurrentPageStartRowIndex(IFormView view) {
        IPageCache pageCache = view.getPageCache();
        String pageIndex = pageCache.get("pageindex");
        String pageRows = pageCache.get("pagerows");
        // Without both cache entries the entry counts as unpaged. For example, pageindex 3 and
        // pagerows 50 give (3-1)*50 = 100. A non-numeric entry throws NumberFormatException.
        if (pageIndex == null || pageRows == null) {
            return 0;
        }
        return (Integer.parseInt(pageIndex) - 1) * Integer.parseInt(pageRows);
    }

    /**
     * 清空提报单已添加的业务数据：删除已保存的分录，清空页面分录及数量
     */
    public static void deleteEntryData(IFormView view) {
        DynamicObject bill = view.getModel().getDataEntity();
        long billId = bill.getLong("id");
        // Stored rows exist only for a saved bill; for a new bill only the page is cleared.
        if (billId != 0L) {
            // Deletes the entry rows by bill id first. It then also clears the stored bill's entry
            // and zeroes its counts, so the saved header agrees with the empty entry.
            HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.deleteByFilter(
                    new QFilter[] {new QFilter("bizdatabillid", "=", billId)});
            DynamicObject stored = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.queryOne(billId);
            if (stored != null) {
                stored.getDynamicObjectCollection(ENTRY).clear();
                stored.set("personcount", 0);
                stored.set("bizdatacount", 0);
                HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.updateOne(stored);
            }
            // The changed-row cache of this bill is dropped too, so no stale edits outlive the
            // deleted rows.
            removeEntryDataCache(true, billId, null);
        }
        view.getModel().deleteEntryData(ENTRY);
        view.getModel().setValue("personcount", 0);
        view.getModel().setValue("bizdatacount", 0);
        // The clearing itself is not counted as an unsaved change, since the stored bill now
        // matches the empty page.
        view.getModel().setDataChanged(false);
        view.updateView(ENTRY);
    }

    /**
     * 清除提报单页面改动分录的缓存
     */
    public static <T> void removeEntryDataCache(boolean changedRows, Long billId, T unused) {
        if (changedRows && billId != null) {
            // The cache key is built from the bill id, so only this bill's changed-row cache is
            // cleared. Nothing happens when changedRows is false or billId is null.
            SWCAppCache.get(String.format(Locale.ROOT, "hpdi_bizdatabill_entry_changed_%s", billId)).clear();
        }
    }

    /**
     * 选择人员任职：可多选，按提报范围限定行政组织，并受行政组织权限控制
     */
    public static ListShowParameter constructEmpPosOrgRelF7(Long submitRangeOrgId, String appId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setBillFormId("hsbs_empposorgrel");
        parameter.setLookUp(true);
        parameter.setMultiSelect(true);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // Without a submit range, the list is not limited to one organization.
        if (submitRangeOrgId != null) {
            parameter.getListFilterParameter().getQFilters().add(new QFilter("adminorg.id", "=", submitRangeOrgId));
        }
        // When the permission call returns null, no permission filter is added. With both filters,
        // only organizations that are in the range and also permitted remain.
        Set<Long> permOrgs = SWCPermissionServiceHelper.getAdminOrgSetByPermItem(appId, "hpdi_bizdatabillent",
                "47150e89000000ac", "adminorg");
        if (permOrgs != null) {
            parameter.getListFilterParameter().getQFilters().add(new QFilter("adminorg.id", "in", permOrgs));
        }
        return parameter;
    }

    private static final String BILL_FORM = "hpdi_bizdatabill";

    /**
     * 提报单页面缓存：提报单自身的；分录弹窗取父页面或 bizDataBillPageId 指向的提报单页面；否则取本页面的
     */
    public static IPageCache getBizDataBillPageCache(IFormView view) {
        // Checked in order: the bill page itself, then its parent, then a page id passed in; the
        // first that applies wins.
        if (BILL_FORM.equals(view.getFormShowParameter().getFormId())) {
            return view.getPageCache();
        }
        IFormView parent = view.getParentView();
        if (parent != null && BILL_FORM.equals(parent.getFormShowParameter().getFormId())) {
            return parent.getPageCache();
        }
        Object billPageId = view.getFormShowParameter().getCustomParam("bizDataBillPageId");
        // A PageCache built from bizDataBillPageId reads the bill page's cache from another page.
        // Without that id the page falls back to its own cache.
        return billPageId == null ? view.getPageCache() : new PageCache(String.valueOf(billPageId));
    }

    /**
     * 业务数据模板的对象规则，模板未设置时取默认规则
     */
    public static DynamicObject getBizDataObjRuleByItemGroup(DynamicObject bizItemGroup) {
        long ruleId = bizItemGroup.getLong("bizdataobjrule.id");
        // An id of 0 means the template has no rule, so the default rule is used.
        if (ruleId != 0L) {
            return HPDIDataServiceHelper.HSBS_BIZDATAOBJRULE_HELPER.queryOne(ruleId);
        }
        return BizDataHelper.queryDefaultBizDataObjRule();
    }

    /**
     * 规则字段的分录列标识：adminorg.number 转为 adminorg_number
     */
    public static String getNewKey(String key) {
        // Every dot is replaced, so a.b.c gives a_b_c.
        return key.replace('.', '_');
    }

    /**
     * 系统参数：分录权限按行政组织版本（adminorgvid）控制
     */
    public static boolean checkEntryPermByAdminorgvid() {
        kd.bos.entity.param.CustomParam param = new kd.bos.entity.param.CustomParam();
        param.getSearchKeySet().add("SWC_HPDI_ENTRYPERM_BYADMINORGVID");
        // equalsIgnoreCase on a missing entry is false, so the check stays off unless the
        // parameter is set to true in any letter case.
        return "true".equalsIgnoreCase(kd.bos.servicehelper.parameter.SystemParamServiceHelper
                .loadCustomParameterFromCache(param).get("SWC_HPDI_ENTRYPERM_BYADMINORGVID"));
    }
}

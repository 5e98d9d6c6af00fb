/*
 * Builds an Excel import template for one entry grid of a bill and can pre-fill it with existing
 * rows, reporting progress through the "hpdi" app cache under a key built from the bill page id.
 * The constructor gathers the bill view's IDataPort plugins and asks them for the ImportConfig.
 * downloadTemplateAll records the starting progress, opens a modal progress page and hands a
 * BizDataBillEntryImpTplDownLoadTask holding this helper to the export thread pool.
 * downloadTemplate runs the export itself. It asks the plugins for columns, drops excluded ones
 * and splits base-data columns into code and name columns. In Complete mode it feeds ids to the
 * plugins in batches through batchDataIds, writes the returned rows, adds dropdown constraints and
 * flushes the file. Plugins get this helper in every event, so batchDataIds, headKeyRow and
 * constraintMap are read through the getters while the export runs.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.FormViewPluginProxy;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.util.OrgServiceUtil;
import kd.hr.hbp.common.util.concurrent.NullableConcurrentHashSet;
import kd.sdk.swc.hpdi.common.events.BizDataBillEntryImportEventArgs;
import kd.sdk.swc.hpdi.formplugin.extpoint.bizdatabill.IBizDataBillEntryImportExtPlugin;
import kd.swc.hpdi.business.helper.BizDataBillEntryHelper;
import kd.swc.hpdi.business.helper.BizDataBillEntryImportExtPlugin;
import kd.swc.hpdi.business.util.HPDIServiceUtils;
import kd.swc.hsbp.business.employee.EmployeeHelper;
import kd.swc.hsbp.business.export.ListExporter;
import kd.swc.hsbp.business.export.ListTemplateExporter;
import kd.swc.hsbp.business.export.SWCExportEntryHelper;
import kd.swc.hsbp.business.export.entity.ImportConfig;
import kd.swc.hsbp.business.report.AdminOrgHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCPermissionServiceHelper;
import kd.swc.hsbp.business.threadpool.SWCThreadPoolFactory;
import kd.swc.hsbp.common.cache.ISWCAppCache;
import kd.swc.hsbp.common.cache.SWCAppCache;
import kd.swc.hsbp.common.entity.EntryColumnContainer;
import kd.swc.hsbp.common.entity.EntryColumnWrapper;
import kd.swc.hsbp.common.util.ReflectUtils;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;
import kd.swc.hsbp.formplugin.imports.IDataPort;
import kd.swc.hsbp.formplugin.imports.event.BeforeWriteTemplateEvent;
import kd.swc.hsbp.formplugin.imports.event.DownLoadTemplateEvent;
import kd.swc.hsbp.formplugin.imports.event.LoadCustomEntryMetasEvent;
import kd.swc.hsbp.formplugin.imports.event.OnGetImportConfigEvent;

import org.apache.commons.collections.CollectionUtils;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * 记录变更单据导入模版下载工具类
 */
public class BizDataBillEntryImpTplDownLoadHelper {
    private static final Log log = LogFactory.getLog(BizDataBillEntryImpTplDownLoadHelper.class);
    /**
     * Resource project for strings shared with the common entry-import plugin, used for the
     * plugin-binding message and the yes/no cell texts.
     */
    private static final String SWC_HSBP_FORMPLUGIN = "swc-hsbp-formplugin";

    /** 导入模版下载记录缓存key，参数为任务id，内容为配置DTO */
    static final String KEY_TASK_PROGRESS = "ImpTplDownload_Task_{0}";
    /** 头部固定高度 */
    private static final Integer FIXHEADHEIGHT = 3;
    /** Excel导入最大行限制，不包含表头 */
    private static final int IMPORT_MAX_ROWS = 500_000;

    /** 记录变更单据 */
    private IFormView bizDataBillView;
    /** 记录变更单据下载导入模版开始页面 */
    private IFormView importStartView;
    /** 分录属性标识 */
    private String entryKey;
    /** 数据接口类型数组 */
    private List<IDataPort> dataPortService;
    /** 导入模板信息模型 */
    private ImportConfig importConfig;
    /**
     * Holds the current batch of ids, reassigned in startExport before each beforeWriteTemplate
     * event so plugins can read it through getBatchDataIds.
     */
    private List<Long> batchDataIds = new ArrayList<>(10);
    private Set<String> personNumbers = new NullableConcurrentHashSet();
    /**
     * "1" makes the full export collect employment-record ids; any other value collects the bill's
     * own entry row ids. It is also passed to the progress page.
     */
    private String dataType;
    /** 模版第三行，记录column标识 */
    private SXSSFRow headKeyRow;
    /**
     * Maps a column key to the values offered in that column's dropdown. It is filled in
     * afterListTemplateExporter and passed to the exporter just before flush. Insertion order is
     * kept.
     */
    private Map<String, String[]> constraintMap = new LinkedHashMap<>(16);

    /**
     * Blocks construction without the views and entry key the helper depends on.
     */
    private BizDataBillEntryImpTplDownLoadHelper() {

    }

    /**
     * The order of assignments matters. invokeGetImportConfig loops over dataPortService, and its
     * head-height step reads bizDataBillView and entryKey, so those fields must already be set
     * when it runs.
     */
    public BizDataBillEntryImpTplDownLoadHelper(IFormView bizDataBillView, String entryKey,
        IFormView importStartView, String dataType) {
        this.bizDataBillView = bizDataBillView;
        this.importStartView = importStartView;
        this.entryKey = entryKey;
        this.dataType = dataType;
        this.dataPortService = getDataPortService();
        this.importConfig = this.invokeGetImportConfig();
    }

    /**
     * Progress is written to the cache before the progress page opens, so the page finds an entry
     * at once. The caller's RequestContext is captured on this thread and passed into the task
     * that runs on the pool thread.
     */
    public void downloadTemplateAll() {
        this.setImpTplDownloadBegin();
        this.openImpTplDownloadPage();

        BizDataBillEntryImpTplDownLoadTask downLoadTask =
            new BizDataBillEntryImpTplDownLoadTask(RequestContext.get(), this);
        SWCThreadPoolFactory.getCommonExportThreadpool().submit(downLoadTask);
    }

    /**
     * The bill page id is passed as taskId, and the progress page uses it to find the same cache
     * key that the export writes. The page opens over the import start view when one exists,
     * otherwise over the bill view.
     */
    public void openImpTplDownloadPage() {
        FormShowParameter importShowParameter = new FormShowParameter();
        importShowParameter.setFormId("hpdi_bizbillimptpldownloading");
        importShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        importShowParameter.setCustomParam("taskId", bizDataBillView.getPageId());
        importShowParameter.setCustomParam("dataType", dataType);
        if (null != importStartView) {
            importStartView.showForm(importShowParameter);
        } else {
            bizDataBillView.showForm(importShowParameter);
        }
    }

    /**
     * Keeps the bill view's form plugins that implement IDataPort, in their registration order.
     * When there are none, a message is shown but an empty list is still returned, so every later
     * event loop does nothing.
     */
    private List<IDataPort> getDataPortService() {
        FormViewPluginProxy service = bizDataBillView.getService(FormViewPluginProxy.class);
        List<IDataPort> dataPortPlugins = Lists.newArrayListWithExpectedSize(service.getPlugIns().size());
        for (IFormPlugin plugIn : service.getPlugIns()) {
            if (plugIn instanceof IDataPort) {
                dataPortPlugins.add(((IDataPort)plugIn));
            }
        }
        if (dataPortPlugins.size() <= 0) {
            bizDataBillView.showMessage(
                ResManager.loadKDString("请绑定至少一个导入服务插件。", "DynamicEntryImportStartEdit_7", SWC_HSBP_FORMPLUGIN));
        }
        return dataPortPlugins;
    }

    /**
     * 下载模板前触发
     */
    private void invokeBeforeDownLoadTemplate(SXSSFWorkbook wb) {
        // The workbook is passed so plugins can change it after the data rows are written and
        // before constraints are added and the file is flushed.
        DownLoadTemplateEvent event = new DownLoadTemplateEvent(this, wb);
        for (IDataPort plugin : dataPortService) {
            plugin.beforeDownLoadTemplate(event);
        }
    }

    /**
     * 下载模板后触发
     */
    private void invokeAfterDownLoadTemplate() {
        DownLoadTemplateEvent event = new DownLoadTemplateEvent(this);
        for (IDataPort plugin : dataPortService) {
            plugin.afterDownLoadTemplate(event);
        }
    }

    /**
     * 获取导入模版配置模型
     *
     * @return ImportConfig 导入配置模版模型
     */
    private ImportConfig invokeGetImportConfig() {
        // All plugins share one event. Each may change or replace the config, and whatever is left
        // in the event after the last plugin is used.
        OnGetImportConfigEvent event = new OnGetImportConfigEvent(this);
        ImportConfig config = new ImportConfig();

        event.setImportConfig(config);
        for (IDataPort dataPort : dataPortService) {
            dataPort.onGetImportConfig(event);
        }
        ImportConfig importConfig = event.getImportConfig();
        setEntryHeadHeight(importConfig);
        return importConfig;
    }

    /**
     * A head height above zero set by a plugin is kept. Otherwise it is computed from the entry's
     * column layout; for example, a plugin leaving it at 0 gets the height derived from the grid's
     * nested column headers.
     */
    private void setEntryHeadHeight(ImportConfig importConfig) {
        if (importConfig.getHeadHeight() > 0) {
            return;
        }
        // 读取分录列信息计算表头高度
        EntryColumnWrapper wrapper = SWCExportEntryHelper.readEntryColumnInfo(bizDataBillView, entryKey);
        int height = SWCExportEntryHelper.calcSheetHeadHeight(wrapper.getContainers());
        importConfig.setHeadHeight(height);
    }

    /**
     * The after-download event fires only once startExport returns normally, so it is skipped if
     * the export throws.
     */
    public void downloadTemplate() {
        startExport(bizDataBillView);
        invokeAfterDownLoadTemplate();
    }

    /**
     * 根据模板及查询结果导出EXCEL档
     */
    @SuppressWarnings("unchecked")
    private void startExport(IFormView entryView) {
        FormShowParameter showParameter = bizDataBillView.getFormShowParameter();
        // The template columns come entirely from the plugins through the custom-metas event.
        EntryColumnWrapper wrapper = invokeLoadCustomDataSource();

        // 处理导出字段排除字段集合
        Set<String> ignoreSet =
            SWCExportEntryHelper.getIgnoreColumnByFeatures(entryView.getModel().getEntryEntity(entryKey).getDynamicObjectType().getProperties(),
                true);
        addIgnoreSet(ignoreSet);
        addNotFillInFields(ignoreSet);
        // Fill type "2" removes both currency columns, the code column and the "_name" column
        // added by the base-data split.
        String currencyFillType = (String)showParameter.getCustomParam("currencyFillType");
        if ("2".equals(currencyFillType)) {
            ignoreSet.add("currency");
            ignoreSet.add("currency_name");
        }
        List<EntryColumnContainer> containersOrg = wrapper.getContainers();
        // 组装导出列并移除无需导出的字段
        List<EntryColumnContainer> containers = new ArrayList<>(10);
        // The split happens before ignored columns are removed, so "_name" keys placed in
        // ignoreSet by addNotFillInFields can remove the added name columns.
        addEntryColumnContainer(containersOrg, containers);

        SWCExportEntryHelper.removeIgnoreColumn(containers, ignoreSet);

        // 分录字段标题国际化
        Map<String, KeyValue> captions = SWCExportEntryHelper.getEntryFieldCaptions(containers);

        int index = 0;// 导出行索引

        // 导出前调整分录属性
        EntityType entityType =
            (EntityType)entryView.getModel().getDataEntityType().getAllEntities().get(this.entryKey);
        // Runs before the exporter is built so that the exporter sees the changed mustInput flag.
        beforeListTemplateExporter(entityType);

        // 输出导入模版
        ListTemplateExporter exporter = new ListTemplateExporter(containers, entityType, importConfig);
        // Row index 2 is the third template row, which the field comment says holds the column
        // keys. Plugins can read it through getHeadKeyRow.
        headKeyRow = exporter.getWb().getSheetAt(0).getRow(2);
        {
            // Data starts below the column header rows plus three fixed rows. For example, a
            // header height of 1 puts the first data row at index 4.
            index = SWCExportEntryHelper.calcSheetHeadHeight(containers) + FIXHEADHEIGHT;
        }

        // 全量数据
        if (importConfig.getImportType() == ImportConfig.ImportType.Complete) {
            // 将数据输出到模板
            List<Long> allDataIds = getAllDataIds(entryView);

            BizDataBillEntryImpConfig confCache = new BizDataBillEntryImpConfig(null);
            // Estimates the total as ids scaled up by 100/90 in integer arithmetic. For example,
            // 900 ids give 1 + 90000/90 = 1001, so processing every id reports 900 of 1001 (about
            // 90%) before the 95% and 100% steps.
            confCache.setTotalRows(1 + allDataIds.size() * 100 / 90);
            confCache.setResolveRows(confCache.getTotalRows());
            confCache.setStartTime(new Date());
            ISWCAppCache appCache = SWCAppCache.get("hpdi");
            String taskId = bizDataBillView.getPageId();
            // Splits the ids into batches of at most 999. For example, 2500 ids become batches of
            // 999, 999 and 502.
            List<List<Long>> batchDataIdsSplit = Lists.partition(allDataIds, 999);
            int dealSize = 0;
            boolean isBreak = false;
            for (List<Long> batchDataIds : batchDataIdsSplit) {
                // Plugins read this batch through getBatchDataIds during invokeBeforeWriteTemplate
                // and return the matching rows.
                this.batchDataIds = batchDataIds;
                dealSize += batchDataIds.size();
                DynamicObjectCollection rows = invokeBeforeWriteTemplate();
                if (rows != null && rows.size() >= 1) {
                    // rowCount accumulates across batches in importConfig. If this batch would
                    // pass 500,000 rows, only the rows still allowed are kept. For example, with
                    // 499,500 rows already written and 999 returned, the first 500 are kept and
                    // the loop stops after this batch.
                    if (importConfig.getRowCount() + rows.size() > IMPORT_MAX_ROWS) {
                        isBreak = true;
                        DynamicObjectCollection rows2 = new DynamicObjectCollection();
                        for (int i = 0; i < IMPORT_MAX_ROWS - importConfig.getRowCount(); i++) {
                            rows2.add(rows.get(i));
                        }
                        rows = rows2;
                        confCache.setMessage(ResManager.loadKDString("导入模板下载完成（最多下载前50万人员）。",
                            "BizDataBillEntryImpTplDownloadingPlugin_4", "swc-hpdi-formplugin", new Object[0]));
                    }
                    importConfig.setRowCount(importConfig.getRowCount() + rows.size());
                    index = exportEntryTemplate(entryView, rows, exporter, captions, index, entryKey);
                }

                // Progress counts the ids handed to plugins, not the rows written. It is published
                // after every batch, including batches that return no rows.
                confCache.setDealRows(dealSize);
                confCache.setResolveRows(importConfig.getRowCount());
                confCache.setWaitDealRows(confCache.getTotalRows() - confCache.getDealRows());
                appCache.put(MessageFormat.format(KEY_TASK_PROGRESS, taskId),
                    SerializationUtils.serializeToBase64(confCache));
                // The loop stops only after the capped batch's progress is saved, so the final
                // counts and the limit message reach the page.
                if (isBreak) {
                    break;
                }
            }
        }

        // Runs for every import type, so the dropdown constraints are added to blank templates
        // too.
        afterListTemplateExporter(entryView);

        setImpTplDownloadPercent(95, null);

        invokeBeforeDownLoadTemplate(exporter.getWb());
        exporter.addConstraintInfo(constraintMap);

        // flush returns the file URL. It is stored in the cache at 100% so the progress page can
        // offer the file for download.
        String url = exporter.flush(entryView.getModel().getDataEntityType(), importConfig.getTemplateFileName());

        // 下载完成
        setImpTplDownloadPercent(100, url);
    }

    /**
     * Throws when the bill has no mulbizitem value. Otherwise it fills constraintMap with
     * business-item names (only for groups whose model type is "1"), plus enabled, status "C"
     * currency and frequency codes and names, up to 100000 records each.
     */
    private void afterListTemplateExporter(IFormView entryView) {
        MulBasedataDynamicObjectCollection billBizItemColl =
            (MulBasedataDynamicObjectCollection)entryView.getModel().getDataEntity().get("mulbizitem");
        if (billBizItemColl == null) {
            throw new KDBizException(
                ResManager.loadKDString("当前业务数据模板无可用的业务项目，请重新选择模板并创建提报单。", "BizDataBillEdit_31", "swc-hpdi-formplugin"));
        }
        List<Long> billBizItemIds = billBizItemColl.stream()
            .map(item -> item.getLong("fbasedataid.id"))
            .collect(Collectors.toList());

        // 业务项目Excel数据校验下拉项
        Long bizitemgroupId = entryView.getModel().getDataEntity().getLong("bizitemgroup.id");
        String showType = entryView.getModel().getDataEntity().getString("bizitemgroup.modeltype");
        // 按业务项目分组显示
        if ("1".equals(showType)) {
            // 只取分组中已审核、已启用且在单据业务项目内的业务项目
            List<Long> bizItemGrpIdList = new ArrayList<>(1);
            bizItemGrpIdList.add(bizitemgroupId);
            DynamicObject[] itemGroupList = HPDIServiceUtils.getBizItemGroupById(bizItemGrpIdList);
            if (itemGroupList != null && itemGroupList.length >= 1) {
                List<Long> bizItemIds = new ArrayList<>(10);
                for (DynamicObject item : itemGroupList[0].getDynamicObjectCollection("entryentity")) {
                    // An item qualifies only if its status is "C", it is enabled ("1"), and it is
                    // among the bill's own business items.
                    if ("C".equals(item.getString("bizitem.status")) && "1".equals(item.getString("bizitem.enable"))
                        && billBizItemIds.contains(item.getLong("bizitem.id"))) {
                        bizItemIds.add(item.getLong("bizitem.id"));
                    }
                }

                String checkRightAppId = SWCPermissionServiceHelper.getCheckRightAppId(entryView, "0NXW1VOPH+QV");
                Set<String> itemNames = getBizItemNamesHasPerm(bizItemIds, checkRightAppId);
                // The names come from a HashSet, so duplicates collapse and the dropdown order is
                // not fixed. They go on the name column, the one the template keeps.
                constraintMap.put("bizitem_name", itemNames.toArray(new String[] {}));
            }
        }
        SWCDataServiceHelper currencyHelper = new SWCDataServiceHelper("bd_currency");
        // The same query result feeds two parallel lists, so the code column and the name column
        // each get their own dropdown.
        DynamicObject[] currencyArr = currencyHelper.query("number,name",
            new QFilter[] {new QFilter("enable", "=", ((Object)"1")),
                new QFilter("status", "=", ((Object)"C"))},
            "number,name", 100000);
        List<String> currencyNumbers = Arrays.stream(currencyArr)
            .map(currency -> currency.getString("number"))
            .collect(Collectors.toList());
        List<String> currencyNames = Arrays.stream(currencyArr)
            .map(currency -> currency.getString("name"))
            .collect(Collectors.toList());
        constraintMap.put("currency", currencyNumbers.toArray(new String[] {}));
        constraintMap.put("currency_name", currencyNames.toArray(new String[] {}));

        SWCDataServiceHelper calfrequencyHelper = new SWCDataServiceHelper("hsbs_calfrequency");
        DynamicObject[] calfrequencyArr = calfrequencyHelper.query("number,name", new QFilter[] {
            new QFilter("enable", "=", ((Object)"1")), new QFilter("status", "=", ((Object)"C"))},
            "number,name", 100000);
        // Frequencies are handled the same way as currencies, with one dropdown for codes and one
        // for names.
        List<String> calfrequencyNumbers = Arrays.stream(calfrequencyArr)
            .map(frequency -> frequency.getString("number"))
            .collect(Collectors.toList());
        List<String> calfrequencyNames = Arrays.stream(calfrequencyArr)
            .map(frequency -> frequency.getString("name"))
            .collect(Collectors.toList());
        constraintMap.put("calfrequency", calfrequencyNumbers.toArray(new String[] {}));
        constraintMap.put("calfrequency_name", calfrequencyNames.toArray(new String[] {}));

    }

    // 按单据类型排除无需导出的字段
    private void addIgnoreSet(Set<String> ignoreSet) {
        // 根据提报单类型排除列
        String billType = (String)bizDataBillView.getFormShowParameter().getCustomParam("billType");
        // A missing bill type is treated as "1".
        billType = SWCStringUtils.isEmpty(billType) ? "1" : billType;
        // 补录单排除
        if ("1".equals(billType)) {
            ignoreSet.add("dataapprovestatus");
            ignoreSet.add("approvedesc");
            ignoreSet.add("bizdatastatus");
            ignoreSet.add("errormsg");
            ignoreSet.add("submiterror");
            ignoreSet.add("bizdatacode");
            ignoreSet.add("bizitem");

            // The expiry date column is kept only for cycle bills.
            boolean isCycle = (Boolean)bizDataBillView.getFormShowParameter().getCustomParam("isCycle");
            // 非周期时排除失效日期
            if (!isCycle) {
                ignoreSet.add("expirydate");
            }

        } else if ("2".equals(billType)) {
            // 更新失效日期单排除
            ignoreSet.add("value");
            ignoreSet.add("currency");
            ignoreSet.add("calfrequency");
            ignoreSet.add("effectivedate");
            ignoreSet.add("expirydate");
            ignoreSet.add("remark");
            ignoreSet.add("dataapprovestatus");
            ignoreSet.add("approvedesc");
            ignoreSet.add("bizdatastatus");
            ignoreSet.add("errormsg");
            ignoreSet.add("submiterror");
            ignoreSet.add("bizdatacode");
            ignoreSet.add("bizitem");

        }
        // These two columns are excluded for every bill type, including types other than "1" and
        // "2".
        ignoreSet.add("sumcol");
        ignoreSet.add("enttranssalarystatus");
    }

    private List<Long> getAllDataIds(IFormView entryView) {
        // dataType "1" exports employment records found by query. Any other value exports the rows
        // already on the bill's entry grid.
        if ("1".equals(getDataType())) {
            return queryEmpposorgrel(entryView);
        } else {
            return getAllBizDataEntIds(entryView);
        }
    }

    /**
     * 获取记录变更单据的所有分录ID
     * 
     * @return 记录变更单据分录id集合
     */
    private List<Long> getAllBizDataEntIds(IFormView entryView) {
        return BizDataBillEntryGridHelper.getRowIdCore(entryView);
    }

    /**
     * 查询任职经历符合范围要求的id
     * 
     * @return 任职经历ID集合
     */
    private List<Long> queryEmpposorgrel(IFormView entryView) {
        // This path reads the import start view's model, so it needs importStartView to be set.
        QFilter commFilter = getCommFilter(entryView);
        DynamicObject importStartDy = getImportStartView().getModel().getDataEntity();
        String dataType = importStartDy.getString("datatype");
        if ("mainempdata".equals(dataType)) {
            // Start-view data type "mainempdata" keeps only primary employment records.
            commFilter.and("isprimary", "=", "1");
        }

        // 调取插件实现方法获取筛选条件
        BizDataBillEntryImportEventArgs args = new BizDataBillEntryImportEventArgs();
        args.setBizDataBill(getBizDataBillView().getModel().getDataEntity());
        HRPluginProxy<IBizDataBillEntryImportExtPlugin> hrPluginProxy =
            HRPlugInProxyFactory.create(new BizDataBillEntryImportExtPlugin(), IBizDataBillEntryImportExtPlugin.class,
                "kd.sdk.swc.hpdi.formplugin.extpoint.bizdatabill.IBizDataBillEntryImportExtPlugin", null);
        // The base filter goes into the extension-point args. Whatever filter the args hold after
        // the call is the one used for the query.
        args.setEmpFilter(commFilter);
        hrPluginProxy.callReplaceIfPresent(plugin -> {
            plugin.beforeGetEmpForAddFilter(args);
            return null;
        });
        commFilter = args.getEmpFilter();

        String selectFields = "id";
        SWCDataServiceHelper serviceHelper = new SWCDataServiceHelper("hsbs_empposorgrel");
        QFilter[] qfilters = new QFilter[] {commFilter};
        // Ids come back grouped by employee number with the primary record first, then the latest
        // end and start dates, so the batches and rows follow that order.
        String orderBy = "employee.empnumber, isprimary desc, enddate desc, startdate desc, number desc";
        DynamicObject[] dys = serviceHelper.query(selectFields, qfilters, orderBy);
        return Arrays.stream(dys).map(dy -> dy.getLong("id")).collect(Collectors.toList());
    }

    /**
     * Combines the filters with AND: employee number present, valid employment record,
     * administrative-org scope, the data rule (non-super users only), and overlap with the bill's
     * calculation period. A filter that comes back null is left out.
     */
    private QFilter getCommFilter(IFormView entryView) {
        DynamicObject billDy = getBizDataBillView().getModel().getDataEntity();
        String checkRightAppId =
            SWCPermissionServiceHelper.getCheckRightAppId(entryView, "0NXW1VOPH+QV");
        // 获取管理权数据权限-》行政组织过滤器
        QFilter adminOrgPremFilter = getAdminOrgPremFilter(entryView, checkRightAppId);
        boolean isSuperUser = SWCPermissionServiceHelper.isSuperUser();
        QFilter empposFilter = SWCPermissionServiceHelper.getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
            checkRightAppId, "hpdi_bizdatabillent", "empposorgrel",
            "47150e89000000ac");
        QFilter qjEndFilter = getQJEndFilter(billDy);
        QFilter qjStartFilter = getQJStartFilter(billDy);
        QFilter commFilter = QFilter.isNotNull("employee.empnumber");
        commFilter.and(EmployeeHelper.getEmpposValidateFilter());
        if (adminOrgPremFilter != null) {
            commFilter.and(adminOrgPremFilter);
        }

        if (!isSuperUser && empposFilter != null) {
            commFilter.and(empposFilter);
        }
        // 期间-结束时间
        if (qjEndFilter != null) {
            commFilter.and(qjEndFilter);
        }
        // 期间-开始时间
        if (qjStartFilter != null) {
            commFilter.and(qjStartFilter);
        }
        return commFilter;

    }

    /**
     * Keeps records that end on or after the day the period starts. No filter is added when the
     * period has no start date.
     */
    private QFilter getQJStartFilter(DynamicObject billDy) {
        QFilter qjStartFilter = null;
        Date qjStartdate = billDy.getDate("calperiod.startdate");
        if (qjStartdate != null) {
            qjStartdate = SWCDateTimeUtils.getDayDate(qjStartdate);
            qjStartFilter = new QFilter("enddate", ">=", qjStartdate);
        }
        return qjStartFilter;
    }

    /**
     * For example, a period ending on the 31st gives startdate < the 1st at 00:00, so records
     * starting at any time on the 31st are kept. With the start filter this selects records that
     * overlap the period.
     */
    private QFilter getQJEndFilter(DynamicObject billDy) {
        QFilter qjEndFilter = null;
        Date qjEnddate = billDy.getDate("calperiod.enddate");
        if (qjEnddate != null) {
            qjEnddate = SWCDateTimeUtils.getDayDate(qjEnddate);
            // 向后增加一天
            qjEnddate = SWCDateTimeUtils.addDay(qjEnddate, 1L);
            // 任职经历的开始日期早于期间结束日期的次日
            qjEndFilter = new QFilter("startdate", "<", qjEnddate);
        }
        return qjEndFilter;
    }

    /**
     * includeHis chooses between the org version field and the org field. Super users, or users
     * for whom no permitted-org set is returned, get the bill-based filter. Everyone else gets the
     * bill's orgs intersected with their permitted orgs, and an empty intersection yields an "in"
     * filter over an empty set.
     */
    private QFilter getAdminOrgPremFilter(IFormView entryView, String checkRightAppId) {
        // 是否按行政组织版本校验权限
        boolean includeHis = BizDataBillEntryHelper.checkEntryPermByAdminorgvid();

        String adminOrgKey = includeHis ? "adminorgvid" : "adminorg";
        if (SWCPermissionServiceHelper.isSuperUser()) {
            return getSuperUserAdminOrgFilter(entryView, includeHis, adminOrgKey);
        } else {
            String permEntity = "hpdi_bizdatabillent";
            String permItemId = "47156aff000000ac";
            Set<Long> adminOrgIds = SWCPermissionServiceHelper.getAdminOrgSetByPermItem(checkRightAppId, permEntity,
                permItemId, "empposorgrel." + adminOrgKey);
            if (null == adminOrgIds) {
                return getSuperUserAdminOrgFilter(entryView, includeHis, adminOrgKey);
            }
            // 获取单据界面填写的组织
            Set<Long> allAdminOrgIds = getAllAdminOrgIds(entryView);
            // 仅保留有权限的行政组织
            allAdminOrgIds.retainAll(adminOrgIds);
            return new QFilter(adminOrgKey, "in", allAdminOrgIds);
        }
    }

    /**
     * 按单据中的行政组织（勾选包含下级时含其下级组织）构建过滤条件
     */
    private QFilter getSuperUserAdminOrgFilter(IFormView entryView, boolean includeHis, String adminOrgKey) {
        // Without "include child", only the bill's own org matches.
        boolean includeChild = importStartView.getModel().getDataEntity().getBoolean("includechild");
        DynamicObject billDy = entryView.getModel().getDataEntity();
        Long adminOrgId = billDy.getLong("adminorg.id");

        // 没有勾选包含下级
        if (!includeChild) {
            return new QFilter(adminOrgKey, "=", adminOrgId);
        }
        // 选择的是根组织时不需要过滤组织
        long rootOrgId = OrgServiceUtil.getAdminRootOrgId();
        // adminOrgId is unboxed for this comparison. Choosing the root org with children included
        // returns null, so getCommFilter adds no org condition.
        if (rootOrgId == adminOrgId) {
            return null;
        }
        // 查所有下级
        List<Map<String, Object>> subOrgList = AdminOrgHelper.getAllSubAdminOrg(adminOrgId);
        if (subOrgList == null || subOrgList.size() == 0) {
            return new QFilter(adminOrgKey, "=", adminOrgId);
        }

        // The chosen org is always included. Sub-org ids may arrive as Integer or Long; Integers
        // are converted, and entries that are null or of any other type are skipped.
        Set<Long> adminOrgIdSet = new HashSet<>(subOrgList.size());
        adminOrgIdSet.add(adminOrgId);
        for (Map<String, Object> subOrgMap : subOrgList) {
            Object orgId = subOrgMap.get("orgId");
            if (orgId == null) {
                continue;
            }
            if (orgId instanceof Integer) {
                adminOrgIdSet.add(Long.valueOf(String.valueOf(orgId)));
            } else if (orgId instanceof Long) {
                adminOrgIdSet.add((Long)orgId);
            }
        }
        return new QFilter(adminOrgKey, "in", adminOrgIdSet);
    }

    /**
     * 单据填写的行政组织+（下级）
     */
    private Set<Long> getAllAdminOrgIds(IFormView entryView) {
        // Unlike getSuperUserAdminOrgFilter, the root org gets no special case here. Its sub-orgs
        // are listed, and the result is then limited by retainAll.
        Set<Long> allAdminOrgIdSet = new HashSet<>(16);
        DynamicObject billDy = entryView.getModel().getDataEntity();
        Long adminOrgId = billDy.getLong("adminorg.id");
        allAdminOrgIdSet.add(adminOrgId);
        boolean includeChild = importStartView.getModel().getDataEntity().getBoolean("includechild");
        if (includeChild) {
            List<Map<String, Object>> subOrgList = AdminOrgHelper.getAllSubAdminOrg(adminOrgId);
            if (subOrgList == null || subOrgList.size() == 0) {
                return allAdminOrgIdSet;
            }
            for (Map<String, Object> subOrgMap : subOrgList) {
                Object orgId = subOrgMap.get("orgId");
                if (orgId == null) {
                    continue;
                }
                if (orgId instanceof Integer) {
                    allAdminOrgIdSet.add(Long.valueOf(String.valueOf(orgId)));
                } else if (orgId instanceof Long) {
                    allAdminOrgIdSet.add((Long)orgId);
                }
            }
        }
        return allAdminOrgIdSet;
    }

    /**
     * 初始化导入模版下载进度
     */
    private String setImpTplDownloadBegin() {
        // The 1,000,000 total is a placeholder. Only Complete mode replaces it with an estimate,
        // so blank templates report progress against this figure.
        BizDataBillEntryImpConfig confCache = new BizDataBillEntryImpConfig(null);
        confCache.setTotalRows(1000000);
        confCache.setResolveRows(0);
        confCache.setWaitDealRows(1000000);
        confCache.setDealRows(0);
        confCache.setFailRows(0);
        confCache.setStartTime(new Date());
        confCache.setDealEnd(false);

        ISWCAppCache appCache = SWCAppCache.get("hpdi");
        String taskId = bizDataBillView.getPageId();
        appCache.put(MessageFormat.format(KEY_TASK_PROGRESS, taskId), SerializationUtils.serializeToBase64(confCache));

        return taskId;
    }

    /**
     * 设定导入模版下载功能更新到指定进度
     */
    private void setImpTplDownloadPercent(int percent, String url) {
        ISWCAppCache appCache = SWCAppCache.get("hpdi");
        String taskId = bizDataBillView.getPageId();
        String cfgJson = appCache.get(MessageFormat.format(KEY_TASK_PROGRESS, taskId), String.class);
        if (null != cfgJson) {
            BizDataBillEntryImpConfig cfg =
                (BizDataBillEntryImpConfig)SerializationUtils.deSerializeFromBase64(cfgJson);
            cfg.setDealRows(cfg.getTotalRows() * percent / 100);
            if (percent >= 100) {
                cfg.setDealEnd(true);
                cfg.setErrorLogFileUrl(url);
                cfg.setEndTime(new Date());
            }
            appCache.put(MessageFormat.format(KEY_TASK_PROGRESS, taskId), SerializationUtils.serializeToBase64(cfg));
        }
    }

    /**
     * 导入模版下载失败：结束进度并记录原因，下载页据此提示
     */
    void setImpTplDownloadFailed(String message) {
        ISWCAppCache appCache = SWCAppCache.get("hpdi");
        String key = MessageFormat.format(KEY_TASK_PROGRESS, bizDataBillView.getPageId());
        BizDataBillEntryImpConfig cfg =
            (BizDataBillEntryImpConfig)SerializationUtils.deSerializeFromBase64(appCache.get(key, String.class));
        cfg.setDealEnd(true);
        cfg.setMessage(message);
        cfg.setEndTime(new Date());
        appCache.put(key, SerializationUtils.serializeToBase64(cfg));
    }

    /**
     * 读取自定义数据源，如无不需要
     * 
     * @return 自定数据源
     */
    private EntryColumnWrapper invokeLoadCustomDataSource() {
        // Each plugin may set the column wrapper, and the wrapper left in the event after the last
        // plugin is returned.
        LoadCustomEntryMetasEvent event = new LoadCustomEntryMetasEvent(this);
        for (IDataPort dataPort : dataPortService) {
            dataPort.loadCustomEntryMetas(event);
        }
        return event.getEntryColumnWrapper();
    }

    /**
     * 获取写入模板的数据
     */
    private DynamicObjectCollection invokeBeforeWriteTemplate() {
        // 获取数据源
        BeforeWriteTemplateEvent event = new BeforeWriteTemplateEvent(this);
        for (IDataPort dataPort : dataPortService) {
            dataPort.beforeWriteTemplate(event);
        }
        return event.getDynamicObjectCollection();
    }

    /**
     * 排除无权填写的字段
     *
     * @param ignoreSet 排除字段集合
     */
    private void addNotFillInFields(Set<String> ignoreSet) {
        // 权限不填写
        String notFillInFieldStr = (String)bizDataBillView.getFormShowParameter().getCustomParam("notFillInFieldSet");
        if (null == notFillInFieldStr) {
            return;
        }
        Set<String> notFillInFields = (Set)SerializationUtils.deSerializeFromBase64(notFillInFieldStr);
        if (CollectionUtils.isNotEmpty(notFillInFields)) {
            ignoreSet.addAll(notFillInFields);

            // 获取分录基础档案字段标识
            Set<String> bdPropKeySet = getEntryBasedataPropKeys();
            // 基础档案字段排除名称项
            for (String notFillInField : notFillInFields) {
                if (!bdPropKeySet.contains(notFillInField)) {
                    continue;
                }
                ignoreSet.add(notFillInField + "_name");
            }
        }
    }

    /**
     * 获取分录基础档案字段标识
     * 
     * @return 分录基础档案字段标识
     */
    private Set<String> getEntryBasedataPropKeys() {
        // Reads the Base64-serialized property map from the show parameter and keeps the keys of
        // entries whose type is "BasedataProp". employee is left out, so it never gets a separate
        // name column.
        String entryEntityPropMapStr = (String)bizDataBillView.getFormShowParameter().getCustomParam("entryEntityPropMap");
        Map<String, Map<String, Object>> entryEntityPropMap =
            (Map)SerializationUtils.deSerializeFromBase64(entryEntityPropMapStr);

        Set<String> excludeBDPropKeySet = new HashSet<>(16);
        excludeBDPropKeySet.add("employee");
        Set<String> bdPropKeySet = new HashSet<>(16);
        for (Map<String, Object> propMap : entryEntityPropMap.values()) {
            String type = String.valueOf(propMap.get("type"));
            if ("BasedataProp".equals(type) && !excludeBDPropKeySet.contains(propMap.get("pkey"))) {
                bdPropKeySet.add(String.valueOf(propMap.get("pkey")));
            }
        }
        return bdPropKeySet;
    }

    /**
     * 获取有权限的业务项目名称
     */
    private Set<String> getBizItemNamesHasPerm(List<Long> bizItemIds, String appId) {
        // Returns the names of the given business items that pass the use-org filter (orgId taken
        // from the show parameter, null when missing) and the data rule, queried in name order.
        Set<String> bizItemNames = new HashSet<>(16);
        // 业务项目字段的基础资料过滤条件
        QFilter filter = new QFilter("id", "in", bizItemIds);
        // 按使用组织过滤
        Object value = getBizDataBillView().getFormShowParameter().getCustomParam("orgId");
        Long orgId = null == value ? null : Long.parseLong(value.toString());
        QFilter useOrgFilter = SWCPermissionServiceHelper.getBaseDataFilter("hsbs_bizitem", orgId);
        QFilter dataRuleFilter = SWCPermissionServiceHelper.getDataRuleForBdProp(RequestContext.get().getCurrUserId(),
            appId, "hpdi_bizdatabillent", "bizitem", "47150e89000000ac");
        log.info("getDataRuleForBdProp.hpdi_bizdatabillent.bizitem..getBizItemNamesHasPerm.{}", dataRuleFilter);
        SWCDataServiceHelper bizItemHelper = new SWCDataServiceHelper("hsbs_bizitem");
        DynamicObject[] bizItemArr =
            bizItemHelper.query("id, name", new QFilter[] {filter, useOrgFilter, dataRuleFilter}, "name");
        for (DynamicObject bizItem : bizItemArr) {
            bizItemNames.add(bizItem.getString("name"));
        }
        return bizItemNames;
    }

    /**
     * 组装导出列，基础资料字段追加名称列
     * 
     * @param containersOrg 所有分录字段
     * @param containers 需要显示的分录字段
     */
    private void addEntryColumnContainer(List<EntryColumnContainer> containersOrg,
        List<EntryColumnContainer> containers) {
        // 获取基础档案类型分录字段key
        Set<String> bdPropKeySet = getEntryBasedataPropKeys();

        // 获取指定国际化语言
        String numberSuffix = ResManager.loadKDString(".编码", "BizDataBillEntryImportStartEdit_1", "swc-hpdi-formplugin");
        String nameSuffix = ResManager.loadKDString(".名称", "BizDataBillEntryImportStartEdit_2", "swc-hpdi-formplugin");

        for (EntryColumnContainer container : containersOrg) {
            String oldName = container.getHeader().getLocaleValue();
            containers.add(container);
            // 新增对齐属性并设置居左
            container.setTextAlign("left");
            // 基础资料字段（assignment除外）拆分为编码列和名称列
            if (!bdPropKeySet.contains(container.getKey()) || "assignment".equals(container.getKey())) {
                continue;
            }
            // 栏位显示加上“.编码”后缀
            container.setHeader(new LocaleString(oldName + numberSuffix));
            // 增加基础资料字段name显示字段
            EntryColumnContainer nameContainer = new EntryColumnContainer();
            nameContainer.setKey(container.getKey() + "_name");
            nameContainer.setHeader(new LocaleString(oldName + nameSuffix));
            if ("bizitem".equals(container.getKey())) {
                nameContainer.setHeader(new LocaleString(oldName));
            }
            nameContainer.setType(container.getType());
            nameContainer.setVisible(container.isVisible());
            // 新增对齐属性并设置居左
            nameContainer.setTextAlign(container.getTextAlign());
            containers.add(nameContainer);
        }

    }

    /**
     * For bill type "2", reflection sets mustInput on the updateexpirydate property of the entity
     * type that the exporter is given.
     */
    private void beforeListTemplateExporter(EntityType entityType) {
        String billType = (String)bizDataBillView.getFormShowParameter().getCustomParam("billType");
        if ("2".equals(billType)) {
            // 更新失效日期设为必录
            ReflectUtils.setFieldValue("mustInput", entityType.getProperty("updateexpirydate"), Boolean.TRUE);
        }
    }

    /**
     * Writes each row's cells in caption-key order and returns the next free Excel row index. The
     * rowdata list is reused and cleared after every line.
     */
    private int exportEntryTemplate(IFormView entryView, DynamicObjectCollection rows, ListExporter exporter,
        Map<String, KeyValue> captions, int excelRowIndex, String entryKey) {
        IDataModel model = entryView.getModel();// 取得数据模型
        EntityType entityType =
            (EntityType)entryView.getModel().getDataEntityType().getAllEntities().get(entryKey);

        List<Object> rowdata = new ArrayList<>(captions.size());
        for (int i = 0; i < rows.size(); i++) {
            // 行数据
            DynamicObject row = rows.get(i);
            Iterator<String> iterator = captions.keySet().iterator();
            // 列数据
            while (iterator.hasNext()) {
                String fieldName = iterator.next();
                // Base-data cells show the "number" field by default. A "_name" key shows "name"
                // from the same property, and employee always shows its name.
                String disProp = "number";
                if (fieldName.endsWith("_name")) {
                    disProp = "name";
                    fieldName = fieldName.replace("_name", "");
                }
                if ("employee".equals(fieldName)) {
                    disProp = "name";
                }
                // 依次取每一列属性数据
                IDataEntityProperty prop = model.getProperty(fieldName);
                Object val = null;
                // Boolean values become localized yes/no text; null or false becomes "no".
                if (prop instanceof BooleanProp) {
                    // Boolean属性字段显示为是/否
                    val = Boolean.TRUE.equals(prop.getValue(row))
                        ? ResManager.loadKDString("是", "DynamicEntryImportStartEdit_4", SWC_HSBP_FORMPLUGIN)
                        : ResManager.loadKDString("否", "DynamicEntryImportStartEdit_5", SWC_HSBP_FORMPLUGIN);
                } else if (prop instanceof MulBasedataProp) {
                    // Multi-value base data is written as display values joined with ";".
                    DynamicObjectCollection value = (DynamicObjectCollection)prop.getValue(row);
                    @SuppressWarnings("rawtypes")
                    BasedataProp refBaseProp = (BasedataProp)((MulBasedataProp)prop).getRefBaseProp();
                    List<String> valStrs = new ArrayList<>(value.size());
                    for (int j = 0; j < value.size(); j++) {
                        DynamicObject baseDataObj = value.get(j).getDynamicObject(refBaseProp);
                        valStrs.add(j, refBaseProp.getDisplayValue(baseDataObj));
                    }
                    val = String.join(";", valStrs);

                } else if (prop instanceof DecimalProp) {
                    val = prop.getValue(row);
                    if (null != val) {
                        // Decimals are formatted with the property's scale through
                        // NumberPrecision; null stays an empty cell.
                        NumberPrecision number =
                            new NumberPrecision(((DecimalProp)prop).getScale(), null, false, new BigDecimal(val
                                .toString()));
                        val = number.toString();
                    }
                } else if (prop instanceof BasedataProp) {
                    DynamicObject dy = (DynamicObject)prop.getValue(row);
                    if (dy != null) {
                        val = dy.get(disProp);
                    }
                } else if (prop instanceof DateProp) {
                    Date value = (Date)prop.getValue(row);
                    if (null != value) {
                        DateFormat dateFormat = ((DateProp)prop).getDateFormat();
                        String mask = ((DateProp)prop).getMask();
                        // A mask, when present, overrides the property's date format. The
                        // property's time zone is applied either way.
                        if (mask != null) {
                            dateFormat = new SimpleDateFormat(mask);
                        }
                        dateFormat.setTimeZone(((DateProp)prop).getTimeZone(null).getTimeZone());
                        val = dateFormat.format(value);
                    }
                } else if (prop instanceof DateTimeProp) {// 如果日期为空则设置val=null
                    Date value = (Date)prop.getValue(row);
                    if (null != value) {
                        DateFormat dateFormat = ((DateTimeProp)prop).getDateFormat();
                        dateFormat.setTimeZone(((DateTimeProp)prop).getTimeZone(null).getTimeZone());
                        val = dateFormat.format(value);
                    }
                } else if (prop instanceof ComboProp) {
                    // A combo value is replaced by the localized name of the item with an equal
                    // value. A value with no match is written raw.
                    val = prop.getValue(row);
                    List<ValueMapItem> valueMapItems =
                        ((ComboProp)entityType.getProperty(fieldName)).getComboItems();
                    for (ValueMapItem item : valueMapItems) {
                        if (item.getValue().equals(val)) {
                            val = item.getName().getLocaleValue();
                            break;
                        }
                    }
                } else {
                    // Keys that have no model property give a null cell.
                    if (prop != null) {
                        val = prop.getValue(row);
                    }
                }
                rowdata.add(val);
            }
            exporter.writeLine(rowdata, excelRowIndex++);
            rowdata.clear();
        }
        return excelRowIndex;

    }

    public IFormView getBizDataBillView() {
        return bizDataBillView;
    }

    public void setBizDataBillView(IFormView bizDataBillView) {
        this.bizDataBillView = bizDataBillView;
    }

    public IFormView getImportStartView() {
        return importStartView;
    }

    public void setImportStartView(IFormView importStartView) {
        this.importStartView = importStartView;
    }

    /**
     * Read by plugins during beforeWriteTemplate to learn which ids the current batch covers.
     */
    public List<Long> getBatchDataIds() {
        return batchDataIds;
    }

    public void setBatchDataIds(List<Long> batchDataIds) {
        this.batchDataIds = batchDataIds;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    /**
     * Third template row holding the column keys; it stays null until startExport creates the
     * exporter.
     */
    public SXSSFRow getHeadKeyRow() {
        return headKeyRow;
    }

    public void setHeadKeyRow(SXSSFRow headKeyRow) {
        this.headKeyRow = headKeyRow;
    }

    public Set<String> getPersonNumbers() {
        return personNumbers;
    }

    public void setPersonNumbers(Set<String> personNumbers) {
        this.personNumbers = personNumbers;
    }

    /**
     * Column key to dropdown values; complete only after afterListTemplateExporter has run.
     */
    public Map<String, String[]> getConstraintMap() {
        return constraintMap;
    }

    public void setConstraintMap(Map<String, String[]> constraintMap) {
        this.constraintMap = constraintMap;
    }
}

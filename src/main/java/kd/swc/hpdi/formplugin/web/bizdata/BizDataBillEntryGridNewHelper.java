/*
 * Builds the ordered list of column containers for the entry grid of a business data bill.
 * createEntryBuildParamForTabular loads the item group and resolves its items, object-rule fields
 * and property rows. It tries the bill page cache first, then the caller's params, then the
 * database. It appends rule columns, item columns and fixed columns in that order, then lets an
 * extension plugin add columns and rewrite or reorder the standard ones. Plugin results are cached
 * in the bill page cache so later builds skip the plugin, and the resolved inputs are written back
 * under the keys the next build reads.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.mvc.cache.PageCache;
import kd.bos.xdb.util.Pair;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.sdk.swc.hpdi.business.extpoint.bizdatabill.IBizDataBillAddEntryFieldExtPlugin;
import kd.sdk.swc.hpdi.common.events.AfterAddFieldContainerEventArgs;
import kd.swc.hpdi.business.helper.BizDataBillAddEntryFieldExtPlugin;
import kd.swc.hpdi.business.helper.BizDataBillEntryGridHelper;
import kd.swc.hpdi.business.helper.BizDataBillEntryHelper;
import kd.swc.hpdi.business.helper.BizDataHelper;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hpdi.formplugin.web.HPDIResMgrFormPlugin;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;
import kd.swc.hsbp.common.dynamic.grid.EntryParamContainer;
import kd.swc.hsbp.common.dynamic.grid.FieldParamContainer;
import kd.swc.hsbp.common.dynamic.grid.TextFieldParamContainer;
import kd.swc.hsbp.common.enums.BizDataStatusEnum;
import kd.swc.hsbp.common.util.SWCDateTimeUtils;
import kd.swc.hsbp.common.util.SWCListUtils;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * @Description 业务数据提报单分录新报表接入辅助类
 */
public class BizDataBillEntryGridNewHelper {

	private static Log logger = LogFactory.getLog(BizDataBillEntryGridNewHelper.class);

	/**
	 * Returns every grid column in display order. view and params may each be null: without a view
	 * nothing is written to any cache, and without both the inputs come from the database. Throws
	 * KDBizException when bizItemGroupId matches no item group.
	 */
	public static List<EntryParamContainer> createEntryBuildParamForTabular(IFormView view, Long bizItemGroupId,
			List<Long> mulBizItemIds, Map<String, Object> params) {
		List<EntryParamContainer> allContainer = new ArrayList(10);
		// 业务数据模板字段
		SWCDataServiceHelper bizItemGroupHelper = HPDIDataServiceHelper.HSBS_BIZITEMGROUP_HELPER;
		// A null result here means the group record is gone, so the build stops with a user-facing
		// error instead of producing an empty grid.
		DynamicObject bizItemGroup = bizItemGroupHelper.queryOne(bizItemGroupId);
		if (bizItemGroup == null) {
			throw new KDBizException(ResManager
					.loadKDString("当前业务数据模板数据缺失，请重新选择模板并创建提报单。", "BizDataBillEdit_32", "swc-hpdi-formplugin"));
		}
		// modeltype decides the item layout in addBizItemContainer: "2" gives one column per item,
		// and any other value gives a single item/value column pair.
		String showType = bizItemGroup.getString("modeltype");
		// bizItems, bizDataRuleFields and bizDataPropEntInfoMap start empty and are filled in
		// place by initBizItemsAndBizDataRuleFields, so the add steps below depend on that call
		// running first.
		List<DynamicObject> bizItems = new ArrayList<>(10);
		DynamicObjectCollection bizDataRuleFields = new DynamicObjectCollection();
		Map<String, DynamicObject> bizDataPropEntInfoMap = new HashMap<>(16);
		initBizItemsAndBizDataRuleFields(view, params, bizItemGroup, mulBizItemIds, bizItems, bizDataRuleFields,
				bizDataPropEntInfoMap);
		// 定义各个类型的容器
		EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(
				MetadataDao.getIdByNumber("hpdi_bizdatabill", MetaCategory.Entity), MetaCategory.Entity);
		// Filled by addBizRuleContainer with the rule keys that map to relation fields. Its size
		// is the rule-field count because each rule field adds at most one entry.
		List<String> empFields = new ArrayList<>(bizDataRuleFields.size());
		// 5	业务数据对象规则
		addBizRuleContainer(allContainer, entityMetadata, bizDataRuleFields, empFields, bizDataPropEntInfoMap);
		// 6	业务数据模板项目分录
		addBizItemContainer(allContainer, entityMetadata, bizItems, showType);
		// 7	固定字段
		addFixedFieldContainer(allContainer, entityMetadata, bizDataPropEntInfoMap);
		// 8  通知实现子类、标准字段并且重新排序
		afterAddFieldContainer(allContainer, entityMetadata, params, view);
		// Inputs are cached only when a view exists. The same Base64 strings go to the page cache
		// and to the show parameters, under the keys that initBizItemsAndBizDataRuleFields checks,
		// so a later build can skip the database queries.
		if (null != view) {
			String ruleFieldsStr = SerializationUtils.serializeToBase64(bizDataRuleFields);
			String itemsStr = SerializationUtils.serializeToBase64(bizItems);
			String bizDataPropEntInfoMapStr = SerializationUtils.serializeToBase64(bizDataPropEntInfoMap);
			view.getPageCache().put("entryBizDataObjRule", ruleFieldsStr);
			view.getPageCache().put("propEntryBizDataObjRule", bizDataPropEntInfoMapStr);
			view.getPageCache().put("bizItems", itemsStr);
			view.getFormShowParameter().setCustomParam("entryBizDataObjRule", ruleFieldsStr);
			view.getFormShowParameter().setCustomParam("bizItems", itemsStr);
			view.getFormShowParameter().setCustomParam("propEntryBizDataObjRule", bizDataPropEntInfoMapStr);
			view.getFormShowParameter().setCustomParam("hideen_entry_fields", allContainer.stream()
					.filter(c -> ((FieldParamContainer) c).isHidden()).map(EntryParamContainer::getKey).collect(Collectors.joining(",")));
			// The group id is part of the key, so rule-field lists of different groups kept in one
			// page cache don't overwrite each other. For example, group 1001 uses
			// "bizItemGroupEmpposorgrelFields_1001".
			view.getPageCache().put(
					String.format(Locale.ROOT, "bizItemGroupEmpposorgrelFields_%s", bizItemGroupId),
					SerializationUtils.serializeToBase64(empFields));
		}
		return allContainer;
	}

	/**
	 * Runs after the standard columns exist. It snapshots them as maps, gets the plugin's extra
	 * columns and edited snapshot (from cache or a fresh plugin call), applies the snapshot to
	 * reorder and restyle the standard columns, and finally inserts the extra columns.
	 */
	private static void afterAddFieldContainer(List<EntryParamContainer> allContainer,
			EntityMetadata entityMetadata, Map<String, Object> customParams, IFormView view) {
		logger.info("afterAddFieldContainer...customParams.bizDataBillId={}"
						+ ".bizItemGroupId={}", customParams == null ? null : customParams.get("bizDataBillId"),
				customParams == null ? null : customParams.get("bizItemGroupId"));
		// The snapshot is taken before any change and is what the plugin receives as the editable
		// standard field list.
		List<Map<String, Object>> stdFieldParamMaps = getStdFieldContainer(allContainer);
		Object cacheObj = null;
		if (null != view) {
			// The bill page cache reached through the view is preferred over one opened from
			// customParams.
			cacheObj = BizDataBillEntryHelper.getBizDataBillPageCache(view);
		}
		// Without a view, the cache is reopened by the page id in customParams, so cached plugin
		// results are still shared between builds of the same bill.
		if (null == cacheObj && null != customParams) {
			Object bizDataBillPageId = customParams.get("bizDataBillPageId");
			if (null != bizDataBillPageId) {
				cacheObj = new PageCache(String.valueOf(bizDataBillPageId));
			}
		}
		String fieldParamMapStr = null, stdFieldParamMapStr = null;
		List<Map<String, Object>> fieldParamMaps = null;
		AfterAddFieldContainerEventArgs event = null;
		if (null != cacheObj) {
			fieldParamMapStr = ((IPageCache) cacheObj).get("ext_fieldParamMaps");
			stdFieldParamMapStr = ((IPageCache) cacheObj).get("ext_stdFieldParamMaps");
		}
		// Both cached strings must be present. If either is missing the plugin runs again, and
		// when the cache is used its stored standard list replaces the fresh snapshot.
		if (fieldParamMapStr != null && stdFieldParamMapStr != null) {
			fieldParamMaps =
					(List<Map<String, Object>>) SerializationUtils.deSerializeFromBase64(fieldParamMapStr);
			stdFieldParamMaps =
					(List<Map<String, Object>>) SerializationUtils.deSerializeFromBase64(stdFieldParamMapStr);
		} else {
			// The event carries the custom params and the snapshot. The plugin may fill in extra
			// field maps and edit the snapshot maps in place.
			event = new AfterAddFieldContainerEventArgs();
			event.setCustomParams(customParams);
			event.setStdFieldParamMaps(stdFieldParamMaps);
			fieldParamMaps = invokeAfterAddFieldContainer(event);
			// Results are stored only when a cache exists and customParams holds bizItemGroupId.
			// Otherwise the plugin runs on every build.
			if (null != cacheObj && customParams != null && customParams.containsKey("bizItemGroupId")) {
				((IPageCache) cacheObj).put("ext_fieldParamMaps",
						SerializationUtils.serializeToBase64(event.getFieldParamMaps()));
				((IPageCache) cacheObj).put("ext_stdFieldParamMaps",
						SerializationUtils.serializeToBase64(event.getStdFieldParamMaps()));
			}
		}
		// Standard params are applied before extra columns are inserted, so the reorder indexes
		// count only standard columns and the addAfterKey anchors see the final standard order.
		setStdFieldParam(allContainer, stdFieldParamMaps, view);
		logger.info("afterAddFieldContainer...fieldParamMaps={}", fieldParamMaps.toString());
		if (SWCListUtils.isEmpty(fieldParamMaps)) {
			return;
		}
		for (Map<String, Object> itemMap : fieldParamMaps) {
			// datatype picks the container kind in createContainer. A missing datatype becomes the
			// string "null".
			String dataType = String.valueOf(itemMap.get("datatype"));
			FieldParamContainer itemContainer = BizDataBillEntryGridHelper
					.createContainer(dataType, entityMetadata, itemMap);
			Boolean hidden = MapUtils.getBoolean(itemMap, "hidden");
			if (hidden != null) {
				itemContainer.setHidden(hidden);
			}
			// Each extra column goes right after the column whose key equals addAfterKey, or at
			// the end when no key matches. Maps are handled in list order, so if the anchor
			// "value" sits at index 5, one extra column goes to 6 and a second with the same
			// anchor also goes to 6, ahead of the first.
			String addAfterKey = String.valueOf(itemMap.get("addAfterKey"));
			Integer fieldIndex = findFieldIndexByKey(allContainer, addAfterKey);
			if (fieldIndex == null) {
				allContainer.add(itemContainer);
			} else {
				allContainer.add((fieldIndex + 1), itemContainer);
			}
		}
	}

	/**
	 * Linear scan that returns the index of the first container with that key, or null when none
	 * matches.
	 */
	private static Integer findFieldIndexByKey(List<EntryParamContainer> allContainer, String addAfterKey) {
		for (int i = 0; i < allContainer.size(); i++) {
			if (allContainer.get(i).getKey().equals(addAfterKey)) {
				return i;
			}
		}
		return null;
	}

	/**
	 * Uses the position of each map in stdFieldParamMaps as the target index of the container with
	 * that key, then copies the map's properties onto it. For example, maps [c, a] over columns
	 * [a, b, c] first move c to 0, giving [c, a, b], then move a to 1, leaving [c, a, b]. Columns
	 * not named keep their relative order after the named ones.
	 */
	private static void setStdFieldParam(List<EntryParamContainer> allContainer,
			List<Map<String, Object>> stdFieldParamMaps, IFormView view) {
		Map<String, Map<String, Object>> stdFieldParamMap = new HashMap<>(16);
		// Built once before any move. Lookups are by key, so moving containers doesn't invalidate
		// it. With duplicate keys the first container wins.
		Map<String, EntryParamContainer> allContainerMap = allContainer.stream().collect(
				Collectors.toMap(EntryParamContainer::getKey, con -> con, (v1, v2) -> v1));
		Map<String, Object> tempParam = null;
		for (int i = 0; i < stdFieldParamMaps.size(); i++) {
			tempParam = stdFieldParamMaps.get(i);
			String pkey = String.valueOf(tempParam.get("key"));
			// A later map with the same key replaces the earlier one for the property pass below,
			// while both still trigger a move.
			stdFieldParamMap.put(pkey, tempParam);
			// 更改字段的位置
			EntryParamContainer paramContainer = allContainerMap.get(pkey);
			if (paramContainer != null) {
				allContainer.remove(paramContainer);
				allContainer.add(i, paramContainer);
			}
		}
		// 当前版面不需要输入的字段
		Set<String> notMustInputFields = new HashSet<>(16);
		// Second pass: containers without a matching map keep their properties untouched.
		for (EntryParamContainer container : allContainer) {
			Map<String, Object> extParam = stdFieldParamMap.get(container.getKey());
			if (extParam == null) {
				continue;
			}
			// The cast assumes every column was created as a FieldParamContainer, which holds for
			// every container built in this class.
			FieldParamContainer tempContainer = (FieldParamContainer) container;
			// These setters run whether or not the map holds the entry, so a map missing "width"
			// sets the width to null. Maps produced by getStdFieldContainer carry every entry
			// except mask.
			tempContainer.setName((String) extParam.get("name"));
			tempContainer.setLock((String) extParam.get("lock"));
			tempContainer.setVisible((String) extParam.get("visible"));
			tempContainer.setWidth((String) extParam.get("width"));
			tempContainer.setTextAlign((String) extParam.get("textAlign"));
			tempContainer.setMustInput((Boolean) extParam.get("mustInput"));
			tempContainer.setMask((String) extParam.get("mask"));
			Boolean hidden = MapUtils.getBoolean(extParam, "hidden");
			if (hidden != null) {
				tempContainer.setHidden(hidden);
			}
			// 原先模板中配置的不必填
			Boolean tplNotMustInput = (Boolean) extParam.get("tplNotMustInput");
			// Fields the template marked as not required are gathered so that the set can be
			// published to the page cache.
			if (tplNotMustInput != null && tplNotMustInput) {
				notMustInputFields.add((String) extParam.get("key"));
			}
			// maxLength must be stored as an Integer, as getStdFieldContainer does, because the
			// value is unboxed by the int cast.
			if ((tempContainer instanceof TextFieldParamContainer) && extParam.containsKey("maxLength")) {
				int maxLength = (int) extParam.get("maxLength");
				((TextFieldParamContainer) tempContainer).setMaxLength(maxLength);
			}
		}
		// Written even when the set is empty, so a previous build's list is replaced rather than
		// kept.
		if (view != null && view.getPageCache() != null) {
			view.getPageCache().put("tplNotMustInput", SerializationUtils.toJsonString(notMustInputFields));
		}
	}

	// 调用添加字段扩展插件
	private static List<Map<String, Object>> invokeAfterAddFieldContainer(AfterAddFieldContainerEventArgs args) {
		// BizDataBillAddEntryFieldExtPlugin is passed to the factory as the default implementation
		// of the extension interface.
		HRPluginProxy<IBizDataBillAddEntryFieldExtPlugin> hrPluginProxy = HRPlugInProxyFactory
				.create(new BizDataBillAddEntryFieldExtPlugin(),
				IBizDataBillAddEntryFieldExtPlugin.class, IBizDataBillAddEntryFieldExtPlugin.class.getName(), null);
		// The lambda returns null because the plugin reports its result by mutating args, which is
		// read afterwards.
		hrPluginProxy.callReplaceIfPresent(extPlugin -> {
			extPlugin.afterAddFieldContainer(args);
			return null;
		});
		return args.getFieldParamMaps();
	}

	// 获取当前容器信息
	private static List<Map<String, Object>> getStdFieldContainer(List<EntryParamContainer> allContainer) {
		// Copies each container into a plain map with the property keys that setStdFieldParam
		// reads back. This lets the plugin edit field settings without touching containers.
		// maxLength is added only for text containers.
		List<Map<String, Object>> stdFieldParamMaps = new ArrayList<>(10);
		Map<String, Object> fieldParamMap = null;
		// 保留现有信息
		for (EntryParamContainer paramContainer : allContainer) {
			FieldParamContainer tempContainer = (FieldParamContainer) paramContainer;
			fieldParamMap = new HashMap<>(16);
			fieldParamMap.put("key", tempContainer.getKey());
			fieldParamMap.put("name", tempContainer.getName());
			fieldParamMap.put("lock", tempContainer.getLock());
			fieldParamMap.put("visible", tempContainer.getVisible());
			fieldParamMap.put("width", tempContainer.getWidth());
			fieldParamMap.put("textAlign", tempContainer.getTextAlign());
			fieldParamMap.put("mustInput", tempContainer.isMustInput());
			fieldParamMap.put("hidden", tempContainer.isHidden());
			if (tempContainer instanceof TextFieldParamContainer) {
				fieldParamMap.put("maxLength", ((TextFieldParamContainer) tempContainer).getMaxLength());
			}
			stdFieldParamMaps.add(fieldParamMap);
		}
		return stdFieldParamMaps;
	}

	// 7	固定字段
	private static void addFixedFieldContainer(List<EntryParamContainer> allContainer,
			EntityMetadata entityMetadata, Map<String, DynamicObject> bizDataPropEntInfoMap) {
		// Appends the fixed columns in this order: currency, optional calfrequency, effective
		// date, expiry date, optional remark, approve status, approve description, biz data
		// status, transfer-to-salary status, error message, submit error, biz data code and the
		// sum column. The optional ones appear only when the rule's property rows contain that
		// field.
		Map<String, Object> curMap = new HashMap<>(16);
		curMap.put("key", "currency");
		curMap.put("name", HPDIResMgrFormPlugin.getNameOfCurrency());
		// The lock string is a comma-separated list handed to createContainer. The same format is
		// used for every column in this class.
		curMap.put("lock", "submit,audit");
		curMap.put("mustInput", Boolean.FALSE);
		curMap.put("width", "120");
		curMap.put("baseEntityId", "bd_currency");
		FieldParamContainer currencyContainer = BizDataBillEntryGridHelper
				.createContainer("BASEDATA", entityMetadata, curMap);
		allContainer.add(currencyContainer);

		// bizDataPropEntInfoMap is keyed by each property row's "field" value. A missing entry
		// drops the column entirely.
		DynamicObject propInfo = bizDataPropEntInfoMap.get("calfrequency");
		if (propInfo != null) {
			Map<String, Object> calMap = new HashMap<>(16);
			calMap.put("key", "calfrequency");
			calMap.put("name", HPDIResMgrFormPlugin.getNameOfCalFrequency());
			calMap.put("lock", "submit,audit");
			// Required only when fillmethod is exactly "2". A null or any other value leaves it
			// optional.
			calMap.put("mustInput", "2".equals(propInfo.getString("fillmethod")));
			calMap.put("width", "120");
			calMap.put("baseEntityId", "hsbs_calfrequency");
			FieldParamContainer freqContainer = BizDataBillEntryGridHelper
					.createContainer("BASEDATA", entityMetadata, calMap);
			// Shown only when isshow is exactly "1". For example, "0" or null hides the column
			// while keeping it in the grid.
			freqContainer.setHidden(!"1".equals(propInfo.getString("isshow")));
			allContainer.add(freqContainer);
		}

		Map<String, Object> efMap = new HashMap<>(16);
		efMap.put("key", "effectivedate");
		efMap.put("name", HPDIResMgrFormPlugin.getNameOfEffectiveDate());
		efMap.put("lock", "submit,audit");
		efMap.put("mustInput", Boolean.TRUE);
		efMap.put("width", "140");
		FieldParamContainer startContainer = BizDataBillEntryGridHelper
				.createContainer("1050_S", entityMetadata, efMap);
		allContainer.add(startContainer);

		Map<String, Object> exMap = new HashMap<>(16);
		exMap.put("key", "expirydate");
		exMap.put("name", HPDIResMgrFormPlugin.getNameOfExpireDate());
		exMap.put("lock", "submit,audit");
		exMap.put("mustInput", Boolean.FALSE);
		exMap.put("width", "140");
		FieldParamContainer endContainer = BizDataBillEntryGridHelper
				.createContainer("1050_S", entityMetadata, exMap);
		allContainer.add(endContainer);

		propInfo = bizDataPropEntInfoMap.get("remark");
		if (propInfo != null) {
			Map<String, Object> rMap = new HashMap<>(16);
			rMap.put("key", "remark");
			rMap.put("name", HPDIResMgrFormPlugin.getNameOfRemark());
			rMap.put("lock", "submit,audit");
			rMap.put("mustInput", "2".equals(propInfo.getString("fillmethod")));
			// Uses the remark field's length from the entry entity metadata, falling back to 2000
			// when that entity has no item keyed "remark".
			rMap.put("maxLength", getEntityMetadataItemMaxLength("remark", 2000));
			FieldParamContainer remarkContainer = BizDataBillEntryGridHelper
					.createContainer("1030_S", entityMetadata, rMap);
			remarkContainer.setHidden(!"1".equals(propInfo.getString("isshow")));
			allContainer.add(remarkContainer);
		}

		// The second option has an empty label, so only code "1" shows text.
		Pair<String, String> dasPair1 = new Pair<>("1", HPDIResMgrFormPlugin.getPairNameOfDataApproveStatus0());
		Pair<String, String> dasPair2 = new Pair<>("2", "");
		Map<String, Object> dasMap = new HashMap<>(16);
		dasMap.put("key", "dataapprovestatus");
		dasMap.put("name", HPDIResMgrFormPlugin.getNameOfDataApproveStatus());
		// Locked in every listed state, including new and edit, so users can't type into it.
		dasMap.put("lock", "new,edit,view,submit,audit");
		dasMap.put("mustInput", Boolean.FALSE);
		dasMap.put("pairs", new Pair[] { dasPair1, dasPair2 });
		FieldParamContainer dataApproveStatusContainer = BizDataBillEntryGridHelper
				.createContainer("COMBO", entityMetadata, dasMap);
		allContainer.add(dataApproveStatusContainer);

		int maxLengthApproveDesc = getEntityMetadataItemMaxLength("approvedesc", 500);
		Map<String, Object> adMap = new HashMap<>(16);
		adMap.put("key", "approvedesc");
		adMap.put("name", HPDIResMgrFormPlugin.getNameOfApproveDesc());
		adMap.put("lock", "new,edit,view,submit,audit");
		adMap.put("mustInput", Boolean.FALSE);
		adMap.put("maxLength", maxLengthApproveDesc);
		FieldParamContainer approveDescContainer = BizDataBillEntryGridHelper
				.createContainer("1030_S", entityMetadata, adMap);
		allContainer.add(approveDescContainer);

		Pair<String, String> bdsPair1 = new Pair<>("1", HPDIResMgrFormPlugin.getPairNameOfBizDataStatus0());
		Pair<String, String> bdsPair2 = new Pair<>("2", HPDIResMgrFormPlugin.getPairNameOfBizDataStatus1());
		Map<String, Object> bdsMap = new HashMap<>(16);
		bdsMap.put("key", "bizdatastatus");
		bdsMap.put("name", HPDIResMgrFormPlugin.getNameOfBizDataStatus());
		bdsMap.put("lock", "submit,audit");
		bdsMap.put("mustInput", Boolean.FALSE);
		bdsMap.put("pairs", new Pair[] { bdsPair1, bdsPair2 });
		FieldParamContainer bizDataStatusContainer = BizDataBillEntryGridHelper
				.createContainer("COMBO", entityMetadata, bdsMap);
		allContainer.add(bizDataStatusContainer);

		Pair<String, String> btsPair1 = new Pair<>(BizDataStatusEnum.TO_BE_PUSH_SALARY.getCode(),
				BizDataStatusEnum.TO_BE_PUSH_SALARY.getDesc());
		Pair<String, String> btsPair2 = new Pair<>(BizDataStatusEnum.PUSHING_SALARY.getCode(),
				BizDataStatusEnum.PUSHING_SALARY.getDesc());
		Pair<String, String> btsPair3 = new Pair<>(BizDataStatusEnum.PUSHED_SALARY.getCode(),
				BizDataStatusEnum.PUSHED_SALARY.getDesc());
		Pair<String, String> btsPair4 = new Pair<>(BizDataStatusEnum.PUSHED_SALARY_FAIL.getCode(),
				BizDataStatusEnum.PUSHED_SALARY_FAIL.getDesc());
		Pair<String, String> btsPair5 = new Pair<>(BizDataStatusEnum.DISABLED.getCode(),
				BizDataStatusEnum.DISABLED.getDesc());
		Pair<String, String> btsPair6 = new Pair<>(BizDataStatusEnum.SALARY_REJECT.getCode(),
				BizDataStatusEnum.SALARY_REJECT.getDesc());
		Pair<String, String> btsPair7 = new Pair<>(BizDataStatusEnum.WITHDRAWN.getCode(),
				BizDataStatusEnum.WITHDRAWN.getDesc());
		Pair<String, String> btsPair8 = new Pair<>(BizDataStatusEnum.HSAS_DISABLED.getCode(),
				BizDataStatusEnum.HSAS_DISABLED.getDesc());
		// 【回退中】和【放弃中】状态
		Pair<String, String> btsPair9 = new Pair<>(BizDataStatusEnum.ROLLING_BACK.getCode(),
				BizDataStatusEnum.ROLLING_BACK.getDesc());
		Pair<String, String> btsPair10 = new Pair<>(BizDataStatusEnum.ABANDONING.getCode(),
				BizDataStatusEnum.ABANDONING.getDesc());
		Map<String, Object> btsMap = new HashMap<>(16);
		btsMap.put("key", "enttranssalarystatus");
		btsMap.put("name", HPDIResMgrFormPlugin.getNameOfTransSalaryStatus());
		btsMap.put("lock", "new,edit,view,submit,audit");
		btsMap.put("mustInput", Boolean.FALSE);
		// Options appear in array order rather than declaration order: ABANDONING follows
		// PUSHED_SALARY_FAIL, and ROLLING_BACK follows SALARY_REJECT.
		btsMap.put("pairs",
				new Pair[] { btsPair1, btsPair2, btsPair3, btsPair4, btsPair10, btsPair5, btsPair6, btsPair9,
						btsPair7, btsPair8 });
		FieldParamContainer transSalaryStatusContainer = BizDataBillEntryGridHelper
				.createContainer("COMBO", entityMetadata, btsMap);
		allContainer.add(transSalaryStatusContainer);
		Map<String, Object> eMap = new HashMap<>(16);
		eMap.put("key", "errormsg");
		eMap.put("name", HPDIResMgrFormPlugin.getNameOfErrorMsg());
		eMap.put("lock", "submit,audit");
		eMap.put("mustInput", Boolean.FALSE);
		FieldParamContainer errorMsgContainer = BizDataBillEntryGridHelper
				.createContainer("1030_S", entityMetadata, eMap);
		allContainer.add(errorMsgContainer);

		Pair<String, String> sePair1 = new Pair<>("1", HPDIResMgrFormPlugin.getPairNameOfSubmitError0());
		Pair<String, String> sePair2 = new Pair<>("2", HPDIResMgrFormPlugin.getPairNameOfSubmitError1());
		Pair<String, String> sePair3 = new Pair<>("3", HPDIResMgrFormPlugin.getPairNameOfSubmitError2());
		Pair<String, String> sePair6 = new Pair<>("6", HPDIResMgrFormPlugin.getPairNameOfSubmitError5());
		Pair<String, String> sePair7 = new Pair<>("7", HPDIResMgrFormPlugin.getPairNameOfSubmitError6());
		Map<String, Object> seMap = new HashMap<>(16);
		seMap.put("key", "submiterror");
		seMap.put("name", HPDIResMgrFormPlugin.getNameOfSubmitError());
		seMap.put("lock", "submit,audit");
		seMap.put("mustInput", Boolean.FALSE);
		// Codes 4 and 5 are not offered, and code 7 is listed before code 6.
		seMap.put("pairs", new Pair[] { sePair1, sePair2, sePair3, sePair7, sePair6 });
		FieldParamContainer submitErrorContainer = BizDataBillEntryGridHelper
				.createContainer("COMBO", entityMetadata, seMap);
		allContainer.add(submitErrorContainer);
		Map<String, Object> bMap = new HashMap<>(16);
		bMap.put("key", "bizdatacode");
		bMap.put("name", HPDIResMgrFormPlugin.getNameOfBizDataCode());
		bMap.put("lock", "new,edit,view,submit,audit");
		bMap.put("mustInput", Boolean.FALSE);
		bMap.put("width", "350");
		FieldParamContainer bizDataNumContainer = BizDataBillEntryGridHelper
				.createContainer("1030_S", entityMetadata, bMap);
		allContainer.add(bizDataNumContainer);
		// 汇总列：只读
		Map<String, Object> sumMap = new HashMap<>(16);
		sumMap.put("key", "sumcol");
		sumMap.put("name", "sumcol");
		sumMap.put("lock", "new,edit,view,submit,audit");
		sumMap.put("mustInput", Boolean.FALSE);
		// Sum column locked in all states, with scaleLimit 0.
		sumMap.put("scaleLimit", 0);
		FieldParamContainer sumContainer = BizDataBillEntryGridHelper
				.createContainer("1010_S", entityMetadata, sumMap);
		allContainer.add(sumContainer);
	}

	/**
	 * Reads the runtime metadata of the "hpdi_bizdatabillent" entity on every call and returns the
	 * max length of the first item with that key. For example, if no item has the key
	 * "approvedesc", the result is the default 500. The matched item must be a TextField, or the
	 * cast fails.
	 */
	private static int getEntityMetadataItemMaxLength(String key, int defaultMaxLength) {
		int maxLength = defaultMaxLength;
		EntityMetadata entMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(
				MetadataDao.getIdByNumber("hpdi_bizdatabillent", MetaCategory.Entity), MetaCategory.Entity);
		List<EntityItem<?>> items = entMetadata.getItems();
		for (EntityItem item : items) {
			if (key.equals(item.getKey())) {
				maxLength = ((TextField) item).getMaxLength();
				break;
			}
		}
		return maxLength;
	}

	/**
	 * Adds item columns in one of two layouts chosen by showType. Layout "2" puts each item in its
	 * own column, keyed by the item number. Any other value gives one item-selector column plus
	 * one value column per row.
	 */
	private static void addBizItemContainer(List<EntryParamContainer> allContainer, EntityMetadata entityMetadata,
			List<DynamicObject> bizItems, String showType) {
		// Without items no item column is added in either layout, not even the item/value pair.
		if (CollectionUtils.isEmpty(bizItems)) {
			return;
		}
		// Fallback length for item text columns when an item declares none.
		int maxLength = getEntityMetadataItemMaxLength("value", 255);
		if ("2".equals(showType)) {
			for (DynamicObject item : bizItems) {
				Map<String, Object> itemMap = new HashMap(16);
				// Lower-cased so that the column key is stable. For example, item number "BI001"
				// gives the column key "bi001".
				itemMap.put("key", item.getString("bizitem.number").toLowerCase());
				itemMap.put("name", item.getString("bizitem.name"));
				itemMap.put("lock", "submit,audit");
				itemMap.put("mustInput", Boolean.FALSE);
				itemMap.put("scaleLimit", item.getInt("bizitem.scalelimit"));
				itemMap.put("width", "150");
				int dataLength = item.getInt("bizitem.datalength");
				// A datalength of 0 means none was set, so the metadata length (default 255) is
				// used.
				itemMap.put("maxLength", dataLength == 0 ? maxLength : dataLength);
				// The date window is the later of the item's earliest date and the submit start,
				// and the earlier of the item's last date and the submit end. A bound is set only
				// when the helper returns a date.
				Date earliestDate = BizDataHelper.getMaxDate(item.getDate("bizitem.earliestdate"),
						item.getDate("submitstartdate"));
				Date lastDate = BizDataHelper.getMinDate(item.getDate("bizitem.lastdate"),
						item.getDate("submitenddate"));
				if (null != earliestDate) {
					itemMap.put("minDate", SWCDateTimeUtils.format(earliestDate));
				}
				if (null != lastDate) {
					itemMap.put("maxDate", SWCDateTimeUtils.format(lastDate));
				}
				String dataType = item.getString("bizitem.datatype.number");
				// Items typed "1010_S" or "1020_S" are built as "1030_S", the same type the value
				// column of the other layout uses.
				if ("1010_S".equals(dataType) || "1020_S".equals(dataType)) {
					dataType = "1030_S";
				}
				FieldParamContainer itemContainer = BizDataBillEntryGridHelper
						.createContainer(dataType, entityMetadata, itemMap);
				allContainer.add(itemContainer);
			}
		} else {
			// Row layout: each grid row picks its item in the required bizitem column and enters
			// its value in the required value column.
			Map<String, Object> itemMap = new HashMap(16);
			// 业务项目
			itemMap.put("key", "bizitem");
			itemMap.put("name", HPDIResMgrFormPlugin.getNameOfBizItem());
			itemMap.put("lock", "submit,audit");
			itemMap.put("mustInput", Boolean.TRUE);
			itemMap.put("baseEntityId", "hsbs_bizitem");
			FieldParamContainer itemContainer = BizDataBillEntryGridHelper
					.createContainer("BASEDATA", entityMetadata, itemMap);
			allContainer.add(itemContainer);
			// 值
			Map<String, Object> vMap = new HashMap(16);
			vMap.put("key", "value");
			vMap.put("name", HPDIResMgrFormPlugin.getNameOfValue());
			vMap.put("lock", "submit,audit");
			vMap.put("mustInput", Boolean.TRUE);
			vMap.put("width", "150");
			vMap.put("maxLength", maxLength);
			FieldParamContainer valueContainer = BizDataBillEntryGridHelper
					.createContainer("1030_S", entityMetadata, vMap);
			allContainer.add(valueContainer);
		}
	}

	/**
	 * Always adds the hidden empposorgrel column first. It then adds one column per object-rule
	 * field in rule order, and finally the optional payrollgrp column.
	 */
	private static void addBizRuleContainer(List<EntryParamContainer> allContainer,
			EntityMetadata entityMetadata, DynamicObjectCollection bizDataRuleFields, List<String> empFields,
			Map<String, DynamicObject> bizDataPropEntInfoMap) {
		Map<String, Object> map = new HashMap<>(16);
		map.put("key", "empposorgrel");
		map.put("name", HPDIResMgrFormPlugin.getNameOfEmpposorgrel());
		map.put("lock", "submit,audit");
		map.put("mustInput", Boolean.FALSE);
		map.put("baseEntityId", "hrpi_empposorgrel");
		FieldParamContainer empContainer = BizDataBillEntryGridHelper
				.createContainer("BASEDATA", entityMetadata, map);
		// Always hidden, regardless of the rule.
		empContainer.setHidden(true);
		allContainer.add(empContainer);
		// This early return also skips payrollgrp, so that column is only possible when the rule
		// has fields.
		if (null == bizDataRuleFields || bizDataRuleFields.size() == 0) {
			return;
		}
		boolean bizDateMustInput = false;
		for (DynamicObject field : bizDataRuleFields) {
			// Rule keys containing a dot are rewritten by getNewKey, and the switch below matches
			// the rewritten key while empFields may record the original.
			String key = field.getString("bizobjruleconf.number");
			String newKey = key;
			if (newKey.contains(".")) {
				newKey = BizDataBillEntryHelper.getNewKey(newKey);
			}
			Map<String, Object> empMap = new HashMap(16);
			empMap.put("key", newKey);
			empMap.put("name", field.getString("bizobjruleconf.name"));
			// Rule columns are locked in every listed state. Only bizdate relaxes this to view,
			// submit and audit.
			empMap.put("lock", "new,edit,view,submit,audit");
			// Required only when fillmode is "0".
			empMap.put("mustInput", "0".equals(field.getString("fillmode")));
			empMap.put("width", "160");
			FieldParamContainer container = null;

			// Several cases rename the column to an entry field and attach a base entity.
			// empFields receives the original key for the date, combo and default cases, and a
			// fixed field name for job, company, postype and position.
			switch (newKey) {
				case "startdate":
				case "enddate":
					container = BizDataBillEntryGridHelper.createContainer("1050_S", entityMetadata, empMap);
					empFields.add(key);
					break;
				case "apositiontype":
					Pair<String, String> relationPair1 = new Pair<>("0", HPDIResMgrFormPlugin.getPairNameOfPosition0());
					Pair<String, String> relationPair2 = new Pair<>("1", HPDIResMgrFormPlugin.getPairNameOfPosition1());
					Pair<String, String> relationPair3 = new Pair<>("2", HPDIResMgrFormPlugin.getPairNameOfPosition2());
					empMap.put("pairs", new Pair[] { relationPair1, relationPair2, relationPair3 });
					container = BizDataBillEntryGridHelper.createContainer("COMBO", entityMetadata, empMap);
					empFields.add(key);
					break;
				case "isprimary":
					Pair<String, String> primaryPair1 = new Pair<>("0", HPDIResMgrFormPlugin.getPairNameOfIsPrimary1());
					Pair<String, String> primaryPair2 = new Pair<>("1", HPDIResMgrFormPlugin.getPairNameOfIsPrimary0());
					empMap.put("pairs", new Pair[] { primaryPair1, primaryPair2 });
					container = BizDataBillEntryGridHelper.createContainer("COMBO", entityMetadata, empMap);
					empFields.add(key);
					break;
				case "employee_name":
					// employee, entadminorg, assignment and empposorgrelnumber add nothing to
					// empFields.
					empMap.put("key", "employee");
					empMap.put("baseEntityId", "hsbs_employee");
					empMap.put("viewDetail", Boolean.FALSE);
					container = BizDataBillEntryGridHelper.createContainer("BASEDATA", entityMetadata, empMap);
					break;
				case "adminorg_number":
					empMap.put("key", "entadminorg");
					empMap.put("baseEntityId", "haos_adminorghrf7");
					container = BizDataBillEntryGridHelper.createContainer("BASEDATA", entityMetadata, empMap);
					break;
				case "assignment_number":
					empMap.put("key", "assignment");
					empMap.put("baseEntityId", "hsbs_assignment");
					container = BizDataBillEntryGridHelper.createContainer("BASEDATA", entityMetadata, empMap);
					break;
				case "number":
					empMap.put("key", "empposorgrelnumber");
					container = BizDataBillEntryGridHelper.createContainer("1030_S", entityMetadata, empMap);
					break;
				case "job_number":
					empMap.put("key", "job");
					empMap.put("baseEntityId", "hbjm_jobhr");
					container = BizDataBillEntryGridHelper.createContainer("BASEDATA", entityMetadata, empMap);
					empFields.add("job");
					break;
				case "company_number":
					empMap.put("key", "company");
					empMap.put("baseEntityId", "haos_adminorghrf7");
					container = BizDataBillEntryGridHelper.createContainer("BASEDATA", entityMetadata, empMap);
					empFields.add("company");
					break;
				case "postype_number":
					empMap.put("key", "postype");
					empMap.put("baseEntityId", "hbss_postype");
					container = BizDataBillEntryGridHelper.createContainer("BASEDATA", entityMetadata, empMap);
					empFields.add("postype");
					break;
				case "position_number":
					empMap.put("key", "position");
					empMap.put("baseEntityId", "hbpm_positionhrf7");
					container = BizDataBillEntryGridHelper.createContainer("BASEDATA", entityMetadata, empMap);
					empFields.add("position");
					break;
				case "bizdate":
					empMap.put("lock", "view,submit,audit");
					empMap.put("width", "140");
					container = BizDataBillEntryGridHelper.createContainer("1050_S", entityMetadata, empMap);
					empFields.add(key);
					break;
				default:
					// Any other rule key becomes a "1030_S" column under its rewritten key, with
					// the original key recorded in empFields.
					container = BizDataBillEntryGridHelper.createContainer("1030_S", entityMetadata, empMap);
					empFields.add(key);
					break;
			}
			allContainer.add(container);

		}

		// Same fillmethod and isshow rules as calfrequency and remark in addFixedFieldContainer.
		DynamicObject propInfo = bizDataPropEntInfoMap.get("payrollgrp");
		if (propInfo != null) {
			Map<String, Object> payRollGrpMap = new HashMap<>(16);
			payRollGrpMap.put("key", "payrollgrp");
			payRollGrpMap.put("name", HPDIResMgrFormPlugin.getNameOfPayrollGrp());
			payRollGrpMap.put("lock", "submit,audit");
			payRollGrpMap.put("mustInput", "2".equals(propInfo.getString("fillmethod")));
			payRollGrpMap.put("viewDetail", Boolean.FALSE);
			payRollGrpMap.put("baseEntityId", "hsas_payrollgrp");
			FieldParamContainer payRollGrpContainer = BizDataBillEntryGridHelper
					.createContainer("BASEDATA", entityMetadata, payRollGrpMap);
			payRollGrpContainer.setHidden(!"1".equals(propInfo.getString("isshow")));
			allContainer.add(payRollGrpContainer);
		}

	}

	/**
	 * 初始化项目信息和规则信息
	 */
	private static void initBizItemsAndBizDataRuleFields(IFormView view, Map<String, Object> params,
			DynamicObject bizItemGroup, List<Long> mulBizItemIds, List<DynamicObject> bizItems,
			DynamicObjectCollection bizDataRuleFields, Map<String, DynamicObject> bizDataPropEntInfoMap) {
		// Inputs are resolved from the first source that has them: the bill page cache (all three
		// strings non-empty), then params (items and rule fields present), then the database. Each
		// source returns early after filling the caller's empty collections.
		if (null != view) {
			IPageCache pageCache = BizDataBillEntryHelper.getBizDataBillPageCache(view);
			String bizItemsStr = pageCache.get("bizItems");
			String bizDataRuleFieldsStr = pageCache.get("entryBizDataObjRule");
			String propBizDataRuleFieldsStr = pageCache.get("propEntryBizDataObjRule");
			if (SWCStringUtils.isNotEmpty(bizItemsStr) && SWCStringUtils.isNotEmpty(bizDataRuleFieldsStr)
					&& SWCStringUtils.isNotEmpty(propBizDataRuleFieldsStr)) {
				// Contents are added to the caller's collections instead of replacing them,
				// because the caller keeps its own references.
				bizItems.addAll((Collection) SerializationUtils.deSerializeFromBase64(bizItemsStr));
				bizDataRuleFields.addAll(
						(Collection) SerializationUtils.deSerializeFromBase64(bizDataRuleFieldsStr));
				bizDataPropEntInfoMap.putAll((Map) SerializationUtils.deSerializeFromBase64(propBizDataRuleFieldsStr));
				return;
			}
		}
		if (MapUtils.isNotEmpty(params)) {
			Object bizItemsObj = params.get("bizItems");
			Object bizDataRuleFieldObj = params.get("entryBizDataObjRule");
			Object propBizDataRuleFieldObj = params.get("propEntryBizDataObjRule");
			if (null != bizItemsObj && null != bizDataRuleFieldObj) {
				bizItems.addAll(
						(List) SerializationUtils.deSerializeFromBase64(String.valueOf(bizItemsObj)));
				bizDataRuleFields.addAll((DynamicObjectCollection) SerializationUtils.deSerializeFromBase64(
						String.valueOf(bizDataRuleFieldObj)));
				bizDataPropEntInfoMap.putAll((Map) SerializationUtils.deSerializeFromBase64(String.valueOf(
						propBizDataRuleFieldObj)));
				return;
			}
		}
		// Database path. Throws when the group has no usable object rule.
		DynamicObject bizDataRuleObj = BizDataBillEntryHelper.getBizDataObjRuleByItemGroup(bizItemGroup);
		if (bizDataRuleObj == null) {
			throw new KDBizException(ResManager.loadKDString(
					"业务数据对象规则获取失败，请检查业务数据模板是否设置了对象规则或者业务对象规则是否设置了默认规则。",
					"BizDataBillEntryBillPlugin_0", "swc-hpdi-formplugin"));
		}
		bizDataRuleFields.addAll(bizDataRuleObj.getDynamicObjectCollection("entryentity"));
		// Property rows are keyed by their "field" value. Two rows with the same field make
		// Collectors.toMap throw IllegalStateException.
		bizDataPropEntInfoMap.putAll(bizDataRuleObj.getDynamicObjectCollection("bizdatapropent").stream().collect(
				Collectors.toMap(row -> row.getString("field"), row -> row)));

		// 业务数据分录
		DynamicObjectCollection bizItemColl = bizItemGroup.getDynamicObjectCollection("entryentity");

		//处理多选情况(需要按多选的顺序)
		if (CollectionUtils.isNotEmpty(mulBizItemIds)) {
			// Keeps only group rows whose item id was selected, sorted by position in
			// mulBizItemIds. For example, selection [30, 10] over rows 10, 20, 30 gives [30, 10],
			// and row 20 is dropped.
			bizItems.addAll(bizItemColl.stream().filter(item ->
					mulBizItemIds.contains(item.getLong("bizitem.id"))).sorted((item1, item2) -> {
				int index1 = mulBizItemIds.indexOf(item1.getLong("bizitem.id"));
				int index2 = mulBizItemIds.indexOf(item2.getLong("bizitem.id"));
				return index1 - index2;
			}).collect(Collectors.toList()));
		} else {
			// With no selection, every item row of the group is used in its stored order.
			bizItems.addAll(bizItemColl);
		}

	}

}

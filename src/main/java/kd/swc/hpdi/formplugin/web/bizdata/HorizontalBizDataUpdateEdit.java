/*
 * Checks user edits on a business data form whose item fields are laid out as columns. When the
 * BIZ_DATA_INFO custom parameter marks the form HORIZONTAL, the changed field key is looked up
 * among the biz items of the form's bizitemgroup. A non-empty text value for a matching field is
 * passed to BizDataBillEntryCheckingHelper.checkValue. Date values, empty values and all other
 * fields pass without a check.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.LoadDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hpdi.business.helper.BizDataBillEntryCheckingHelper;
import kd.swc.hpdi.business.helper.BizDataBillEntryHelper;
import kd.swc.hsbp.common.util.SWCStringUtils;

import org.apache.commons.collections.MapUtils;

public class HorizontalBizDataUpdateEdit extends AbstractFormPlugin implements ItemClickListener {

	@Override
	public void loadData(LoadDataEventArgs e) {
		super.loadData(e);
	}

	@Override
	public void registerListener(EventObject e) {
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		String itemIdListStr = MapUtils.getString(customParams, "itemIdList");
		if (SWCStringUtils.isEmpty(itemIdListStr)) {
			return;
		}

	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
	}

	private List<Map<String, Object>> getAllFieldSchema() {
		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
		String fieldSchema = MapUtils.getString(customParams, "fieldParamMaps");
		return SerializationUtils.fromJsonStringToList(fieldSchema, Map.class);
	}

	private Optional<String> parentFormId() {
		Map<String, Object> bizDataInfo = (Map<String, Object>) this.getView().getFormShowParameter()
				.getCustomParam("BIZ_DATA_INFO");
		return Optional.ofNullable(MapUtils.getString(bizDataInfo, "BILL_FORM_ID"));
	}

	/**
	 * Reads BIZ_DATA_TYPE from the BIZ_DATA_INFO map. An absent map or key gives an empty
	 * Optional, which propertyChanged treats as not horizontal.
	 */
	private Optional<String> bizDataType() {
		Map<String, Object> bizDataInfo = (Map<String, Object>) this.getView().getFormShowParameter()
				.getCustomParam("BIZ_DATA_INFO");
		return Optional.ofNullable(MapUtils.getString(bizDataInfo, "BIZ_DATA_TYPE"));
	}

	@Override
	public void propertyChanged(PropertyChangedArgs args) {
		String fieldKey = args.getProperty().getName();
		args.getChangeSet()[0].getDataEntity();
		if ("HORIZONTAL".equalsIgnoreCase(bizDataType().orElse(""))) {
			// The item map is rebuilt from the current bizitemgroup on every change, so a change
			// of group is reflected at once. Its keys are the field keys of the horizontal item
			// columns.
			Map<String, DynamicObject> bizItemMap = BizDataBillEntryHelper
					.getHorizontalBizItemMap(this.getModel().getDataEntity().getDynamicObject("bizitemgroup"));
			if (bizItemMap.containsKey(fieldKey)) {
				ChangeData itemData = args.getChangeSet()[0];
				// Date fields are left unchecked here. The check below takes the value as a
				// String, and the cast that follows would fail for a Date.
				if (itemData.getNewValue() instanceof Date) {
					return;
				}
				String newValue = (String) itemData.getNewValue();
				// Clearing a field gives null or an empty string, and there is nothing to check
				// then.
				if (SWCStringUtils.isEmpty(newValue)) {
					return;
				}
				BizDataBillEntryCheckingHelper.checkValue(getView(), itemData, newValue, fieldKey);
				return;
			}
		}
	}

}

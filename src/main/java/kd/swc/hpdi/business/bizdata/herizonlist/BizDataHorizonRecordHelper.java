/*
 * Reads what the horizontal record list is built from: an item group with its business items, and the
 * data types of the items.
 */
package kd.swc.hpdi.business.bizdata.herizonlist;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.swc.hpdi.business.helper.HPDIDataServiceHelper;
import kd.swc.hsbp.business.servicehelper.SWCDataServiceHelper;

/**
 * @desc 业务数据横表记录帮助类
 */
public class BizDataHorizonRecordHelper {

    /**
     * 业务项目组及其分录中的业务项目（编码、名称、数据类型、长度、精度）；不存在时为空
     */
    public DynamicObject getBizItemInfoByBizItemGroupId(Long bizItemGroupId) {
        return HPDIDataServiceHelper.HSBS_BIZITEMGROUP_HELPER.queryOne(bizItemGroupId);
    }

    /**
     * 全部数据类型及其存储类型
     */
    public DynamicObject[] getDataType() {
        return new SWCDataServiceHelper("hsbs_datatype").query("id, storagetype", new QFilter[0]);
    }
}

/*
 * Works out a bill's push status from the push statuses of its business data (hpdi_bizdata rows whose
 * applyno is the bill's number) and stores it on the bill.
 */
package kd.swc.hpdi.business.helper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * @desc 业务数据提报单推送状态
 */
public final class BizDataTransSalaryStatusHelper {

    /** 已推送算薪 */
    private static final String PUSHED_SALARY = "3";

    private BizDataTransSalaryStatusHelper() {
    }

    /**
     * 刷新单据的业务数据推送状态：全部数据同一状态 s 时为 "A"+s（全部），否则为 "P"+首条非“已推送算薪”数据的状态（部分）；无数据时清空
     */
    public static void refreshBizDataBillTransStatus(List<Long> billIds) {
        DynamicObject[] bills = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.loadDynamicObjectArray(
                new QFilter[] {new QFilter("id", "in", billIds)});
        for (DynamicObject bill : bills) {
            DynamicObject[] dataArr = HPDIDataServiceHelper.HPDI_BIZDATA_HELPER.query("id, bizdatastatus",
                    new QFilter[] {new QFilter("applyno", "=", bill.getString("billno"))});
            String status = null;
            if (dataArr.length > 0) {
                String first = dataArr[0].getString("bizdatastatus");
                status = "A" + first;
                for (DynamicObject data : dataArr) {
                    if (!first.equals(data.getString("bizdatastatus"))) {
                        status = null;
                        break;
                    }
                }
                for (int i = 0; status == null && i < dataArr.length; i++) {
                    if (!PUSHED_SALARY.equals(dataArr[i].getString("bizdatastatus"))) {
                        status = "P" + dataArr[i].getString("bizdatastatus");
                    }
                }
            }
            bill.set("transsalarystatus", status);
            HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.updateOne(bill);
        }
    }
}

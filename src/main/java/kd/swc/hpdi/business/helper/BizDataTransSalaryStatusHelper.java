/*
 * Sums up the push-to-salary status of business-data bills from the statuses of their entry rows.
 */
package kd.swc.hpdi.business.helper;

import static kd.swc.hpdi.common.constants.BizDataTransSalaryStatusEnum.*;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * @desc 提报单推送状态帮助类
 */
public final class BizDataTransSalaryStatusHelper {

    /**
     * 分录业务数据推送状态（同 BizDataStatusEnum 编码）：待推送算薪、推送算薪中、已推送算薪、推送算薪失败、算薪退回、回退中、
     * 已撤回、放弃中、已禁用、算薪已禁用
     */
    private static final String TO_BE_PUSH = "1";
    private static final String PUSHING_ROW = "2";
    private static final String PUSHED = "3";
    private static final String PUSH_FAIL = "4";
    private static final String CAL_REJECT = "6";
    private static final String ROLLING_BACK_ROW = "9";
    private static final String WITHDRAWN = "7";
    private static final String ABANDONING_ROW = "10";
    private static final String ABANDONED = "5";
    private static final String CAL_ABANDONED = "8";

    /**
     * 部分状态按先后取第一个出现的分录状态
     */
    private static final Map<String, String> PART_STATUS = new LinkedHashMap<>(8);

    static {
        // The insertion order is the priority for mixed rows: the first key present wins. For
        // example, rows {3, 4} skip key 1, match key 4, and give PART_PUSH_FAIL.
        PART_STATUS.put(TO_BE_PUSH, PART_TO_BE_PUSH.getCode());
        PART_STATUS.put(PUSH_FAIL, PART_PUSH_FAIL.getCode());
        PART_STATUS.put(CAL_REJECT, PART_CAL_REJECT.getCode());
        PART_STATUS.put(WITHDRAWN, PART_WITHDRAWN.getCode());
        PART_STATUS.put(ABANDONED, PART_ABANDONED.getCode());
        PART_STATUS.put(CAL_ABANDONED, PART_CAL_ABANDONED.getCode());
    }

    private BizDataTransSalaryStatusHelper() {
    }

    /**
     * 按分录推送状态重算并保存提报单推送状态
     */
    public static void refreshBizDataBillTransStatus(List<Long> billIds) {
        // A bill id with no stored bill is skipped. Each remaining bill costs one entry query and
        // one update.
        for (Long billId : billIds) {
            DynamicObject bill = HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.queryOne(billId);
            if (bill == null) {
                continue;
            }
            Set<String> rowStatuses = new TreeSet<>();
            for (DynamicObject row : HPDIDataServiceHelper.HPDI_BIZDATABILLENT_HELPER.query("enttranssalarystatus",
                    new QFilter[] {new QFilter("bizdatabillid", "=", billId)})) {
                // Null row statuses are ignored, and the set keeps one copy of each status code.
                if (row.getString("enttranssalarystatus") != null) {
                    rowStatuses.add(row.getString("enttranssalarystatus"));
                }
            }
            bill.set("transsalarystatus", billStatus(rowStatuses));
            HPDIDataServiceHelper.HPDI_BIZDATABILL_HELPER.updateOne(bill);
        }
    }

    private static String billStatus(Set<String> rowStatuses) {
        // A bill with no entry rows, or with only null statuses, gets a null status.
        if (rowStatuses.isEmpty()) {
            return null;
        }
        // Row statuses that are still in progress take precedence over all others, checked in this
        // order: pushing, then rolling back, then abandoning.
        if (rowStatuses.contains(PUSHING_ROW)) {
            return PUSHING.getCode();
        }
        if (rowStatuses.contains(ROLLING_BACK_ROW)) {
            return ROLLING_BACK.getCode();
        }
        if (rowStatuses.contains(ABANDONING_ROW)) {
            return ABANDONING.getCode();
        }
        // When every row has the same status, the matching "all" code is used. A uniform
        // calculation reject still maps to the partial code. The default branch covers 5, 8 and
        // any other single code, all giving ALL_ABANDONED.
        if (rowStatuses.size() == 1) {
            switch (rowStatuses.iterator().next()) {
                case TO_BE_PUSH:
                    return ALL_TO_BE_PUSH.getCode();
                case PUSHED:
                    return ALL_PUSHED.getCode();
                case PUSH_FAIL:
                    return ALL_PUSH_FAIL.getCode();
                case WITHDRAWN:
                    return ALL_WITHDRAWN.getCode();
                case CAL_REJECT:
                    return PART_CAL_REJECT.getCode();
                default:
                    return ALL_ABANDONED.getCode();
            }
        }
        for (Map.Entry<String, String> part : PART_STATUS.entrySet()) {
            if (rowStatuses.contains(part.getKey())) {
                return part.getValue();
            }
        }
        // This is reached only with two or more statuses and none of them in PART_STATUS, that is,
        // pushed rows mixed with codes outside the listed ones.
        return ALL_PUSHED.getCode();
    }
}

/*
 * Constants of the business-data bill: which push statuses a bill may be in for each batch operation.
 */
package kd.swc.hpdi.common.constants;

import static kd.swc.hpdi.common.constants.BizDataTransSalaryStatusEnum.*;

import java.util.Collection;

import com.google.common.collect.ImmutableSet;

/**
 * @desc 业务数据提报单常量
 */
public interface BizDataBillConstants {

    /**
     * 在线异步处理中的推送状态
     */
    Collection<String> INTERMEDIATE_TRANS_STATUS = ImmutableSet.of(PUSHING.getCode(), ROLLING_BACK.getCode(),
            ABANDONING.getCode());

    /**
     * 允许推送算薪的推送状态
     */
    Collection<String> CALSALARY_ALLOWED_TRANS_STATUS = ImmutableSet.of(ALL_TO_BE_PUSH.getCode(),
            ALL_PUSH_FAIL.getCode(), ALL_WITHDRAWN.getCode(), PART_TO_BE_PUSH.getCode(), PART_PUSH_FAIL.getCode(),
            PART_CAL_REJECT.getCode(), PART_WITHDRAWN.getCode(), PART_ABANDONED.getCode(),
            PART_CAL_ABANDONED.getCode());

    /**
     * 允许撤回的推送状态
     */
    Collection<String> ROLLBACK_ALLOWED_TRANS_STATUS = ImmutableSet.of(ALL_PUSHED.getCode(),
            PART_TO_BE_PUSH.getCode(), PART_PUSH_FAIL.getCode(), PART_CAL_REJECT.getCode(), PART_WITHDRAWN.getCode(),
            PART_ABANDONED.getCode(), PART_CAL_ABANDONED.getCode());

    /**
     * 允许废弃业务数据的推送状态
     */
    Collection<String> ABANDON_ALLOWED_TRANS_STATUS = CALSALARY_ALLOWED_TRANS_STATUS;
}

/*
 * Push-to-salary status of a business-data bill, summed up from the statuses of its entry rows.
 */
package kd.swc.hpdi.common.constants;

/**
 * @desc 提报单业务数据推送状态
 */
public enum BizDataTransSalaryStatusEnum {

    /**
     * Codes starting with 1 describe all entries, codes starting with 2 some entries, and codes
     * starting with 3 an operation still running.
     */
    ALL_TO_BE_PUSH("10", "全部待推送算薪"),
    ALL_PUSHED("11", "全部已推送算薪"),
    ALL_PUSH_FAIL("12", "全部推送算薪失败"),
    ALL_WITHDRAWN("13", "全部撤回"),
    ALL_ABANDONED("14", "全部已废弃"),
    PART_TO_BE_PUSH("20", "部分待推送算薪"),
    PART_PUSH_FAIL("21", "部分推送算薪失败"),
    PART_CAL_REJECT("22", "部分算薪驳回"),
    PART_WITHDRAWN("23", "部分撤回"),
    PART_ABANDONED("24", "部分已废弃"),
    PART_CAL_ABANDONED("25", "部分算薪废弃"),
    PUSHING("30", "推送算薪中"),
    ROLLING_BACK("31", "撤回中"),
    ABANDONING("32", "废弃中");

    /**
     * code is the value stored on the bill. desc is a fixed name that is returned as written, not
     * through ResManager.
     */
    private final String code;
    private final String desc;

    BizDataTransSalaryStatusEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    /**
     * 状态编码对应的名称，未知编码返回空串
     */
    public static String getDesc(String code) {
        // Scans every constant in turn; a null or unknown code returns the empty string.
        for (BizDataTransSalaryStatusEnum status : values()) {
            if (status.code.equals(code)) {
                return status.desc;
            }
        }
        return "";
    }
}

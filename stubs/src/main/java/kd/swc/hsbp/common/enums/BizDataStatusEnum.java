/*
 * Replacement of the sibling library's business-data status enum (not the library itself): the salary
 * push status of a business data row.
 */
package kd.swc.hsbp.common.enums;

public enum BizDataStatusEnum {
    TO_BE_PUSH_SALARY("1", "待推送算薪"),
    PUSHING_SALARY("2", "推送算薪中"),
    PUSHED_SALARY("3", "已推送算薪"),
    PUSHED_SALARY_FAIL("4", "推送算薪失败"),
    DISABLED("5", "已禁用"),
    SALARY_REJECT("6", "算薪退回"),
    WITHDRAWN("7", "已撤回"),
    HSAS_DISABLED("8", "算薪已禁用"),
    ROLLING_BACK("9", "回退中"),
    ABANDONING("10", "放弃中");

    private final String code;
    private final String desc;

    BizDataStatusEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /** The description of a code; null for an unknown code. */
    public static String getDesc(String code) {
        for (BizDataStatusEnum e : values()) {
            if (e.code.equals(code)) {
                return e.desc;
            }
        }
        return null;
    }
}

/*
 * Replacement of the sibling library's business-data status enum (not the library itself): the statuses
 * the plug-ins name, with the codes they compare.
 */
package kd.swc.hsbp.common.enums;

public enum BizDataStatusEnum {
    TO_BE_PUSH_SALARY("1"),
    PUSHED_SALARY_FAIL("4"),
    WITHDRAWN("7");

    private final String code;

    BizDataStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

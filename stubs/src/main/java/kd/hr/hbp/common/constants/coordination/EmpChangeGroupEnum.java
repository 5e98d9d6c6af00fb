/*
 * Replacement of the sibling library's change-group constants (not the library itself): the group
 * codes a change verification bill stores in its group field.
 */
package kd.hr.hbp.common.constants.coordination;

public enum EmpChangeGroupEnum {
    /** 信息维护 */
    MSG_CHANGE("2"),
    /** 变更数据补登 */
    CHANGE_SUPPLE("3"),
    /** 变更数据撤销 */
    CHANGE_BACK("4");

    private final String group;

    EmpChangeGroupEnum(String group) {
        this.group = group;
    }

    public String getGroup() {
        return group;
    }
}

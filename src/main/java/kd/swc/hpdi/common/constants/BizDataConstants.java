/*
 * Constants of the business data.
 */
package kd.swc.hpdi.common.constants;

/**
 * @desc 业务数据常量
 */
public final class BizDataConstants {

    /**
     * 提报单分录中由系统写入、不可编辑的字段
     */
    public static final String[] DEFAULT_DISABLE_BIZDATABILL_ENTRY_FIELDS = {"personnumber", "personname",
        "dataapprovestatus", "approvedesc", "bizdatastatus", "errormsg", "submiterror"};

    private BizDataConstants() {
    }
}

/*
 * Data statuses of a business-data bill (hpdi_bizdatabill.datastatus): how the push of its data went.
 */
package kd.swc.hpdi.business.bizdata.enums;

/**
 * @desc 业务数据提报单数据状态
 */
public enum BizDataStatusEnum {

    /**
     * 部分提交失败
     */
    PART_PRESENT("2"),
    /**
     * 全部提交失败
     */
    ALL_FAILED_PRESENT("3");

    private final String code;

    BizDataStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}

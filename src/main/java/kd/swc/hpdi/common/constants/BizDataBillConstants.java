/*
 * Constants of the business-data bill.
 */
package kd.swc.hpdi.common.constants;

/**
 * @desc 业务数据提报单常量
 */
public interface BizDataBillConstants {
}

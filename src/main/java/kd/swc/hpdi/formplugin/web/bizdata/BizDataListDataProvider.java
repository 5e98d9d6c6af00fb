/*
 * Rows of the business-data list when it is shown as a picker over a closed bill
 * (isCloseBizDataBillShowF7 = "1"): the list's own rows, page by page.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import kd.bos.mvc.list.ListDataProvider;

/**
 * @desc 业务数据列表数据提供者
 */
public class BizDataListDataProvider extends ListDataProvider {
}

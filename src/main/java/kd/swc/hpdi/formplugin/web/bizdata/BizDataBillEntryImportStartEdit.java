/*
 * The import form's own plug-in. Its template download builds the bill's import template over the bill
 * page named by the custom param entryview, with this form as the start view: the data type chosen in
 * datatype "billdata" gives the bill's own rows (data type "2"), any other the employees in the bill's
 * scope (data type "1"). The import itself is the base class's.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.swc.hsbp.formplugin.imports.DynamicEntryImportStartEdit;

/**
 * @desc 业务数据提报单分录导入
 */
public class BizDataBillEntryImportStartEdit extends DynamicEntryImportStartEdit {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        if ("donothing_downloadtemplate".equals(args.getOperateKey())) {
            // 下载导入模板：提报单已有分录或提报单范围内的人员
            IFormView billView = getView().getView((String) getView().getFormShowParameter().getCustomParam("entryview"));
            String entryKey = (String) getView().getFormShowParameter().getCustomParam("entrykey");
            String dataType = "billdata".equals(getModel().getValue("datatype")) ? "2" : "1";
            new BizDataBillEntryImpTplDownLoadHelper(billView, entryKey, getView(), dataType).downloadTemplateAll();
        }
    }
}

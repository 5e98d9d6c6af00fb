/*
 * Builds an import template file on a pool thread with the caller's request context.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import kd.bos.context.RequestContext;

/**
 * @desc 业务数据提报单导入模板下载任务
 */
public class BizDataBillEntryImpTplDownLoadTask implements Runnable {

    private final RequestContext context;
    private final BizDataBillEntryImpTplDownLoadHelper helper;

    public BizDataBillEntryImpTplDownLoadTask(RequestContext context, BizDataBillEntryImpTplDownLoadHelper helper) {
        this.context = context;
        this.helper = helper;
    }

    @Override
    public void run() {
        RequestContext.set(context);
        helper.downloadTemplate();
    }
}

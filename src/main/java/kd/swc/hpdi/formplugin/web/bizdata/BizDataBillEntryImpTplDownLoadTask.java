/*
 * Builds an import template file on a pool thread with the caller's request context; a failure ends
 * the progress with its message.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import kd.bos.context.RequestContext;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * @desc 业务数据提报单导入模板下载任务
 */
public class BizDataBillEntryImpTplDownLoadTask implements Runnable {

    private static final Log log = LogFactory.getLog(BizDataBillEntryImpTplDownLoadTask.class);

    private final RequestContext context;
    private final BizDataBillEntryImpTplDownLoadHelper helper;

    public BizDataBillEntryImpTplDownLoadTask(RequestContext context, BizDataBillEntryImpTplDownLoadHelper helper) {
        this.context = context;
        this.helper = helper;
    }

    @Override
    public void run() {
        RequestContext.set(context);
        try {
            helper.downloadTemplate();
        } catch (RuntimeException e) {
            // 池线程上的异常记录日志，并写入下载进度，由下载页提示
            log.error("BizDataBillEntryImpTplDownLoadTask...downloadTemplate failed", e);
            helper.setImpTplDownloadFailed(e.getMessage());
        }
    }
}

/*
 * Plug-in of the template download page hpdi_bizbillimptpldownloading. The page polls, through client
 * call-backs, the progress the download task keeps in app cache "hpdi" under ImpTplDownload_Task_<taskId>;
 * once it has ended it offers the written file (its address in errorLogFileUrl) for download, with the
 * task's message when there is one, or, with no file, shows the task's failure.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import java.text.MessageFormat;
import java.util.EventObject;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.events.ClientCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.swc.hsbp.common.cache.SWCAppCache;

/**
 * @desc 业务数据提报单导入模板下载进度
 */
public class BizDataBillEntryImpTplDownloadingPlugin extends AbstractFormPlugin {

    private static final String PROGRESS = "progress";

    @Override
    public void afterBindData(EventObject e) {
        getView().addClientCallBack(PROGRESS);
    }

    @Override
    public void clientCallBack(ClientCallBackEvent e) {
        String taskId = (String) getView().getFormShowParameter().getCustomParam("taskId");
        BizDataBillEntryImpConfig progress = (BizDataBillEntryImpConfig) SerializationUtils.deSerializeFromBase64(
                SWCAppCache.get("hpdi").get(MessageFormat.format(BizDataBillEntryImpTplDownLoadHelper.KEY_TASK_PROGRESS, taskId), String.class));
        if (!progress.isDealEnd()) {
            getView().addClientCallBack(PROGRESS);
        } else if (progress.getErrorLogFileUrl() == null) {
            getView().showErrorNotification(progress.getMessage());
        } else {
            getView().download(progress.getErrorLogFileUrl());
            if (progress.getMessage() != null) {
                getView().showTipNotification(progress.getMessage());
            }
        }
    }
}

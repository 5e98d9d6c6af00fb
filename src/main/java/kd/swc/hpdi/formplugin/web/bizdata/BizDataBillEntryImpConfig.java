/*
 * Progress of an import template download, kept in the app cache for the progress page.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import java.io.Serializable;
import java.util.Date;

/**
 * @desc 业务数据提报单导入模板下载进度
 */
public class BizDataBillEntryImpConfig implements Serializable {

    /**
     * The object is Base64-serialized into the app cache and read back by the progress page, so
     * both sides need a matching class version.
     */
    private static final long serialVersionUID = 1L;


    private int totalRows;
    private int resolveRows;
    private int waitDealRows;
    private int dealRows;
    private int failRows;
    private Date startTime;
    private Date endTime;
    /**
     * The progress page keeps polling while this is false, which is its value from construction
     * until set.
     */
    private boolean dealEnd;
    /**
     * Shown as a tip beside a downloaded file, or as the error when no file address is set.
     */
    private String message;
    /**
     * Address of the written file that the page downloads once dealEnd is true; null at that point
     * means the task failed.
     */
    private String errorLogFileUrl;

    /**
     * All counters start at 0, the dates and texts at null.
     */
    public BizDataBillEntryImpConfig(String taskId) {

    }

    public int getTotalRows() {
        return totalRows;
    }

    public void setTotalRows(int totalRows) {
        this.totalRows = totalRows;
    }

    public void setResolveRows(int resolveRows) {
        this.resolveRows = resolveRows;
    }

    public void setWaitDealRows(int waitDealRows) {
        this.waitDealRows = waitDealRows;
    }

    public int getDealRows() {
        return dealRows;
    }

    public void setDealRows(int dealRows) {
        this.dealRows = dealRows;
    }

    public void setFailRows(int failRows) {
        this.failRows = failRows;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setDealEnd(boolean dealEnd) {
        this.dealEnd = dealEnd;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setErrorLogFileUrl(String errorLogFileUrl) {
        this.errorLogFileUrl = errorLogFileUrl;
    }

    public boolean isDealEnd() {
        return dealEnd;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorLogFileUrl() {
        return errorLogFileUrl;
    }
}

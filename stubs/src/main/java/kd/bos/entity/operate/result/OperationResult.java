/*
 * Stand-in of the platform's OperationResult (not the platform itself): success, message and the errors
 * of an operation. getAllErrorInfo is the live list.
 */
package kd.bos.entity.operate.result;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OperationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean success = true;
    private boolean showMessage = true;
    private String message;
    private final List<OperateErrorInfo> allErrorInfo = new ArrayList<>();
    private final List<IOperateInfo> validateInfo = new ArrayList<>();
    private final List<Object> successPkIds = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isShowMessage() {
        return showMessage;
    }

    public void setShowMessage(boolean showMessage) {
        this.showMessage = showMessage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<OperateErrorInfo> getAllErrorInfo() {
        return allErrorInfo;
    }

    /** Stand-in only: the validation messages, e.g. a missing must-input value. */
    public List<IOperateInfo> getValidateInfo() {
        return validateInfo;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        List<IOperateInfo> list = new ArrayList<>(allErrorInfo);
        list.addAll(validateInfo);
        return list;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}

/*
 * Stand-in of the platform's operation (not the platform itself): its key, type, option and view.
 */
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;
import kd.bos.form.IFormView;

/**
 * A null option is replaced by OperateOption.create(), so getOption never returns null.
 */
public abstract class AbstractOperate {

    private final String operateKey;
    private final String operateType;
    private final OperateOption option;
    private final IFormView view;

    protected AbstractOperate(String operateKey, String operateType, OperateOption option, IFormView view) {
        this.operateKey = operateKey;
        this.operateType = operateType;
        this.option = option == null ? OperateOption.create() : option;
        this.view = view;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public String getType() {
        return operateType;
    }

    public OperateOption getOption() {
        return option;
    }

    public IFormView getView() {
        return view;
    }
}

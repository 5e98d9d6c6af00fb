/*
 * Stand-in of the platform's AbstractOperationServicePlugIn (not the platform itself): a plug-in bound
 * to an entity operation, run on the operation's service side with the operation's option.
 */
package kd.bos.entity.plugin;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;

public abstract class AbstractOperationServicePlugIn {

    private OperateOption option;

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    /** The operation has written its data; still inside its transaction. */
    public void endOperationTransaction(EndOperationTransactionArgs e) {
    }
}

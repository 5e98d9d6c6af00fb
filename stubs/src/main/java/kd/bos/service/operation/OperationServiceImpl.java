/*
 * Stand-in of the platform's operation service (not the platform itself): runs an entity operation on
 * objects in-process; save and delete write the store, any other operation succeeds.
 */
package kd.bos.service.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class OperationServiceImpl {

    public OperationResult localInvokeOperation(String operationKey, DynamicObject[] objects, OperateOption option) {
        OperationResult result = new OperationResult();
        for (DynamicObject obj : objects) {
            if ("save".equals(operationKey)) {
                Store.get().save(obj);
            } else if ("delete".equals(operationKey)) {
                Store.get().delete(obj.getDynamicObjectType().getName(), new QFilter("id", "=", obj.getPkValue()));
            }
            result.getSuccessPkIds().add(obj.getPkValue());
        }
        return result;
    }
}

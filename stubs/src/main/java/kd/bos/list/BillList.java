/*
 * Stand-in of the platform's BillList control (not the platform itself): the grid of a list, on the
 * entity type of its entity.
 */
package kd.bos.list;

import kd.bos.entity.EntityType;
import kd.bos.form.control.Control;
import kd.bos.stub.Metadata;

public class BillList extends Control {

    private String entityId;
    private String billFormId;

    public EntityType getEntityType() {
        if (entityId != null) {
            return Metadata.entityType(entityId);
        }
        return getView() == null ? null : getView().getModel().getDataEntityType();
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }
}

/*
 * BillList that reports the entity type given at construction, falling back to the inherited type
 * when that is null.
 */
package kd.swc.hpdi.formplugin.web.bizdata;

import kd.bos.entity.EntityType;
import kd.bos.list.BillList;

public class HPDICalBizDataRelEntityTypeBillList extends BillList {

    public HPDICalBizDataRelEntityTypeBillList(EntityType entityType) {
        this.entityType = entityType;
    }

    private EntityType entityType;

    @Override
    public EntityType getEntityType() {
        super.getEntityType();
        return null == entityType ? super.getEntityType() : entityType;
    }
}

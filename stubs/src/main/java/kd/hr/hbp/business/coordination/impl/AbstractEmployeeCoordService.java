/*
 * Replacement of the sibling library's employee coordination service (not the library itself), written
 * from its callers. A coordination business object (hrcs_coordbizobject) names the target object type
 * (the entity of the employees' business data), its scene, its application and its verification bill
 * type; its field groups (hrcs_coordbizfieldgrp) list the fields it coordinates, which the bill holds as
 * <fieldnumber>_<alias>. Making bills effective writes their values to the target row of the bill's
 * employee (target employee = bill salemployeev) and marks the bills effective (effectstatus 1).
 */
package kd.hr.hbp.business.coordination.impl;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public abstract class AbstractEmployeeCoordService {

    private final String sceneNumber;
    private final String coordAppNumber;

    protected AbstractEmployeeCoordService(String sceneNumber, String coordAppNumber) {
        this.sceneNumber = sceneNumber;
        this.coordAppNumber = coordAppNumber;
    }

    /** The service of a scene and coordination application. */
    public static AbstractEmployeeCoordService matchService(String sceneNumber, String coordAppNumber) {
        return new AbstractEmployeeCoordService(sceneNumber, coordAppNumber) {
        };
    }

    /** Makes the bills effective; the ids made effective. */
    public List<Long> effectVerifBills(String objectTypeNumber, List<Long> billIds) {
        List<Long> done = new java.util.ArrayList<>();
        DynamicObject bizObject = new HRBaseServiceHelper("hrcs_coordbizobject").loadDynamicObject(new QFilter[] {
            new QFilter("objectype.number", "=", objectTypeNumber), new QFilter("scene.number", "=", sceneNumber),
            new QFilter("coordapp.number", "=", coordAppNumber)});
        if (bizObject == null) {
            return done;
        }
        HRBaseServiceHelper bills = new HRBaseServiceHelper(bizObject.getString("verifbilltype.number"));
        HRBaseServiceHelper targets = new HRBaseServiceHelper(objectTypeNumber);
        DynamicObject[] groups = new HRBaseServiceHelper("hrcs_coordbizfieldgrp").load("alias,entryentity.fieldnumber",
                new QFilter[] {new QFilter("bizobject", "=", bizObject.getPkValue())});
        for (Long billId : billIds) {
            DynamicObject bill = bills.loadOne(billId);
            DynamicObject target = bill == null ? null : targets.loadDynamicObject(
                    new QFilter[] {new QFilter("employee", "=", bill.getLong("salemployeev"))});
            if (target == null) {
                continue;
            }
            for (DynamicObject group : groups) {
                for (DynamicObject field : group.getDynamicObjectCollection("entryentity")) {
                    String number = field.getString("fieldnumber");
                    String billField = number + "_" + group.getString("alias");
                    if (target.containsProperty(number) && bill.containsProperty(billField)) {
                        target.set(number, bill.get(billField));
                    }
                }
            }
            targets.saveOne(target);
            bill.set("effectstatus", "1");
            bills.saveOne(bill);
            done.add(billId);
        }
        return done;
    }
}

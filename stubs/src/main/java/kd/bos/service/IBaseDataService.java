/*
 * Stand-in of the platform's base-data service (not the platform itself): the base data an org may
 * use, the rows its owner org (createorg) created where the entity has one.
 */
package kd.bos.service;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.Metadata;

public interface IBaseDataService {

    default QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        if (orgId != null && Metadata.entityType(entityNumber).getProperty("createorg") != null) {
            return new QFilter("createorg", "=", orgId);
        }
        return new QFilter("1", "=", 1);
    }
}

/*
 * Stand-in of the platform's metadata cache (not the platform itself): entity types come from the plain
 * metadata files (kd.bos.stub.Metadata); a clone is a fresh copy.
 */
package kd.bos.entity;

import kd.bos.stub.Metadata;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entityNumber) {
        return Metadata.entityType(entityNumber);
    }
}

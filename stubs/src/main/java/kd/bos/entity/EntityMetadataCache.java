// Plain stand-in of the platform's entity metadata cache.
package kd.bos.entity;

import kd.bos.standin.Metadata;

public final class EntityMetadataCache {

    private EntityMetadataCache() {
    }

    public static MainEntityType getDataEntityType(String entityNumber) {
        return Metadata.entityType(entityNumber);
    }
}

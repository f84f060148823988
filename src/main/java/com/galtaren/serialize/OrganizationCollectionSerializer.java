package com.galtaren.serialize;

import com.galtaren.persistence.Entity;
import com.galtaren.user.Organization;
import com.galtaren.user.OrganizationC;

/**
 * Serializes a collection of organizations as their object ids; on read they are resolved from
 * the reference-data cache.
 */
public class OrganizationCollectionSerializer extends NamedEntityCollectionSerializer {

    NamedEntitySerializer organizationSerializer = null;

    public OrganizationCollectionSerializer(String[] attributeNames,
            Class<? extends Entity> sourceClass,
            SerializerMap sourceSerializerMap) {
        super(attributeNames, sourceClass, sourceSerializerMap);
        // Each element is written under "organization", or "org" when compacted. The element
        // serializer gets no source class and its own SerializerMap, as it only writes and
        // resolves objectIds.
        organizationSerializer = new NamedEntitySerializer(new String[] { "organization", "org" }, null, Organization.class, OrganizationC.class, new SerializerMap());
    }

    @Override
    protected Serializer getSerializer() {
        return organizationSerializer;
    }
}

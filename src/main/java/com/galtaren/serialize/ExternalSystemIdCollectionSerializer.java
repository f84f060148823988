/*
 * Serializes a collection of external system ids, supplying one ExternalSystemIdSerializer as the
 * element serializer through getSerializer.
 */
package com.galtaren.serialize;

import com.galtaren.persistence.Entity;
import com.galtaren.persistence.ExternalSystemId;
import com.galtaren.persistence.ExternalSystemIdC;

public class ExternalSystemIdCollectionSerializer extends EntityCollectionSerializer {

    ExternalSystemIdSerializer externalSystemIdSerializer = null;

    public ExternalSystemIdCollectionSerializer(String[] attributeNames,
                                                Class<? extends Entity> sourceClass,
                                                Class<? extends ExternalSystemId> targetInterfaceClass,
                                                Class<? extends ExternalSystemIdC> targetConcreteClass,
                                                SerializerMap serializerMap) {
        super(attributeNames, sourceClass, serializerMap);
        // The element serializer gets no source class and a fresh SerializerMap of its own, apart
        // from the collection's map; elements are named "externalSystemId" or "xSyL" by compaction
        // level.
        externalSystemIdSerializer = new ExternalSystemIdSerializer(new String[]{"externalSystemId", "xSyL"}, null, targetInterfaceClass, targetConcreteClass, new SerializerMap());
    }

    @Override
    protected Serializer getSerializer() {
        return externalSystemIdSerializer;
    }
}
